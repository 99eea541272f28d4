/*
 * Null-safe check: null and zero length count as empty, but whitespace does not.
 */
package com.brisatix.file.common.utils;

/**
 * @ClassName StringUtil
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
