/*
 * Returns the FileUploadConfig produced by a pre-upload call, alongside the shared code and
 * message.
 */
package com.brisatix.file.bean;

/**
 * @ClassName PreUploadResponse
 * @Description 预上传响应
 */
public class PreUploadResponse extends BaseResponse {

    /**
     * 上传配置
     */
    private FileUploadConfig uploadConfig;

    public FileUploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(FileUploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
}
