/*
 * Reply to one split download. It carries its own code and messge fields instead of extending
 * BaseResponse, so code that accepts a BaseResponse cannot take it. The split payload sits in
 * splitDownLoadInfo.
 */
package com.brisatix.file.bean;

/**
 * @ClassName SplitDownLoadResponse
 * @Description 分片下载响应
 */
public class SplitDownLoadResponse {

    /**
     * 返回码
     */
    private String code;

    /**
     * 返回信息
     */
    private String messge;

    /**
     * 分片信息
     */
    private SplitDownLoadInfo splitDownLoadInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessge() {
        return messge;
    }

    public void setMessge(String messge) {
        this.messge = messge;
    }

    public SplitDownLoadInfo getSplitDownLoadInfo() {
        return splitDownLoadInfo;
    }

    public void setSplitDownLoadInfo(SplitDownLoadInfo splitDownLoadInfo) {
        this.splitDownLoadInfo = splitDownLoadInfo;
    }
}
