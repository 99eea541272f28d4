/*
 * Fetches a file's splits one at a time, in order. readIndex starts at -1: next() advances it and
 * downloads, and retry() downloads the current index again without advancing. A caller must call
 * next() before retry(), otherwise the index is still -1 and download() throws. hasNext() reports
 * whether an index below splitSum remains. Every request carries a fresh random seqNo. A
 * non-success code or any failure reaches the caller as an SDKException.
 */
package com.brisatix.file.sdk.download.sync;

import com.brisatix.file.api.APIService;
import com.brisatix.file.bean.FileInfo;
import com.brisatix.file.bean.FileQueryResponse;
import com.brisatix.file.bean.SplitDownLoadRequest;
import com.brisatix.file.bean.SplitDownLoadResponse;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.util.UUID;

/**
 * @描述 分片顺序下载过程中文件的下载数据迭代器
 *
 */
public class SplitIterator {
	private FileQueryResponse fileResponse;
	private APIService apiService;
	private HttpConfig httpConfig;
	private IPackSecure packScure;
	private String channelId;
	private int readIndex = -1;

	public SplitIterator(FileQueryResponse fileResponse, APIService apiService, HttpConfig httpConfig, IPackSecure packScure, String channelId) {
		this.fileResponse = fileResponse;
		this.apiService = apiService;
		this.httpConfig = httpConfig;
		this.packScure = packScure;
		this.channelId = channelId;
	}

	public byte[] next() throws SDKException {
		readIndex++;
		return download();
	}

	public byte[] retry() throws SDKException {
		return download();
	}

	public boolean hasNext() {
		// With splitSum 3, after index 2 has been read, 2+1<3 is false, so iteration stops after
		// exactly three splits.
		return readIndex + 1 < fileResponse.getFileInfo().getSplitSum();
	}

	public FileInfo getFileInfo() {
		return fileResponse.getFileInfo();
	}

	private byte[] download() throws SDKException {
		// Guards against next() being called past the end, which would make readIndex equal to
		// splitSum.
		if (readIndex >= fileResponse.getFileInfo().getSplitSum()) {
			throw new SDKException("下载文件分片["+readIndex+"]失败，原因：所下载的分片序号大于整个文件的分片数量！！");
		}
		if (readIndex < 0) {
			throw new SDKException("下载文件分片["+readIndex+"]失败，原因：所下载的分片序号小于0！！");
		}
		try {
			SplitDownLoadRequest request = new SplitDownLoadRequest();
			request.setChannelId(channelId);
			request.setCurrSplitNo(String.valueOf(readIndex));
			request.setFileId(fileResponse.getFileInfo().getFileId());
			// A new sequence number is generated per request, so a retry of the same split is sent
			// as a distinct request.
			request.setSeqNo(UUID.randomUUID().toString());

			SplitDownLoadResponse response = apiService.splitDownLoad(request, httpConfig, packScure);

			if (!DealCode.SUCCESS.getCode().equals(response.getCode())) {
				throw new SDKException(response.getCode(), response.getMessge());
			}

			return response.getSplitDownLoadInfo().getSplitBytes();
		} catch (Exception e) {
			// Passes the server-code exception through unchanged; any other failure is wrapped
			// with the SDK_ERROR code.
			if (e instanceof SDKException) {
				throw (SDKException) e;
			} else {
				throw new SDKException(DealCode.SDK_ERROR.getCode(), e);
			}
		}
	}
}
