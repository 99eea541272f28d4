/*
 * Holds upload limits for images as ints: total file size, split size, and a second split size
 * whose name carries 2001.
 */
package com.brisatix.file.bean;

/**
 * @ClassName UploadLimitConfig
 * @Description 影像上传配置信息
 */
public class UploadLimitConfig {
    /**
     * 文件大小限制
     */
    private int fileSizeLimit;
    /**
     * 文件分片大小限制
     */
    private int fileSplitSizeLimit;

    /**
     * 文件分片大小上送
     */
    private int fileSplitSizeLimit2001;


    /**
     * Leaves all three limits at the int default of 0, so a 0 read back can mean the value was
     * never set rather than being a real limit.
     */
    public UploadLimitConfig(){


    }


    public int getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(int fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public int getFileSplitSizeLimit() {
        return fileSplitSizeLimit;
    }

    public void setFileSplitSizeLimit(int fileSplitSizeLimit) {
        this.fileSplitSizeLimit = fileSplitSizeLimit;
    }

    public int getFileSplitSizeLimit2001() {
        return fileSplitSizeLimit2001;
    }

    public void setFileSplitSizeLimit2001(int fileSplitSizeLimit2001) {
        this.fileSplitSizeLimit2001 = fileSplitSizeLimit2001;
    }
}
