/*
 * Extends FileQueryRequest with a transaction code for downloading images.
 */
package com.brisatix.file.bean;

/**
 * @ClassName ImageDownloadRequest
 * @Description 电票影像下载请求
 */
public class ImageDownloadRequest extends FileQueryRequest {

    /**
     * 交易码
     */
    private String tranCode;

    public String getTranCode() {
        return tranCode;
    }

    /**
     * Returns this so calls can be chained; because the return type is not void, java.beans
     * introspection does not treat this method as the property's setter.
     */
    public ImageDownloadRequest setTranCode(String tranCode) {
        this.tranCode = tranCode;
        return this;
    }
}
