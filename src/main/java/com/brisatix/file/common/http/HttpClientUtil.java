/*
 * Sends form-encoded or raw-binary HTTP POST requests and turns the replies into SDK response
 * objects. Every public call follows the same path: pick a config, get a client, send the POST,
 * parse JSON into a map and wrap it. The client comes either from the SOCKS-aware factory or from
 * a fresh pooled client built here. Form posts go through interPost, which returns the open
 * response. Each caller then decides when the response and client are closed: the stream download
 * keeps them open inside its result, while all the other calls close them before returning.
 */
package com.brisatix.file.common.http;

import com.brisatix.file.common.http.bean.BinaryDataRequest;
import com.brisatix.file.common.http.bean.BinaryDataResponse;
import com.brisatix.file.common.http.bean.Request;
import com.brisatix.file.common.http.bean.Response;
import com.brisatix.file.common.http.config.HttpConfig;
import com.brisatix.file.common.http.ss5.HttpClientFactory;
import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.exception.SDKException;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtil.class);

    // 流文件下载
    public static BinaryDataResponse downloadInputStream(Request request) throws SDKException {
        // Delegates with the shared default config; the two-argument overload also substitutes it
        // when null is passed.
        return downloadInputStream(request, HttpConfig.defaultConfig);
    }

    /**
     * httpPost请求
     *
     * @param request Request对象
     * @throws SDKException error
     */
    public static BinaryDataResponse downloadInputStream(Request request, HttpConfig conf) throws SDKException {
        // Both start as null so the catch block can close whatever was opened before a failure.
        CloseableHttpResponse resp = null;
        CloseableHttpClient client = null;
        try {
            if (conf == null) {
                conf = HttpConfig.defaultConfig;
            }
            // With isSockts set, the client comes from the factory. Otherwise a new client is
            // built with its own connection pool, one per call.
            if (conf.isSockts()) {
                client = HttpClientFactory.getInstance().getHttpClient(conf);
            } else {
                client = createHttpClient(conf);
            }

            resp = interPost(request, conf, client);

            // The server reports status in a URL-encoded JSON header, not in the body. If the
            // header is absent, getValue throws, and the catch block reports it as an
            // SDKException.
            Header header = resp.getFirstHeader("resultMap");
            String headerData = URLDecoder.decode(header.getValue(), "UTF-8");
            log.info("返回的结果是：{}", headerData);

            // A missing code or msg becomes an empty string, never null. The full map is kept for
            // any other keys.
            Map<String, Object> map = JsonUtil.MAPPER.readValue(headerData, HashMap.class);
            // On success neither the response nor the client is closed here. Both are handed to
            // the result so the body can still be streamed, and whoever holds the result must
            // close them.
            return new BinaryDataResponse(map.get("code") == null ? "" : map.get("code").toString(), map.get("msg") == null ? "" : map.get("msg").toString(), resp, client, map);
        } catch (Exception e) {
            // Only the failure path closes them; closeQuietly ignores null, so a failure before
            // either exists is fine.
            HttpClientUtils.closeQuietly(resp);
            HttpClientUtils.closeQuietly(client);
            // An SDKException from interPost is already logged and wrapped, so it is rethrown as
            // is rather than wrapped twice.
            if (e instanceof SDKException) {
                throw (SDKException) e;
            } else {
                log.error("请求发送异常", e);
                throw new SDKException("请求发送异常", e);
            }
        }
    }

    // 下载二进制文件流
    public static BinaryDataResponse downloadBinaryData(Request request) throws SDKException {
        // Same delegation to the default config as the stream variant.
        return downloadBinaryData(request, HttpConfig.defaultConfig);
    }

    /**
     * httpPost请求
     *
     * @param request Request对象
     * @throws SDKException error
     */
    public static BinaryDataResponse downloadBinaryData(Request request, HttpConfig conf) throws SDKException {
        CloseableHttpResponse resp = null;
        CloseableHttpClient client = null;
        try {
            if (conf == null) {
                conf = HttpConfig.defaultConfig;
            }
            if (conf.isSockts()) {
                client = HttpClientFactory.getInstance().getHttpClient(conf);
            } else {
                client = createHttpClient(conf);
            }

            resp = interPost(request, conf, client);

            // The body is read fully into a byte array before the finally block runs. The result
            // therefore holds the bytes and no open connection.
            HttpEntity entity = resp.getEntity();
            Header header = resp.getFirstHeader("resultMap");
            String headerData = URLDecoder.decode(header.getValue(), "UTF-8");
            log.info("返回的结果是：{}", headerData);

            Map<String, Object> map = JsonUtil.MAPPER.readValue(headerData, HashMap.class);
            return new BinaryDataResponse(map.get("code") == null ? "" : map.get("code").toString(), map.get("msg") == null ? "" : map.get("msg").toString(), EntityUtils.toByteArray(entity), map);
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw (SDKException) e;
            } else {
                log.error("请求发送异常", e);
                throw new SDKException("请求发送异常", e);
            }
        } finally {
            // Unlike downloadInputStream, both are closed on every path, success included.
            HttpClientUtils.closeQuietly(resp);
            HttpClientUtils.closeQuietly(client);
        }
    }

    // 上传二进制文件流
    public static Response uploadBinaryData(BinaryDataRequest request) throws SDKException {
        return uploadBinaryData(request, HttpConfig.defaultConfig);
    }

    /**
     * httpPost请求
     *
     * @param request Request对象
     * @throws SDKException error
     */
    public static Response uploadBinaryData(BinaryDataRequest request, HttpConfig conf) throws SDKException {
        // This logs before the config is checked, so a null request fails here, outside the try,
        // and is not wrapped.
        log.info("invoking url[" + request.getUrl() + "]service[" + request.getServiceId() + "]");
        CloseableHttpResponse resp = null;
        CloseableHttpClient client = null;
        try {
            if (conf == null) {
                conf = HttpConfig.defaultConfig;
            }
            if (conf.isSockts()) {
                client = HttpClientFactory.getInstance().getHttpClient(conf);
            } else {
                client = createHttpClient(conf);
            }

            // The POST is built here rather than in interPost because the body is raw bytes, not
            // form fields.
            HttpPost httpPost = new HttpPost(request.getUrl());

            RequestConfig.Builder builder = RequestConfig.custom();
            // A value of -1 means unset, and the HttpClient default is kept. For example, a socket
            // timeout of -1 leaves no socket timeout set on the request.
            if (conf.getConnRequestTimeout() != -1) {
                builder.setConnectionRequestTimeout(conf.getConnRequestTimeout());
            }
            if (conf.getConnTimeout() != -1) {
                builder.setConnectTimeout(conf.getConnTimeout());
            }
            if (conf.getSocketTimeout() != -1) {
                builder.setSocketTimeout(conf.getSocketTimeout());
            }
            // A proxy is used only when the host is non-blank and the port is not -1. A host with
            // port -1 is ignored.
            if (StringUtils.isNotBlank(conf.getProxyHost()) && -1 != conf.getProxyPort()) {
                HttpHost host = new HttpHost(conf.getProxyHost(), conf.getProxyPort());
                builder.setProxy(host);
            }

            httpPost.setConfig(builder.build());
            // No content type is set on this entity, so any Content-Type must come from the
            // request's header map.
            httpPost.setEntity(new ByteArrayEntity(request.getBinaryData()));

            if (request.getHeaderData() != null) {
                Iterator<Map.Entry<String, String>> ite = request.getHeaderData().entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, String> entry = ite.next();
                    httpPost.addHeader(entry.getKey(), entry.getValue());
                }
            }

            resp = client.execute(httpPost);

            // A non-200 status is only logged. The body is still read and parsed, so an error page
            // that is not JSON fails in readValue.
            if (resp.getStatusLine().getStatusCode() != 200) {
                log.error("http response status error: {}", resp.getStatusLine());
            }

            String response = EntityUtils.toString(resp.getEntity(), Charset.forName("UTF-8"));
            log.info("http请求响应的结果是:" + response);

            // The body must be a JSON object. Otherwise readValue throws and the catch block
            // reports it.
            Map<String, Object> map = JsonUtil.MAPPER.readValue(response, HashMap.class);
            return new Response(map);
        } catch (Exception e) {
            log.error("请求发送异常", e);
            throw new SDKException("请求发送异常", e);
        } finally {
            HttpClientUtils.closeQuietly(resp);
            HttpClientUtils.closeQuietly(client);
        }
    }

    /**
     * httpPost请求
     *
     * @param param Request对象
     * @throws SDKException error
     */
    public static Response post(Request param) throws SDKException {
        // Falls back to the default config; the two-argument overload does the same for null.
        return post(param, HttpConfig.defaultConfig);
    }

    /**
     * httpPost请求
     *
     * @param request Request对象
     * @throws SDKException error
     */
    public static Response post(Request request, HttpConfig conf) throws SDKException {
        CloseableHttpResponse resp = null;
        CloseableHttpClient client = null;
        try {
            if (conf == null) {
                conf = HttpConfig.defaultConfig;
            }
            if (conf.isSockts()) {
                client = HttpClientFactory.getInstance().getHttpClient(conf);
            } else {
                client = createHttpClient(conf);
            }

            resp = interPost(request, conf, client);

            HttpEntity httpEntity = resp.getEntity();
            // The body is decoded as UTF-8 regardless of the charset the response declares.
            String entity = EntityUtils.toString(httpEntity, Charset.forName("UTF-8"));
            log.info("http请求响应的结果是:" + entity);

            // The whole response map goes to Response. Unlike the download calls, there is no
            // header parsing here.
            Map<String, Object> map = JsonUtil.MAPPER.readValue(entity, HashMap.class);
            return new Response(map);
        } catch (Exception e) {
            if (e instanceof SDKException) {
                throw (SDKException) e;
            } else {
                log.error("请求发送异常", e);
                throw new SDKException("请求发送异常", e);
            }
        } finally {
            // Both are closed on every path; the body string has already been read by this point.
            HttpClientUtils.closeQuietly(resp);
            HttpClientUtils.closeQuietly(client);
        }
    }

    /**
     * Builds and executes a form POST and returns the still-open response, which the caller must
     * close. Timeouts and proxy follow the same -1 "unset" rule as uploadBinaryData, and request
     * headers are copied verbatim. Any failure is logged and rethrown as an SDKException.
     */
    private static CloseableHttpResponse interPost(Request request, HttpConfig conf, CloseableHttpClient client) throws SDKException {
        log.info("invoking url[" + request.getUrl() + "]service[" + request.getServiceId() + "]");
        CloseableHttpResponse resp = null;
        try {
            HttpPost httpPost = new HttpPost(request.getUrl());

            RequestConfig.Builder builder = RequestConfig.custom();
            if (conf.getConnRequestTimeout() != -1) {
                builder.setConnectionRequestTimeout(conf.getConnRequestTimeout());
            }
            if (conf.getConnTimeout() != -1) {
                builder.setConnectTimeout(conf.getConnTimeout());
            }
            if (conf.getSocketTimeout() != -1) {
                builder.setSocketTimeout(conf.getSocketTimeout());
            }
            if (StringUtils.isNotBlank(conf.getProxyHost()) && -1 != conf.getProxyPort()) {
                HttpHost host = new HttpHost(conf.getProxyHost(), conf.getProxyPort());
                builder.setProxy(host);
            }
            if (request.getHeaderData() != null) {
                Iterator<Map.Entry<String, String>> ite = request.getHeaderData().entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, String> entry = ite.next();
                    httpPost.addHeader(entry.getKey(), entry.getValue());
                }
            }
            httpPost.setConfig(builder.build());

            // A null entity map sends a POST with no body at all, not an empty form.
            if (request.getEntityData() != null) {
                List<NameValuePair> formParamList = new ArrayList<>();
                Iterator<Map.Entry<String, String>> it = request.getEntityData().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Null field values are sent as empty strings, so a key with value null still
                    // appears, as "key=".
                    formParamList.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString()));
                }

                // Fields are percent-encoded as UTF-8, and the form content type is set explicitly
                // on the entity.
                UrlEncodedFormEntity stringEntity = new UrlEncodedFormEntity(formParamList, Consts.UTF_8);
                stringEntity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.toString());
                httpPost.setEntity(stringEntity);
            }

            resp = client.execute(httpPost);
            // The status is only logged and the response is returned whatever the code, so callers
            // still try to parse it.
            if (resp.getStatusLine().getStatusCode() != 200) {
                log.error("http response status error:" + resp.getStatusLine());
            }
            return resp;
        } catch (Exception e) {
            log.error("请求发送异常", e);
            throw new SDKException("请求发送异常", e);
        }
    }

    /**
     * Builds a new client around the pool from init. Closing the client also releases that pool,
     * which is why callers close both together.
     */
    private static CloseableHttpClient createHttpClient(HttpConfig conf) {
        HttpClientBuilder builder = HttpClientBuilder.create();
        //设置连接管理器
        builder.setConnectionManager(init(conf));
        return builder.build();
    }

    /**
     * Creates a pooling connection manager for plain http and for https restricted to TLSv1, 1.1
     * and 1.2. Certificates are checked with the default trust store and hostnames with the
     * default verifier. On any exception it logs, prints the trace and returns null.
     */
    private static HttpClientConnectionManager init(HttpConfig conf) {
        try {
            // default JVM trust store is used to validate server certificates
            SSLContext sslContext = SSLContexts.custom().build();
            // Passing null for cipher suites keeps the JVM's default suites; only the protocol
            // list is narrowed.
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"}, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

            // Only the "http" and "https" schemes are registered, so URLs with any other scheme
            // cannot be connected.
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.INSTANCE)
                    .register("https", sslsf)
                    .build();

            PoolingHttpClientConnectionManager mg = new PoolingHttpClientConnectionManager(registry);
            // A value of -1 keeps the pool's own defaults. For example, maxConnPerRoute -1 with
            // maxConnTotal 50 changes only the total limit.
            if (conf.getMaxConnPerRoute() != -1) {
                mg.setDefaultMaxPerRoute(conf.getMaxConnPerRoute());
            }
            if (conf.getMaxConnTotal() != -1) {
                mg.setMaxTotal(conf.getMaxConnTotal());
            }
            return mg;
        } catch (Exception e) {
            log.error("客户端网络初始化异常", e);
            e.printStackTrace();
        }
        return null;
    }
}
