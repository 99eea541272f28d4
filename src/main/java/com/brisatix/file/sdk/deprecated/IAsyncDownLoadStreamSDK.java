package com.brisatix.file.sdk.deprecated;

import com.brisatix.file.bean.AsyncDownLoadInfo;
import com.brisatix.file.exception.EmptyFileException;
import com.brisatix.file.exception.SDKException;

/**
 * 已经过期，请勿使用
 */
@Deprecated
public interface IAsyncDownLoadStreamSDK {

    /**
     * 异步分片多线程下载
     * @param channelId
     * @param fileId
     * @param concurrency 并行线程数量
     * @param remark
     * @return 下载文件信息和inputStream 流
     * @throws SDKException 调用接口失败返回的异常
     * @throws EmptyFileException
     */
    @Deprecated
    public AsyncDownLoadInfo fileAsyncDownLoadWithPicBuffer(String channelId, String fileId, int concurrency, String remark)
            throws SDKException,EmptyFileException;


    /**
     * 异步多任务下载
     * @param channelId
     * @param fileId
     * @param concurrency
     * @param remark
     * @return 下载文件信息和inputStream 流
     * @throws SDKException 调用接口失败返回的异常
     * @throws EmptyFileException
     */
    @Deprecated
    public AsyncDownLoadInfo fileAsyncDownLoadWithMutiTask(String channelId, String fileId, int concurrency, String remark)
            throws SDKException, EmptyFileException;

}
