/*
 * Result of a binary HTTP exchange, holding a code, a message and a result map, with no setters.
 * One constructor keeps the live response and client, so the body can still be streamed and the
 * caller must close both. The other constructor holds the body already read into binaryData.
 * Fields the chosen constructor does not set stay null.
 */
package com.brisatix.file.common.http.bean;

import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * @ClassName BinaryDataResponse
 * @Description 二进制数据响应，结果在响应头resultMap中
 */
public class BinaryDataResponse {
    private String code;
    private String message;
    private byte[] binaryData;
    private CloseableHttpResponse resp;
    private CloseableHttpClient client;
    private Map<String, Object> result;

    /**
     * Streaming form: binaryData stays null, and the caller owns resp and client until it closes
     * them.
     */
    public BinaryDataResponse(String code, String message, CloseableHttpResponse resp, CloseableHttpClient client, Map<String, Object> result) {
        this.code = code;
        this.message = message;
        this.resp = resp;
        this.client = client;
        this.result = result;
    }

    /**
     * Buffered form: resp and client stay null, so this object holds no connection.
     */
    public BinaryDataResponse(String code, String message, byte[] binaryData, Map<String, Object> result) {
        this.code = code;
        this.message = message;
        this.binaryData = binaryData;
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getBinaryData() {
        return binaryData;
    }

    public CloseableHttpResponse getResp() {
        return resp;
    }

    public CloseableHttpClient getClient() {
        return client;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
