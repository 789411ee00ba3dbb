/*
 * Robolectric tests that walk through parking as a user would, starting each screen with
 * Robolectric and reading its views. The ongoing stay lives as JSON in MMKV under CURR: the start
 * screen writes it, the main screen reads it back on a timer, and a confirmed stop moves it into
 * the ObjectBox records box and removes it. When a screen hands off to another activity, the test
 * takes the started intent from the shadow and either answers it with receiveResult or builds the
 * target activity with that same intent. setUp runs before each test so the database and the
 * static singletons start empty.
 */
package cn.selronix.app.chetingna.parking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.TestSupport;
import cn.selronix.app.chetingna.alarm.model.AlarmItem;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.car.view.SelectCarActivity;
import cn.selronix.app.chetingna.main.view.MainActivity;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.view.FindCarMapActivity;
import cn.selronix.app.chetingna.parking.view.ParkingRecordActivity;
import cn.selronix.app.chetingna.parking.view.SelectFloorActivity;
import cn.selronix.app.chetingna.parking.view.SelectLocationMapActivity;
import cn.selronix.app.chetingna.parking.view.StartParkingActivity;
import io.objectbox.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parking jobs as a person does them: start, the main screen's state, stop, find car, records. */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest {
    /**
     * MMKV key of the ongoing stay; tests write it to stage a parked car and read it to check what
     * a screen saved.
     */
    private static final String CURR = StartParkingActivity.CURR_PARKING_RECORD;
    /**
     * Finished records, fetched again after TestSupport.useDatabase so the box belongs to the
     * store this test uses.
     */
    private Box<ParkingRecordItem> records;

    @Before
    public void setUp() throws Exception {
        TestSupport.useDatabase();
        records = AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class);
        // EventBus.getDefault() builds a new bus when defaultInstance is null, so subscribers left
        // by activities of an earlier test receive nothing here.
        setStatic(EventBus.class, "defaultInstance", null);
        // Clearing AppConfig's static loaded flag and config keeps one test's configuration from
        // reaching the next.
        setStatic(AppConfig.class, "loaded", false);
        setStatic(AppConfig.class, "config", null);
    }

    @Test
    public void startParking_recordsChoices_andMainShowsLiveState() throws Exception {
        // The first car is the default one, which the start screen is expected to preselect.
        AppDatabase.getBoxStore().boxFor(CarItem.class).put(car("粤", "A12345", true), car("京", "B99999", false));
        Activity start = Robolectric.buildActivity(StartParkingActivity.class).setup().get();
        assertEquals("粤A12345", text(start, R.id.tv_selected_plate_num));

        start.findViewById(R.id.rl_select_car).performClick();
        // The car picker is never built; its intent is only checked for PARAM_KEY_IS_SELECTED and
        // then answered directly, first with a delete-selection result that leaves 未选择, then with
        // a car passed as JSON.
        Intent pick = shadowOf(start).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra(SelectCarActivity.PARAM_KEY_IS_SELECTED, false));
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(SelectCarActivity.PARAM_KEY_DELETE_SEL, true));
        assertEquals("未选择", text(start, R.id.tv_selected_plate_num));
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(SelectCarActivity.PARAM_KEY_CAR_ITEM, GsonUtils.toJson(car("京", "B99999", false))));
        assertEquals("京B99999", text(start, R.id.tv_selected_plate_num));

        start.findViewById(R.id.rl_select_floor).performClick();
        Intent floorIntent = shadowOf(start).getNextStartedActivity();
        // Built with the intent the start screen sent, the floor page gets the same extras; its
        // result code and intent are then handed back as the system would on return.
        Activity floors = Robolectric.buildActivity(SelectFloorActivity.class, floorIntent).setup().get();
        ListView list = floors.findViewById(R.id.lv_parking_floor);
        // Position 4 is expected to be the B1 floor; the start screen shows name and code, while
        // the record keeps only the code B1F.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("负一层", text(row, R.id.tv_floor_name));
        list.performItemClick(row, 4, 4);
        shadowOf(start).receiveResult(floorIntent, shadowOf(floors).getResultCode(), shadowOf(floors).getResultIntent());
        assertEquals("负一层 [B1F]", text(start, R.id.tv_selected_floor));

        start.findViewById(R.id.rl_set_location).performClick();
        Intent mapIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(SelectLocationMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        shadowOf(start).receiveResult(mapIntent, Activity.RESULT_OK, new Intent()
                .putExtra(SelectLocationMapActivity.PARAM_KEY_LAT, 23.1).putExtra(SelectLocationMapActivity.PARAM_KEY_LOG, 113.3));
        // A map result with latitude and longitude only marks the location as recorded; the values
        // themselves reappear in the saved record.
        assertEquals("已记录", text(start, R.id.tv_set_location));

        ((EditText) start.findViewById(R.id.et_parking_area)).setText("C区");
        ((EditText) start.findViewById(R.id.et_parking_place)).setText("018");
        // startTs is in epoch seconds, so the save is bracketed by the second before the finish
        // click and the second after it.
        long before = System.currentTimeMillis() / 1000;
        start.findViewById(R.id.btn_finish_config_parking).performClick();
        assertTrue(start.isFinishing());
        ParkingRecordItem saved = GsonUtils.fromJson(MMKV.defaultMMKV().decodeString(CURR), ParkingRecordItem.class);
        // One joined string checks seven saved fields in a single assertion.
        assertEquals("京|B99999|B1F|C区|018|23.1|113.3", saved.provinceAbbr + "|" + saved.plateNum + "|" + saved.floor
                + "|" + saved.area + "|" + saved.place + "|" + saved.latitude + "|" + saved.longitude);
        assertTrue(saved.startTs >= before && saved.startTs <= System.currentTimeMillis() / 1000);

        // Built after the record exists, the main screen must show the parked layout: stats
        // visible, start hidden, stop shown.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lt_parking_stat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_start_parking).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_stop_parking).getVisibility());
        assertEquals("京B99999", text(main, R.id.tv_car_info));
        // Floor, area and place are run together with no separator: B1F + C区 + 018.
        assertEquals("B1FC区018", text(main, R.id.tv_location_info));
        // The page reads the record again every second: an hour earlier start shows on the next tick.
        saved.startTs -= 3600;
        MMKV.defaultMMKV().encode(CURR, GsonUtils.toJson(saved));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the prefix is checked, because the start now lies 3600 s plus the few seconds the
        // test took in the past.
        assertTrue(text(main, R.id.tv_parking_duration).startsWith("1小时"));
        // The start time is shown as the record's seconds times 1000, formatted in the default
        // locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(saved.startTs * 1000L),
                text(main, R.id.tv_parking_time));
    }

    @Test
    public void stopParking_secondPressWithin3s_savesRecordAndClearsState() throws Exception {
        ParkingRecordItem parked = new ParkingRecordItem();
        // Started 125 s ago, so the duration saved on stop must be at least 125.
        parked.startTs = System.currentTimeMillis() / 1000 - 125;
        parked.floor = "2F";
        MMKV.defaultMMKV().encode(CURR, GsonUtils.toJson(parked));
        AlarmItem alarm = new AlarmItem();
        // An alarm ten minutes ahead is stored so the test can see that stopping clears it as
        // well.
        alarm.alarmTimestampInMills = System.currentTimeMillis() + 600_000;
        CurrentAlarmStore.saveCurrentAlarm(alarm);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper 600 ms runs whatever the page queued within that time before
        // the history count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView historyCount = main.findViewById(R.id.menu_item_history).findViewById(R.id.tv_menu_desc);
        assertEquals("（0条记录）", historyCount.getText().toString());

        View stop = main.findViewById(R.id.btn_stop_parking);
        stop.performClick();
        assertEquals("再按一次停止", TestSupport.toast());
        // A second press after 3 s only asks again.
        Field last = MainActivity.class.getDeclaredField("lastStopClickTime");
        last.setAccessible(true);
        // Moving the stored press time back 3100 ms makes the next press look 3.1 s after it, just
        // past the 3 s window.
        last.setLong(main, last.getLong(main) - 3100);
        stop.performClick();
        assertEquals("再按一次停止", TestSupport.toast());
        assertEquals(0, records.count());

        // This press follows the previous one at once, inside the window, so it ends the stay.
        stop.performClick();
        assertEquals("已停止，你可以在侧边栏查看停车记录", TestSupport.toast());
        List<ParkingRecordItem> all = records.getAll();
        assertEquals(1, all.size());
        assertEquals("2F", all.get(0).floor);
        long duration = all.get(0).duration;
        // The upper bound is the time elapsed since the staged start at the moment of the check.
        assertTrue(duration >= 125 && duration <= System.currentTimeMillis() / 1000 - parked.startTs);
        assertNull(MMKV.defaultMMKV().decodeString(CURR));
        assertNull(CurrentAlarmStore.getCurrentAlarm());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_start_parking).getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
        // The history count updates in place on the same activity.
        assertEquals("（1条记录）", historyCount.getText().toString());
    }

    @Test
    public void findCar_opensMapAtCar_orToastsWithoutLocation() throws Exception {
        // A stay without coordinates: tapping the location shows one toast and starts nothing.
        ParkingRecordItem parked = new ParkingRecordItem();
        parked.startTs = System.currentTimeMillis() / 1000;
        MMKV.defaultMMKV().encode(CURR, GsonUtils.toJson(parked));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Counting from the toasts already shown isolates the one this click produces.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.fl_parking_location).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());

        parked.latitude = 23.0;
        parked.longitude = 113.0;
        MMKV.defaultMMKV().encode(CURR, GsonUtils.toJson(parked));
        // A second of looper time lets the page reread the record, now with coordinates, before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.fl_parking_location).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The map page is built only after the location, phone-state and storage permissions are
        // granted.
        grantMapPermissions();
        FindCarMapActivity map = Robolectric.buildActivity(FindCarMapActivity.class, intent).setup().get();
        TencentMap tencentMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();
        assertEquals(new LatLng(23.0, 113.0), tencentMap.getScreenMarkers().get(0).getPosition());
        // The expected camera target is the midpoint of the car and the point given here: (23.0 +
        // 23.2) / 2 = 23.1 and (113.0 + 113.4) / 2 = 113.2.
        MapPagesTest.fix(map, 23.2, 113.4, 5f);
        LatLng target = tencentMap.getCameraPosition().target;
        assertEquals(23.1, target.latitude, 1e-9);
        assertEquals(113.2, target.longitude, 1e-9);
    }

    @Test
    public void parkingRecords_listNewestFirst_openDeleteAndClear() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Records 40 days, 1 day and 10 minutes old, and only the newest has a location; the stats
        // expect 3 in all, 2 within 30 days (the 40-day one is left out) and a longest stay of
        // 7200 s, shown as 2小时.
        records.put(record(now - 40 * 86400L, 7200, null), record(now - 600, 3601, 23.5), record(now - 86400, 61, null));
        ParkingRecordActivity page = Robolectric.buildActivity(ParkingRecordActivity.class).setup().get();
        assertStats(page, "3次 2次 2小时");
        ListView list = page.findViewById(R.id.lv_parking_record);
        // Records start at position 1 and run newest first: position 1 is the 10-minute-old stay
        // of 3601 s, position 2 the one-day-old stay of 61 s, rounded up to 2分.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("时长:1小时1分", text(newest, R.id.tv_parking_duration));
        assertEquals("楼层:B2F 区域:D 车位:7 爱车:粤A12345", String.join(" ", text(newest, R.id.tv_parking_floor),
                text(newest, R.id.tv_parking_area), text(newest, R.id.tv_parking_place), text(newest, R.id.tv_parking_plate)));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_has_location).getVisibility());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("时长:2分", text(second, R.id.tv_parking_duration));
        assertEquals(View.GONE, second.findViewById(R.id.iv_has_location).getVisibility());

        // A row without coordinates opens nothing; one with them opens the find-car map with its
        // latitude under "lat_param".
        list.performItemClick(second, 2, 2);
        assertNull(shadowOf(page).getNextStartedActivity());
        list.performItemClick(newest, 1, 1);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(FindCarMapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(23.5, open.getDoubleExtra("lat_param", 0), 0);

        // Position 3 is the oldest record; deleting it drops the longest stay to 3601 s, 1小时1分,
        // and both counts to 2.
        list.getAdapter().getView(3, null, list).findViewById(R.id.iv_close).performClick();
        assertEquals(2, records.count());
        assertStats(page, "2次 2次 1小时1分");
        // The adapter counts one position more than there are records, hence the minus one.
        assertEquals(2, list.getAdapter().getCount() - 1);

        ((ViewGroup) page.findViewById(R.id.nav_right_buttons)).getChildAt(0).performClick();
        // The first right-hand nav button clears every record; with none left the longest stay
        // shows "-".
        assertEquals(0, records.count());
        assertStats(page, "0次 0次 -");
        assertEquals(0, list.getAdapter().getCount() - 1);
    }

    /**
     * Grants the four permissions to the application as a whole, ahead of building a map page.
     */
    static void grantMapPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Sets a static field by reflection; the null target works because the field is static, and
     * setAccessible reaches private fields.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds the id anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertStats(Activity page, String expected) {
        // Values are read in order: total count, 30-day count, longest stay.
        assertEquals(expected, texts(page, R.id.tv_parking_stat_value, R.id.lt_total_parking_stat,
                R.id.lt_monthly_parking_stat, R.id.lt_max_parking_duration));
    }

    /** The texts of the views with the given id inside each parent, space-joined. */
    private static String texts(Activity page, int id, int... parents) {
        StringBuilder text = new StringBuilder();
        for (int parent : parents) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) page.findViewById(parent).findViewById(id)).getText());
        }
        return text.toString();
    }

    private static CarItem car(String abbr, String plate, boolean isDefault) {
        CarItem car = new CarItem();
        car.provinceAbbr = abbr;
        car.plateNum = plate;
        car.isDefault = isDefault;
        return car;
    }

    /**
     * Every record shares floor, area, place and car; longitude is set to 113.0 only along with a
     * latitude, so a record has both coordinates or neither.
     */
    private static ParkingRecordItem record(long startTs, long duration, Double latitude) {
        ParkingRecordItem item = new ParkingRecordItem();
        item.startTs = startTs;
        item.duration = duration;
        item.floor = "B2F";
        item.area = "D";
        item.place = "7";
        item.provinceAbbr = "粤";
        item.plateNum = "A12345";
        item.latitude = latitude;
        item.longitude = latitude == null ? null : 113.0;
        return item;
    }
}
