/*
 * Fetches JSON from baseUrl plus an API path with OkHttp. With the cache-then-network strategy it
 * first hands the listener the last good data stored in MMKV. requestWithCacheKey checks its
 * arguments, posts any cached copy, checks connectivity and then enqueues the call; OkHttp's
 * background callback parses the body into CommonResp, saves data on success and posts the
 * outcome. Every listener call goes through ThreadUtils.runOnUiThread, so listeners run on the UI
 * thread. Invalid arguments are only logged, and in that case the caller gets no callback at all.
 */
package cn.selronix.common.net;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.orhanobut.logger.Logger;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于OkHttp的业务接口请求工具，支持只走网络或先读缓存再走网络
 */
public class BizProtoUtils {
    private static final String LOG_TAG = "BizProtoUtils";
    /**
     * Prefixed to every apiPath as is, so the two must join into a full URL with no missing or
     * doubled slash.
     */
    private final String baseUrl;

    public BizProtoUtils(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 获取数据
     *
     * @param apiPath  接口相对路径，如 /api/xxx
     * @param strategy 缓存策略枚举 {@link Strategy}
     * @param listener 异步请求监听器，可以简单使用 {@link LoggingListener}
     */
    public void request(String apiPath, Strategy strategy, Listener listener) {
        // The path doubles as the cache key, so two requests to the same path share one cached
        // entry.
        requestWithCacheKey(apiPath, apiPath, strategy, listener);
    }

    public void requestWithCacheKey(String apiPath, String cacheKey, Strategy strategy, Listener listener) {
        if (StringUtils.isEmpty(apiPath) || listener == null) {
            Logger.t(LOG_TAG).e("get failed:apiPath=" + apiPath + " listener=" + listener);
            return;
        }
        // A blank key is rejected only when the cache is used; network-only calls may pass an
        // empty or null key.
        if (strategy == Strategy.STRATEGY_CACHE_THEN_NETWORK && StringUtils.isTrimEmpty(cacheKey)) {
            Logger.t(LOG_TAG).e("get failed:cacheStrategy=" + strategy + " cacheKey=" + cacheKey);
            return;
        }
        // The key is namespaced with the log tag, e.g. cacheKey "/api/a" becomes
        // "BizProtoUtils/api/a" in the default MMKV instance.
        final String mmkvKey = LOG_TAG + cacheKey;
        if (strategy == Strategy.STRATEGY_CACHE_THEN_NETWORK) {
            String cache = MMKV.defaultMMKV().decodeString(mmkvKey);
            if (!StringUtils.isEmpty(cache)) {
                // The cached copy is queued before the request is even sent, so it reaches the
                // listener ahead of the network result, which then arrives as a second onSucceeded
                // with isLocalCache false.
                ThreadUtils.runOnUiThread(() -> deliverCache(cache, listener));
            }
        }
        if (!NetworkUtils.isConnected()) {
            // With the cache strategy, cached data may already have gone out, so the listener can
            // see a success followed by this -1000 failure.
            ThreadUtils.runOnUiThread(() -> deliverNetworkUnavailable(listener));
            return;
        }

        Request request = new Request.Builder().url(baseUrl + apiPath).build();

        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThreadUtils.runOnUiThread(() -> deliverFailure(listener, e));
            }

            private void deliverFailure(Listener listener, Exception e) {
                // -1001 marks a call that was sent but got no usable response. -1000 marks one
                // that was never sent.
                listener.onFailed(-1001, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                CommonResp commonResp;
                try {
                    commonResp = GsonUtils.fromJson(response.body().string(), CommonResp.class);
                    // Only result 0 overwrites the cache, so a business error leaves the previous
                    // good copy in place; the HTTP status code is not checked, only the parsed
                    // body.
                    if (commonResp.result == 0 && strategy == Strategy.STRATEGY_CACHE_THEN_NETWORK) {
                        // Only the data map is stored, not the wrapper, which is why deliverCache
                        // parses the entry straight into a Map.
                        String cache = GsonUtils.toJson(commonResp.data);
                        MMKV.defaultMMKV().encode(mmkvKey, cache);
                    }
                } catch (Exception e) {
                    Logger.e(e, LOG_TAG);
                    // An error page, an empty body or any unparsable answer still ends the call.
                    ThreadUtils.runOnUiThread(() -> deliverFailure(listener, e));
                    return;
                }

                ThreadUtils.runOnUiThread(() -> deliverResponse(commonResp, listener));
            }

            private void deliverResponse(CommonResp response, Listener listener) {
                if (response.result != 0) {
                    listener.onFailed(response.result, response.msg, response.error_msg);
                } else {
                    listener.onSucceeded(response.data, false);
                }
            }
        });
    }

    private static void deliverCache(String cache, Listener listener) {
        try {
            // A corrupt cache entry is only logged; the listener gets no callback for it and still
            // receives the network outcome.
            listener.onSucceeded(GsonUtils.fromJson(cache, Map.class), true);
        } catch (Exception e) {
            Logger.e(e, LOG_TAG);
        }
    }

    private static void deliverNetworkUnavailable(Listener listener) {
        listener.onFailed(-1000, "\u7f51\u7edc\u4e0d\u53ef\u7528", "");
    }

    public static class LoggingListener implements Listener {
        @Override
        public void onSucceeded(Map<String, Object> data, boolean isLocalCache) {
            Logger.t(LOG_TAG).d("BizProtoUtils.onSucceeded:data=" + data.toString() + " isLocalCache=" + isLocalCache);
        }

        @Override
        public void onFailed(int result, String msg, String errMsg) {
            Logger.t(LOG_TAG).e("BizProtoUtils.onFailed:result=" + result + " msg=" + msg + " errMsg=" +errMsg);
        }
    }

    /**
     * 通用响应结构
     */
    private static class CommonResp {
        int result;
        String msg;
        String error_msg;
        Map<String, Object> data;
    }

    /**
     * 策略枚举：只走网络，或先读取缓存再走网络
     */
    public enum Strategy {
        STRATEGY_NETWORK_ONLY, STRATEGY_CACHE_THEN_NETWORK
    }

    /**
     * 请求回调
     */
    public interface Listener {
        /**
         * 成功
         *
         * @param data 数据
         * @param isLocalCache 是否为本地缓存
         */
        void onSucceeded(Map<String, Object> data, boolean isLocalCache);

        /**
         * 失败
         *
         * @param result 错误码
         * @param msg 错误信息
         * @param errMsg 错误描述
         */
        void onFailed(int result, String msg, String errMsg);
    }
}
