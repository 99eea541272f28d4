/*
 * Runs one end-to-end pass against a file service at the given address. It prints the source
 * file's size and MD5, uploads the file through FileSDK, lists today's uploads for the same
 * business keys, and downloads the stored file into the target folder. It then uploads and
 * downloads the same file again through ImgSDK. Both SDK clients share one SM2SM4PackSecure, so
 * headers and file content use the same encryption settings. Comparing the three printed MD5
 * values shows whether each round trip returned identical bytes.
 */
package com.brisatix.file.example;

import com.brisatix.file.bean.FileDownLoadInfo;
import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.common.utils.Md5EncodeUtil;
import com.brisatix.file.sdk.FileSDK;
import com.brisatix.file.sdk.ImgSDK;
import com.brisatix.file.secure.SM2SM4PackSecure;
import com.brisatix.file.stub.StorageStandIn;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 示例：上传文件、查询、下载回指定目录，再经影像系统上传下载。
 * 参数：文件路径 下载目录 [服务地址，默认 http://127.0.0.1:8080]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        File folder = new File(args[1]);
        // The third argument is optional; with only two arguments the local default address is
        // used.
        String url = args.length > 2 ? args[2] : "http://127.0.0.1:8080";
        // Creates the download folder and any missing parents before anything is written into it.
        folder.mkdirs();
        SM2SM4PackSecure pack = new SM2SM4PackSecure(StorageStandIn.sm2PublicKey(), "check");
        System.out.println("文件 " + file + "，大小 " + file.length() + "，MD5 " + Md5EncodeUtil.encode(file));

        FileSDK fileSDK = FileSDK.build(url, "C01").config(pack);
        String fileId = fileSDK.upload(file, "B001", "01", false).getFileId();
        System.out.println("上传成功，fileId " + fileId);
        // Start and end date are both today in yyyyMMdd form, so the query covers only the current
        // day, and 10 caps how many records come back.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (FileInfo info : fileSDK.queryFileList("C01", "B001", "01", today, today, 10, null)) {
            System.out.println("查询：" + info.getFileId() + " " + info.getFileName() + " " + info.getFileSize() + " 字节，" + info.getSplitSum() + " 个分片，上传时间 " + info.getUploadTime());
        }
        FileDownLoadInfo downloaded = fileSDK.downloadFile("C01", fileId, folder.getPath(), file.getName(), true, true);
        System.out.println("下载到 " + downloaded.getDestFile() + "，MD5 " + Md5EncodeUtil.encode(downloaded.getDestFile()));

        ImgSDK imgSDK = ImgSDK.build(url).config(pack);
        HashMap<String, Object> param = new HashMap<>();
        param.put("busiNo", "B001");
        param.put("billType", "01");
        Map<String, Object> rst = imgSDK.uploadBigFile2ImageSys("C01", file, param);
        // Reads the stored location from the nested "result" map; a reply without that map makes
        // this cast or lookup fail.
        String fileUrl = (String) ((Map<?, ?>) rst.get("result")).get("fileUrl");
        System.out.println("影像上传：" + rst);
        File imageCopy = new File(folder, "image_" + file.getName());
        // try-with-resources closes the stream once the copy ends, and REPLACE_EXISTING lets a
        // rerun overwrite an earlier image_ copy.
        try (InputStream in = imgSDK.downloadBigFileFromImageSys("C01", fileUrl).getInputStream()) {
            Files.copy(in, imageCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("影像下载到 " + imageCopy + "，MD5 " + Md5EncodeUtil.encode(imageCopy));
        // An explicit exit stops the JVM here, regardless of any threads still alive.
        System.exit(0);
    }
}
