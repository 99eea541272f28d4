/*
 * Keeps a running MD5 and byte count of the split data handed to the reader. Subclasses pass each
 * chunk through handOut and must set fileInfo before available0 is called. All three stateful
 * methods synchronize on the instance, so the digest and counter stay consistent across reader and
 * writer threads.
 */
package com.brisatix.file.sdk.download.async;

import com.brisatix.file.bean.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class AbstractInputStream extends InputStream {
    protected FileInfo fileInfo;
    private final MessageDigest md5 = DigestUtils.getMd5Digest();
    private long readSize;

    @Override
    public int read() throws IOException {
        return 0;
    }

    /**
     * 记录交给读取方的分片数据
     */
    protected synchronized byte[] handOut(byte[] data) {
        md5.update(data);
        readSize += data.length;
        return data;
    }

    /**
     * 已读取数据的MD5
     */
    public synchronized String getFileMD5() {
        try {
            // digest() resets a MessageDigest, so a clone is finalized instead and the running
            // digest keeps accumulating later chunks.
            return Hex.encodeHexString(((MessageDigest) md5.clone()).digest());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 尚未读取的字节数
     */
    public synchronized int available0() {
        // Example: a 1000-byte file with 600 bytes handed out returns 400.
        return (int) (fileInfo.getFileSize() - readSize);
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
