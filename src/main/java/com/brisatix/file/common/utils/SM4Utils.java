/*
 * Wraps SM4 encryption through the Bouncy Castle provider, which the static block registers when
 * the class loads. Encrypt and decrypt each build a fresh Cipher through cipher(), so no Cipher
 * instance is shared between calls. A null IV selects ECB and any non-null IV selects CBC, both
 * with PKCS5 padding.
 */
package com.brisatix.file.common.utils;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @ClassName SM4Utils
 * @Description SM4加解密：有iv时为CBC模式，iv为null时为ECB模式
 */
public class SM4Utils {
    static {
        // Checking by provider name keeps the provider from being added a second time when it is
        // already installed.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * @param hexKey 32位十六进制密钥
     * @return 16字节SM4密钥
     */
    public static byte[] getRawKey(String hexKey) throws Exception {
        return Utils.hexToByte(hexKey);
    }

    public static byte[] sm4Encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] sm4Decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    public static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(iv == null ? "SM4/ECB/PKCS5Padding" : "SM4/CBC/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
        cipher.init(mode, new SecretKeySpec(key, "SM4"), iv == null ? null : new IvParameterSpec(iv));
        return cipher;
    }
}
