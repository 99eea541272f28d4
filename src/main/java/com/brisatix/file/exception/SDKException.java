/*
 * Checked exception that carries a result code next to its message. The code defaults to
 * SDK_ERROR's code; only the (code, message) constructor replaces it, typically with a failed
 * server response's code.
 */
package com.brisatix.file.exception;

import com.brisatix.file.constants.DealCode;

/**
 * @ClassName SDKException
 * @Description SDK调用异常，携带错误码
 */
public class SDKException extends Exception {
    private String code = DealCode.SDK_ERROR.getCode();

    public SDKException(String message) {
        super(message);
    }

    public SDKException(String code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * @param message 错误信息或错误码
     * @param cause   原因
     */
    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getCode() {
        return code;
    }
}
