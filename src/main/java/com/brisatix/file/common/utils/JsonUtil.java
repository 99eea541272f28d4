/*
 * One shared ObjectMapper: reading ignores fields the beans lack, and writing skips null-valued
 * fields, so unset request fields never reach the JSON.
 */
package com.brisatix.file.common.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * @ClassName JsonUtil
 * @Description JSON转换：忽略未知字段，不输出空字段
 */
public class JsonUtil {
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
}
