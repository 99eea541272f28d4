/*
 * Plain holder of HttpClient settings: three timeouts in milliseconds, an HTTP proxy, pool limits,
 * and a SOCKS5 switch with its host and port. Integers start at -1 and strings at null, which
 * leaves the setting unset. HttpClientFactory checks the two pool limits against -1 and reads
 * socksHost and socksPort. The static defaultConfig is one shared mutable instance.
 */
package com.brisatix.file.common.http.config;

/**
 * @ClassName HttpConfig
 * @Description Http连接相关配置参数，-1或空表示不设置
 */
public class HttpConfig {
    /**
     * It is public, static and not final. It can be reassigned, and changes made through its
     * setters are seen by all code that reads defaultConfig.
     */
    public static HttpConfig defaultConfig = new HttpConfig();

    /**
     * 从连接池获取连接的超时时间（毫秒）
     */
    private int connRequestTimeout = -1;
    /**
     * 建立连接的超时时间（毫秒）
     */
    private int connTimeout = -1;
    /**
     * 读取数据的超时时间（毫秒）
     */
    private int socketTimeout = -1;
    /**
     * HTTP代理
     */
    private String proxyHost;
    /**
     * Port for proxyHost; -1 leaves it unset.
     */
    private int proxyPort = -1;
    /**
     * 每个路由的最大连接数、总连接数
     */
    private int maxConnPerRoute = -1;
    /**
     * Pool-wide connection limit; -1 keeps the connection manager's own default.
     */
    private int maxConnTotal = -1;
    /**
     * 是否通过SOCKS5代理连接
     */
    private boolean sockts;
    /**
     * With socksPort, this is the address HttpClientFactory passes to InetSocketAddress for the
     * SOCKS proxy.
     */
    private String socksHost;
    private int socksPort = -1;

    public int getConnRequestTimeout() {
        return connRequestTimeout;
    }

    public void setConnRequestTimeout(int connRequestTimeout) {
        this.connRequestTimeout = connRequestTimeout;
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getMaxConnPerRoute() {
        return maxConnPerRoute;
    }

    public void setMaxConnPerRoute(int maxConnPerRoute) {
        this.maxConnPerRoute = maxConnPerRoute;
    }

    public int getMaxConnTotal() {
        return maxConnTotal;
    }

    public void setMaxConnTotal(int maxConnTotal) {
        this.maxConnTotal = maxConnTotal;
    }

    public boolean isSockts() {
        return sockts;
    }

    public void setSockts(boolean sockts) {
        this.sockts = sockts;
    }

    public String getSocksHost() {
        return socksHost;
    }

    public void setSocksHost(String socksHost) {
        this.socksHost = socksHost;
    }

    public int getSocksPort() {
        return socksPort;
    }

    public void setSocksPort(int socksPort) {
        this.socksPort = socksPort;
    }
}
