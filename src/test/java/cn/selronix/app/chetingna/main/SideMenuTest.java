/*
 * Checks the drawer of the main page, with a fresh database and an unloaded AppConfig for each
 * test. Every test goes through startMain, which waits past the delayed adding of the side
 * fragment, and most then open the drawer through its button and slide, which draws frames while
 * the clock moves so the drawer can finish opening. Menu clicks are read back as the next started
 * Intent of the main page, and web targets are checked by their title and url extras. The same
 * menu view is read again after data changes to show that its counts refresh in place.
 */
package cn.selronix.app.chetingna.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.GsonUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.TestSupport;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.car.view.EditCarActivity;
import cn.selronix.app.chetingna.car.view.MyCarListActivity;
import cn.selronix.app.chetingna.common.view.WebActivity;
import cn.selronix.app.chetingna.main.view.MainActivity;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.view.ParkingRecordActivity;
import cn.selronix.common.fragment.BaseFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu: the drawer with its counts, the web pages, the invite sheet. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    /**
     * Controller of the main page in the current test; it stays null if the test never started
     * one, which tearDown allows for.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** The side menu counts from the database; no config loaded by an earlier test. */
    @Before
    public void setUp() throws Exception {
        TestSupport.useDatabase();
        // Cleared through plain reflection, so the next use of AppConfig loads the config again.
        Field loaded = AppConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Starts the main page; the side menu is added after 500 ms. */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // 600 ms covers the 500 ms delay, with room left for the posted work to run.
        idle(600);
    }

    /** Opens the drawer by its menu button. */
    private View openDrawer() {
        startMain();
        // The click only starts the drawer opening; the fragment's view is read after slide.
        activity.findViewById(R.id.iv_side_menu).performClick();
        slide();
        // The side fragment is found by the tag MainActivity adds it under; before the delay has
        // passed it is absent and this throws.
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.SIDE_FRAGMENT_KEY).getView();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the drawer slide: draws the window frame by frame, as the screen would. */
    private void slide() {
        // The bitmap is as large as the laid-out window, and createBitmap throws if the window has
        // a zero width or height.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms move the clock about one second, and the window is drawn each frame
        // so drawer movement that advances while drawing keeps going.
        for (int i = 0; i < 60; i++) {
            decor.draw(canvas);
            idle(16);
        }
    }

    private static String desc(View menu, int itemId) {
        // Reads the description text inside the given menu item row.
        return ((TextView) menu.findViewById(itemId).findViewById(R.id.tv_menu_desc)).getText().toString();
    }

    private Intent click(View menu, int id) {
        menu.findViewById(id).performClick();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerShowsCountsAndVersionAndOpensPages() {
        // One car in the database and a parking that started a minute ago, stored in MMKV as JSON
        // under the current-record key, both set before the drawer is opened.
        CarItem car = new CarItem();
        car.provinceAbbr = "粤";
        car.plateNum = "B12345";
        AppDatabase.getBoxStore().boxFor(CarItem.class).put(car);
        ParkingRecordItem parking = new ParkingRecordItem();
        parking.startTs = System.currentTimeMillis() / 1000 - 60;
        MMKV.defaultMMKV().encode("CURR_PARKING_RECORD", GsonUtils.toJson(parking));

        View menu = openDrawer();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // The car count shows the stored car, and the history count shows none because a running
        // parking is not yet a record.
        assertEquals("（1条记录）", desc(menu, R.id.menu_item_car));
        assertEquals("（0条记录）", desc(menu, R.id.menu_item_history));
        assertEquals("v1.0(1)", ((TextView) menu.findViewById(R.id.tv_app_version)).getText().toString());

        // Stopping the parking stores a record; deleting the car on its edit page removes it.
        activity.findViewById(R.id.btn_stop_parking).performClick();
        activity.findViewById(R.id.btn_stop_parking).performClick();
        // The same menu view updates in place: the finished parking now counts as one history
        // record.
        assertEquals("（1条记录）", desc(menu, R.id.menu_item_history));
        Intent edit = new Intent(activity, EditCarActivity.class)
                .putExtra(EditCarActivity.JSON_CAR_ITEM_KEY, GsonUtils.toJson(car));
        // The edit page gets the car as JSON, the same form it is normally started with, and its
        // delete button removes the car from the database.
        Robolectric.buildActivity(EditCarActivity.class, edit).setup().get()
                .findViewById(R.id.btn_delete_car).performClick();
        // 100 ms lets the deletion reach the open menu before its car count is read.
        idle(100);
        assertEquals("（0条记录）", desc(menu, R.id.menu_item_car));

        assertEquals(MyCarListActivity.class.getName(), click(menu, R.id.menu_item_car).getComponent().getClassName());
        assertEquals(ParkingRecordActivity.class.getName(),
                click(menu, R.id.menu_item_history).getComponent().getClassName());
    }

    @Test
    public void webPagesOpenWithTitleAndAddress() {
        View menu = openDrawer();
        // The feedback intent is kept so the web page can be started from it further down.
        Intent feedback = click(menu, R.id.menu_item_feedback);
        assertWeb(feedback, "用户反馈", "https://support.qq.com/product/YOUR_PRODUCT_ID");
        assertWeb(click(menu, R.id.menu_item_term), "用户协议", "https://www.app.example/user_term.html");
        assertWeb(click(menu, R.id.menu_item_privacy), "隐私政策", "https://www.app.example/privacy_policy.html");

        // The two links of the privacy dialog shown at start (their titles are left "").
        View policy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // findText returns null when the text is absent, and the click would then throw.
        findText(policy, "《用户协议》").performClick();
        assertWeb(shadowOf(activity).getNextStartedActivity(), "", "https://app.example/user_term.html");
        findText(policy, "《隐私政策》").performClick();
        assertWeb(shadowOf(activity).getNextStartedActivity(), "", "https://app.example/privacy_policy.html");

        // The page itself shows the title and loads the address.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, feedback).setup().get();
        assertEquals("用户反馈", ((TextView) web.findViewById(R.id.nav_title)).getText().toString());
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static void assertWeb(Intent intent, String title, String url) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /**
     * Depth-first search in child order: the first TextView whose whole text equals the given text
     * is returned, and null if there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void inviteSheetShowsToastPerTargetAndCancels() {
        View menu = openDrawer();
        // Targets and expected toast texts are paired by index; for the cancel button the expected
        // text is null.
        int[] targets = {R.id.lt_share_wx, R.id.lt_share_moments, R.id.lt_share_qq, R.id.lt_share_qzone, R.id.tv_cancel};
        String[] toasts = {"WX", "WXCircle", "QQ", "QZone", null};
        for (int i = 0; i < targets.length; i++) {
            // Toasts from the previous round are cleared so each round reads only its own.
            ShadowToast.reset();
            // The sheet is opened anew each round because every target closes it.
            menu.findViewById(R.id.menu_item_invite).performClick();
            idle(100);
            // The sheet is a platform DialogFragment, so it is found under the tag Share in the
            // platform fragment manager, not the support one.
            Dialog sheet = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Share")).getDialog();
            assertTrue(sheet.isShowing());
            sheet.findViewById(targets[i]).performClick();
            idle(100);
            assertFalse(sheet.isShowing());
            assertEquals(toasts[i], TestSupport.toast());
        }
    }

    /** SideFragment counts as visible only while the drawer is open. */
    @Test
    public void sideFragmentVisibleOnlyWhileDrawerOpen() throws Exception {
        startMain();
        Fragment side = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.SIDE_FRAGMENT_KEY);
        // visibleState is a private field of BaseFragment and is read through reflection.
        Field state = BaseFragment.class.getDeclaredField("visibleState");
        state.setAccessible(true);
        assertFalse(state.getBoolean(side));
        activity.findViewById(R.id.iv_side_menu).performClick();
        slide();
        assertTrue(state.getBoolean(side));
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        slide();
        assertFalse(state.getBoolean(side));
        // A resume while the drawer is closed keeps it hidden.
        main.pause().resume();
        assertFalse(state.getBoolean(side));
    }
}
