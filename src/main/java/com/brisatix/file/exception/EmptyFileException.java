/*
 * Checked exception with only a message, raised by the download paths when the reported file size
 * is zero.
 */
package com.brisatix.file.exception;

/**
 * @ClassName EmptyFileException
 * @Description 下载的文件为空文件
 */
public class EmptyFileException extends Exception {

    public EmptyFileException(String message) {
        super(message);
    }
}
