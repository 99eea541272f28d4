/*
 * Describes a downloaded file and exposes its content as a stream, falling back to the HTTP
 * response entity when no stream was set. The response and client are kept so the caller can close
 * both after reading.
 */
package com.brisatix.file.bean;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * @ClassName StreamDownLoadInfo
 * @Description 文件流下载信息，未设置输入流时为响应体
 */
public class StreamDownLoadInfo extends DownLoadInfo {

    /**
     * 文件输入流
     */
    private InputStream inputStream;

    /**
     * http响应，用完后关闭
     */
    private CloseableHttpResponse resp;

    /**
     * http客户端，用完后关闭
     */
    private CloseableHttpClient client;

    /**
     * An explicitly set stream wins. Otherwise the content of resp's entity is returned, and with
     * neither set the result is null. Reading the stream does not close resp or client; closing
     * them is left to the caller.
     */
    public InputStream getInputStream() throws IOException {
        if (inputStream == null && resp != null) {
            return resp.getEntity().getContent();
        }
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public CloseableHttpResponse getResp() {
        return resp;
    }

    public void setResp(CloseableHttpResponse resp) {
        this.resp = resp;
    }

    public CloseableHttpClient getClient() {
        return client;
    }

    public void setClient(CloseableHttpClient client) {
        this.client = client;
    }
}
