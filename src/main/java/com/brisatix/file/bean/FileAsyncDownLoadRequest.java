package com.brisatix.file.bean;

/**
 * @ClassName FileAsyncDownLoadRequest
 * @Description 异步文件下载请求
 */
public class FileAsyncDownLoadRequest extends FileQueryRequest {



}
