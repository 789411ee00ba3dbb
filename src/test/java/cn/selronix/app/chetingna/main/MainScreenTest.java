/*
 * Drives the main screen end to end under Robolectric against a local MockWebServer, whose
 * dispatcher answers by request path from the answers map and records every URL it is asked for.
 * setUp wipes static state that would otherwise carry over between tests in one JVM. Each test
 * starts its pages through start so that tearDown can walk them down in order. Tests reach a
 * loaded screen by answering the consent dialog or through startAgreed, then wait with
 * TestSupport.idleUntil on shown text rather than on fixed delays. Request counts per path show
 * which loads ran and how often, and answers may be edited mid-test to change what later requests
 * receive.
 */
package cn.selronix.app.chetingna.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.TestSupport;
import cn.selronix.app.chetingna.car.view.SelectProvinceActivity;
import cn.selronix.app.chetingna.common.TextSwitcherAndTimeFormatTest;
import cn.selronix.app.chetingna.common.model.ProvinceItem;
import cn.selronix.app.chetingna.common.view.WebActivity;
import cn.selronix.app.chetingna.main.view.CalendarActivity;
import cn.selronix.app.chetingna.main.view.MainActivity;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextSwitcherAndTimeFormatTest.RealViewAnimator.class)
public class MainScreenTest {
    /**
     * Two notices, used at the first start and restored in the network test after being removed;
     * the first one is what the switcher shows and what a click opens.
     */
    private static final String NOTICES = "{\"msg_list\":[{\"tag\":\"新\",\"msg\":\"提醒上线\",\"url\":\"https://a/1\"},"
            + "{\"tag\":\"公告\",\"msg\":\"油价更新\",\"url\":\"https://a/2\"}]}";
    private MockWebServer server;
    /** Path -> answer; the oil price names the asked province as its city. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Written from MockWebServer's dispatch thread while tests stream over it on the main thread,
     * hence a copy-on-write list; it is never cleared during a test, so counts include every
     * start.
     */
    private final List<HttpUrl> requests = new CopyOnWriteArrayList<>();
    /**
     * Every controller built through start, in start order; tearDown destroys whatever is still
     * here, so a test that destroys one early removes it first to keep it from being destroyed
     * twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // AppConfig keeps its config and loaded flag in statics that outlive a test in the same
        // JVM; clearing them makes the app fetch its config again.
        ReflectionHelpers.setStaticField(AppConfig.class, "config", null);
        ReflectionHelpers.setStaticField(AppConfig.class, "loaded", false);
        // A fresh default EventBus drops the subscribers registered by pages of earlier tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Removing every log adapter lets the first test check that the app installs one of its
        // own again.
        Logger.clearLogAdapters();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));  // UI frames move the clock too
        // utilcodex keeps one network receiver for the JVM: drop listeners that pages of other tests left.
        Object receiver = ReflectionHelpers.callStaticMethod(
                Class.forName("com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver"), "getInstance");
        ReflectionHelpers.<Set<?>>getField(receiver, "mListeners").clear();

        // The config answer carries the province shown as the location, a calendar switch and a
        // main ad position id.
        answers.put("/ctn/config", "{\"addr_info\":{\"nation\":\"中国\",\"province\":\"广东\"},"
                + "\"switch_info\":{\"calendar\":1},\"ad_config\":{\"main_pos_id\":\"m1\"}}");
        answers.put("/common/calendar", "{\"calendar\":{\"day\":\"16\",\"lunar\":\"冬月初八\",\"lunarYear\":\"丙午年\","
                + "\"animalsYear\":\"马年\",\"weekday\":\"星期三\"},\"day_event\":["
                + "{\"date\":\"1773年\",\"title\":\"倾茶事件\"},{\"date\":\"1944年\",\"title\":\"突出部战役\"}]}");
        answers.put("/ctn/dev-msg", NOTICES);
        // The only body with a %s: dispatch fills it with the request's province parameter, so the
        // city in the answer always echoes what the app asked for, and a request without that
        // parameter gets the text null.
        answers.put("/ctn/oil-price", "{\"curr_price\":{\"ts\":1765843200,\"city\":\"%s\",\"n0\":\"7.56\",\"n92\":\"7.82\","
                + "\"n95\":\"8.45\",\"n98\":\"9.95\"},\"next_window\":{\"date\":\"2026-12-18\",\"remain_day\":2},"
                + "\"trend_list\":[{\"ts\":1764000000,\"price\":760},{\"ts\":1765200000,\"price\":782},"
                + "{\"ts\":1766400000,\"price\":771}]}");
        server = TestSupport.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                requests.add(url);
                // Lookup is by encoded path only, so query parameters never select a different
                // answer; any path not in answers, including one removed mid-test, gets a 404.
                String body = answers.get(url.encodedPath());
                // String.format returns bodies that have no format specifier unchanged and ignores
                // the extra argument, so only the oil-price body is altered before TestSupport.ok
                // builds the final body from it.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse()
                        .setBody(TestSupport.ok(String.format(body, url.queryParameter("province"))));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Walks every page still held through the rest of its lifecycle before the server is shut
        // down.
        started.forEach(controller -> controller.pause().stop().destroy());
        server.shutdown();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and the first layout, so the returned page is already
        // on screen and any consent dialog is already showing.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the app, agrees if asked, waits for the calendar and oil prices. */
    private MainActivity startAgreed() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        // The latest dialog can be an earlier one that is already dismissed, so only a dialog
        // still showing is answered; on a start after consent no new dialog appears and nothing is
        // clicked.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // The page counts as loaded only once both the location from the oil-price load and the
        // day from the calendar load are filled.
        TestSupport.idleUntil(() -> !text(activity, R.id.tv_location).isEmpty() && !text(activity, R.id.tv_now_day).isEmpty());
        return activity;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the button's handler posted, such as the loads that
        // follow consent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object root, int id) {
        // Accepts a page or a view so that list rows and included layouts can be searched too; a
        // missing id or a view that is not a TextView throws.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Sets the active network (null: none), tells the app, returns the one before. */
    private static NetworkInfo network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network active before the change is returned so a test can go offline and later
        // restore exactly that network.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        // The broadcast lets receivers of connectivity changes learn of the new state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // utilcodex tells after 1 s
        return before;
    }

    private int count(String path) {
        // Counts every request for the path since setUp, over all pages started in the test.
        return (int) requests.stream().filter(u -> u.encodedPath().equals(path)).count();
    }

    @Test
    public void firstStartAsksConsentThenLoadsTheScreenAndTheSecondStartAsksNothing() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        // On the first start of a test the consent dialog is the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.policy_title), shadowOf(dialog).getTitle().toString());

        answer(DialogInterface.BUTTON_POSITIVE);
        // Also waiting for the notices layout to become visible makes sure the calendar, price and
        // notice loads have all reached the screen before the checks.
        TestSupport.idleUntil(() -> !text(activity, R.id.tv_location).isEmpty()
                && !text(activity, R.id.tv_now_day).isEmpty() && shown(activity, R.id.lt_dev_msg) == View.VISIBLE);
        // setUp removed every log adapter, so a log carrying the pretty logger's tag shows that
        // the app installed one during this start.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("PRETTY_LOGGER")));
        assertEquals("丙午年 星期三", text(activity, R.id.tv_lunar_year));
        // The second history row shows the title of the second day_event.
        assertEquals("突出部战役", text(activity.findViewById(R.id.history_event_2), R.id.tv_event_desc));
        assertEquals(View.VISIBLE, shown(activity, R.id.lt_banner_item));
        assertEquals("广东", text(activity, R.id.tv_location));
        // The ad banner is asked for; the stand-in has no ad, so its area stays hidden.
        assertTrue(((ViewGroup) activity.findViewById(R.id.fl_ad_container)).getChildAt(0) instanceof UnifiedBannerView);
        // Idling lets the banner's load outcome reach the page before its area is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shown(activity, R.id.lt_banner_ad));

        // The first page leaves started before it is destroyed, so tearDown does not destroy it a
        // second time.
        started.remove(0).pause().stop().destroy();
        // Only loaded is cleared, so the second start goes through loading again.
        ReflectionHelpers.setStaticField(AppConfig.class, "loaded", false);
        answers.clear();  // the backend is gone: the second start shows what the first one stored
        MainActivity second = start(MainActivity.class, null);
        TestSupport.idleUntil(() -> !text(second, R.id.tv_location).isEmpty());
        // The count covers the whole test, so one shown dialog means the second start asked
        // nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("广东", text(second, R.id.tv_location));
    }

    @Test
    public void disagreeClosesTheApp() {
        MainActivity activity = start(MainActivity.class, null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Refusing consent leaves the backend untouched: not even the config is requested.
        assertEquals(0, requests.size());
    }

    @Test
    public void noticesShowOpenTheShownOneAndHideWithoutText() throws Exception {
        // The 5 s cycle: TextSwitcherAndTimeFormatTest.
        MainActivity activity = startAgreed();
        TestSupport.idleUntil(() -> shown(activity, R.id.lt_dev_msg) == View.VISIBLE);
        // The switcher starts on the first notice of NOTICES.
        assertEquals("新|提醒上线", TextSwitcherAndTimeFormatTest.shown(activity.findViewById(R.id.ts_dev_msg)));

        activity.findViewById(R.id.lt_dev_msg).performClick();
        // Clicking the notices area opens the web page for the notice shown, with its tag as the
        // title and its url as the address.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新", web.getStringExtra("title"));
        assertEquals("https://a/1", web.getStringExtra("url"));

        // A list whose only message is empty; after the config reload the notices area must hide,
        // because there is no text to show.
        answers.put("/ctn/dev-msg", "{\"msg_list\":[{\"tag\":\"新\",\"msg\":\"\",\"url\":\"https://a/1\"}]}");
        AppConfig.load();
        // The second notices request proves the reload fetched them again, and waiting on it keeps
        // the check from reading the old state.
        TestSupport.idleUntil(() -> count("/ctn/dev-msg") == 2 && shown(activity, R.id.lt_dev_msg) == View.GONE);
        assertEquals(View.GONE, shown(activity, R.id.lt_dev_msg));
    }

    @Test
    public void oilPricesShowTheCityPricesTrendAndNextAdjustment() throws Exception {
        MainActivity activity = startAgreed();
        assertEquals("广东", text(activity, R.id.tv_location));
        // Layouts and expected prices are paired by index in the order 92, 95, 98 and diesel, so
        // n0 from the answer comes last.
        int[] layouts = {R.id.lt_n92_gasoline, R.id.lt_n95_gasoline, R.id.lt_n98_gasoline, R.id.lt_n0_diesel};
        String[] prices = {"7.82", "8.45", "9.95", "7.56"};
        for (int i = 0; i < 4; i++) {
            assertEquals(prices[i], text(activity.findViewById(layouts[i]), R.id.tv_oil_price));
        }
        assertEquals("2026-12-18", text(activity, R.id.tv_adjust_date));
        // remain_day is shown as its plain number.
        assertEquals("2", text(activity, R.id.tv_remain_day));
        // The chart's first data set holds one entry per trend_list point, three here.
        List<Entry> entries = ((LineChart) activity.findViewById(R.id.chart_oil_price_trend)).getData()
                .getDataSets().get(0).getEntries();
        assertEquals(3, entries.size());
        // X is the point's ts held as a float, and floats near 1.7 billion lie 128 apart, so the
        // check allows a margin of 1000; Y is the price unchanged, 782 for the middle point.
        assertEquals(1765200000f, entries.get(1).getX(), 1000f);
        assertEquals(782f, entries.get(1).getY(), 0f);
    }

    @Test
    public void pickedProvinceLoadsItsPricesAndIsShownAgainOnTheNextStart() throws Exception {
        MainActivity activity = startAgreed();
        activity.findViewById(R.id.ll_oil_location).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The pick page is started with the very intent the main page sent, so it receives
        // whatever the main page passed along.
        SelectProvinceActivity select = start(SelectProvinceActivity.class, pick);
        ListView list = select.findViewById(R.id.lv_province);
        int picked = -1;
        // Walks all 34 rows: no name may sort before the one above it by pinyin ignoring case,
        // only the province shown now carries the selected mark, and the index of the province to
        // pick is kept.
        for (int i = 0; i < 34; i++) {
            ProvinceItem item = (ProvinceItem) list.getAdapter().getItem(i);
            assertTrue(i == 0 || ((ProvinceItem) list.getAdapter().getItem(i - 1)).pinyin_name
                    .compareToIgnoreCase(item.pinyin_name) <= 0);
            View mark = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_curr_selected);
            assertEquals(item.name.equals("广东") ? View.VISIBLE : View.GONE, mark.getVisibility());
            picked = item.name.equals("广西") ? i : picked;
        }
        // Picking a row finishes the pick page with a result; receiveResult then hands that result
        // to the main page, because the two pages were built separately.
        shadowOf(list).performItemClick(picked);
        assertTrue(select.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The main page then reloads prices for the new province, and the dispatcher echoes that
        // province back as the city shown.
        TestSupport.idleUntil(() -> text(activity, R.id.tv_location).equals("广西"));
        assertEquals("广西", text(activity, R.id.tv_location));

        // A new page started without clearing AppConfig must still show the picked province, so
        // the pick has to outlive the page.
        started.remove(0).pause().stop().destroy();
        MainActivity next = startAgreed();
        TestSupport.idleUntil(() -> text(next, R.id.tv_location).equals("广西"));
        assertEquals("广西", text(next, R.id.tv_location));
    }

    @Test
    public void bannerOpensTheCalendarPageWithTodayAndItsHistoryEvents() throws Exception {
        MainActivity activity = startAgreed();
        // Tapping the calendar banner sends an intent for the calendar page, which is then started
        // from that same intent.
        activity.findViewById(R.id.lt_banner_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());

        CalendarActivity calendar = start(CalendarActivity.class, intent);
        ListView list = calendar.findViewById(R.id.lv_history_event);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);  // header, two events, footer
        assertEquals("16", text(calendar, R.id.tv_now_day));
        // Unlike the main screen, the calendar page puts the animal year between the lunar year
        // and the weekday.
        assertEquals("丙午年 马年 星期三", text(calendar, R.id.tv_lunar_year));
        // Index 2 is the second event, because index 0 is the header.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("1944年", text(row, R.id.tv_event_date));
        assertEquals("突出部战役", text(row, R.id.tv_event_desc));
    }

    @Test
    public void lostNetworkToastsAndItsReturnLoadsWhatIsMissing() throws Exception {
        TestSupport.useDatabase();  // needs over 500 ms
        // Going offline before any page exists returns the default network, kept for coming back
        // online; no page is listening yet, so this change shows no toast.
        NetworkInfo mobile = network(null);
        // Without a notices answer, the first notices request gets a 404.
        answers.remove("/ctn/dev-msg");
        MainActivity activity = start(MainActivity.class, null);
        // Consent is given while offline.
        answer(DialogInterface.BUTTON_POSITIVE);

        // Back online: config, then calendar, notices (no answer yet) and prices load.
        network(mobile);
        // A single notices request shows that the notices were asked for once and failed.
        TestSupport.idleUntil(() -> !text(activity, R.id.tv_location).isEmpty() && count("/ctn/dev-msg") == 1);
        assertEquals("16", text(activity, R.id.tv_now_day));

        network(null);
        // Losing the network with the page open shows exactly one toast; the earlier change came
        // before the page existed.
        assertEquals(1, ShadowToast.shownToastCount());

        // With the notices answer back, the return of the network must load only what is still
        // missing.
        answers.put("/ctn/dev-msg", NOTICES);
        network(mobile);
        TestSupport.idleUntil(() -> shown(activity, R.id.lt_dev_msg) == View.VISIBLE);
        // Config, calendar and prices stay at one request each, while notices reach two: the
        // failed one and the reload after the return.
        assertEquals("[1, 1, 2, 1]", "[" + count("/ctn/config") + ", " + count("/common/calendar") + ", "
                + count("/ctn/dev-msg") + ", " + count("/ctn/oil-price") + "]");
    }
}
