/*
 * The home screen: it shows the current parking session or a calendar card, a rotating list of
 * developer messages, local fuel prices with a trend chart, and an optional banner ad. initContent
 * sets up the views and listeners and shows the privacy dialog. Agreeing in rule() sets up logging
 * and the SDKs and loads AppConfig, and the "global_config_loaded" EventBus message then starts
 * the calendar, message, oil price and ad loads. A network reconnect retries any section that has
 * only had a cached answer. While a parking record is stored in MMKV, refreshParkingState repaints
 * the session every second through a single posted task.
 */
package cn.selronix.app.chetingna.main.view;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.alarm.model.AlarmItem;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;
import cn.selronix.app.chetingna.alarm.service.ActivateAlarmWorker;
import cn.selronix.app.chetingna.alarm.service.AlarmServiceStopper;
import cn.selronix.app.chetingna.alarm.service.RingAlarmService;
import cn.selronix.app.chetingna.alarm.view.BatteryOptDialog;
import cn.selronix.app.chetingna.alarm.view.EditAlarmActivity;
import cn.selronix.app.chetingna.alarm.view.RingAlarmActivity;
import cn.selronix.app.chetingna.alarm.view.SetAlarmActivity;
import cn.selronix.app.chetingna.car.model.DevMsgItem;
import cn.selronix.app.chetingna.car.model.GetDevMsgRspData;
import cn.selronix.app.chetingna.car.view.SelectProvinceActivity;
import cn.selronix.app.chetingna.common.util.BannerAdListener;
import cn.selronix.app.chetingna.common.util.TimeFormat;
import cn.selronix.app.chetingna.common.view.TextSwitcherView;
import cn.selronix.app.chetingna.common.view.WebActivity;
import cn.selronix.app.chetingna.main.model.DayEventData;
import cn.selronix.app.chetingna.main.model.GetCalendarRspData;
import cn.selronix.app.chetingna.main.model.GetOilPriceRspData;
import cn.selronix.app.chetingna.main.model.OilPriceTrendItem;
import cn.selronix.app.chetingna.main.model.SwitcherItem;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.view.FindCarMapActivity;
import cn.selronix.app.chetingna.parking.view.StartParkingActivity;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.net.BizProtoUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.db.policylib.PolicyUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mmkv.MMKV;
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NetworkUtils.OnNetworkStatusChangedListener, PolicyUtil.PolicyCallback {
    /**
     * Tag under which addSideFragment adds the drawer fragment; the drawer listener looks it up by
     * this tag to toggle the menu's visibility.
     */
    public static final String SIDE_FRAGMENT_KEY = "side_fragment";
    /**
     * MMKV key for the province name returned by SelectProvinceActivity. When it is set, later
     * loads pass it as the province with an empty nation instead of using the located address.
     */
    public static final String OIL_PRICE_PROVINCE_KEY = "selected_oil_price_province";

    private DrawerLayout drawerLayout;

    private Button startParkingButton;
    private Button stopParkingButton;

    private ViewGroup calendarContainer;
    /**
     * Each of these three flags becomes true only after a response that did not come from cache.
     * onConnected reloads every section whose flag is still false.
     */
    private boolean calendarLoaded;
    private boolean devMsgLoaded;
    private boolean oilPriceLoaded;

    /**
     * Refreshed by showParkingInfo on every parking repaint, so it can be up to about a second old
     * when onRemindClick reads it.
     */
    private AlarmItem currentAlarm;

    private ViewGroup parkingStatLayout;
    /**
     * Decoded from the MMKV JSON by refreshParkingState and only assigned while a record exists.
     * The stop handler writes the final duration into this object before saving it.
     */
    private ParkingRecordItem parkingRecord;

    private TextSwitcherView devMsgSwitcher;
    private LinearLayout n92Layout;
    private LinearLayout n95Layout;
    private LinearLayout n98Layout;
    private LinearLayout n0Layout;
    private UnifiedBannerView bannerView;

    /**
     * Time in ms of the last "press again" tap. A second tap within 3000 ms of it confirms the
     * stop.
     */
    private long lastStopClickTime;
    /**
     * The one pending refresh of the parking state: each refresh replaces it, and onDestroy
     * removes it.
     */
    private final Runnable refreshParkingStateTask = this::refreshParkingState;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initContent() {
        // The views must be looked up before refreshParkingState runs, because it touches the
        // parking, calendar and button views directly.
        super.initContent();

        // 将状态栏高度设成和系统状态栏高度一样
        View statusBar = findViewById(R.id.nav_status_bar);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);

        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        // Registered here and unregistered in onDestroy. onReceiveMsg is declared sticky, so a
        // sticky String posted before this call is delivered at registration.
        EventBus.getDefault().register(this);
        NetworkUtils.registerNetworkStatusChangedListener(this);
        setupDrawer();
        initParkingButtons();
        initCalendarBanner();
        initParkingStat();
        initDevMsg();
        initOilPrice();
        // First paint of the parking area. When a record exists, this also starts the one-second
        // repaint loop.
        refreshParkingState();

        String dialogTitle = getResources().getString(R.string.policy_title);
        String dialogContent = getResources().getString(R.string.policy_desc);
        // The user's choice comes back through rule(); the two link taps come back through
        // oneClick and twoClick.
        PolicyUtil.getInstance().showPolicyDialog(this, dialogTitle, dialogContent, R.color.link_color, this);

        // When the alarm service is already ringing as this screen is created, the user is asked
        // to exempt the app from battery optimization.
        if (RingAlarmService.isRinging) {
            showBatteryOptDialog();
        }
    }

    /**
     * Shows the dialog only on API 23+, where isIgnoringBatteryOptimizations exists, and only when
     * the stored flag is still true (default true) and the package is not exempt. The dialog
     * cannot be cancelled, so it has to be closed through its own buttons.
     */
    private void showBatteryOptDialog() {
        // 如果处于电池优化设置中，弹窗中提示用户设置白名单
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // BatteryOptDialog 的“不再提示”写入此值
            boolean showDialog = getSharedPreferences("cn.selronix.app.chetingna.SHARED_PREF_FILE", MODE_PRIVATE)
                    .getBoolean("cn.selronix.app.chetingna.SHOW_BATTERY_OPTIM_DIALOG", true);
            if (showDialog && !powerManager.isIgnoringBatteryOptimizations("cn.selronix.app.chetingna")) {
                DialogFragment dialog = new BatteryOptDialog();
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (null != drawerLayout) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes the message rotation and repaints the parking state, which restarts the
        // one-second loop. The config is only refreshed once it has loaded; before that, loading
        // is left to rule() and onConnected.
        super.onResume();

        devMsgSwitcher.startSwitching();
        refreshParkingState();

        if (AppConfig.isLoaded()) {
            AppConfig.refresh();
        }
    }

    @Override
    public void onPause() {
        // Stops the rotation started in onResume, so it does not run while the screen is hidden.
        super.onPause();

        devMsgSwitcher.stopSwitching();
    }

    @Override
    public void onDestroy() {
        // Removes the pending repaint so the main handler drops its reference to this activity,
        // and releases the banner. If an alarm is still stored, a worker is scheduled so the alarm
        // can still be handled after the activity is gone.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        ThreadUtils.getMainHandler().removeCallbacks(refreshParkingStateTask);
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
        if (null != CurrentAlarmStore.getCurrentAlarm()) {
            ActivateAlarmWorker.schedule(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String currentProvinceName = data.getStringExtra(SelectProvinceActivity.PARAM_KEY_PROVINCE);
                loadOilPrice("", currentProvinceName);
                MMKV.defaultMMKV().encode(OIL_PRICE_PROVINCE_KEY, currentProvinceName);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != bannerView) {
            bannerView.setLayoutParams(createAdLayoutParams());
        }
    }

    /**
     * Runs on the main thread and handles two string messages. For "global_config_loaded", a saved
     * province wins. The located nation and province are used only when nothing is saved and
     * address info exists. Otherwise the saved value (possibly empty) goes in as the province with
     * an empty nation. Example: saved "X" leads to loadOilPrice("", "X").
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onReceiveMsg(String msg) {
        if (Objects.equals(msg, "global_config_loaded")) {
            loadCalendar();
            loadDevMsg();
            String adcode = MMKV.defaultMMKV().decodeString(OIL_PRICE_PROVINCE_KEY);
            String province;
            AppConfig.AddrInfo addrInfo = AppConfig.getAddrInfo();
            // adcode first holds the saved province name from MMKV and is then reused to carry the
            // nation code; after this branch it means nation in both paths.
            if (StringUtils.isEmpty(adcode) && addrInfo != null) {
                adcode = addrInfo.nation;
                province = addrInfo.province;
            } else {
                province = adcode;
                adcode = "";
            }
            loadOilPrice(adcode, province);
            loadAd();
        } else if (Objects.equals(msg, "launch_alarm_activity")) {
            RingAlarmActivity.launch(this);
        }
    }

    @Override
    public void rule(boolean isAgree) {
        if (isAgree) {
            // 同意后才加载日志
            Logger.addLogAdapter(new AndroidLogAdapter());
            Logger.addLogAdapter(new DiskLogAdapter());

            TencentMapInitializer.setAgreePrivacy(true);
            TencentLocationManager.setUserAgreePrivacy(true);
            GDTAdSdk.init(this, "");

            AppConfig.load();
        } else {
            finish();
        }
    }

    @Override
    public void oneClick() {
        WebActivity.launch(this, "",
                "https://app.example/user_term.html");
    }

    @Override
    public void twoClick() {
        WebActivity.launch(this, "",
                "https://app.example/privacy_policy.html");
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        if (!AppConfig.isLoaded()) {
            AppConfig.load();
        } else {
            if (!calendarLoaded) {
                loadCalendar();
            }
            if (!devMsgLoaded) {
                loadDevMsg();
            }
            if (!oilPriceLoaded) {
                String adcode = MMKV.defaultMMKV().decodeString(OIL_PRICE_PROVINCE_KEY);
                String province;
                AppConfig.AddrInfo addrInfo = AppConfig.getAddrInfo();
                if (StringUtils.isEmpty(adcode) && addrInfo != null) {
                    adcode = addrInfo.nation;
                    province = addrInfo.province;
                } else {
                    province = adcode;
                    adcode = "";
                }
                loadOilPrice(adcode, province);
            }
        }
    }

    @Override
    public void onDisconnected() {
        Logger.i("MainActivity.onDisconnected");
        ToastUtils.showShort("");
    }

    private void setupDrawer() {
        findViewById(R.id.iv_side_menu).setOnClickListener(v -> onSideMenuClick(v));
        drawerLayout = findViewById(R.id.drawer_layout);
        // Scrim is black at alpha 0x99, about 60% opacity.
        drawerLayout.setScrimColor(0x99000000);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Status bar icons switch to light while the dark drawer is open and back to dark
                // in onDrawerClosed.
                BarUtils.setStatusBarLightMode(MainActivity.this, false);
                SideFragment sideFragment = (SideFragment) getSupportFragmentManager()
                        .findFragmentByTag(SIDE_FRAGMENT_KEY);
                if (sideFragment != null) {
                    sideFragment.setMenuVisible(true);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Pushes the main content along with the drawer. slideOffset runs from 0 to 1, so
                // 0.5 on a 300 px drawer puts the content at x = 150.
                findViewById(R.id.main_container).setX(slideOffset * drawerView.getWidth());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                BarUtils.setStatusBarLightMode(MainActivity.this, true);
                SideFragment sideFragment = (SideFragment) getSupportFragmentManager()
                        .findFragmentByTag(SIDE_FRAGMENT_KEY);
                if (sideFragment != null) {
                    sideFragment.setMenuVisible(false);
                }
            }
        });
        // The side fragment is added after 500 ms. Until then findFragmentByTag in the drawer
        // listener returns null, which the null checks there cover.
        ThreadUtils.runOnUiThreadDelayed(() -> addSideFragment(), 500);
    }

    private void onSideMenuClick(View v) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    private void addSideFragment() {
        // The delayed task can run after the activity is destroyed; the check avoids a transaction
        // on a dead activity.
        if (!isDestroyed()) {
            Fragment sideFragment = Fragment.instantiate(this, SideFragment.class.getName());
            // commitAllowingStateLoss keeps the delayed commit from throwing if it lands after the
            // state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drawer_layout, sideFragment, SIDE_FRAGMENT_KEY)
                    .commitAllowingStateLoss();
        }
    }

    private void initParkingButtons() {
        startParkingButton = findViewById(R.id.btn_start_parking);
        startParkingButton.setOnClickListener(v -> onStartParkingClick(v));
        stopParkingButton = findViewById(R.id.btn_stop_parking);
        stopParkingButton.setOnClickListener(v -> onStopParkingClick(v));
    }

    private void onStartParkingClick(View v) {
        StartParkingActivity.launch(this);
    }

    private void onStopParkingClick(View v) {
        // Double-tap confirmation. A first tap at t = 10000 ms sets the time; a second at 12500 ms
        // (2500 < 3000) stops. A second tap at 13500 ms just restarts the 3-second window.
        if (lastStopClickTime > 0L && System.currentTimeMillis() - lastStopClickTime < 3000L) {
            // 停止闹钟
            CurrentAlarmStore.clearCurrentAlarm();
            AlarmServiceStopper.stopRingAlarmService(MainActivity.this);
            ActivateAlarmWorker.cancel(this);

            // 清除停车信息
            MMKV.defaultMMKV().remove(StartParkingActivity.CURR_PARKING_RECORD);
            // startTs is in seconds, so the final duration is whole seconds from start until now.
            // The record is then stored in the database box.
            parkingRecord.duration = (System.currentTimeMillis() / 1000) - parkingRecord.startTs;
            AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class).put(parkingRecord);
            // Tells subscribers that the stored parking records changed.
            EventBus.getDefault().post("parking_record_database_modified");
            // The MMKV entry was removed above, so this repaint takes the idle branch and posts no
            // further repaint.
            refreshParkingState();
            ToastUtils.showShort("已停止，你可以在侧边栏查看停车记录");
        } else {
            ToastUtils.showShort("再按一次停止");
            lastStopClickTime = System.currentTimeMillis();
        }
    }

    private void initCalendarBanner() {
        calendarContainer = findViewById(R.id.lt_banner_item);
        calendarContainer.setOnClickListener(v -> onCalendarClick(v));
    }

    private void onCalendarClick(View v) {
        CalendarActivity.launch(this);
    }

    /**
     * Whether the MMKV record exists decides the mode. Active mode shows the session, hides the
     * calendar, swaps the buttons and reposts itself in one second. Idle mode shows the start
     * button and shows the calendar only when no switch info exists or its calendar switch is 1;
     * otherwise the calendar's visibility is left as it was.
     */
    private void refreshParkingState() {
        String currParkingRecordStr = MMKV.defaultMMKV().decodeString(StartParkingActivity.CURR_PARKING_RECORD);
        boolean hasParkingRecord = !StringUtils.isEmpty(currParkingRecordStr);
        if (hasParkingRecord) {
            parkingRecord = GsonUtils.fromJson(currParkingRecordStr, ParkingRecordItem.class);
        }

        if (hasParkingRecord) {  // 按了开始停车
            parkingStatLayout.setVisibility(View.VISIBLE);
            calendarContainer.setVisibility(View.GONE);
            startParkingButton.setVisibility(View.GONE);
            stopParkingButton.setVisibility(View.VISIBLE);
            showParkingInfo(parkingRecord);
            // 过1秒刷新一次时间
            ThreadUtils.getMainHandler().removeCallbacks(refreshParkingStateTask);
            ThreadUtils.runOnUiThreadDelayed(refreshParkingStateTask, 1000);
        } else {
            parkingStatLayout.setVisibility(View.GONE);
            startParkingButton.setVisibility(View.VISIBLE);
            stopParkingButton.setVisibility(View.GONE);
            AppConfig.SwitchInfo switchInfo = AppConfig.getSwitchInfo();
            if (switchInfo == null || switchInfo.calendar == 1) {
                calendarContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCalendar() {
        // With cache-then-network, onSucceeded may run for a cached answer and again for a network
        // one. calendarLoaded becomes true only on the latter, so onConnected keeps retrying until
        // a network answer arrives.
        AppConfig.bizProto.request("/common/calendar",
                BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK, new BizProtoUtils.LoggingListener() {
                    @Override
                    public void onSucceeded(Map<String, Object> data, boolean fromCache) {
                        // The untyped map is serialized back to JSON and parsed into the typed
                        // response class.
                        GetCalendarRspData rspData = GsonUtils.fromJson(GsonUtils.toJson(data), GetCalendarRspData.class);
                        calendarLoaded = !fromCache;
                        if (rspData.calendar != null) {
                            TextView dayView =  calendarContainer.findViewById(R.id.tv_now_day);
                            dayView.setText(rspData.calendar.day);
                            TextView lunarView =  calendarContainer.findViewById(R.id.tv_lunar_day);
                            lunarView.setText(rspData.calendar.lunar);
                            TextView lunarYear =  calendarContainer.findViewById(R.id.tv_lunar_year);
                            lunarYear.setText(rspData.calendar.lunarYear + " " + rspData.calendar.weekday);
                        }

                        // Only two fixed slots exist, so at most the first two events are shown.
                        // Slots without an event keep their layout visibility.
                        int[] dayEventIDs = new int[] {R.id.history_event_1, R.id.history_event_2};
                        if (!CollectionUtils.isEmpty(rspData.day_event)) {
                            for (int i = 0; i < 2 && i < rspData.day_event.size(); i++) {
                                fillDayEvent(calendarContainer, dayEventIDs[i], rspData.day_event.get(i));
                            }
                        }
                    }
                });
    }

    /**
     * Makes the slot visible and fills its date and title from the event.
     */
    private void fillDayEvent(ViewGroup calendarContainer, int eventViewId, DayEventData dayEventData) {
        LinearLayout eventView = calendarContainer.findViewById(eventViewId);
        eventView.setVisibility(View.VISIBLE);
        TextView eventDate = eventView.findViewById(R.id.tv_event_date);
        eventDate.setText(dayEventData.date);
        TextView eventTitle = eventView.findViewById(R.id.tv_event_desc);
        eventTitle.setText(dayEventData.title);
    }

    /**
     * Both tiles reuse one item layout, so their icon and title ids are looked up inside each tile
     * rather than on the whole screen.
     */
    private void initParkingStat() {
        parkingStatLayout = findViewById(R.id.lt_parking_stat);
        ViewGroup findCar = parkingStatLayout.findViewById(R.id.fl_parking_location);
        ImageView findCarIcon = findCar.findViewById(R.id.iv_parking_op_icon);
        findCarIcon.setImageResource(R.drawable.gray_location_icon);
        TextView findCarTitle = findCar.findViewById(R.id.tv_parking_op_title);
        findCarTitle.setText("");
        findCar.setOnClickListener(v -> onFindCarClick(v));
        ViewGroup remind = parkingStatLayout.findViewById(R.id.fl_parking_remind);
        ImageView remindIcon = remind.findViewById(R.id.iv_parking_op_icon);
        remindIcon.setImageResource(R.drawable.gray_alarm_icon_normal);
        TextView remindTitle = remind.findViewById(R.id.tv_parking_op_title);
        remindTitle.setText("");
        remind.setOnClickListener(v -> onRemindClick(v));
    }

    private void onFindCarClick(View v) {
        // Without both coordinates there is no map to show, so only a toast appears.
        if (parkingRecord.latitude == null || parkingRecord.longitude == null) {
            ToastUtils.showShort("");
            return;
        }
        FindCarMapActivity.launch(this, parkingRecord.latitude, parkingRecord.longitude);
    }

    private void onRemindClick(View v) {
        // An alarm still in the future is edited; a missing or past alarm leads to setting a new
        // one.
        if (currentAlarm != null && currentAlarm.alarmTimestampInMills > System.currentTimeMillis()) {
            EditAlarmActivity.launch(this);
        } else {
            SetAlarmActivity.launch(this);
        }
    }

    private void showParkingInfo(ParkingRecordItem parkingRecord) {
        TextView durationView = findViewById(R.id.tv_parking_duration);
        // Elapsed seconds since the start. Example: now 1000 s and startTs 400 s give 600 s for
        // formatDuration.
        long duration = (System.currentTimeMillis() / 1000) - parkingRecord.startTs;
        durationView.setText(TimeFormat.formatDuration(duration));

        TextView timeView = findViewById(R.id.tv_parking_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        // startTs is in seconds, so it is scaled to ms. SimpleDateFormat.format accepts a Number
        // as epoch milliseconds.
        timeView.setText(sdf.format(parkingRecord.startTs * 1000L));

        TextView carInfoView = findViewById(R.id.tv_car_info);
        // The plate is shown only when both the province abbreviation and the number are present.
        if (StringUtils.isEmpty(parkingRecord.provinceAbbr) || StringUtils.isEmpty(parkingRecord.plateNum)) {
            carInfoView.setText("");
        } else {
            carInfoView.setText(parkingRecord.provinceAbbr + parkingRecord.plateNum);
        }

        // Floor, area and place are appended in that order; empty parts are skipped.
        String locationInfo = "";
        if (!StringUtils.isEmpty(parkingRecord.floor)) {
            locationInfo += parkingRecord.floor;
        }
        if (!StringUtils.isEmpty(parkingRecord.area)) {
            locationInfo += "" + parkingRecord.area;
        }
        if (!StringUtils.isEmpty(parkingRecord.place)) {
            locationInfo += "" + parkingRecord.place;
        }
        TextView locationView = findViewById(R.id.tv_location_info);
        if (StringUtils.isEmpty(locationInfo)) {
            locationView.setText("");
        } else {
            locationView.setText(locationInfo);
        }

        // 更新提醒
        ViewGroup remind = parkingStatLayout.findViewById(R.id.fl_parking_remind);
        ImageView remindIcon = remind.findViewById(R.id.iv_parking_op_icon);
        TextView remindTitle = remind.findViewById(R.id.tv_parking_op_title);
        // Re-read on every repaint, so changes made on the alarm screens show within a second.
        currentAlarm = CurrentAlarmStore.getCurrentAlarm();
        if (currentAlarm != null && currentAlarm.alarmTimestampInMills > System.currentTimeMillis()) {
            remindIcon.setImageResource(R.drawable.gray_alarm_icon_pressed);
            // Whole seconds left, since integer division truncates: an alarm 90500 ms away gives
            // 90.
            long delta = (currentAlarm.alarmTimestampInMills - System.currentTimeMillis()) / 1000;
            remindTitle.setText(TimeFormat.formatRoundedDuration(delta) + "");
        } else {
            remindIcon.setImageResource(R.drawable.gray_alarm_icon_normal);
            remindTitle.setText("");
        }
    }

    private void initDevMsg() {
        devMsgSwitcher = findViewById(R.id.ts_dev_msg);
        devMsgSwitcher.setSwitcherLayout(R.layout.item_switcher_view);
        ViewGroup devMsgLayout = findViewById(R.id.lt_dev_msg);
        devMsgLayout.setOnClickListener(v -> onDevMsgClick(v));
    }

    private void onDevMsgClick(View v) {
        // Opens the page of the message currently on screen; does nothing when no item is shown.
        SwitcherItem item = devMsgSwitcher.getCurrentItem();
        if (item != null) {
            WebActivity.launch(this, item.tag, item.url);
        }
    }

    private void loadDevMsg() {
        AppConfig.bizProto.request("/ctn/dev-msg",
                BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK,
                new BizProtoUtils.LoggingListener() {
                    @Override
                    public void onSucceeded(Map<String, Object> data, boolean fromCache) {
                        // An empty response returns before devMsgLoaded is set, so it does not
                        // count as loaded.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        GetDevMsgRspData rspData = GsonUtils.fromJson(GsonUtils.toJson(data), GetDevMsgRspData.class);
                        devMsgLoaded = !fromCache;
                        // Messages with empty text are dropped, and the section is hidden when
                        // none remain. If msg_list itself is empty, the section's visibility is
                        // not changed.
                        if (!CollectionUtils.isEmpty(rspData.msg_list)) {
                            List<SwitcherItem> switcherItems = new ArrayList<>();
                            for (int i = 0; i < rspData.msg_list.size(); i++) {
                                DevMsgItem item = rspData.msg_list.get(i);
                                if (!StringUtils.isEmpty(item.msg)) {
                                    switcherItems.add(new SwitcherItem(item.tag, item.msg, item.url));
                                }
                            }
                            if (!CollectionUtils.isEmpty(switcherItems)) {
                                findViewById(R.id.lt_dev_msg).setVisibility(View.VISIBLE);
                                devMsgSwitcher.setSwitcherItems(switcherItems);
                            } else {
                                findViewById(R.id.lt_dev_msg).setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the four fuel rows. Each row has a tv_oil_type label set here and a tv_oil_price that
     * loadOilPrice fills.
     */
    private void initOilPrice() {
        findViewById(R.id.lt_oil_price).setVisibility(View.VISIBLE);

        findViewById(R.id.ll_oil_location).setOnClickListener(v -> onOilLocationClick(v));
        n92Layout = findViewById(R.id.lt_n92_gasoline);
        TextView oilType = n92Layout.findViewById(R.id.tv_oil_type);
        oilType.setText("");
        n95Layout = findViewById(R.id.lt_n95_gasoline);
        oilType = n95Layout.findViewById(R.id.tv_oil_type);
        oilType.setText("");
        n98Layout = findViewById(R.id.lt_n98_gasoline);
        oilType = n98Layout.findViewById(R.id.tv_oil_type);
        oilType.setText("");
        n0Layout = findViewById(R.id.lt_n0_diesel);
        oilType = n0Layout.findViewById(R.id.tv_oil_type);
        oilType.setText("");
    }

    private void onOilLocationClick(View v) {
        TextView locationTv = findViewById(R.id.tv_location);
        // Passes the city currently shown as the starting selection. Request code 1 is the one
        // onActivityResult checks.
        SelectProvinceActivity.launchForResult(this, 1, (String) locationTv.getText());
    }

    private void loadOilPrice(String nation, String province) {
        // Both values go into the path as query parameters. Example: nation "" and province "X"
        // give /ctn/oil-price?nation=&province=X.
        final String path = "/ctn/oil-price?nation=" + nation + "&province=" + province;
        AppConfig.bizProto.request(path,
                BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK, new BizProtoUtils.LoggingListener() {
                    @Override
                    public void onSucceeded(Map<String, Object> data, boolean fromCache) {
                        GetOilPriceRspData rspData = GsonUtils.fromJson(GsonUtils.toJson(data), GetOilPriceRspData.class);
                        oilPriceLoaded = !fromCache;
                        if (rspData.curr_price != null) {
                            TextView addressTv = findViewById(R.id.tv_location);
                            addressTv.setText(rspData.curr_price.city);
                            // ts is in seconds and scaled to ms for Date. A zero ts leaves the
                            // update time label as it was.
                            if (rspData.curr_price.ts != 0) {
                                String dateStr = new SimpleDateFormat("").format(
                                        new Date(rspData.curr_price.ts * 1000));
                                TextView updateTimeTv = findViewById(R.id.tv_update_time);
                                updateTimeTv.setText("[" + dateStr + "]");
                            }

                            TextView priceTv = n92Layout.findViewById(R.id.tv_oil_price);
                            priceTv.setText(rspData.curr_price.n92);
                            priceTv = n95Layout.findViewById(R.id.tv_oil_price);
                            priceTv.setText(rspData.curr_price.n95);
                            priceTv = n98Layout.findViewById(R.id.tv_oil_price);
                            priceTv.setText(rspData.curr_price.n98);
                            priceTv = n0Layout.findViewById(R.id.tv_oil_price);
                            priceTv.setText(rspData.curr_price.n0);
                        }

                        // The chart is drawn even when curr_price is absent; drawTrendChart itself
                        // returns on an empty list.
                        drawTrendChart(rspData.trend_list);

                        if (rspData.next_window != null) {
                            TextView adjustDateTv = findViewById(R.id.tv_adjust_date);
                            adjustDateTv.setText(rspData.next_window.date);
                            TextView remainDayTv = findViewById(R.id.tv_remain_day);
                            remainDayTv.setText("" + rspData.next_window.remain_day);
                        }
                    }
                });
    }


    private void loadAd() {
        // With no configured position id, no banner is created and the container keeps its layout
        // state.
        AppConfig.AdConfigInfo info = AppConfig.getAdConfigInfo();
        if (info == null || StringUtils.isEmpty(info.main_pos_id)) {  // 没配置就不显示
            return;
        }

        ViewGroup adContainer = findViewById(R.id.lt_banner_ad);
        // 图片6.4:1，下面再多留一点空
        int adHeight = (int) ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32.0f)) / 6.4) + SizeUtils.dp2px(6.0f);
        bannerView = new UnifiedBannerView(this, info.main_pos_id, new BannerAdListener() {
            @Override
            public void onADReceive() {
                super.onADReceive();
                // 展开动画
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, adHeight);
                    valueAnimator.addUpdateListener(
                            animator -> applyAnimatedHeight(adContainer, animator));
                    // Animates the container height from 0 to adHeight over 300 ms.
                    valueAnimator.setDuration(300).start();
                }
            }

            // Applies each animation frame's value as the container height and requests a new
            // layout so the change shows.
            private static void applyAnimatedHeight(ViewGroup adContainer,
                    ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                if (null != value) {
                    adContainer.getLayoutParams().height = value;
                    adContainer.requestLayout();
                }
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                adContainer.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                layoutParams.height = 0;
                adContainer.setLayoutParams(layoutParams);
            }
        });
        ViewGroup bannerContainer = adContainer.findViewById(R.id.fl_ad_container);
        // Clears any earlier banner from the frame before adding the new one.
        bannerContainer.removeAllViews();
        // The banner gets the exact 6.4:1 size; the extra 6 dp from adHeight stays as space below
        // it in the container.
        bannerContainer.addView(bannerView, createAdLayoutParams());
        bannerView.loadAD();
    }

    /**
     * Draws price against timestamp as a smooth line, with axes, borders, touch and value labels
     * turned off. An empty or null list returns and leaves the chart unchanged.
     */
    private void drawTrendChart(List<OilPriceTrendItem> trendItems) {
        if (CollectionUtils.isEmpty(trendItems)) {
            return;
        }

        Description description = new Description();
        description.setTextColor(getResources().getColor(R.color.app_theme_color));
        description.setTextSize(16f);
        description.setText("");

        LineChart lineChart = findViewById(R.id.chart_oil_price_trend);
        lineChart.setDescription(description);
        lineChart.setNoDataTextColor(Color.BLUE);
        lineChart.setDrawBorders(false);  // 不需要外边线
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getXAxis().setEnabled(false);
        lineChart.setTouchEnabled(false);

        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < trendItems.size(); i++) {
            OilPriceTrendItem item = trendItems.get(i);
            // x is the item's timestamp and y its price, in list order.
            entries.add(new Entry(item.ts, item.price));
        }
        LineDataSet dataSet = new LineDataSet(entries, "");

        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);  // 一条平滑的曲线
        dataSet.setColor(getResources().getColor(R.color.app_theme_color));
        dataSet.setCircleColor(getResources().getColor(R.color.app_theme_color));

        LineData lineData = new LineData(dataSet);
        lineData.setDrawValues(false);
        lineChart.setData(lineData);
        // Requests a layout so the chart is measured and drawn with the new data.
        lineChart.requestLayout();
    }

    /**
     * Width is the screen width minus 32 dp, and height is that width divided by 6.4, rounded.
     * Example: 984 px gives round(153.75) = 154.
     */
    private FrameLayout.LayoutParams createAdLayoutParams() {
        int bannerWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32.0f);
        int bannerHeight = Math.round(bannerWidth / 6.4f);
        return new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
    }

}
