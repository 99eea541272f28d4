/*
 * Builds pooled Apache HttpClient instances whose sockets go through a SOCKS proxy taken from
 * HttpConfig. The http and https socket factories are both overridden to create a java.net.Socket
 * on that proxy. The pooling connection manager applies the per-route and total limits when they
 * are set. Each call builds a new client and pool, so callers should reuse or close what they get.
 * The shared singleton holds no state.
 */
package com.brisatix.file.common.http.ss5;

import com.brisatix.file.common.http.config.HttpConfig;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;

/**
 * @ClassName HttpClientFactory
 * @Description 创建经SOCKS5代理连接的HttpClient
 */
public class HttpClientFactory {
    private static final HttpClientFactory instance = new HttpClientFactory();

    public static HttpClientFactory getInstance() {
        return instance;
    }

    public CloseableHttpClient getHttpClient(HttpConfig conf) {
        // InetSocketAddress resolves socksHost at this point. A null host throws
        // IllegalArgumentException, and so does the default port -1, which is out of range.
        final Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(conf.getSocksHost(), conf.getSocksPort()));
        SSLContext sslContext = SSLContexts.createDefault();
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new PlainConnectionSocketFactory() {
                    @Override
                    public Socket createSocket(HttpContext context) {
                        // Returning an unconnected proxy socket makes the connection manager's
                        // connect go through SOCKS.
                        return new Socket(proxy);
                    }
                })
                .register("https", new SSLConnectionSocketFactory(sslContext) {
                    // SSLConnectionSocketFactory still layers TLS onto this proxied socket, using
                    // the default SSLContext.
                    @Override
                    public Socket createSocket(HttpContext context) {
                        return new Socket(proxy);
                    }
                })
                .build();
        PoolingHttpClientConnectionManager mg = new PoolingHttpClientConnectionManager(registry);
        // -1 means not configured, so the manager keeps its own defaults.
        if (conf.getMaxConnPerRoute() != -1) {
            mg.setDefaultMaxPerRoute(conf.getMaxConnPerRoute());
        }
        if (conf.getMaxConnTotal() != -1) {
            mg.setMaxTotal(conf.getMaxConnTotal());
        }
        return HttpClients.custom().setConnectionManager(mg).build();
    }
}
