/*
 * Service reply to a split upload, adding the file id and extraData to the shared code and
 * message; UploadInfo carries the same two fields.
 */
package com.brisatix.file.bean;

/**
 * @ClassName UploadResponse
 * @Description 分片上传响应
 */
public class UploadResponse extends BaseResponse {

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
