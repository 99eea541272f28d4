/*
 * Extends FileInfo with the raw image bytes, a bill type and a business date kept as a string.
 */
package com.brisatix.file.bean;

import org.bouncycastle.util.encoders.Base64;

/**
 * @ClassName ImageInfo
 */
public class ImageInfo extends FileInfo{

    /**
     * 文件数据
     */
    private byte[] bytes;

    /**
     * 业务类别
     */
    private String billType;

    /**
     * 交易日期
     */
    private String busiDate;

    public String getBusiDate() {
        return busiDate;
    }

    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Encodes the stored bytes with Bouncy Castle Base64 on every call, for example the bytes {1,
     * 2, 3} give AQID; the encoded form is not cached.
     */
    public String getBase64Str(){
        return Base64.toBase64String(bytes) ;
    }

    /**
     * Stores the caller's array reference, so later writes to that array show up here.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
