package com.brisatix.file.sdk.deprecated;

import com.brisatix.file.bean.UploadInfo;
import com.brisatix.file.exception.SDKException;

import java.io.InputStream;

/**
 * 已经过期，请勿使用
 */
@Deprecated
public interface IInputStreamUploadSDK {
    /**
     * 输入数据流上传
     *
     * @param inputStream 输入数据流
     * @param fileName    文件名称
     * @param fileType    文件类型
     * @param fileSize    文件大小
     * @param channelId   渠道编号
     * @param remark      文件标签
     * @param encrypt     是否加密
     * @param sync        是否同步回调
     * @return 上传信息
     * @throws SDKException
     */
    @Deprecated
    UploadInfo upload(InputStream inputStream, String fileName, String fileType, long fileSize,
                      String channelId,  String remark, boolean encrypt, boolean sync) throws SDKException;
}
