/*
 * Request bean sent before an upload. It describes the file by name, size and MD5, and ties it to
 * a channel, a business key and a bill type. fileSize and incrementUpload are Strings rather than
 * long and boolean, so callers must format them as text, for example "1048576" for the size and
 * "true" or "false" for the flag. The matching PreUploadResponse returns an upload configuration.
 */
package com.brisatix.file.bean;

/**
 * @ClassName PreUploadRequest
 * @Description 预上传请求
 */
public class PreUploadRequest {

    /**
     * 流水号
     */
    private String seqNo;

    /**
     * 渠道号
     */
    private String channelId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件大小
     */
    private String fileSize;

    /**
     * 文件MD5
     */
    private String fileMd5;

    /**
     * 业务主关键字
     */
    private String busiNo;

    /**
     * 业务小类
     */
    private String billType;

    /**
     * 是否增量上传：true 增量上传；false 全量上传
     */
    private String incrementUpload;

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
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

    public String getIncrementUpload() {
        return incrementUpload;
    }

    public void setIncrementUpload(String incrementUpload) {
        this.incrementUpload = incrementUpload;
    }
}
