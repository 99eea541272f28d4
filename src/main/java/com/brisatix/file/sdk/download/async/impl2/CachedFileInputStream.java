/*
 * Read side of the picture-buffer download: one slot per split, filled by download tasks and
 * drained strictly in split order. read0 waits on the slot for readIndex until it holds data or
 * the shared Status is over. It then empties the slot and returns a permit to Permit, so another
 * waiting decrease can proceed.
 */
package com.brisatix.file.sdk.download.async.impl2;

import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.sdk.download.async.AbstractInputStream;
import com.brisatix.file.sdk.download.async.ICachedInputStream;

/**
 * @描述 图片缓冲输入流：每个分片一个缓存位，按分片顺序读取，读完释放缓存位并归还许可
 */
public class CachedFileInputStream extends AbstractInputStream implements ICachedInputStream {
    private final SplitInfo[] cache;
    private final Permit permit;
    private final Status status;
    private int readIndex;

    public CachedFileInputStream(FileInfo fileInfo, Permit permit, Status status) {
        this.fileInfo = fileInfo;
        this.permit = permit;
        this.status = status;
        this.cache = new SplitInfo[fileInfo.getSplitSum()];
        for (int i = 0; i < cache.length; i++) {
            cache[i] = new SplitInfo();
            cache[i].lock = new Object();
        }
    }

    public SplitInfo[] getCache() {
        return cache;
    }

    @Override
    public synchronized byte[] read0() {
        // Past the last split, null signals end of stream.
        if (readIndex >= cache.length) {
            return null;
        }
        SplitInfo splitInfo = cache[readIndex];
        byte[] data = null;
        synchronized (splitInfo.lock) {
            // The timed wait notices status.isOver within 100 ms even without a notify.
            while (splitInfo.dataPackage == null && !status.isOver) {
                try {
                    splitInfo.lock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (!status.isOver && splitInfo.dataPackage != null) {
                data = splitInfo.dataPackage.getSplitBytes();
                splitInfo.dataPackage = null;
            }
        }
        // Interruption, an ended status or missing data all end the stream, and setting
        // status.isOver also signals the other tasks sharing that Status.
        if (data == null) {
            status.isOver = true;
            readIndex = cache.length;
            return null;
        }
        permit.increase();
        readIndex++;
        return handOut(data);
    }
}
