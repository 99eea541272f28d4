/*
 * Holds the API service, HTTP settings and packet-security component that concrete SDKs share, and
 * offers two helpers built on them. downloadImage sends a request to the image system and turns
 * any non-success code into an SDKException carrying that code. streamDownLoadInfo2Dest decrypts a
 * streamed response body into a caller's stream. Both helpers dereference these fields directly,
 * so a subclass has to set them first.
 */
package com.brisatix.file.sdk;

import com.brisatix.file.api.APIService;
import com.brisatix.file.bean.ImageDownloadRequest;
import com.brisatix.file.bean.ImageDownloadResponse;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.utils.SM4Utils;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.http.client.utils.HttpClientUtils;

/**
 * @ClassName BaseSDK
 * @Description SDK公共部分：接口服务、Http配置、加密组件
 */
public abstract class BaseSDK {
    protected APIService apiService;
    protected HttpConfig httpConfig;
    protected IPackSecure packScure;

    /**
     * 从影像系统下载文件，返回码不是成功时抛出异常
     */
    protected ImageDownloadResponse downloadImage(String fileHandle, String channelId, String seqNo) throws SDKException {
        ImageDownloadRequest request = new ImageDownloadRequest();
        request.setFileId(fileHandle);
        request.setChannelId(channelId);
        request.setSeqNo(seqNo);
        ImageDownloadResponse response = apiService.downloadFromImageSystem(request, httpConfig, packScure);
        if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
            throw new SDKException(response.getCode(), response.getMessage());
        }
        return response;
    }

    /**
     * 把响应中的加密文件流用SM4会话密钥解密后写入out，完成后关闭响应、客户端和out
     */
    protected void streamDownLoadInfo2Dest(StreamDownLoadInfo info, OutputStream out) throws Exception {
        // Decryption uses getUnEncryptKey in ECB mode (null IV), and CipherInputStream finishes
        // the cipher at end of input, so the padding is removed and out receives only plain bytes.
        try (InputStream in = new CipherInputStream(info.getInputStream(), SM4Utils.cipher(Cipher.DECRYPT_MODE, packScure.getUnEncryptKey(), null))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // These closes run even when reading or writing fails; the caller's out is closed here
            // as well and cannot be reused afterwards.
            HttpClientUtils.closeQuietly(info.getResp());
            HttpClientUtils.closeQuietly(info.getClient());
            out.close();
        }
    }
}
