/*
 * Request bean for a file query. Its fields name the channel, a file id, a business key, a bill
 * type, a start and end date, and paging values. pageSize bounds how many records one call
 * returns, and queryTime holds paging information as a string. All fields are nullable String or
 * Integer. When the bean goes through convertToHeader, unset fields are left out of the JSON by
 * JsonUtil's NON_NULL rule. SplitDownLoadRequest extends it with a split number.
 */
package com.brisatix.file.bean;

/**
 * @ClassName FileQueryRequest
 * @Description 文件查询请求
 */
public class FileQueryRequest {

    /**
     * 流水号
     */
    private String seqNo;

    /**
     * 渠道号
     */
    private String channelId;

    /**
     * 文件ID
     */
    private String fileId;

    /**
     * 业务主关键字
     */
    private String busiNo;

    /**
     * 业务小类
     */
    private String billType;

    /**
     * 起始日期
     */
    private String startDate;

    /**
     * 截止日期
     */
    private String endDate;

    /**
     * 查询条数
     */
    private Integer pageSize;

    /**
     * 翻页信息
     */
    private String queryTime;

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

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }
}
