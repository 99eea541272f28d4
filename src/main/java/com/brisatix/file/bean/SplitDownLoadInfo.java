/*
 * Holds the result of one split download: the split's bytes, their MD5 as text, and extra data.
 */
package com.brisatix.file.bean;

/**
 * @ClassName SplitDownLoadInfo
 * @Description 分片下载信息
 */
public class SplitDownLoadInfo {

    /**
     * 分片文件MD5
     */
    private String splitMd5;

    /**
     * 分片文件数据流
     */
    private byte[] splitBytes;

    /**
     * 扩展信息
     */
    private String extraData;

    public String getSplitMd5() {
        return splitMd5;
    }

    public void setSplitMd5(String splitMd5) {
        this.splitMd5 = splitMd5;
    }

    public byte[] getSplitBytes() {
        return splitBytes;
    }

    /**
     * Keeps the array reference as given; this class never compares splitMd5 against splitBytes.
     */
    public void setSplitBytes(byte[] splitBytes) {
        this.splitBytes = splitBytes;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
