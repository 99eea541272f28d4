/*
 * Runs all split uploads on one static pool shared by every caller. When the pool cannot accept
 * work, its rejection handler calls countDown on the dropped task so that no waiter stays blocked
 * on it. If the rejected task cannot be recovered, the handler drops the oldest queued task
 * instead and resubmits the new one.
 */
package com.brisatix.file.sdk.upload;

import com.brisatix.file.common.utils.FutureTaskUtil;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述 分片文件并行上传任务提交器，此类维护一个单例的上传任务运行线程池，支持多任务对分片文件的并行上传
 */
public class ParallelSplitUpload {
    private final static Logger log = LoggerFactory.getLogger(ParallelSplitUpload.class);

    /**
     * Core size is zero, so threads beyond the first are added only once the 1000-slot queue is
     * full, up to 100, and idle threads exit after 120 seconds.
     */
    private static ThreadPoolExecutor exService = new ThreadPoolExecutor(0, 100, 120L, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(1000), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r,
                ThreadPoolExecutor executor) {
            log.info("添加上传任务失败---上传任务队列已满，尝试丢弃当前任务");
            // submit() wraps the task in a FutureTask, so the handler asks FutureTaskUtil to
            // unwrap it before it can call countDown.
            SplitUploadTask task = (SplitUploadTask)FutureTaskUtil.getTask((FutureTask<?>)r);
            if (task == null) {
                log.error("添加上传任务失败---当前任务丢弃失败，尝试丢弃老任务.");
                task = (SplitUploadTask)FutureTaskUtil.getTask((FutureTask<?>)executor.getQueue().poll());
                task.countDown();
                executor.execute(r);
                log.info("添加上传任务失败---老任务丢弃成功");
            }else {
                task.countDown();
                log.info("添加上传任务失败---当前任务丢弃成功");
            }
        }
    });

    public static void submit(SplitUploadTask task) {
        exService.submit(task);
    }
}
