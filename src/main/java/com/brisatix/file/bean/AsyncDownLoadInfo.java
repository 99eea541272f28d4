/*
 * Pairs a cached input stream for a download with the FileInfo that describes it; both fields
 * start as null and are reached only through the accessors.
 */
package com.brisatix.file.bean;

import com.brisatix.file.sdk.download.async.ICachedInputStream;

/**
 * @ClassName AsyncDownLoadInfo
 * @Description 异步文件下载
 */
public class AsyncDownLoadInfo {

    private ICachedInputStream inputStream;

    private FileInfo fileInfo;


    public ICachedInputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(ICachedInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
