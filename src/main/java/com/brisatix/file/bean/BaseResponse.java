/*
 * Holds the return code and message shared by service responses; several response beans extend it
 * and add their own payload field.
 */
package com.brisatix.file.bean;

/**
 * @ClassName BaseResponse
 * @Description 接口响应的返回码和返回信息
 */
public class BaseResponse {

    /**
     * 返回码
     */
    private String code;

    /**
     * 返回信息
     */
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
