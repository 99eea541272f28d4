/*
 * Holds upload settings for one file: id, type, size limit, split size, per-send size, a fault
 * picture value and extra data. Every value, the sizes included, is a String with no default or
 * validation, so readers must handle null and parse numbers themselves.
 */
package com.brisatix.file.bean;

/**
 * @ClassName FileUploadConfig
 */
public class FileUploadConfig {
    /**
     * 文件ID
     */
    private String fileId;
    /**
     * 文件类型
     */
    private String fileType;
    /**
     * 文件大小
     */
    private String fileSizeLimit;
    /**
     * 文件分片大小
     */
    private String fileSplitSize;
    /**
     * 单次发送大小
     */
    private String transferPerSize;
    /**
     * 缺损图片
     */
    private String faultPictrue;
    /**
     * 额外数据
     */
    private String extraData;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(String fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    /**
     * The misspelling faultPictrue is part of the getter and setter names, so JavaBeans-style
     * mapping sees the property as faultPictrue.
     */
    public String getFaultPictrue() {
        return faultPictrue;
    }

    public void setFaultPictrue(String faultPictrue) {
        this.faultPictrue = faultPictrue;
    }

    /**
     * Split size and per-send size are plain strings; nothing here relates them to each other or
     * to fileSizeLimit.
     */
    public String getFileSplitSize() {
        return fileSplitSize;
    }

    public void setFileSplitSize(String fileSplitSize) {
        this.fileSplitSize = fileSplitSize;
    }

    public String getTransferPerSize() {
        return transferPerSize;
    }

    public void setTransferPerSize(String transferPerSize) {
        this.transferPerSize = transferPerSize;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
