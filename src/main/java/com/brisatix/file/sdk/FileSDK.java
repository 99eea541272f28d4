/*
 * Client SDK that uploads files in splits, downloads them as a merged file, a stream, a split
 * iterator or through two async buffering strategies, and queries file metadata. Instances come
 * from build(url, channelId) followed by the fluent config methods, which supply the HttpConfig
 * and IPackSecure that every service call passes along. Upload and merged download follow one
 * pattern: a byte-per-split result array and a CountDownLatch sized to the split count, filled by
 * parallel tasks, then awaited and scanned by failedSplits, which lists every index not marked 1.
 */
package com.brisatix.file.sdk;

import com.brisatix.file.api.APIServiceImpl;
import com.brisatix.file.bean.AsyncDownLoadInfo;
import com.brisatix.file.bean.FileAsyncDownLoadRequest;
import com.brisatix.file.bean.FileDownLoadInfo;
import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.bean.FileQueryRequest;
import com.brisatix.file.bean.FileQueryResponse;
import com.brisatix.file.bean.FileSyncDownloadRequest;
import com.brisatix.file.bean.FileSyncDownloadResponse;
import com.brisatix.file.bean.FileUploadConfig;
import com.brisatix.file.bean.PreUploadRequest;
import com.brisatix.file.bean.PreUploadResponse;
import com.brisatix.file.bean.StreamDownLoadInfo;
import com.brisatix.file.bean.UploadInfo;
import com.brisatix.file.bean.UploadRequest;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.utils.Md5EncodeUtil;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.EmptyFileException;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.sdk.deprecated.IAsyncDownLoadStreamSDK;
import com.brisatix.file.sdk.download.async.impl1.DownLoadWithMultipleTask;
import com.brisatix.file.sdk.download.async.impl2.DownLoadStreamWithPictureBuffer;
import com.brisatix.file.sdk.download.split.FileSplitDownLoadTask;
import com.brisatix.file.sdk.download.sync.SplitIterator;
import com.brisatix.file.sdk.upload.ParallelSplitUpload;
import com.brisatix.file.sdk.upload.SplitUploadTask;
import com.brisatix.file.secure.IPackSecure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSDK extends BaseSDK implements IFileSDK, IAsyncDownLoadStreamSDK {

    private static final Logger log = LoggerFactory.getLogger(FileSDK.class);

    /**
     * 上传文件所用的接入渠道号
     */
    private String channelId;

    /**
     * Protected so that callers go through build(); the APIServiceImpl is bound to url here, while
     * httpConfig and packScure stay null until config() sets them.
     */
    protected FileSDK(String url, String channelId) {
        super.apiService = new APIServiceImpl(url);
        this.channelId = channelId;
    }

    public static FileSDK build(String url, String channelId) {
        return new FileSDK(url, channelId);
    }

    /**
     * Both config overloads return this so they can be chained after build().
     */
    @Override
    public FileSDK config(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return this;
    }

    @Override
    public FileSDK config(IPackSecure packScure) {
        this.packScure = packScure;
        return this;
    }

    @Override
    public UploadInfo upload(File file, String busiNo, String billType, boolean incrementUpload) throws SDKException {
        try {
            // Reads the whole file into memory and delegates to the byte-array overload; a read
            // failure becomes an SDKException naming the absolute path.
            return upload(Files.readAllBytes(file.toPath()), file.getName(), busiNo, billType, incrementUpload);
        } catch (IOException e) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "读取文件" + file.getAbsolutePath() + "失败：" + e.getMessage());
        }
    }

    @Override
    public UploadInfo upload(byte[] fileBytes, String fileName, String busiNo, String billType, boolean incrementUpload) throws SDKException {
        // One random seqNo links the pre-upload request and every split request of this upload.
        String seqNo = UUID.randomUUID().toString();
        PreUploadRequest preRequest = new PreUploadRequest();
        preRequest.setSeqNo(seqNo);
        preRequest.setChannelId(channelId);
        preRequest.setFileName(fileName);
        // Size and MD5 describe the complete content, not any single split.
        preRequest.setFileSize(String.valueOf(fileBytes.length));
        preRequest.setFileMd5(Md5EncodeUtil.encode(fileBytes));
        preRequest.setBusiNo(busiNo);
        preRequest.setBillType(billType);
        preRequest.setIncrementUpload(String.valueOf(incrementUpload));
        // The pre-upload answer supplies the fileId, split size and extra data that every split
        // request reuses.
        PreUploadResponse preResponse = apiService.preUpload(preRequest, httpConfig, packScure);
        if (!DealCode.SUCCESS.getCode().equals(preResponse.getCode())) {
            throw new SDKException(preResponse.getCode(), preResponse.getMessage());
        }
        FileUploadConfig uploadConfig = preResponse.getUploadConfig();
        int splitSize = Integer.parseInt(uploadConfig.getFileSplitSize());
        // Ceiling division with a floor of one; for example, 25 bytes with split size 10 gives
        // (25+9)/10 = 3 splits of 10, 10 and 5 bytes, and an empty file still gets one empty
        // split.
        int splitSum = Math.max(1, (fileBytes.length + splitSize - 1) / splitSize);
        // Each SplitUploadTask writes 1 at its own index on success; untouched entries stay 0 and
        // are reported as failed.
        byte[] uploadResultMap = new byte[splitSum];
        // Sized to splitSum, so await returns only after every task has counted down, which
        // SplitUploadTask does whether or not its split succeeded.
        CountDownLatch countDownLatch = new CountDownLatch(splitSum);
        for (int i = 0; i < splitSum; i++) {
            // The end index is clamped so the last split takes only the remaining bytes.
            byte[] splitBytes = Arrays.copyOfRange(fileBytes, i * splitSize, Math.min(fileBytes.length, (i + 1) * splitSize));
            UploadRequest request = new UploadRequest();
            request.setSeqNo(seqNo);
            request.setFileId(uploadConfig.getFileId());
            // Split numbers are zero-based and double as indexes into uploadResultMap.
            request.setCurrSplitNo(String.valueOf(i));
            request.setSplitSize(String.valueOf(splitBytes.length));
            request.setChannelId(channelId);
            request.setSplitMd5(Md5EncodeUtil.encode(splitBytes));
            request.setSplitSum(String.valueOf(splitSum));
            request.setExtraData(uploadConfig.getExtraData());
            request.setFileBytes(splitBytes);
            // Completion is detected only through the latch and the result array, so splits may
            // finish in any order.
            ParallelSplitUpload.submit(new SplitUploadTask(request, uploadResultMap, countDownLatch, httpConfig, packScure, apiService));
        }
        await(countDownLatch);
        // Any split left unmarked fails the whole upload, with the failed indexes in the message.
        List<Integer> failed = failedSplits(uploadResultMap);
        if (!failed.isEmpty()) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "文件" + fileName + "分片" + failed + "上传失败");
        }
        log.info("文件{}上传成功，fileId:{}", fileName, uploadConfig.getFileId());
        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setFileId(uploadConfig.getFileId());
        uploadInfo.setExtraData(uploadConfig.getExtraData());
        return uploadInfo;
    }

    @Override
    public FileDownLoadInfo downloadFile(String channelId, String fileHandle, String filePath, String fileName, boolean overWrite, boolean checkMd5) throws SDKException, EmptyFileException {
        // The file is first queried, which throws on failure or zero size; its splits are then
        // downloaded in parallel into a temp directory and concatenated in index order into
        // filePath/fileName.
        String seqNo = UUID.randomUUID().toString();
        FileInfo fileInfo = queryFile(channelId, fileHandle, seqNo).getFileInfo();
        File destFile = new File(filePath, fileName);
        // The existence check runs before any split is fetched, so a refused overwrite costs only
        // the query.
        if (destFile.exists() && !overWrite) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "文件" + destFile.getAbsolutePath() + "已存在");
        }
        // Splits land in a directory named <fileId>_temp; when a split fails, the directory is
        // kept and the error message points to it.
        File tempDir = new File(filePath, fileInfo.getFileId() + "_temp");
        tempDir.mkdirs();
        int splitSum = fileInfo.getSplitSum();
        byte[] downloadResultMap = new byte[splitSum];
        CountDownLatch countDownLatch = new CountDownLatch(splitSum);
        // Caps the pool at 8 threads; for example, 3 splits get 3 threads and 20 splits share 8.
        ExecutorService executor = Executors.newFixedThreadPool(Math.min(splitSum, 8));
        for (int i = 0; i < splitSum; i++) {
            executor.execute(new FileSplitDownLoadTask(tempDir.getPath(), fileInfo, i, seqNo, downloadResultMap, countDownLatch, httpConfig, packScure, apiService, channelId));
        }
        // shutdown stops new submissions but lets queued tasks finish; completion is awaited
        // through the latch, not the executor.
        executor.shutdown();
        await(countDownLatch);
        List<Integer> failed = failedSplits(downloadResultMap);
        if (!failed.isEmpty()) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "文件" + fileInfo.getFileId() + "分片" + failed + "下载失败，已下载的分片保留在" + tempDir.getAbsolutePath());
        }
        try {
            // The merge reads tempDir/<fileId>_<index>.temp from index 0 upward, so split files
            // have to follow exactly this naming.
            try (OutputStream out = new FileOutputStream(destFile)) {
                for (int i = 0; i < splitSum; i++) {
                    Files.copy(new File(tempDir, fileInfo.getFileId() + "_" + i + ".temp").toPath(), out);
                }
            }
            // MD5 is computed on the merged file only when checkMd5 is set; on a mismatch the
            // merged file is deleted, but the split files stay because cleanup below is skipped.
            if (checkMd5 && !Md5EncodeUtil.encode(destFile).equals(fileInfo.getFileMd5())) {
                destFile.delete();
                throw new SDKException(DealCode.SDK_ERROR.getCode(), "文件" + fileInfo.getFileId() + "的Md5值不匹配！！");
            }
        } catch (IOException e) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "合并文件" + destFile.getAbsolutePath() + "失败：" + e.getMessage());
        }
        // Cleanup runs only after a successful merge and check: each split file first, then the
        // emptied directory.
        for (File split : tempDir.listFiles()) {
            FileSplitDownLoadTask.deleteFile(split, 0);
        }
        FileSplitDownLoadTask.deleteFile(tempDir, 0);
        FileDownLoadInfo downLoadInfo = new FileDownLoadInfo();
        downLoadInfo.setDestFile(destFile);
        downLoadInfo.setFileId(fileInfo.getFileId());
        downLoadInfo.setFileName(fileInfo.getFileName());
        downLoadInfo.setFileMd5(fileInfo.getFileMd5());
        downLoadInfo.setFileType(fileInfo.getFileType());
        downLoadInfo.setFileSize(fileInfo.getFileSize());
        return downLoadInfo;
    }

    @Override
    public StreamDownLoadInfo downloadStream(String channelId, String fileHandle, String serialNo) throws SDKException, EmptyFileException {
        // A single sync-download call whose stream holder is returned as is; closing its response
        // and client is left to the caller, for example through streamDownLoadInfo2Dest.
        FileSyncDownloadRequest request = new FileSyncDownloadRequest();
        request.setChannelId(channelId);
        request.setFileId(fileHandle);
        request.setSeqNo(serialNo);
        FileSyncDownloadResponse response = apiService.fileSyncDownLoad(request, httpConfig, packScure);
        if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
            throw new SDKException(response.getCode(), response.getMessage());
        }
        // A zero-size file raises EmptyFileException instead of returning an empty stream.
        if (response.getSyncDownLoadInfo().getFileSize() == 0) {
            throw new EmptyFileException("文件" + fileHandle + "为空文件,请处理!!");
        }
        return response.getSyncDownLoadInfo();
    }

    @Override
    public SplitIterator genSplitIterator(String channelId, String fileHandle, String serialNo) throws SDKException, EmptyFileException {
        // queryFile rejects failed queries and empty files and supplies the split metadata the
        // iterator walks.
        return new SplitIterator(queryFile(channelId, fileHandle, serialNo), apiService, httpConfig, packScure, channelId);
    }

    @Override
    public List<FileInfo> queryFileList(String channelId, String busiNo, String billType, String startDate, String endDate, int pageSize, String queryTime) throws SDKException {
        // Unlike the other calls, no result code is checked here; the service's list is returned
        // directly.
        FileQueryRequest request = new FileQueryRequest();
        request.setSeqNo(UUID.randomUUID().toString());
        request.setChannelId(channelId);
        request.setBusiNo(busiNo);
        request.setBillType(billType);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setPageSize(pageSize);
        request.setQueryTime(queryTime);
        return apiService.queryFileList(request, httpConfig, packScure);
    }

    @Override
    public AsyncDownLoadInfo fileAsyncDownLoadWithPicBuffer(String channelId, String fileId, int concurrency, String remark) throws SDKException, EmptyFileException {
        // Both async variants send the same request built from channelId and fileId and differ
        // only in the buffering strategy created with the given concurrency.
        return new DownLoadStreamWithPictureBuffer(apiService, concurrency, httpConfig, packScure).download(asyncRequest(channelId, fileId));
    }

    @Override
    public AsyncDownLoadInfo fileAsyncDownLoadWithMutiTask(String channelId, String fileId, int concurrency, String remark) throws SDKException, EmptyFileException {
        return new DownLoadWithMultipleTask(apiService, concurrency, httpConfig, packScure).download(asyncRequest(channelId, fileId));
    }

    private static FileAsyncDownLoadRequest asyncRequest(String channelId, String fileId) {
        FileAsyncDownLoadRequest request = new FileAsyncDownLoadRequest();
        request.setChannelId(channelId);
        request.setFileId(fileId);
        return request;
    }

    /**
     * 查询文件信息，查询失败或空文件时抛出异常
     */
    private FileQueryResponse queryFile(String channelId, String fileHandle, String seqNo) throws SDKException, EmptyFileException {
        // Shared by downloadFile and genSplitIterator, so both stop before any split work when the
        // query fails or the file is empty.
        FileQueryRequest request = new FileQueryRequest();
        request.setChannelId(channelId);
        request.setFileId(fileHandle);
        request.setSeqNo(seqNo);
        FileQueryResponse response = apiService.fileQuery(request, httpConfig, packScure);
        if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
            throw new SDKException(response.getCode(), response.getMessage());
        }
        if (response.getFileInfo().getFileSize() == 0) {
            throw new EmptyFileException("文件" + fileHandle + "为空文件,请处理!!");
        }
        return response;
    }

    /**
     * Restores the interrupt flag before converting the interruption, so callers can still see it;
     * tasks that are still running are not cancelled.
     */
    private static void await(CountDownLatch countDownLatch) throws SDKException {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "等待分片任务被中断");
        }
    }

    /**
     * Any value other than 1 counts as failed; for example, [1,0,1,0] yields [1, 3].
     */
    private static List<Integer> failedSplits(byte[] resultMap) {
        List<Integer> failed = new ArrayList<>();
        for (int i = 0; i < resultMap.length; i++) {
            if (resultMap[i] != 1) {
                failed.add(i);
            }
        }
        return failed;
    }
}
