/*
 * Uploads one split with up to three attempts and reports through state shared with the caller. On
 * success it writes 1 into the result array at the split's index, and once the attempt loop is
 * entered it counts down the latch on every exit. The caller awaits the latch, then treats every
 * index not set to 1 as failed.
 */
package com.brisatix.file.sdk.upload;

import com.brisatix.file.api.APIService;
import com.brisatix.file.bean.UploadRequest;
import com.brisatix.file.bean.UploadResponse;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.secure.IPackSecure;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述 分片文件上传任务，失败时重试，上传结果记录在共享数组中
 */
public class SplitUploadTask implements Runnable {
    private final static Logger log = LoggerFactory.getLogger(SplitUploadTask.class);
    /**
     * Total attempts, not retries: one first try plus two more.
     */
    private final static int TRY_TIMES = 3;

    private UploadRequest request;
    /**
     * 记录文件每个分片的上传结果，上传成功为1，失败为0
     */
    private byte[] uploadResultMap;
    private CountDownLatch countDownLatch;
    private HttpConfig httpConfig;
    private IPackSecure packScure;
    private APIService apiService;

    public SplitUploadTask(UploadRequest request, byte[] uploadResultMap, CountDownLatch countDownLatch, HttpConfig httpConfig, IPackSecure packScure, APIService apiService) {
        this.request = request;
        this.uploadResultMap = uploadResultMap;
        this.countDownLatch = countDownLatch;
        this.httpConfig = httpConfig;
        this.packScure = packScure;
        this.apiService = apiService;
    }

    @Override
    public void run() {
        // The split number from the request is the index this task owns in uploadResultMap.
        int splitNo = Integer.parseInt(request.getCurrSplitNo());
        try {
            for (int i = 0; i < TRY_TIMES; i++) {
                // The first attempt is marked as not a retry, and every later attempt as a retry.
                request.setIsRetry(i > 0 ? "true" : "false");
                try {
                    // A non-success code and a thrown exception each use up one attempt; after the
                    // third failure the slot stays 0.
                    UploadResponse response = apiService.splitUpload(request, httpConfig, packScure);
                    if (DealCode.SUCCESS.getCode().equals(response.getCode())) {
                        uploadResultMap[splitNo] = 1;
                        return;
                    }
                    log.error("文件" + request.getFileId() + "分片[" + splitNo + "]上传失败：" + response.getMessage());
                } catch (Exception e) {
                    log.error("文件" + request.getFileId() + "分片[" + splitNo + "]上传失败", e);
                }
            }
        } finally {
            // Counting down in finally releases the waiting caller after success, after exhausted
            // attempts, and when an unexpected error escapes the loop.
            this.countDown();
        }
    }

    public void countDown() {
        // A null latch is tolerated, so the task can also run without a waiting caller.
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }
}
