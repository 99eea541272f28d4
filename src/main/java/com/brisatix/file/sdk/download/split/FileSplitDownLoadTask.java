/*
 * Downloads one numbered split of a file into destDir and publishes it under the name
 * fileId_splitNo.temp only after its MD5 matches the value the server reported. run() first checks
 * whether that final file already exists. If not, it requests the split through apiService, writes
 * the bytes to a uniquely suffixed scratch file, verifies it, and renames it into place. Success
 * sets this task's own slot in the shared downloadResultMap to 1. The shared latch is counted down
 * in a finally block on every path, including the early return, so a waiting caller is released
 * whether the split succeeded or failed.
 */
package com.brisatix.file.sdk.download.split;

import com.brisatix.file.api.APIService;
import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.bean.SplitDownLoadRequest;
import com.brisatix.file.bean.SplitDownLoadResponse;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.utils.Md5EncodeUtil;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.secure.IPackSecure;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述 分片文件下载任务，把每个分片下载到指定路径的临时文件夹下
 */
public class FileSplitDownLoadTask implements Runnable {
	private final static Logger log = LoggerFactory.getLogger(FileSplitDownLoadTask.class);

	private String channelId;
	private String destDir;
	private FileInfo fileInfo;
	/**
     * @fieldName: splitCurrNo
     * @fieldType: int
     * @Description: 分片序号
     */
	private int splitCurrNo;

	/**
     * @fieldName: downloadResultMap
     * @fieldType: byte[]
     * @Description: 分片时，记录文件每块的下载下载结果，下载完成为1，失败为0
     */
	private byte[] downloadResultMap;
	/**
	 * Shared with the caller and the other split tasks; each task counts it down exactly once when
	 * run() ends.
	 */
	private CountDownLatch countDownLatch;

	private HttpConfig httpConfig;
	private IPackSecure packScure;
	private APIService apiService;

	private String seqNo;

	public FileSplitDownLoadTask(String destDir, FileInfo fileInfo, int splitCurrNo, String seqNo, byte[] downloadResultMap, CountDownLatch countDownLatch, HttpConfig httpConfig, IPackSecure packScure, APIService apiService, String channelId) {
		this.destDir = destDir;
		this.fileInfo = fileInfo;
		this.splitCurrNo = splitCurrNo;
		this.httpConfig = httpConfig;
		this.packScure = packScure;
		this.downloadResultMap = downloadResultMap;
		this.seqNo = seqNo;
		this.apiService = apiService;
		this.countDownLatch = countDownLatch;
		this.channelId = channelId;
	}

	@Override
	public void run() {
		try {
            String fileId = fileInfo!=null?fileInfo.getFileId():"";

            // For example, fileId "abc" and split 3 give destDir/abc_3.temp; this name only ever
            // holds a verified split.
            File destSplitFile = new File(destDir+File.separator+fileId+"_"+splitCurrNo+".temp");
            // A split left by an earlier run counts as done, so an interrupted download can resume
            // without fetching it again.
            if(destSplitFile.exists()){
                downloadResultMap[splitCurrNo] = 1;
                return;
            }
			SplitDownLoadRequest downloadRequest = new SplitDownLoadRequest();
			downloadRequest.setChannelId(channelId);
			downloadRequest.setFileId(fileInfo.getFileId());
			downloadRequest.setSeqNo(seqNo);
			downloadRequest.setCurrSplitNo(String.valueOf(splitCurrNo));

			SplitDownLoadResponse splitResponse = apiService.splitDownLoad(downloadRequest, httpConfig, packScure);
			if (DealCode.SUCCESS.getCode().equals(splitResponse.getCode())) {
				//下载文件
				String md5 = splitResponse.getSplitDownLoadInfo().getSplitMd5();
                // The random suffix keeps concurrent or repeated attempts from writing the same
                // path, and keeps partial bytes out of the final name.
                File tempFile = new File(destDir+File.separator+fileId+"_"+splitCurrNo+".temp"+ UUID.randomUUID().toString().replaceAll("-", ""));
				BufferedOutputStream bou = null;
				try {
                    bou = new BufferedOutputStream(new FileOutputStream(tempFile));
					bou.write(splitResponse.getSplitDownLoadInfo().getSplitBytes());
					bou.flush();
				} catch(Exception e) {
					log.error(e.getMessage(), e);
				} finally {
                    if (bou != null) bou.close();
				}

				//对文件进行MD5检验
                if (tempFile.exists()&&Md5EncodeUtil.encode(tempFile).equals(md5)&&renameFile(tempFile,destSplitFile,0)) {
					downloadResultMap[splitCurrNo] = 1;
                }else{
					// Clears the scratch file after a failed write, hash mismatch or rename, so
					// failed attempts leave nothing behind.
					deleteFile(tempFile,0);
					log.error("文件" + fileInfo.getFileId() + "分片[" + splitCurrNo + "]下载失败");
                }
			} else {
				log.error("文件" + fileInfo.getFileId() + "分片[" + splitCurrNo + "]下载失败");
			}
		} catch(Exception e) {
			log.error("文件" + fileInfo.getFileId() + "分片[" + splitCurrNo + "]下载失败", e);
		} finally {
			// Runs even after the early return or an exception, so the latch never waits on this
			// task forever.
			this.countDown();
		}
	}

	/**
	 * Retries the move with tryTimes 0 to 4, sleeping tryTimes+1 ms between attempts (1, 2, 3, 4,
	 * 5 ms), and returns false when called with 5. If newfile already exists, deleting oldfile
	 * counts as success, because the target is already in place.
	 */
	public static boolean renameFile(File oldfile,File newfile,int tryTimes){
		if(tryTimes>4){
			return false;
		}
		try {
			if(newfile.exists()){
				if(!oldfile.exists()){
					return true;
				}
				if(oldfile.delete()){
					return true;
				}
			}else{
				if(oldfile.renameTo(newfile)){
					return true;
				}
			}
		}catch(Exception e){}
		try {
			Thread.sleep(1*(tryTimes+1));
		} catch (InterruptedException ex1) {

		}
		return renameFile(oldfile,newfile,++tryTimes);
	}

	/**
	 * Uses the same five-attempt back-off as renameFile but gives up silently; a file that is
	 * already gone counts as deleted.
	 */
	public static void deleteFile(File file,int tryTimes){
		if(tryTimes>4){
			return;
		}
		try {
			if(!file.exists()){
				return;
			}
			if(file.delete()){
				return;
			}
		}catch(Exception e){}
		try {
			Thread.sleep(1*(tryTimes+1));
		} catch (InterruptedException ex1) {

		}
		deleteFile(file,++tryTimes);
	}

	/**
	 * Tolerates a null latch so the task can run without a waiter.
	 */
	public void countDown() {
		if (countDownLatch != null) {
			try {
				countDownLatch.countDown();
			} catch (Exception e) {}
		}
	}
}
