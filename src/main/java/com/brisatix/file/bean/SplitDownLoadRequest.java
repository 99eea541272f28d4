/*
 * Reuses every query field and adds the number of the split to fetch, held as a String rather than
 * an int.
 */
package com.brisatix.file.bean;

/**
 * @ClassName SplitDownLoadRequest
 * @Description 分片下载请求
 */
public class SplitDownLoadRequest extends FileQueryRequest {

    /**
     * 当前分片编号
     */
    private String currSplitNo;

    public String getCurrSplitNo() {
        return currSplitNo;
    }

    public void setCurrSplitNo(String currSplitNo) {
        this.currSplitNo = currSplitNo;
    }
}
