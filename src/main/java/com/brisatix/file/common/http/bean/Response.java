/*
 * Parses a decoded reply map. Code and message come from the "code" and "msg" keys, with empty
 * strings when a key is missing, and result is the raw "result" value. The full map is kept as
 * well. A null map throws NullPointerException in the constructor.
 */
package com.brisatix.file.common.http.bean;

import java.util.Map;

/**
 * @ClassName Response
 * @Description http响应：code、msg、result
 */
public class Response {
    private String code;
    private String message;
    private Object result;
    private Map<String, Object> resultMap;

    public Response(Map<String, Object> resultMap) {
        this.resultMap = resultMap;
        // toString turns any value into text, so a numeric code 0 in the JSON becomes "0".
        this.code = resultMap.get("code") == null ? "" : resultMap.get("code").toString();
        this.message = resultMap.get("msg") == null ? "" : resultMap.get("msg").toString();
        this.result = resultMap.get("result");
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
