package com.brisatix.file.bean;

/**
 * @ClassName SyncDownLoadInfo
 * @Description 文件流下载信息
 */
public class SyncDownLoadInfo extends StreamDownLoadInfo {
}
