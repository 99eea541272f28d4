/*
 * Ring buffer that hands a multi-split download to the reader in split order while writers fill
 * slots ahead of it. Slot i serves splits i, i+concurrency, i+2·concurrency and so on below
 * splitSum; with concurrency 3, slot 1 holds splits 1, 4 and 7. Each slot's lock guards its
 * readable and writable flags. The reader waits on the slot for readIndex, takes its bytes and
 * marks it writable again, and isOver ends the exchange for every waiting thread.
 */
package com.brisatix.file.sdk.download.async.impl1;

import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.sdk.download.async.AbstractInputStream;
import com.brisatix.file.sdk.download.async.ICachedInputStream;

/**
 * @描述 环形缓存输入流：每个缓存块按步长依次装入分片，读取方按分片顺序消费
 */
public class CachedFileInputStream extends AbstractInputStream implements ICachedInputStream {
    /**
     * 下载失败时由WriteTask置为true，流随之结束
     */
    volatile boolean isOver;
    private final SplitInfo[] cache;
    private int readIndex;

    public CachedFileInputStream(int concurrency, FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.cache = new SplitInfo[concurrency];
        for (int i = 0; i < concurrency; i++) {
            SplitInfo splitInfo = new SplitInfo();
            splitInfo.initIndex = i;
            splitInfo.step = concurrency;
            splitInfo.maxIndex = fileInfo.getSplitSum();
            splitInfo.writable = true;
            cache[i] = splitInfo;
        }
    }

    public int getCacheSize() {
        return cache.length;
    }

    public SplitInfo getSpecifiedElement(int i) {
        return cache[i];
    }

    @Override
    public synchronized byte[] read0() {
        // Once every split has been handed out, null signals end of stream.
        if (readIndex >= fileInfo.getSplitSum()) {
            return null;
        }
        SplitInfo bean = cache[readIndex % cache.length];
        byte[] data = null;
        synchronized (bean.lock) {
            // The timed wait rechecks isOver every 100 ms even when nobody notifies.
            while (!bean.readable && !isOver) {
                try {
                    bean.lock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Interruption, isOver, or a readable slot without data leaves data null, which ends
            // the stream below.
            if (bean.readable && !isOver && bean.dataPackage != null) {
                data = bean.dataPackage.getSplitBytes();
                bean.dataPackage = null;
                bean.readable = false;
                bean.writable = true;
                // Wakes threads waiting to refill this slot with its next split.
                bean.lock.notifyAll();
            }
        }
        if (data == null) {
            over();
            return null;
        }
        readIndex++;
        return handOut(data);
    }

    /**
     * 结束流，并唤醒等待写入的任务使其退出
     */
    private void over() {
        isOver = true;
        // Moving readIndex to splitSum makes every later read0 return null at once; marking each
        // slot writable and notifying wakes every thread waiting on a slot lock.
        readIndex = fileInfo.getSplitSum();
        for (SplitInfo bean : cache) {
            synchronized (bean.lock) {
                bean.writable = true;
                bean.lock.notifyAll();
            }
        }
    }
}
