/*
 * Declares chunked reading via read0, plus digest, remaining-size and file-info accessors.
 */
package com.brisatix.file.sdk.download.async;

import com.brisatix.file.bean.FileInfo;

public interface ICachedInputStream {
    byte[] read0();

    String getFileMD5();

    int available0();

    FileInfo getFileInfo();
}
