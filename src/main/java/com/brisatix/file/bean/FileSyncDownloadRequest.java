/*
 * Adds to FileQueryRequest a flag telling whether the file stream is encrypted, held as text
 * rather than a boolean.
 */
package com.brisatix.file.bean;

/**
 * @ClassName FileSyncDownloadRequest
 */
public class FileSyncDownloadRequest extends FileQueryRequest {

    /**
     * 文件流是否加密 true 是、false 否
     */
    private String fileStreamEncrypt = "false";

    /**
     * Returns the string false unless it is set; a new value is not checked to be true or false.
     */
    public String getFileStreamEncrypt() {
        return fileStreamEncrypt;
    }

    public void setFileStreamEncrypt(String fileStreamEncrypt) {
        this.fileStreamEncrypt = fileStreamEncrypt;
    }
}
