package com.brisatix.file.api;

import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.bean.FileQueryRequest;
import com.brisatix.file.bean.FileQueryResponse;
import com.brisatix.file.bean.FileSyncDownloadRequest;
import com.brisatix.file.bean.FileSyncDownloadResponse;
import com.brisatix.file.bean.ImageDownloadRequest;
import com.brisatix.file.bean.ImageDownloadResponse;
import com.brisatix.file.bean.PreUploadRequest;
import com.brisatix.file.bean.PreUploadResponse;
import com.brisatix.file.bean.SplitDownLoadRequest;
import com.brisatix.file.bean.SplitDownLoadResponse;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.bean.UploadLimitConfig;
import com.brisatix.file.bean.UploadRequest;
import com.brisatix.file.bean.UploadResponse;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName APIService
 * @Description API服务接口
 */
public interface APIService {
    /**
     * Fields declared in an interface are implicitly public, static and final, so every
     * implementation shares these names without redeclaring them.
     */
    public final static String PARAM_HEADER = "HeaderRequest";

    /**
     * Names are compared as exact, case-sensitive strings, so refer to the constant rather than
     * retyping the literal.
     */
    public final static String ENCRYPT_TYPE_HEADER = "encryptType";

    public final static String ENCRYPT_KEY = "encryptKey";

    public static final String CKS_STR = "cksStr";

    /**
     * Each of these is a compile-time constant, so classes that use it copy the value in when
     * compiled and must be recompiled if it changes.
     */
    public static final String IV = "iv";

    /**
     *  预上传
     * @param request
     * @param httpConfig
     * @return
     */
    PreUploadResponse preUpload(PreUploadRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     *  分片上传
     * @param request
     * @param httpConfig
     * @return
     */
    UploadResponse splitUpload(UploadRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     *  文件查询
     * @param request
     * @param httpConfig
     * @return
     */
    FileQueryResponse fileQuery(FileQueryRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     *  分片下载
     * @param request
     * @param httpConfig
     * @return
     */
    SplitDownLoadResponse splitDownLoad(SplitDownLoadRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     *  文件流下载
     * @param request
     * @param httpConfig
     * @return
     */
    FileSyncDownloadResponse fileSyncDownLoad(FileSyncDownloadRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 从电票系统下载影像
     * @param request
     * @param httpConfig
     * @param packSecure
     * @return
     */
    ImageDownloadResponse downloadFromImageSystem(ImageDownloadRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 批量查询文件
     * @param request
     * @param httpConfig
     * @return
     */
    List<FileInfo>  queryFileList(FileQueryRequest request, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 影像2009接口内容上传
     * @param request
     * @param httpConfig
     * @return
     */
    Map<String, Object> upload2009Notice(HashMap<String, Object> request, byte[] fileBytes, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 2109接口影像结果反馈
     * @param request
     * @return
     */
    Map<String,Object> query2109Rst(HashMap<String, Object> request,HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 影像上传配置查询
     * @param imgBusCode
     * @param httpConfig
     * @return
     */
    UploadLimitConfig queryFileUploadLimitConfig(String  imgBusCode, HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 大额影像下载
     * @param request
     * @param httpConfig
     * @return
     */
    StreamDownLoadInfo downloadBigImage(HashMap<String,Object> request,HttpConfig httpConfig, IPackSecure packSecure) throws SDKException;

    /**
     * 请求参数转换为头部信息
     * @param request
     * @return
     */
    public Map<String,String> convertToHeader(Object request , IPackSecure packSecure) throws SDKException;

    /**
     * 文件加密
     * @param fileBytes
     * @param packSecure
     * @return
     */
    public byte[] encryptFileBytes(byte[] fileBytes, IPackSecure packSecure) throws SDKException;

    /**
     * 文件解密
     * @param fileBytes
     * @param packSecure
     * @return
     */
    public byte[] decryptFileBytes(byte[] fileBytes, IPackSecure packSecure) throws SDKException;

    /**
     * 大额影像2001接口上传
     * @param request
     * @param httpConfig
     * @param packSecure
     * @param bytes
     * @return
     */
    public Map<String,Object>upload2001(HashMap<String,Object>request,byte[] bytes,HttpConfig httpConfig,IPackSecure packSecure) throws SDKException;

}
