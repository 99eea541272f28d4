package com.brisatix.file.sdk;

import com.brisatix.file.bean.FileDownLoadInfo;
import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.bean.UploadInfo;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.exception.EmptyFileException;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.sdk.download.sync.SplitIterator;
import com.brisatix.file.secure.IPackSecure;

import java.io.File;
import java.util.List;

/**
 * Contract for uploading to and downloading from the file system. Uploads take no channelId, while
 * every download and query call does. The three download calls declare EmptyFileException
 * separately from SDKException, so callers can handle that case apart from other failures.
 * incrementUpload chooses between incremental and full upload. queryTime carries the paging
 * position for queryFileList, together with pageSize. Both config overloads return the instance,
 * so settings can be chained before the first call.
 */
public interface IFileSDK {

    /**
     * 上传文件至文件系统
     * @param file  上传的文件
     * @param busiNo  业务主关键字
     * @param billType  业务小类
     * @param incrementUpload 是否增量上传：true 增量上传；false 全量上传
     * @return UploadInfo
     * @throws SDKException
     */
    UploadInfo upload(File file, String busiNo, String billType, boolean incrementUpload) throws SDKException;

    /**
     * 上传文件至文件系统
     * @param fileBytes 文件内容
     * @param fileName  文件名
     * @param busiNo  业务主关键字
     * @param billType  业务小类
     * @param incrementUpload  是否增量上传：true 增量上传；false 全量上传
     * @return UploadInfo
     * @throws SDKException
     */
    UploadInfo upload(byte[] fileBytes, String fileName, String busiNo, String billType, boolean incrementUpload) throws SDKException;

    /**
     * 文件下载至文件系统
     *
     * @param channelId    接入渠道号
     * @param fileHandle   文件下载临时句柄
     * @param filePath     保存文件完整路径
     * @param fileName     保存文件名称
     * @param overWrite    是否覆盖重名文件
     * @param checkMd5     是否校验文件Md5，true 校验；false 不校验
     * @return             文件下载后的信息
     * @throws SDKException
     * @throws EmptyFileException
     */
    FileDownLoadInfo downloadFile(String channelId, String fileHandle, String filePath, String fileName, boolean overWrite, boolean checkMd5) throws SDKException, EmptyFileException ;

    /**
     * 下载文件：返回文件流
     * @param channelId  接入渠道号
     * @param fileHandle  文件下载临时句柄
     * @param serialNo
     * @return  StreamDownLoadInfo
     * @throws SDKException
     */
    StreamDownLoadInfo downloadStream(String channelId, String fileHandle, String serialNo) throws SDKException,EmptyFileException;

    /**
     * 根据文件句柄fileHandle生成SplitIterator对象
     * 分段下载方式时使用
     * @param channelId  接入渠道号
     * @param fileHandle 文件下载临时句柄
     * @param serialNo
     * @return SplitIterator
     * @throws SDKException
     * @throws EmptyFileException
     */
    SplitIterator genSplitIterator(String channelId, String fileHandle, String serialNo) throws SDKException, EmptyFileException;

    /**
     * 查询文件信息列表
     * @param channelId  接入渠道号
     * @param busiNo  业务主关键字
     * @param billType  业务小类
     * @param startDate  起始日期
     * @param endDate    截止日期
     * @param pageSize   查询条数
     * @param queryTime  翻页信息
     * @return List<FileInfo>
     * @throws SDKException
     */
    List<FileInfo> queryFileList(String channelId, String busiNo, String billType, String startDate, String endDate, int pageSize, String queryTime) throws SDKException;

    /**
     * 添加（更新）HttpConfig
     * @param httpConfig Http连接相关配置参数
     * @return  实例
     */
    IFileSDK config(HttpConfig httpConfig);

    /**
     * 添加（更新）PackSecure
     * @param packScure 加密组件
     * @return 实例
     */
    IFileSDK config(IPackSecure packScure);
}
