/*
 * Generates 128-bit AES keys and encrypts or decrypts data with them in ECB mode with PKCS5
 * padding. It also wraps a key for a receiver with an RSA public key. SM2AESUtils reuses its AES
 * methods and pairs them with an SM2 key wrap instead.
 */
package com.brisatix.file.common.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * @ClassName RSAAESUtils
 * @Description AES报文加解密，AES密钥用RSA公钥（Base64编码的X.509格式）包装
 */
public class RSAAESUtils {
    /**
     * With ECB and PKCS5Padding, the ciphertext is the plaintext length rounded up to the next 16
     * bytes: 20 bytes become 32, and 32 become 48.
     */
    private static final String AES_MODE = "AES/ECB/PKCS5Padding";

    public static SecretKey initKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // 128 bits means getEncoded yields 16 bytes, which SM2AESUtils hex-encodes to 32
        // characters.
        generator.init(128);
        return generator.generateKey();
    }

    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * 用RSA公钥包装AES密钥
     * @param key AES密钥
     * @param publicKey Base64编码的X.509格式RSA公钥
     * @return Base64编码的包装结果
     */
    public static String wrap(SecretKey key, String publicKey) throws Exception {
        PublicKey rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(publicKey)));
        // PKCS1 padding limits wrapped data to the RSA key size minus 11 bytes, well above the 16
        // AES key bytes for common RSA key sizes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.WRAP_MODE, rsaKey);
        return Base64.encodeBase64String(cipher.wrap(key));
    }
}
