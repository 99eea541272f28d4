/*
 * Queries the file's metadata and rejects failed lookups and empty files, then returns a stream at
 * once while a background thread starts downloads. That thread walks every split number, calls
 * permit.decrease() before each, and starts one thread per split that writes into the stream's
 * cache slot for that number. A Status object shared by all writers records the first failure;
 * later writers then skip their request and store an empty package.
 */
package com.brisatix.file.sdk.download.async.impl2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brisatix.file.api.APIService;
import com.brisatix.file.bean.AsyncDownLoadInfo;
import com.brisatix.file.bean.FileAsyncDownLoadRequest;
import com.brisatix.file.bean.FileQueryResponse;
import com.brisatix.file.bean.SplitDownLoadInfo;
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

public class DownLoadStreamWithPictureBuffer implements IAsyncDownLoad {
    final static Logger log = LoggerFactory.getLogger(DownLoadStreamWithPictureBuffer.class);
    private APIService apiService;
    private int concurrency;
    private IPackSecure packScure;
    private HttpConfig httpConfig;

    public DownLoadStreamWithPictureBuffer(APIService apiService, int concurrency,
                                           HttpConfig httpConfig, IPackSecure packScure) {
        this.apiService = apiService;
        this.concurrency = concurrency;
        this.packScure = packScure;
        this.httpConfig = httpConfig;
    }

    @Override
    public AsyncDownLoadInfo download(FileAsyncDownLoadRequest request) throws SDKException,
            EmptyFileException {
        FileQueryResponse fileResponse = apiService.fileQuery(request, httpConfig, packScure);
        // Non-success codes abort before any thread starts; the serialized request only feeds the
        // message and is null if serialization fails.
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

        Status status = new Status();
        status.isOver = false;
        // The same Permit is given to the stream and used by the launcher below, linking reads to
        // how many split threads get started.
        Permit permit = new Permit(concurrency, concurrency);
        CachedFileInputStream inputStream = new CachedFileInputStream(fileResponse.getFileInfo(), permit, status);
        // Launching runs on its own thread because permit.decrease() is called inside the loop, so
        // download itself returns without waiting on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fileResponse.getFileInfo().getSplitSum(); i++) {
                    permit.decrease();
                    WriteTask writeTask = new WriteTask(i, apiService, request, httpConfig, packScure);
                    // Example: with 5 splits, threads for split numbers 0 through 4 are started in
                    // order, each after its own decrease call.
                    new Thread(new ExecuteTask(writeTask, inputStream.getCache(), status)).start();
                }
            }
        }).start();

        AsyncDownLoadInfo response = new AsyncDownLoadInfo();
        response.setFileInfo(fileResponse.getFileInfo());
        response.setInputStream(inputStream);
        return response;
    }


    /**
     * Adapts a WriteTask to Runnable so each split runs on its own thread with the shared cache
     * and status.
     */
    static class ExecuteTask implements Runnable {
        WriteTask writeTask;
        SplitInfo[] buffer;
        Status status;

        ExecuteTask(WriteTask writeTask, SplitInfo[] buffer, Status status) {
            this.buffer = buffer;
            this.status = status;
            this.writeTask = writeTask;
        }

        @Override
        public void run() {
            writeTask.write(buffer, status);
        }
    }

    static class WriteTask {
        int currNo;
        APIService apiService;
        FileAsyncDownLoadRequest info;
        IPackSecure packScure;
        HttpConfig httpConfig;

        WriteTask(int currNo, APIService apiService, FileAsyncDownLoadRequest info,
                  HttpConfig httpConfig, IPackSecure packScure) {
            this.currNo = currNo;
            this.apiService = apiService;
            this.info = info;
            this.packScure = packScure;
            this.httpConfig = httpConfig;
        }

        /**
         * Requires the cache to have a slot with a lock at index currNo; the slot's monitor is
         * held for the whole fetch.
         */
        void write(SplitInfo[] buffer, Status status) {
            synchronized (buffer[currNo].lock) {
                try {
                    SplitDownLoadResponse response = null;
                    // Once a failure has been recorded, no request is sent and response stays
                    // null, which falls into the empty-package branch.
                    if (!status.isOver) {
                        SplitDownLoadRequest request = new SplitDownLoadRequest();
                        request.setChannelId(info.getChannelId());
                        request.setFileId(info.getFileId());
                        request.setCurrSplitNo(String.valueOf(currNo));
                        response = apiService.splitDownLoad(request, httpConfig, packScure);
                    }
                    if (response != null && DealCode.SUCCESS.getCode().equals(response.getCode())) {
                        buffer[currNo].dataPackage = response.getSplitDownLoadInfo();
                    } else {
                        // An empty package, not null, is stored on failure, so the slot always
                        // ends holding a package.
                        buffer[currNo].dataPackage = new SplitDownLoadInfo();
                        status.isOver = true;
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    buffer[currNo].dataPackage = new SplitDownLoadInfo();
                    status.isOver = true;
                } finally {
                    try {
                        // Wakes any reader waiting on this slot, whether the split succeeded or
                        // failed.
                        buffer[currNo].lock.notifyAll();
                    } catch (Exception e) {
                        log.error(e.getMessage());
                    }
                }
            }
        }

    }

}
