/*
 * Describes one outgoing HTTP call: the target url, a service id, header entries and entity
 * entries, all as plain strings. The two maps are stored by reference without copying, so later
 * changes the caller makes to them show through. BinaryDataRequest extends it with a byte body.
 */
package com.brisatix.file.common.http.bean;

import java.util.Map;

/**
 * @ClassName Request
 * @Description http请求
 */
public class Request {
    private String url;
    private String serviceId;
    private Map<String, String> headerData;
    private Map<String, String> entityData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Map<String, String> getHeaderData() {
        return headerData;
    }

    public void setHeaderData(Map<String, String> headerData) {
        this.headerData = headerData;
    }

    public Map<String, String> getEntityData() {
        return entityData;
    }

    public void setEntityData(Map<String, String> entityData) {
        this.entityData = entityData;
    }
}
