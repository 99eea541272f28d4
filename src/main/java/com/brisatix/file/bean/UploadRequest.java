/*
 * Describes one split of a file upload: sequence number, file id, split number and count, split
 * size, channel, split MD5, retry flag, the split's bytes and extra data. The numeric values are
 * strings, and nothing here checks that currSplitNo lies within splitSum or that splitSize matches
 * fileBytes.length.
 */
package com.brisatix.file.bean;

/**
 * @ClassName UploadRequest
 */
public class UploadRequest {

    private String seqNo;
    /**
     * 文件ID
     */
    private String fileId;
    /**
     * 当前分片编号
     */
    private String currSplitNo;
    /**
     * 分片大小
     */
    private String splitSize;
    /**
     * 渠道号
     */
    private String channelId;
    /**
     * 分片MD5
     */
    private String SplitMd5;
    /**
     * 分片总数
     */
    private String splitSum;
    /**
     * 是否重传
     */
    private String isRetry;
    /**
     * 文件字节码
     */
    private byte[] fileBytes;

    /**
     * 额外信息
     */
    private String extraData;

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getCurrSplitNo() {
        return currSplitNo;
    }

    public void setCurrSplitNo(String currSplitNo) {
        this.currSplitNo = currSplitNo;
    }

    public String getSplitSize() {
        return splitSize;
    }

    public void setSplitSize(String splitSize) {
        this.splitSize = splitSize;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The field is named SplitMd5 with a capital S, but the accessors make the bean property
     * splitMd5; anything that reads field names directly sees SplitMd5.
     */
    public String getSplitMd5() {
        return SplitMd5;
    }

    /**
     * Assigns without this. because the parameter splitMd5 differs in case from the field
     * SplitMd5; if the two names were made identical, this line would assign the parameter to
     * itself and the field would never be set.
     */
    public void setSplitMd5(String splitMd5) {
        SplitMd5 = splitMd5;
    }

    public String getSplitSum() {
        return splitSum;
    }

    public void setSplitSum(String splitSum) {
        this.splitSum = splitSum;
    }

    /**
     * Free-text flag with no default, so it is null unless set.
     */
    public String getIsRetry() {
        return isRetry;
    }

    public void setIsRetry(String isRetry) {
        this.isRetry = isRetry;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    /**
     * Stores the reference and not a copy, so later writes to the caller's buffer change the bytes
     * this request holds.
     */
    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
