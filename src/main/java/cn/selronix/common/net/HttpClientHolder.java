/*
 * The client is built with OkHttp defaults when the class first loads and is never replaced.
 */
package cn.selronix.common.net;

import okhttp3.OkHttpClient;

/**
 * 全局共用一个 OkHttpClient，复用连接池和线程池。
 */
public class HttpClientHolder {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
