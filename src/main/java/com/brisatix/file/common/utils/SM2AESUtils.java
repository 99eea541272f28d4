/*
 * Uses the same AES key generation and AES/ECB cipher as RSAAESUtils, delegating to it. Only wrap
 * differs: the raw key bytes are hex-encoded and SM2-encrypted.
 */
package com.brisatix.file.common.utils;

import java.security.Key;

import javax.crypto.SecretKey;

/**
 * @ClassName SM2AESUtils
 * @Description AES报文加解密，AES密钥用SM2公钥（十六进制的未压缩点）加密
 */
public class SM2AESUtils {

    public static SecretKey initKey() throws Exception {
        return RSAAESUtils.initKey();
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        return RSAAESUtils.encrypt(data, key);
    }

    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        return RSAAESUtils.decrypt(data, key);
    }

    /**
     * 用SM2公钥加密AES密钥
     * @return 十六进制密文
     */
    public static String wrap(SecretKey key, String sm2PublicKey) throws Exception {
        // 16 key bytes become 32 hex characters, which SM2Util decodes back to bytes before
        // encrypting.
        return SM2Util.encrypt(Utils.byteToHex(key.getEncoded()), sm2PublicKey);
    }
}
