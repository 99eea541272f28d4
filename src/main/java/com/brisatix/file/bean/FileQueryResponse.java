/*
 * Wraps one FileInfo together with the shared code and message; the field stays null when the
 * reply lacks it.
 */
package com.brisatix.file.bean;

/**
 * @ClassName FileQueryResponse
 * @Description 文件查询响应
 */
public class FileQueryResponse extends BaseResponse {

    /**
     * 文件信息
     */
    private FileInfo fileInfo;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
