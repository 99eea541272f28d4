/*
 * Wraps each file-service operation as one HTTP round trip: upload, download, query, upload
 * notice, result query and upload-limit lookup. Every method builds a request whose header comes
 * from convertToHeader or convertNewToHeader in the base class. It appends the service's URI to
 * the shared serverUrl and sends the request through HttpClientUtil. When an IPackSecure is given,
 * the returned result is decrypted and its signature checked before it is mapped to a response
 * bean or a map. File bytes are encrypted on the way out and decrypted on the way in. Older
 * methods copy the service code and message into the response, while the map-based methods throw
 * SDKException on any non-success code.
 */
package com.brisatix.file.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.bean.FileQueryRequest;
import com.brisatix.file.bean.FileQueryResponse;
import com.brisatix.file.bean.FileSyncDownloadRequest;
import com.brisatix.file.bean.FileSyncDownloadResponse;
import com.brisatix.file.bean.FileUploadConfig;
import com.brisatix.file.bean.ImageDownloadRequest;
import com.brisatix.file.bean.ImageDownloadResponse;
import com.brisatix.file.bean.ImageInfo;
import com.brisatix.file.bean.PreUploadRequest;
import com.brisatix.file.bean.PreUploadResponse;
import com.brisatix.file.bean.SplitDownLoadInfo;
import com.brisatix.file.bean.SplitDownLoadRequest;
import com.brisatix.file.bean.SplitDownLoadResponse;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.bean.SyncDownLoadInfo;
import com.brisatix.file.bean.UploadLimitConfig;
import com.brisatix.file.bean.UploadRequest;
import com.brisatix.file.bean.UploadResponse;
import com.brisatix.file.common.http.HttpClientUtil;
import com.brisatix.file.common.http.bean.BinaryDataRequest;
import com.brisatix.file.common.http.bean.BinaryDataResponse;
import com.brisatix.file.common.http.bean.Request;
import com.brisatix.file.common.http.bean.Response;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.common.utils.StringUtil;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a single piece of state, the server base URL, which every method reads on each call; the
 * setter therefore redirects all later calls on the same instance.
 */
public class APIServiceImpl extends AbstractAPIServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(APIServiceImpl.class);
    /**
     * Base address that each ServiceEnum URI is appended to by plain string concatenation, so any
     * separator between the two must already be present in one of them.
     */
    private String serverUrl;

    /**
     * The URL is stored as given, with no checks; a null value would turn into the text "null" in
     * front of every request URI.
     */
    public APIServiceImpl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 文件预上传接口
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public PreUploadResponse preUpload(PreUploadRequest request, HttpConfig config, IPackSecure packSecure) throws SDKException {
        // No entity data is set here, so everything the request carries, signed by packSecure when
        // it is present, travels in the header built from the request bean.
        Request req = new Request();
        req.setHeaderData(convertToHeader(request, packSecure));
        req.setServiceId(ServiceEnum.PRE_FILE_UPLOAD.getServiceId());
        req.setUrl(serverUrl +ServiceEnum.PRE_FILE_UPLOAD.getUri());
        log.info("预上传接口请求数据：url:{}，Headers:{}， Entity:{}", req.getUrl(), req.getHeaderData(), req.getEntityData());
        Response response =  HttpClientUtil.post(req, config);
        PreUploadResponse preResponse = new PreUploadResponse();
        preResponse.setCode(response.getCode());
        preResponse.setMessage(response.getMessage());
        Object result = response.getResult();
        // The body is mapped only when the result has text; otherwise the response carries just
        // the code and message, and uploadConfig stays unset.
        if (result != null && !StringUtil.isEmpty(result.toString())) {
            if (packSecure != null) {
                // With a packSecure the raw result is treated as a signed, encrypted string, and
                // the checked plain value replaces it; without one, the raw object is converted as
                // it arrived.
                result = packSecure.decryptAndSignCheck(result.toString());
            }
            // convertValue maps the decrypted structure onto FileUploadConfig by property names;
            // it does not parse a JSON string.
            FileUploadConfig uploadConfig = JsonUtil.MAPPER.convertValue(result,FileUploadConfig.class);
            preResponse.setUploadConfig(uploadConfig);
        }
        log.info("预上传接口获取响应结果成功。");
        return preResponse;
    }

    /**
     * 文件上传接口
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public UploadResponse splitUpload(UploadRequest request, HttpConfig config, IPackSecure packSecure) throws SDKException {
        // File bytes go in the binary body and the other fields go in the header, so the bytes are
        // kept out of the signed header data.
        BinaryDataRequest binaryReq = new BinaryDataRequest();
        byte[] fileBytes = request.getFileBytes();
        // Encryption happens before the header is built, so the body sent is the encrypted form
        // while the caller's array is left in place.
        binaryReq.setBinaryData(encryptFileBytes(fileBytes, packSecure));
        //请求报文中文件内容不加签。
        request.setFileBytes(null);
        // The header is built while fileBytes is null, so convertToHeader signs and serialises the
        // request without the file content.
        binaryReq.setHeaderData(convertToHeader(request, packSecure));
        // Putting the original array back leaves the caller's UploadRequest as it was, so the same
        // object can be reused, for example on a retry.
        request.setFileBytes(fileBytes);
        binaryReq.setServiceId(ServiceEnum.FILE_UPLOAD.getServiceId());
        binaryReq.setUrl(serverUrl + ServiceEnum.FILE_UPLOAD.getUri());
        log.info("文件上传接口请求数据：url:{}，Headers:{}, binaryData.length:{}",
                binaryReq.getUrl(), binaryReq.getHeaderData(), binaryReq.getBinaryData().length);
        Response response =  HttpClientUtil.uploadBinaryData(binaryReq, config);
        UploadResponse uploadResponse = new UploadResponse();
        uploadResponse.setCode(response.getCode());
        uploadResponse.setMessage(response.getMessage());
        Object result = response.getResult();
        if (result != null && !StringUtil.isEmpty(result.toString()) ) {
            if (packSecure != null) {
                result = packSecure.decryptAndSignCheck(result.toString());
            }
            
            // The result is used as a map of fields here, so after decryption it must be a Map and
            // not a plain string, or the cast fails.
            Map<String, Object> resultMap = (Map)result;
            // Missing fileId or extraData becomes an empty string rather than null, so callers
            // only need to test for emptiness.
            uploadResponse.setFileId(resultMap.get("fileId") == null ? "" : resultMap.get("fileId").toString());
            uploadResponse.setExtraData(resultMap.get("extraData") == null ? "" : resultMap.get("extraData").toString());   
        }
        log.info("文件上传接口获取响应结果成功。");
        return uploadResponse;
    }

    /**
     * 文件查询接口
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public FileQueryResponse fileQuery(FileQueryRequest request, HttpConfig config, IPackSecure packSecure) throws SDKException {
        // Same header-only POST pattern as preUpload; the single result object is mapped onto
        // FileInfo.
        Request req = new Request();
        req.setHeaderData(convertToHeader(request, packSecure));
        req.setServiceId(ServiceEnum.FILE_INFO_QUERY.getServiceId());
        req.setUrl(serverUrl + ServiceEnum.FILE_INFO_QUERY.getUri());
        log.info("文件查询接口请求数据：url:{}，Headers:{}， Entity:{}", req.getUrl(), req.getHeaderData(), req.getEntityData());
        Response response =  HttpClientUtil.post(req, config);
        FileQueryResponse fileQueryResponse = new FileQueryResponse();
        fileQueryResponse.setCode(response.getCode());
        fileQueryResponse.setMessage(response.getMessage());
        Object result = response.getResult();
        if (result != null && !StringUtil.isEmpty(result.toString())) {
            if (packSecure != null) {
                result = packSecure.decryptAndSignCheck(result.toString());
            }
            // The code is not checked here, so an error response with an empty result returns a
            // FileQueryResponse whose fileInfo is null.
            FileInfo fileInfo = JsonUtil.MAPPER.convertValue(result,FileInfo.class);
            fileQueryResponse.setFileInfo(fileInfo);
        }
        log.info("文件查询接口获取响应结果成功。");
        return fileQueryResponse;
    }

    /**
     * 分片文件下载
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public SplitDownLoadResponse splitDownLoad(SplitDownLoadRequest request, HttpConfig config,IPackSecure packSecure) throws SDKException {
        // The download returns both the piece's bytes and a result map; the bytes are decrypted
        // first and the metadata under the "result" key is read afterwards.
        Request req = new Request();
        req.setHeaderData(convertToHeader(request, packSecure));
        req.setServiceId(ServiceEnum.SPLIT_FILE_DOWNLOAD.getServiceId());
        req.setUrl(serverUrl + ServiceEnum.SPLIT_FILE_DOWNLOAD.getUri());
        log.info("分片文件下载接口请求数据：url:{}，Headers:{}， Entity:{}", req.getUrl(), req.getHeaderData(), req.getEntityData());
        BinaryDataResponse binaryResponse =  HttpClientUtil.downloadBinaryData(req, config);
        SplitDownLoadResponse response = new SplitDownLoadResponse();
        response.setCode(binaryResponse.getCode());
        response.setMessge(binaryResponse.getMessage());
        SplitDownLoadInfo splitInfo = new SplitDownLoadInfo();
        // Decryption of the binary data happens before the result is checked, so it runs even when
        // the metadata turns out to be empty.
        splitInfo.setSplitBytes(decryptFileBytes(binaryResponse.getBinaryData(), packSecure));
        Object result = binaryResponse.getResult().get("result");
        if (result == null || StringUtil.isEmpty(result.toString())) {
            // On an empty result this return leaves splitDownLoadInfo unset, so the decrypted
            // bytes prepared above are not attached to the response.
            return response;
        }
        if (packSecure != null) {
            result = packSecure.decryptAndSignCheck(result.toString());
        }
        Map<String, Object> resultMap = (Map)result;
        // Only splitMd5 is read from the metadata; when it is missing it becomes an empty string.
        splitInfo.setSplitMd5(resultMap.get("splitMd5") == null ? "" : resultMap.get("splitMd5").toString());
        response.setSplitDownLoadInfo(splitInfo);
        return response;
    }

    /**
     * 文件下载接口
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public FileSyncDownloadResponse fileSyncDownLoad(FileSyncDownloadRequest request, HttpConfig config, IPackSecure packSecure) throws SDKException {
        Request req = new Request();
        req.setHeaderData(convertToHeader(request, packSecure));
        req.setServiceId(ServiceEnum.FILE_DOWNLOAD.getServiceId());
        req.setUrl(serverUrl + ServiceEnum.FILE_DOWNLOAD.getUri());
        log.info("文件下载接口请求数据：url:{}，Headers:{}， Entity:{}", req.getUrl(), req.getHeaderData(), req.getEntityData());
        // This call returns the response as a stream rather than a byte array, so the body is not
        // read here.
        BinaryDataResponse binaryResponse =  HttpClientUtil.downloadInputStream(req, config);
        FileSyncDownloadResponse response = new FileSyncDownloadResponse();
        response.setCode(binaryResponse.getCode());
        response.setMessage(binaryResponse.getMessage());
        Object result = binaryResponse.getResult().get("result");
        if (result != null && !StringUtil.isEmpty(result.toString())) {
            if (packSecure != null) {
                result = packSecure.decryptAndSignCheck(result.toString());
            }
            SyncDownLoadInfo syncDownLoadInfo = JsonUtil.MAPPER.convertValue(result,SyncDownLoadInfo.class);
            // The HTTP response and client objects from the stream download are attached so the
            // content can be read from them after this method returns.
            syncDownLoadInfo.setResp(binaryResponse.getResp());
            syncDownLoadInfo.setClient(binaryResponse.getClient());
            response.setSyncDownLoadInfo(syncDownLoadInfo);
        }
        log.info("文件下载接口获取响应结果成功。");
        return response;
    }

    /**
     * 影像系统文件下载接口
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public ImageDownloadResponse downloadFromImageSystem(ImageDownloadRequest request,HttpConfig config, IPackSecure packSecure) throws SDKException {
        // The id is trimmed before the space test, so only inner spaces count: " abc " becomes
        // "abc" and selects L2005, while "a b" selects 2002. The trimmed id is not written back to
        // the request.
        String fileId = request.getFileId().trim();
        //fileId中含空格时使用2002，否则使用L2005
        if (fileId.contains(" ")){
            // Setting the transaction code before convertToHeader ensures it is part of the header
            // that gets signed.
            request.setTranCode("2002");
        } else {
            request.setTranCode("L2005");
        }
        Request req = new Request();
        req.setHeaderData(convertToHeader(request, packSecure));
        req.setServiceId(ServiceEnum.IMG_SYSTEM_FILE_DOWNLOAD.getServiceId());
        req.setUrl(serverUrl + ServiceEnum.IMG_SYSTEM_FILE_DOWNLOAD.getUri());
        log.info("文件查询接口请求数据：url[{}]，Headers[{}]， Entity[{}]", req.getUrl(), req.getHeaderData(), req.getEntityData());
        BinaryDataResponse response = HttpClientUtil.downloadBinaryData(req, config);
        ImageDownloadResponse imageResp = new ImageDownloadResponse();
        imageResp.setCode(response.getCode());
        imageResp.setMessage(response.getMessage());
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setBytes(decryptFileBytes(response.getBinaryData(), packSecure));
        Object result = response.getResult().get("result");
        // Only null is tested here, so an empty-string result still goes through decryption and
        // the Map cast.
        if (result != null) {
            if (packSecure != null) {
                result = packSecure.decryptAndSignCheck(result.toString());
            }
            Map<String, Object> resultMap = (Map)result;
            imageInfo.setFileMd5(resultMap.get("fileMd5") == null ? "" : resultMap.get("fileMd5").toString());
            imageInfo.setFileName(resultMap.get("fileName") == null ? "" : resultMap.get("fileName").toString());
            imageInfo.setBillType(resultMap.get("billType") == null ? "" : resultMap.get("billType").toString());
            imageInfo.setBusiDate(resultMap.get("busiDate") == null ? "" : resultMap.get("busiDate").toString());
        }
        // imageInfo is always attached, even when there is no metadata; in that case it holds only
        // the decrypted bytes.
        imageResp.setImageInfo(imageInfo);
        return imageResp;
    }

    /**
     * 文件批量查询接口
     *
     * @param request
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public List<FileInfo> queryFileList(FileQueryRequest request, HttpConfig config, IPackSecure packSecure) throws SDKException {
        Request req = new Request();
        req.setHeaderData(convertToHeader(request, packSecure));
        req.setServiceId(ServiceEnum.QUERY_FILE_BATCH.getServiceId());
        req.setUrl(serverUrl + ServiceEnum.QUERY_FILE_BATCH.getUri());
        log.info("文件批量查询接口请求数据：url:{}，Headers:{}， Entity:{}", req.getUrl(), req.getHeaderData(), req.getEntityData());
        Response response = HttpClientUtil.post(req, config);
        // Unlike the single-file query, any non-success code becomes an SDKException carrying the
        // server's code and message.
        if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
            throw new SDKException(response.getCode(), response.getMessage());
        }
        Object result = response.getResult();
        if (result == null || StringUtil.isEmpty(result.toString())) {
            // An empty result yields a new empty list rather than null.
            return new ArrayList<>();
        }
        if (packSecure != null) {
            result = packSecure.decryptAndSignCheck(result.toString());
        }
        log.info("文件批量查询接口获取响应结果成功。");
        // The TypeReference keeps the generic element type, so each list entry becomes a FileInfo
        // instead of a raw map.
        Map< String, List<FileInfo> > resultMap = JsonUtil.MAPPER.convertValue(result, new TypeReference<Map< String, List<FileInfo> > >(){});
        // The list is read under the key "fileInfoArry" exactly as spelled; if that key is absent
        // the method returns null.
        return resultMap.get("fileInfoArry");
    }

    /**
     * 文件上传完成通知接口
     *
     * @param maphead    请求头
     * @param fileBytes  文件内容
     * @param config
     * @param packSecure
     * @return resultMap
     * @throws SDKException
     */
    @Override
    public Map<String, Object> upload2009Notice(HashMap<String, Object> maphead, byte[] fileBytes, HttpConfig config, IPackSecure packSecure) throws SDKException{
        try {
            // Before uploading, an extra round trip fetches the channel's limits. maphead must
            // contain channelId and splitSize; if either is missing, the resulting
            // NullPointerException is wrapped as SDK_ERROR by the catch below.
            UploadLimitConfig limitConf = queryFileUploadLimitConfig(maphead.get("channelId").toString(), config, packSecure);
            int actualSize = Integer.parseInt(maphead.get("splitSize").toString());
            // The comparison is strictly greater, so a piece equal to the limit is allowed. For
            // example, with a limit of 1048576 and a splitSize of 2000000, an exception reports
            // both numbers.
            if (actualSize > limitConf.getFileSplitSizeLimit()){
                throw new SDKException(DealCode.SPLIT_SIZE_OVERFLOW.getCode(), DealCode.SPLIT_SIZE_OVERFLOW.getMsg() + "限制大小为:" + limitConf.getFileSplitSizeLimit() + ",实际大小为:" + actualSize);
            }
            BinaryDataRequest binaryReq = new BinaryDataRequest();
            binaryReq.setBinaryData(encryptFileBytes(fileBytes, packSecure));
            // convertNewToHeader takes the caller's raw map, so whatever keys the caller supplied,
            // including splitSize and channelId, make up the header.
            binaryReq.setHeaderData(convertNewToHeader(maphead, packSecure));
            binaryReq.setServiceId(ServiceEnum.FILE_2009_NOTICE.getServiceId());
            binaryReq.setUrl(serverUrl + ServiceEnum.FILE_2009_NOTICE.getUri());
            log.info("文件上传接口请求数据：url:{}，Headers:{}, binaryData.length:{}",
                    binaryReq.getUrl(), binaryReq.getHeaderData(), fileBytes.length);
            Response response =  HttpClientUtil.uploadBinaryData(binaryReq, config);
            log.info("传输完成通知接口请求数据：url:{}，Headers:{}",
                    binaryReq.getUrl(), binaryReq.getHeaderData());
            // The code is checked before the body, so an error reply never reaches decryption.
            if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
                throw new SDKException(response.getCode(), response.getMessage());
            }
            //组装返回结构,返回从响应中提取的所有参数
            Map<String,Object> resultMap = response.getResultMap();
            //再判断报文体内数据,成功的话
            Object result = response.getResult();
            if (result != null && !StringUtil.isEmpty(result.toString())) {
                if (packSecure != null) {
                    result = packSecure.decryptAndSignCheck(result.toString());
                }
                Map<String,Object> rstMap = (Map)result;
                // fileUrl is expected to be a String or absent; any other type fails the cast and
                // ends up wrapped as SDK_ERROR.
                String encodeUrl = (String)rstMap.get("fileUrl");
                if (StringUtils.isNotEmpty(encodeUrl)) {
                    try{
                        // The URL is percent-decoded as UTF-8, so "a%2Fb%20c" becomes "a/b c", and
                        // the decoded value replaces the encoded one inside rstMap.
                        rstMap.put("fileUrl", URLDecoder.decode(encodeUrl,"utf-8"));
                    }catch(Exception e){
                        // A decoding failure is reported with the response's code and message
                        // rather than the decoder's error.
                        throw new SDKException(response.getCode(), response.getMessage());
                    }
                }
                resultMap.put("result",rstMap);
            }
            log.info("文件上传通知接口获取响应结果成功");
            return resultMap;
        } catch (Exception e) {
            if (e instanceof SDKException){
                throw (SDKException) e;
            } else {
                throw new SDKException(DealCode.SDK_ERROR.getCode(), e.getMessage());
            }
        }

    }

    /**
     * 查询大文件影像上传结果
     *
     * @param maphead    请求头
     * @param config
     * @param packSecure
     * @return resultMap
     * @throws SDKException
     */
    @Override
    public Map<String, Object> query2109Rst(HashMap<String, Object> maphead, HttpConfig config, IPackSecure packSecure) throws SDKException{
        // Same flow as the upload notice without a body: a header-only POST, a code check,
        // decryption, and fileUrl decoding into the returned map.
        try {
            Request req = new Request();
            req.setHeaderData(convertNewToHeader(maphead, packSecure));
            req.setServiceId(ServiceEnum.FILE_2109_RESULT.getServiceId());
            req.setUrl(serverUrl + ServiceEnum.FILE_2109_RESULT.getUri());
            log.info("查询大文件影像上传结果请求数据：url:{}，Headers:{}", req.getUrl(), req.getHeaderData());
            Response response = HttpClientUtil.post(req, config);
            //如果响应码不是成功码,抛出一个SDK异常
            if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
                throw new SDKException(response.getCode(), response.getMessage());
            }
            //组装返回结构,返回从响应中提取的所有参数
            Map<String,Object> resultMap = response.getResultMap();
            //再判断报文体内数据,成功的话
            Object result = response.getResult();
            if (result != null && !StringUtil.isEmpty(result.toString())) {
                if (packSecure != null) {
                    result = packSecure.decryptAndSignCheck(result.toString());
                }
                Map<String,Object> rstMap = (Map)result;
                String encodeUrl = (String)rstMap.get("fileUrl");
                if (StringUtils.isNotEmpty(encodeUrl)) {
                    try{
                        rstMap.put("fileUrl", URLDecoder.decode(encodeUrl,"utf-8"));
                    }catch(Exception e){
                        // As in the notice method, a decode error is reported using the response's
                        // own code and message.
                        throw new SDKException(response.getCode(), response.getMessage());
                    }
                }
                resultMap.put("result",rstMap);
            }
            log.info("查询大文件影像上传结果接口获取响应结果成功");
            return resultMap;
        } catch (Exception e) {
            if (e instanceof SDKException){
                throw (SDKException) e;
            } else {
                throw new SDKException(DealCode.SDK_ERROR.getCode(), e.getMessage());
            }
        }
    }

    /**
     * 大文件影像下载接口
     *
     * @param maphead    请求头
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public StreamDownLoadInfo downloadBigImage(HashMap<String, Object> maphead, HttpConfig config, IPackSecure packSecure) throws SDKException{
        // Neither a code check nor decryption happens here; the caller receives the raw response
        // and client, and decoding the stream is left to them.
        try {
            Request req = new Request();
            req.setHeaderData(convertNewToHeader(maphead, packSecure));
            req.setServiceId(ServiceEnum.IMG_BIG_FILE_DOWNLOAD.getServiceId());
            req.setUrl(serverUrl + ServiceEnum.IMG_BIG_FILE_DOWNLOAD.getUri());
            log.info("大文件下载请求数据：url[{}]，Headers[{}]， Entity[{}]", req.getUrl(), req.getHeaderData(), req.getEntityData());
            BinaryDataResponse binaryResponse =  HttpClientUtil.downloadInputStream(req, config);
            //组装返回
            StreamDownLoadInfo rst = new StreamDownLoadInfo();
            rst.setResp(binaryResponse.getResp());
            rst.setClient(binaryResponse.getClient());
            log.info("文件下载接口获取响应结果成功。");
            return rst;
        } catch (Exception e) {
            if (e instanceof SDKException){
                throw (SDKException) e;
            } else {
                throw new SDKException(DealCode.SDK_ERROR.getCode(), e.getMessage());
            }
        }
    }

    /**
     * 查询大文件影像上传限制参数接口
     * @param channelId 渠道号
     * @param packSecure
     * @return resultMap
     * @throws SDKException
     */
    @Override
    public UploadLimitConfig queryFileUploadLimitConfig(String channelId, HttpConfig config, IPackSecure packSecure) throws SDKException{
        // The header is built from a new map holding only channelId, so nothing else from the
        // caller is signed or sent.
        try {
            Request req = new Request();
            Map<String, Object> maphead = new HashMap<>();
            maphead.put("channelId",channelId);
            req.setHeaderData(convertNewToHeader(maphead, packSecure));
            req.setServiceId(ServiceEnum.FILE_UPLOAD_CONFIG.getServiceId());
            req.setUrl(serverUrl + ServiceEnum.FILE_UPLOAD_CONFIG.getUri());
            log.info("获取渠道{}上传限制参数接口请求数据：url:{}，Headers:{}",
                    channelId, req.getUrl(), req.getHeaderData());
            Response response = HttpClientUtil.post(req, config);
            //如果响应码不是成功码,抛出一个SDK异常
            if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
                throw new SDKException(response.getCode(), response.getMessage());
            }
            //组装返回结构,返回从响应中提取的所有参数
            Map<String,Object> resultMap = response.getResultMap();
            //再判断报文体内数据,成功的话
            if(null != response.getResult() && !"".equals(response.getResult())){
                if (packSecure != null){
                    //用解密验签后的数据替换result字段
                    resultMap.put("result",packSecure.decryptAndSignCheck(response.getResult().toString()));
                }
            }
            // A missing "result" leaves rm null, and the next lines then throw a
            // NullPointerException that the catch turns into SDK_ERROR.
            Map<String, Object> rm = (Map<String, Object>)resultMap.get("result");
            UploadLimitConfig limitConfig = new UploadLimitConfig();
            // Each limit must be present and parse as an int; a value such as "10.5" or one above
            // Integer.MAX_VALUE throws NumberFormatException, which is wrapped as SDK_ERROR.
            limitConfig.setFileSizeLimit(Integer.parseInt(rm.get("fileSizeLimit").toString()));
            limitConfig.setFileSplitSizeLimit(Integer.parseInt(rm.get("fileSplitSizeLimit").toString()));
            // The server key fileSizeLimit2001 is stored through setFileSplitSizeLimit2001, so the
            // names on the two sides differ.
            limitConfig.setFileSplitSizeLimit2001(Integer.parseInt(rm.get("fileSizeLimit2001").toString()));
            log.info("获取渠道{}上传限制参数接口请求结果成功!!", channelId);
            return limitConfig;
        } catch (Exception e) {
            if (e instanceof SDKException){
                throw (SDKException) e;
            } else {
                throw new SDKException(DealCode.SDK_ERROR.getCode(), e.getMessage());
            }
        }
    }

    /**
     * 2001文件上传接口
     *
     * @param maphead    请求头
     * @param fileBytes  文件内容
     * @param config
     * @param packSecure
     * @return
     * @throws SDKException
     */
    @Override
    public Map<String,Object> upload2001(HashMap<String, Object> maphead, byte[] fileBytes, HttpConfig config, IPackSecure packSecure) throws SDKException {
        // Unlike upload2009Notice, no limit lookup or size check runs before this upload.
        try {
            BinaryDataRequest binaryReq = new BinaryDataRequest();
            binaryReq.setBinaryData(encryptFileBytes(fileBytes, packSecure));
            binaryReq.setHeaderData(convertNewToHeader(maphead, packSecure));
            binaryReq.setServiceId(ServiceEnum.IMG_BIG_FILE_UPLOAD_2001.getServiceId());
            binaryReq.setUrl(serverUrl + ServiceEnum.IMG_BIG_FILE_UPLOAD_2001.getUri());
            // The length logged is that of the caller's plain bytes, not the encrypted body
            // actually sent.
            log.info("文件上传接口请求数据：url:{}，Headers:{}, binaryData.length:{}",
                    binaryReq.getUrl(), binaryReq.getHeaderData(), fileBytes.length);
            Response response =  HttpClientUtil.uploadBinaryData(binaryReq, config);
            log.info("传输完成通知接口请求数据：url:{}，Headers:{}",
                    binaryReq.getUrl(), binaryReq.getHeaderData());
            if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
                throw new SDKException(response.getCode(), response.getMessage());
            }
            Object result = response.getResult();
            if (result != null && !StringUtil.isEmpty(result.toString())) {
                if (packSecure != null) {
                    result = packSecure.decryptAndSignCheck(result.toString());
                }
                // The decrypted result overwrites the "result" entry in the response's own map,
                // and that same map is then returned.
                response.getResultMap().put("result",result);
            }
            return response.getResultMap();
        } catch (Exception e) {
            if (e instanceof SDKException){
                throw (SDKException) e;
            } else {
                throw new SDKException(DealCode.SDK_ERROR.getCode(), e.getMessage());
            }
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Returns this so calls can be chained; since each method concatenates the URL per call, the
     * change applies to every later request on this instance.
     */
    public APIServiceImpl setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }
}
