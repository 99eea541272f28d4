/*
 * Client for the image system that sends uploads and downloads through the APIServiceImpl built
 * from the given URL, using the HTTP settings and security component set by the config calls.
 * Large uploads are cut into chunks half the size of the server's split limit. Each chunk goes out
 * as a 2009 request with up to four attempts, and a final 2109 request returns the outcome. Small
 * uploads are checked against the 2001 size limit and sent in one 2001 request. Large downloads
 * return a stream, which is a pipe filled by a background thread when the security component's
 * encrypt type is SM2SM4; small downloads are checked by MD5.
 */
package com.brisatix.file.sdk;

import com.brisatix.file.api.APIServiceImpl;
import com.brisatix.file.bean.ImageDownloadResponse;
import com.brisatix.file.bean.ImageInfo;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.bean.UploadLimitConfig;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.utils.Md5EncodeUtil;
import com.brisatix.file.common.utils.StringUtil;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.io.File;
import java.io.FileInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The apiService, httpConfig and packScure fields and the downloadImage and
 * streamDownLoadInfo2Dest helpers come from BaseSDK; every method below reads them at call time.
 */
public class ImgSDK extends BaseSDK implements IImgSDK{

    private static final Logger log = LoggerFactory.getLogger(ImgSDK.class);

    /**
     * Callers create instances through build; the URL goes only into the APIServiceImpl that all
     * apiService calls here use.
     */
    protected  ImgSDK(String url){
        super.apiService = new APIServiceImpl(url);
    }

    public static ImgSDK build(String url){
        return new ImgSDK(url);
    }

    /**
     * Replaces any earlier HttpConfig and returns this, so calls can chain, as in
     * ImgSDK.build(url).config(httpConfig).config(secure).
     */
    @Override
    public ImgSDK config(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return this;
    }

    /**
     * Replaces the security component; the big-download branch and every apiService call read it
     * afterwards.
     */
    @Override
    public ImgSDK config(IPackSecure packScure) {
        this.packScure = packScure;
        return this;
    }

    /**
     * Writes channelId, tranCode, totalFileSize, fileType, fileName, splitSize and offset into the
     * caller's uploadParam map. It later reads busiNo, operId, branchNo and billType back from
     * that map, so the caller must supply those.
     */
    @Override
    public Map<String,Object> uploadBigFile2ImageSys(String channelId, File file, HashMap<String, Object> uploadParam) throws SDKException {
        if ("".equals(channelId)||null==channelId){
            throw new SDKException("参数channelId不能为空!!");
        }
        // The name only needs a dot somewhere, and the type is the text after the last dot:
        // "a.b.mp4" gives "mp4", while "clip." passes with an empty type.
        if (file.getName().indexOf(".")<0){
            throw new SDKException("文件名称必须带有后缀!!当前文件名为："+file.getName());
        }
        FileInputStream fileIn = null;
        try{
            fileIn = new FileInputStream(file);
            long offset = 0;
            // The chunk size is half the server's split limit; for example, a limit of 4,194,304
            // gives a 2,097,152-byte buffer.
            byte[] splitBuffer = new byte[apiService.queryFileUploadLimitConfig(channelId,httpConfig,packScure).getFileSplitSizeLimit()/2];
            uploadParam.put("channelId",channelId);
            uploadParam.put("tranCode","2009");
            uploadParam.put("totalFileSize",String.valueOf(file.length()));
            uploadParam.put("fileType",file.getName().substring(file.getName().lastIndexOf(".")+1));
            uploadParam.put("fileName",file.getName());
            int len = 0;
            // A read can return fewer bytes than the buffer even before end of file. The chunk is
            // then trimmed, splitSize reports the real count and offset advances by len, so
            // offsets stay contiguous. An empty file skips the loop and goes straight to the 2109
            // request with totalFileSize "0".
            while ((len=fileIn.read(splitBuffer))!=-1){
                byte[] fileBytes;
                if (len < splitBuffer.length){
                    fileBytes = Arrays.copyOfRange(splitBuffer,0,len);
                    uploadParam.put("splitSize",String.valueOf(len));
                }else{
                    // A full read sends the shared buffer itself without copying; the next read
                    // overwrites it.
                    fileBytes = splitBuffer;
                    uploadParam.put("splitSize",String.valueOf(splitBuffer.length));
                }

                uploadParam.put("offset",String.valueOf(offset));

                // The loop makes up to four attempts and stops on the first response with a
                // success code and tradeResult "00000000000". An SDKException waits one second and
                // logs before the next attempt, while a non-success reply retries at once. The
                // i==3 check comes after the break, so success on the fourth attempt still counts.
                for (int i=0;i<4;i++){
                    try {
                        Map<String,Object> mp = apiService.upload2009Notice(uploadParam,fileBytes,httpConfig,packScure);
                        if(DealCode.SUCCESS.getCode().equals(mp.get("code")) && mp.get("result")!=null
                                && "00000000000".equals(((Map<String,String>)mp.get("result")).get("tradeResult"))){
                            break;
                        }
                    }catch (SDKException e){
                        Thread.sleep(1000);
                        log.error("上传文件"+file.getAbsolutePath()+"分片失败，进行第"+(i+1)+"次"+"重试!!",e);
                    }
                    if (i==3){
                        throw new SDKException(DealCode.SDK_ERROR.getCode(),"上传文件"+file.getAbsolutePath()+"分片失败，重试后仍未成功!!");
                    }
                }
                offset = offset+len;
            }
            // Runs only after every chunk has been accepted; a second map carries the 2109 request
            // so that chunk fields such as offset and splitSize are left out.
            HashMap<String,Object> maphead = new HashMap<>();
            maphead.put("channelId",channelId);
            maphead.put("tranCode","2109");
            maphead.put("busiNo",uploadParam.get("busiNo"));
            maphead.put("operId",uploadParam.get("operId"));
            maphead.put("branchNo",uploadParam.get("branchNo"));
            maphead.put("fileType",uploadParam.get("fileType"));
            maphead.put("billType",uploadParam.get("billType"));
            maphead.put("totalFileSize",uploadParam.get("totalFileSize"));
            maphead.put("fileName",uploadParam.get("fileName"));
            return apiService.query2109Rst(maphead,httpConfig,packScure);
        }catch (Exception e){
            if (e instanceof SDKException){
                throw (SDKException)e;
            }
            throw new SDKException(DealCode.SDK_ERROR.getCode(),e);
        } finally {
            // Errors from close are swallowed so they cannot replace the method's own result or
            // exception.
            try {
                if (fileIn!=null){
                    fileIn.close();
                }
            }catch (Exception e){}
        }
    }

    /**
     * Follows the same 2009 chunk and 2109 result protocol as the File variant, but slices an
     * in-memory array, so each chunk is a fresh copy.
     */
    @Override
    public Map<String,Object> uploadBigFile2ImageSys(String channelId, byte[] fileBytes,String fileName,HashMap<String,Object> uploadParam) throws SDKException {
        if ("".equals(channelId)||null==channelId){
            throw new SDKException("参数channelId不能为空!!");
        }
        if ("".equals(fileName)||null==fileName){
            throw new SDKException("参数fileName不能为空!!");
        }
        if (fileName.indexOf(".")<0){
            throw new SDKException("文件名称必须带有后缀!!当前文件名为："+fileName);
        }
        try{
            // If the limit is below 2, splitSize is 0, and the division on the next lines throws
            // ArithmeticException, which the outer catch wraps.
            int splitSize = apiService.queryFileUploadLimitConfig(channelId,httpConfig,packScure).getFileSplitSizeLimit()/2;
            uploadParam.put("channelId",channelId);
            uploadParam.put("tranCode","2009");
            uploadParam.put("totalFileSize",String.valueOf(fileBytes.length));
            uploadParam.put("fileType",fileName.substring(fileName.lastIndexOf(".")+1));
            uploadParam.put("fileName",fileName);
            int splitCnt = fileBytes.length/splitSize;
            // This is ceiling division. For example, 5,000,000 bytes with chunks of 2,097,152
            // gives 2 remainder 805,696, so 3 chunks at offsets 0, 2,097,152 and 4,194,304, the
            // last one 805,696 bytes long. An empty array gives 0 chunks.
            splitCnt = (fileBytes.length%splitSize==0)?splitCnt:splitCnt+1;
            for (int k = 0;k<splitCnt; k++){
                int offset = splitSize*k;
                byte[] fileBt;
                uploadParam.put("offset",String.valueOf(offset));
                if (fileBytes.length-offset>=splitSize){
                    fileBt = Arrays.copyOfRange(fileBytes,offset,offset+splitSize);
                    uploadParam.put("splitSize",String.valueOf(splitSize));
                }else {
                    fileBt = Arrays.copyOfRange(fileBytes,offset,fileBytes.length);
                    uploadParam.put("splitSize",String.valueOf(fileBytes.length-offset));
                }
                for (int i=0;i<4;i++){
                    try {
                        Map<String,Object> mp = apiService.upload2009Notice(uploadParam,fileBt,httpConfig,packScure);
                        if(DealCode.SUCCESS.getCode().equals(mp.get("code")) && mp.get("result")!=null
                                && "00000000000".equals(((Map<String,String>)mp.get("result")).get("tradeResult"))){
                            break;
                        }
                    }catch (SDKException e){
                        Thread.sleep(1000);
                        log.error("上传文件"+fileName+"分片失败，进行第"+(i+1)+"次"+"重试!!",e);
                    }
                    if (i==3){
                        throw new SDKException(DealCode.SDK_ERROR.getCode(),"上传文件"+fileName+"分片失败，重试后仍未成功!!");
                    }
                }
            }
            HashMap<String,Object> maphead = new HashMap<>();
            maphead.put("channelId",channelId);
            maphead.put("tranCode","2109");
            maphead.put("busiNo",uploadParam.get("busiNo"));
            maphead.put("operId",uploadParam.get("operId"));
            maphead.put("branchNo",uploadParam.get("branchNo"));
            maphead.put("fileType",uploadParam.get("fileType"));
            maphead.put("billType",uploadParam.get("billType"));
            maphead.put("totalFileSize",uploadParam.get("totalFileSize"));
            maphead.put("fileName",uploadParam.get("fileName"));
            return apiService.query2109Rst(maphead,httpConfig,packScure);
        }catch (Exception e){
            if (e instanceof SDKException){
                throw (SDKException)e;
            }
            throw new SDKException(DealCode.SDK_ERROR.getCode(),e);
        }
    }

    @Override
    public StreamDownLoadInfo downloadBigFileFromImageSys(String channelId,String fileUrl) throws SDKException {

        if ("".equals(channelId)||null==channelId){
            throw new SDKException("参数channelId不能为空!!");
        }
        if ("".equals(fileUrl)||null==fileUrl){
            throw new SDKException("参数fileUrl不能为空!!");
        }

        final HashMap<String, Object> maphead;

        try {
            maphead = new HashMap<String,Object>();
            maphead.put("channelId",channelId);
            // The handle is URL-encoded as UTF-8 before it goes into the request map.
            maphead.put("fileUrl", URLEncoder.encode(fileUrl, "utf-8"));

            //加密方式为国密时
            if(packScure!=null && Pattern.matches("^SM2SM4$",packScure.getEncryptType())){
                // This flag is sent only on the SM2SM4 path; the other path calls downloadBigImage
                // without it.
                maphead.put("fileStreamEncrypt", "true");
                final PipedOutputStream pipeOutputStream = new PipedOutputStream();
                PipedInputStream pipeInputStream = new PipedInputStream();
                // The pipe is connected and the metadata copied before the thread starts. The
                // method returns before any content is written. The writer blocks while the pipe's
                // buffer is full until the caller reads from result's stream.
                pipeOutputStream.connect(pipeInputStream);
                final StreamDownLoadInfo result = new StreamDownLoadInfo();
                result.setInputStream(pipeInputStream);
                final StreamDownLoadInfo downloadInfo = apiService.downloadBigImage(maphead, httpConfig, packScure);
                result.setFileId(downloadInfo.getFileId());
                result.setFileName(downloadInfo.getFileName());
                result.setFileMd5(downloadInfo.getFileMd5());
                result.setFileType(downloadInfo.getFileType());
                result.setFileSize(downloadInfo.getFileSize());
                // 后台线程解密并写入管道，调用方从管道输入流读取
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            streamDownLoadInfo2Dest(downloadInfo, pipeOutputStream);
                        } catch (Exception e) {
                            // Failures in the thread are only logged; they never reach this
                            // method's caller.
                            log.error("文件下载失败!!",e);
                        }
                    }
                }).start();
                return result;
            }else{
                return apiService.downloadBigImage(maphead, httpConfig, packScure);
            }
        }catch (Exception ex){
            throw new SDKException(DealCode.SDK_ERROR.getCode(), ex);
        }

    }

    /**
     * Each call passes a new random UUID as the third argument of downloadImage. The MD5 of the
     * returned bytes is compared with the server's value using exact, case-sensitive string
     * equality.
     */
    @Override
    public ImageInfo downloadSmallFileFromImageSys(String channelId,String fileHandle) throws SDKException {
        ImageDownloadResponse response = downloadImage(fileHandle,channelId, UUID.randomUUID().toString());
        String md5Local = Md5EncodeUtil.encode(response.getImageInfo().getBytes());
        if (md5Local.equals(response.getImageInfo().getFileMd5())){
            return response.getImageInfo();
        }else{
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "文件的Md5值不匹配！！");
        }
    }

    @Override
    public String uploadSmallFile2ImageSys(String channelId,String fileType,String busiNo,String billType,byte[] fileBytes,Map<String,String> extInfo) throws SDKException {
        if(StringUtil.isEmpty(channelId)){
            throw new SDKException("参数channelId不能为空!!");
        }
        if(StringUtil.isEmpty(fileType)){
            throw new SDKException("参数fileType不能为空!!");
        }
        if(StringUtil.isEmpty(busiNo)){
            throw new SDKException("参数busiNo不能为空!!");
        }
        if(StringUtil.isEmpty(billType)){
            throw new SDKException("参数billType不能为空!!");
        }
        if(fileBytes==null){
            throw new SDKException("参数fileBytes不能为空!!");
        }

        // Content exactly at the 2001 limit is accepted; only content longer than the limit is
        // rejected.
        UploadLimitConfig config = apiService.queryFileUploadLimitConfig(channelId,httpConfig,packScure);
        if(config.getFileSplitSizeLimit2001()<fileBytes.length){
            throw new SDKException(DealCode.SDK_ERROR.getCode(),"上传的文件大小超过上限"+config.getFileSplitSizeLimit2001()+"字节！！");
        }

        HashMap<String, Object> maphead = new HashMap<String,Object>();
        maphead.put("channelId", channelId);
        maphead.put("fileType", fileType);
        maphead.put("busiNo", busiNo);
        maphead.put("billType", billType);
        maphead.put("fileSize", String.valueOf(fileBytes.length));
        // putAll runs after the fixed keys, so an extInfo entry with the same key, such as busiNo,
        // overwrites the value set above.
        if(extInfo!=null){
            maphead.putAll(extInfo);
        }
        //调用2001接口，上传文件
        Map<String, Object> rm = apiService.upload2001(maphead, fileBytes, httpConfig, packScure);
        Map<String,Object> map = (Map<String,Object>)rm.get("result");
        if(DealCode.SUCCESS.getCode().equals(rm.get("code")) && rm.get("result")!=null
                && "00000000000".equals(map.get("tradeResult"))){
            // On success the result is the server's fileId and busiNo joined by one space.
            return map.get("fileId") + " " + busiNo;//上传成功 返回
        }
        // Any other outcome throws an exception carrying the response's own code and msg.
        throw new SDKException(rm.get("code").toString(),rm.get("msg").toString());
    }
}
