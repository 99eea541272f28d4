/*
 * Maps each remote file-service operation to two values: a service identifier string and a URI
 * path. All twelve paths begin with /storage_tracker/ and then fall under either serv or
 * imageSquare. The values are fixed per constant and read back through getServiceId and getUri.
 */
package com.brisatix.file.api;

/**
 * @ClassName ServiceEnum
 */
public enum ServiceEnum {
    /**
     * 预上传
     */
    PRE_FILE_UPLOAD("PreUpload", "/storage_tracker/serv/PreUploadSer"),
    /**
     * 分片上传
     */
    FILE_UPLOAD("FileUpload", "/storage_tracker/serv/UploadSer"),
    /**
     * 文件信息查询
     */
    FILE_INFO_QUERY("FileInfoQuery", "/storage_tracker/serv/QueryFileInfo"),
    /**
     * 分片下载
     */
    SPLIT_FILE_DOWNLOAD("SplitFileDownload", "/storage_tracker/serv/DownLoadFile"),
    /**
     * 文件流下载
     */
    FILE_DOWNLOAD("FileDownload", "/storage_tracker/serv/downLoadStream"),

    /**
     * 批量文件查询
     */
    QUERY_FILE_BATCH("queryFileBatch","/storage_tracker/serv/queryFileBatch"),

    /**
     *  影像2009接口内容上传
     */
    FILE_2009_NOTICE("File2009", "/storage_tracker/imageSquare/File2009"),
    /**
     * 影像2109结果反馈
     */
    FILE_2109_RESULT("File2109", "/storage_tracker/imageSquare/File2109"),
    /**
     *  影像影像上传配置
     */
    FILE_UPLOAD_CONFIG("UploadConfig", "/storage_tracker/imageSquare/UploadConfig"),
    /**
     * 电票影像下载
     */
    IMG_SYSTEM_FILE_DOWNLOAD("ImageSystemFileDownload", "/storage_tracker/serv/downloadFromImageSystem"),
    /**
     * 行内大文件下载
     */
    IMG_BIG_FILE_DOWNLOAD("ImageBigFileDownload","/storage_tracker/imageSquare/BigFileDownload"),

    /**
     * 行内大文件2001接口上传
     */
    IMG_BIG_FILE_UPLOAD_2001("File2001","/storage_tracker/imageSquare/File2001")



    ;
    /**
     * Identifier given in the constant's declaration, which differs from the constant's own name;
     * for example FILE_UPLOAD yields FileUpload and IMG_BIG_FILE_UPLOAD_2001 yields File2001.
     */
    private String serviceId;
    /**
     * Path starting with a slash, for example /storage_tracker/serv/UploadSer for FILE_UPLOAD.
     */
    private String uri;
    /**
     * Enum constructors are implicitly private, so only the constants above can create values;
     * both strings are stored as given, with no null or format check.
     */
    private ServiceEnum(String serviceId, String uri) {
        this.serviceId = serviceId;
        this.uri = uri;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getUri() {
        return uri;
    }
}
