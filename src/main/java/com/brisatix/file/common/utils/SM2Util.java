/*
 * SM2 public-key encryption over the sm2p256v1 curve with Bouncy Castle, taking and returning hex
 * strings. The curve and domain parameters are built once in static fields and shared by every
 * call.
 */
package com.brisatix.file.common.utils;

import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * @ClassName SM2Util
 * @Description SM2公钥加密（sm2p256v1曲线，C1C3C2）
 */
public class SM2Util {
    public static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    public static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());

    /**
     * @param hexData 十六进制明文
     * @param sm2PublicKey 十六进制的未压缩公钥点（04开头）
     * @return 十六进制密文
     */
    public static String encrypt(String hexData, String sm2PublicKey) throws Exception {
        // decodePoint takes the encoded point bytes, and a malformed or off-curve key throws here.
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Utils.hexToByte(sm2PublicKey)), DOMAIN);
        // C1C3C2 output is a 65-byte point C1, then a 32-byte SM3 hash C3, then ciphertext C2 as
        // long as the input. So 16 bytes of data give 113 bytes, which is 226 hex characters.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // A fresh SecureRandom supplies the ephemeral key, so encrypting the same data twice gives
        // different output.
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
        byte[] data = Utils.hexToByte(hexData);
        return Utils.byteToHex(engine.processBlock(data, 0, data.length));
    }
}
