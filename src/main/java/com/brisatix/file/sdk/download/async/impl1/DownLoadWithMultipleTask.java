/*
 * Queries the file's metadata, rejects failed lookups and empty files, then lowers the thread
 * count to the split count if needed. It builds a CachedFileInputStream and starts one WriteTask
 * thread per cache slot, then returns at once with the file info and stream while those threads
 * fill the slots. Each task fetches its strided split numbers in turn, handing each one over
 * through the slot's lock and writable/readable flags. A shared isOver flag on the stream stops
 * further fetching once any split fails.
 */
package com.brisatix.file.sdk.download.async.impl1;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brisatix.file.api.APIService;
import com.brisatix.file.bean.AsyncDownLoadInfo;
import com.brisatix.file.bean.FileAsyncDownLoadRequest;
import com.brisatix.file.bean.FileQueryResponse;
import com.brisatix.file.bean.SplitDownLoadRequest;
import com.brisatix.file.bean.SplitDownLoadResponse;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.EmptyFileException;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.sdk.download.async.IAsyncDownLoad;
import com.brisatix.file.secure.IPackSecure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownLoadWithMultipleTask implements IAsyncDownLoad {
    final static Logger log = LoggerFactory.getLogger(DownLoadWithMultipleTask.class);
    private APIService apiService;
    private int concurrency;
    private IPackSecure packScure;
    private HttpConfig httpConfig;

    public DownLoadWithMultipleTask(APIService apiService, int concurrency, HttpConfig httpConfig, IPackSecure packScure) {
        this.apiService = apiService;
        this.concurrency = concurrency;
        this.packScure = packScure;
        this.httpConfig = httpConfig;
    }

    @Override
    public AsyncDownLoadInfo download(FileAsyncDownLoadRequest request) throws SDKException,
            EmptyFileException {
        FileQueryResponse fileResponse = apiService.fileQuery(request, httpConfig, packScure);
        // Any non-success code aborts before threads start; the request is serialized only for the
        // message, and if that fails the message just contains null.
        if (!DealCode.SUCCESS.getCode().equals(fileResponse.getCode())) {
            String reqJson = null;
            try {
                reqJson = JsonUtil.MAPPER.writeValueAsString(request);
            } catch (JsonProcessingException e) {
                log.error("序列化json异常{}", e.getMessage());
            }
            throw new SDKException("根据参数" + reqJson + "查询文件信息失败，无法进行下载操作", new Throwable());
        } else if(fileResponse.getFileInfo().getFileSize().intValue() == 0) {
            throw new EmptyFileException("文件" + fileResponse.getFileInfo().getFileId() + "为空文件,请处理!!");
        }

        // Example: 2 splits with concurrency 4 gives concurrency 2, so no slot is created without
        // a split to fetch.
        if (fileResponse.getFileInfo().getSplitSum().intValue() < concurrency) {
            concurrency = fileResponse.getFileInfo().getSplitSum();
        }

        CachedFileInputStream inputStream = new CachedFileInputStream(concurrency, fileResponse.getFileInfo());

        // Threads are started before the response is built, so the caller may begin reading while
        // slots are still being filled.
        for (int i = 0; i < inputStream.getCacheSize(); i++) {
            new Thread(new WriteTask(inputStream.getSpecifiedElement(i), apiService, request, httpConfig, packScure, inputStream)).start();
        }
        AsyncDownLoadInfo response = new AsyncDownLoadInfo();
        response.setFileInfo(fileResponse.getFileInfo());
        response.setInputStream(inputStream);
        return response;
    }

    /*
          按步长依次下载分片并填充到对应的缓存块，
          填充后置为可读，待读取方消费完毕置为可写后再填充下一个分片
    */
    static class WriteTask implements Runnable {
        SplitInfo bean;
        APIService apiService;
        FileAsyncDownLoadRequest info;
        IPackSecure packScure;
        HttpConfig httpConfig;
        CachedFileInputStream inputStream;

        WriteTask(SplitInfo bean, APIService apiService, FileAsyncDownLoadRequest info, HttpConfig httpConfig, IPackSecure packScure, CachedFileInputStream inputStream) {
            this.bean = bean;
            this.apiService = apiService;
            this.info = info;
            this.packScure = packScure;
            this.httpConfig = httpConfig;
            this.inputStream = inputStream;
        }


        @Override
        public void run() {
            // Example: with initIndex 1, step 3 and maxIndex 7, this task fetches splits 1 and 4,
            // in that order.
            for (int i = bean.initIndex; i < bean.maxIndex; i += bean.step) {
                // 互斥锁 Condition模式
                synchronized (bean.lock) {
                    try {
                        // The continue still runs the finally block, so after a failure each
                        // remaining split number marks the slot readable and wakes waiters without
                        // fetching.
                        if (inputStream.isOver) {
                            continue;
                        }
                        // Waits until the reader frees the slot; a loop rather than a single wait
                        // re-checks the flag after spurious or interrupted wake-ups.
                        while (!bean.writable) {
                            try {
                                log.info("----任务被阻塞,initIndex={},readable={},writable={}", bean.initIndex, bean.readable, bean.writable);
                                bean.lock.wait();
                            } catch (Exception e) {
                                log.error(e.getMessage());
                            }
                        }
                        SplitDownLoadRequest request = new SplitDownLoadRequest();
                        request.setChannelId(info.getChannelId());
                        request.setFileId(info.getFileId());
                        request.setCurrSplitNo(String.valueOf(i));
                        SplitDownLoadResponse response = apiService.splitDownLoad(request, httpConfig, packScure);
                        if (response != null && DealCode.SUCCESS.getCode().equals(response.getCode())) {
                            bean.dataPackage = response.getSplitDownLoadInfo();
                        } else {
                            inputStream.isOver = true;
                        }
                    } catch (Exception e) {
                        // On an exception the package is cleared to null as well as setting
                        // isOver.
                        log.error(e.getMessage(), e);
                        inputStream.isOver = true;
                        bean.dataPackage = null;
                    } finally {
                        // Runs on every path, so a waiting reader is always woken and the slot is
                        // blocked for writing until the reader sets writable again.
                        bean.readable = true;
                        bean.writable = false;
                        try {
                            bean.lock.notifyAll();
                        } catch (Exception e) {
                            log.error(e.getMessage());
                        }
                    }
                }
            }
        }
    }

}
