/*
 * Robolectric tests of AppConfig.bizProto requests against a MockWebServer from
 * TestSupport.backend, shut down after each test. The listener turns each callback into one line
 * of calls, "cache v" or "net v" on success and "result msg errMsg" on failure, so the order of
 * callbacks can be compared as one string. Cached answers live in MMKV under "BizProtoUtils/" plus
 * the path, which the tests seed and read directly.
 */
package cn.selronix.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.TestSupport;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BizProtoUtilsTest {
    private MockWebServer server;
    private final List<String> calls = new ArrayList<>();
    private final BizProtoUtils.Listener listener = new BizProtoUtils.Listener() {
        @Override
        public void onSucceeded(Map<String, Object> data, boolean isLocalCache) {
            // isLocalCache tells a cached answer from a fresh one; v is the field every test body
            // carries.
            calls.add((isLocalCache ? "cache " : "net ") + data.get("v"));
        }

        @Override
        public void onFailed(int result, String msg, String errMsg) {
            calls.add(result + " " + msg + " " + errMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void request(int expectedCalls) throws InterruptedException {
        AppConfig.bizProto.request("/x", BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK, listener);
        // With a seeded cache this strategy gives two callbacks per request, so the wait is until
        // at least expectedCalls have arrived, not until the first.
        TestSupport.idleUntil(() -> calls.size() >= expectedCalls);
    }

    @Test
    public void cacheFirstThenNetworkAndOnlyResultZeroIsStored() throws Exception {
        MMKV.defaultMMKV().encode("BizProtoUtils/x", "{\"v\":\"old\"}");
        // A successful answer replaces the cached one, as the next assertion checks.
        server.enqueue(new MockResponse().setBody(TestSupport.ok("{\"v\":\"new\"}")));
        request(2);
        assertEquals("[cache old, net new]", calls.toString());
        assertEquals("{\"v\":\"new\"}", MMKV.defaultMMKV().decodeString("BizProtoUtils/x"));

        calls.clear();
        // A non-zero result reaches onFailed with msg and error_msg, and its data is neither
        // delivered nor cached, so the cache still holds new.
        server.enqueue(new MockResponse().setBody(
                "{\"result\":7,\"msg\":\"busy\",\"error_msg\":\"try later\",\"data\":{\"v\":\"bad\"}}"));
        request(2);
        assertEquals("[cache new, 7 busy try later]", calls.toString());
        assertEquals("{\"v\":\"new\"}", MMKV.defaultMMKV().decodeString("BizProtoUtils/x"));
    }

    @Test
    public void noNetworkGivesTheCacheThenMinus1000AndAFailedCallMinus1001() throws Exception {
        MMKV.defaultMMKV().encode("BizProtoUtils/x", "{\"v\":\"old\"}");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the request fails with -1000 and an empty errMsg without reaching
        // the server, yet the cached answer is still delivered first.
        shadowOf(cm).setActiveNetworkInfo(null);
        request(2);
        assertEquals("[cache old, -1000 网络不可用 ]", calls.toString());
        assertEquals(0, server.getRequestCount());

        calls.clear();
        // Restores the network info saved before it was removed.
        shadowOf(cm).setActiveNetworkInfo(online);
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        request(2);
        assertEquals("cache old", calls.get(0));
        // Only the first 12 characters are compared, "-1001", a space and 网络请求失败, because the
        // error text after them depends on the failure.
        assertEquals("-1001 网络请求失败", calls.get(1).substring(0, 12));

        // An error page is no answer either.
        calls.clear();
        // A 502 with an HTML body fails the same way as a dropped connection.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        request(2);
        assertEquals("-1001 网络请求失败", calls.get(1).substring(0, 12));
    }

    @Test
    public void emptyPathOrNullListenerCallsNothing() throws Exception {
        // An empty path and a null listener are both dropped without a request or a callback.
        AppConfig.bizProto.request("", BizProtoUtils.Strategy.STRATEGY_NETWORK_ONLY, listener);
        AppConfig.bizProto.request("/x", BizProtoUtils.Strategy.STRATEGY_NETWORK_ONLY, null);
        // A later call goes out and is answered alone: the two above sent nothing and called nothing.
        server.enqueue(new MockResponse().setBody(TestSupport.ok("{\"v\":\"y\"}")));
        AppConfig.bizProto.request("/y", BizProtoUtils.Strategy.STRATEGY_NETWORK_ONLY, listener);
        TestSupport.idleUntil(() -> !calls.isEmpty());
        assertEquals("[net y]", calls.toString());
        // A count of 1 shows only /y reached the server.
        assertEquals(1, server.getRequestCount());
    }
}
