/*
 * Extends DownLoadInfo with a destination File; destFile stays null until setDestFile is called.
 */
package com.brisatix.file.bean;

import java.io.File;

/**
 * @ClassName FileDownLoadInfo
 * @Description 文件下载返回类
 */
public class FileDownLoadInfo extends DownLoadInfo {

        private File destFile;

        public File getDestFile() {
                return destFile;
        }

        public void setDestFile(File destFile) {
                this.destFile = destFile;
        }
}
