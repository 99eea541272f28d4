package com.brisatix.file.sdk;

import com.brisatix.file.bean.ImageInfo;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Contract for the image system: big files go through the uploadParam overloads and small files
 * through uploadSmallFile2ImageSys. The big-file uploads take a mutable HashMap. ImgSDK writes its
 * own keys into the caller's map, such as channelId, tranCode, offset and splitSize, and leaves
 * them there after returning. Both config overloads return the instance for chaining.
 */
public interface IImgSDK {
    /**
     * 大文件、视频上传至影像系统
     * @param channelId  接入渠道号
     * @param file 待上传文件
     * @param uploadParam 上传参数
     * @return
     * @throws SDKException
     */
    Map<String,Object> uploadBigFile2ImageSys(String channelId,File file,HashMap<String,Object> uploadParam) throws SDKException;

    /**
     *  大文件、视频上传至影像系统
     * @param channelId 接入渠道号
     * @param fileBytes  文件内容
     * @param fileName  文件名称
     * @param uploadParam 上传参数
     * @return
     * @throws SDKException
     */
    Map<String,Object> uploadBigFile2ImageSys(String channelId,byte[] fileBytes,String fileName,HashMap<String,Object> uploadParam) throws SDKException;

    /**
     * 影像大文件（视频等）下载
     * @param channelId  接入渠道号
     * @param fileUrl  文件下载句柄
     * @return
     * @throws SDKException
     */
    StreamDownLoadInfo downloadBigFileFromImageSys(String channelId,String fileUrl) throws SDKException;

    /**
     * 小文件下载
     * @param channelId  接入渠道号
     * @param fileHandle  文件下载句柄
     * @return
     * @throws SDKException
     */
    ImageInfo downloadSmallFileFromImageSys(String channelId,String fileHandle) throws SDKException;

    /**
     *  影像小文件上传
     * @param channelId  接入渠道号
     * @param fileType  文件类型
     * @param busiNo  业务主关键字
     * @param billType  业务小类
     * @param fileBytes  文件内容
     * @param extInfo   扩展上传参数
     * @return
     * @throws SDKException
     */
    String uploadSmallFile2ImageSys(String channelId, String fileType, String busiNo, String billType, byte[] fileBytes, Map<String, String> extInfo) throws SDKException;

    /**
     * 添加（更新）HttpConfig
     * @param httpConfig Http连接相关配置参数
     * @return  实例
     */
    IImgSDK config(HttpConfig httpConfig);

    /**
     * 添加（更新）PackSecure
     * @param packScure 加密组件
     * @return 实例
     */
    IImgSDK config(IPackSecure packScure);
}
