/*
 * Carries two strings for an encrypted file, an SM4 key in text form and an MD5 checksum; nothing
 * here defaults or checks them, so both stay null until set.
 */
package com.brisatix.file.bean;

/**
 * @ClassName CryptInfo
 * @Description 加密信息
 */
public class CryptInfo {
    /**
     * 加密SM4的密钥
     */
    private String encryptSM4Key;

    /**
     * MD5校验码
     */
    private String fileMd5;

    public String getEncryptSM4Key() {
        return encryptSM4Key;
    }

    public void setEncryptSM4Key(String encryptSM4Key) {
        this.encryptSM4Key = encryptSM4Key;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }
}
