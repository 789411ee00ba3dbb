package cn.selronix.app.chetingna;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Assume;

import java.util.function.BooleanSupplier;

import cn.selronix.common.net.BizProtoUtils;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: the backend on MockWebServer, the database guard and idling for OkHttp answers. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts a MockWebServer and points the app's backend at it. */
    public static MockWebServer backend() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        AppConfig.bizProto = new BizProtoUtils("http://" + server.getHostName() + ":" + server.getPort());
        return server;
    }

    /** A JSON answer in the backend's envelope. */
    public static String ok(String dataJson) {
        return "{\"result\":0,\"msg\":\"\",\"error_msg\":\"\",\"data\":" + dataJson + "}";
    }

    /** ObjectBox has its Linux library only for x86_64; empties the database. MainActivity reads it 500 ms after start. */
    public static void useDatabase() {
        Assume.assumeTrue("ObjectBox has no Linux Arm library", "amd64".equals(System.getProperty("os.arch"))
                || "x86_64".equals(System.getProperty("os.arch")));
        AppDatabase.getBoxStore().removeAllObjects();
    }

    /** Idles the main looper (its clock stays) until the condition holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the latest toast: ToastUtils shows it in a view of its own, not through Toast.setText. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
