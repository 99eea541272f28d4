/*
 * Extends the download fields with what a file list query reports: split count, business key, bill
 * type, and upload time as a string. Example.java prints these fields for each record returned by
 * queryFileList. splitSum is an Integer, so it may be null when the reply leaves it out.
 */
package com.brisatix.file.bean;

/**
 * @ClassName FileInfo
 * @Description 文件信息
 */
public class FileInfo extends DownLoadInfo {

    /**
     * 分片总数
     */
    private Integer splitSum;

    /**
     * 业务主关键字
     */
    private String busiNo;

    /**
     * 业务小类
     */
    private String billType;

    /**
     * 上传时间
     */
    private String uploadTime;

    public Integer getSplitSum() {
        return splitSum;
    }

    public void setSplitSum(Integer splitSum) {
        this.splitSum = splitSum;
    }

    public String getBusiNo() {
        return busiNo;
    }

    public void setBusiNo(String busiNo) {
        this.busiNo = busiNo;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
