/*
 * Pairs the shared code and message with one SyncDownLoadInfo for a stream download reply; the
 * info stays null if the reply omits it.
 */
package com.brisatix.file.bean;

/**
 * @ClassName FileSyncDownloadResponse
 * @Description 文件流下载响应
 */
public class FileSyncDownloadResponse extends BaseResponse {

    /**
     * 下载信息
     */
    private SyncDownLoadInfo syncDownLoadInfo;

    public SyncDownLoadInfo getSyncDownLoadInfo() {
        return syncDownLoadInfo;
    }

    public void setSyncDownLoadInfo(SyncDownLoadInfo syncDownLoadInfo) {
        this.syncDownLoadInfo = syncDownLoadInfo;
    }
}
