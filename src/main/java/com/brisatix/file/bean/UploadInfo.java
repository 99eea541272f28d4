/*
 * Result handed back after an upload: the file id under which the file is stored, plus an
 * extraData string.
 */
package com.brisatix.file.bean;

/**
 * @ClassName UploadInfo
 * @Description 文件上传结果
 */
public class UploadInfo {

    /**
     * 文件ID
     */
    private String fileId;

    /**
     * 额外信息
     */
    private String extraData;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
