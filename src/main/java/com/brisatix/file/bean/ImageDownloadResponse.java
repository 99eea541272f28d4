/*
 * Adds one ImageInfo to the shared code and message for an image download reply; the field stays
 * null when absent.
 */
package com.brisatix.file.bean;

/**
 * @ClassName ImageDownloadResponse
 * @Description 影像下载响应
 */
public class ImageDownloadResponse extends BaseResponse {

    /**
     * 影像信息
     */
    private ImageInfo imageInfo;

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }
}
