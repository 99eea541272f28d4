/*
 * Returns MD5 digests as 32 lowercase hex characters. It digests either a byte array or a whole
 * file read as a stream, so large files need no full in-memory buffer.
 */
package com.brisatix.file.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * @ClassName Md5EncodeUtil
 * @Description MD5摘要，小写十六进制
 */
public class Md5EncodeUtil {

    public static String encode(byte[] bytes) {
        return DigestUtils.md5Hex(bytes);
    }

    public static String encode(File file) throws IOException {
        // try-with-resources closes the file stream even when reading fails.
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        }
    }
}
