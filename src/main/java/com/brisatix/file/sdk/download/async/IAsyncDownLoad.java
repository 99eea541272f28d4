package com.brisatix.file.sdk.download.async;

import com.brisatix.file.bean.AsyncDownLoadInfo;
import com.brisatix.file.bean.FileAsyncDownLoadRequest;
import com.brisatix.file.exception.EmptyFileException;
import com.brisatix.file.exception.SDKException;

/**
 * Starts downloading one file in the background and returns its info with a stream that is filled
 * as splits arrive.
 */
public interface IAsyncDownLoad {
    /**
     * 异步下载
     * @param request 请求参数封装
     * @return 下载文件信息和inputStream 流
     * @throws SDKException 异常返回
     * @throws EmptyFileException
     */
    public AsyncDownLoadInfo download(FileAsyncDownLoadRequest request) throws SDKException,EmptyFileException;
}
