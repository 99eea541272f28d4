/*
 * Transaction result codes with their messages; callers compare a response's code against SUCCESS
 * to decide whether to throw.
 */
package com.brisatix.file.constants;

/**
 * @ClassName DealCode
 * @Description 交易返回码
 */
public enum DealCode {
    SUCCESS("0000", "交易成功"),
    SDK_ERROR("9999", "SDK处理异常"),
    SPLIT_SIZE_OVERFLOW("1001", "分片大小超过限制");

    private String code;
    private String msg;

    private DealCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
