/*
 * Adds a raw byte array body to the url, service id, header entries and entity entries of a
 * Request.
 */
package com.brisatix.file.common.http.bean;

/**
 * @ClassName BinaryDataRequest
 * @Description 请求体为二进制数据的http请求
 */
public class BinaryDataRequest extends Request {
    private byte[] binaryData;

    public byte[] getBinaryData() {
        return binaryData;
    }

    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }
}
