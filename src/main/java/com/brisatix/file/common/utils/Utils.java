/*
 * Generates random hex keys from one shared SecureRandom and converts between hex strings and
 * bytes through Commons Codec.
 */
package com.brisatix.file.common.utils;

import java.security.SecureRandom;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * @ClassName Utils
 * @Description 随机密钥与十六进制转换
 */
public class Utils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成随机密钥
     * @param len 十六进制字符个数
     * @return 十六进制字符串
     */
    public static String genRandomKey(int len) {
        // Rounding up covers odd lengths; for example, len 5 draws 3 bytes, encodes them as 6 hex
        // characters and trims the result to 5.
        byte[] bytes = new byte[(len + 1) / 2];
        RANDOM.nextBytes(bytes);
        return byteToHex(bytes).substring(0, len);
    }

    public static byte[] hexToByte(String hex) throws DecoderException {
        return Hex.decodeHex(hex);
    }

    public static String byteToHex(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }
}
