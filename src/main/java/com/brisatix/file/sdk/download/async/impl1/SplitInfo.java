/*
 * One cache slot shared by a WriteTask and the reader: which split numbers it covers, the monitor
 * both sides synchronize on, the current package and the handoff flags.
 */
package com.brisatix.file.sdk.download.async.impl1;

import com.brisatix.file.bean.SplitDownLoadInfo;

public class SplitInfo {
    int initIndex;
    int step;
    /**
     * Both sides synchronize and wait on this object, so replacing it after threads start would
     * put them on different monitors.
     */
    Object lock = new Object();
    int maxIndex;
    SplitDownLoadInfo dataPackage;
    /**
     * Writer waits for writable, then sets readable true and writable false; the fields are read
     * and written under lock.
     */
    boolean writable, readable;

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public Object getLock() {
        return lock;
    }

    public void setLock(Object lock) {
        this.lock = lock;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public SplitDownLoadInfo getDataPackage() {
        return dataPackage;
    }

    public void setDataPackage(SplitDownLoadInfo dataPackage) {
        this.dataPackage = dataPackage;
    }
}
