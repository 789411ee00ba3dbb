/*
 * Full-screen page shown when the alarm rings. It turns the screen on over the lock screen and
 * shows the current parking record, with its duration ticking once a second. The cancel button
 * broadcasts `CANCEL_ALARM` and closes the page, and a `DESTROY_RING_ALARM_ACTIVITY` broadcast
 * closes it too. `refreshParkingInfo` reads the record from MMKV, renders it and reposts
 * `refreshTask` one second later. `onResume` restarts this loop and `onDestroy` stops it. The
 * static `isRunning` is true from `initContent` until `onDestroy`.
 */
package cn.selronix.app.chetingna.alarm.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.util.TimeFormat;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.view.StartParkingActivity;
import cn.selronix.common.activity.BaseActivity;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public class RingAlarmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A single static flag shared by every instance. The last instance destroyed sets it false
     * even if another is still open.
     */
    public static boolean isRunning = false;

    private ParkingRecordItem parkingRecord;
    /**
     * The one pending refresh: each refresh replaces it, and onDestroy removes it.
     */
    private final Runnable refreshTask = this::refreshParkingInfo;

    public static void launch(Activity launcher) {
        Intent newActivityIntent = new Intent(launcher, RingAlarmActivity.class);
        launcher.startActivity(newActivityIntent);
        // The transition is applied to the launching activity, which owns the animation.
        launcher.overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_launch);
    }

    @Override
    protected void initContent() {
        isRunning = true;

        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);

        Window window = getWindow();
        // The window flags serve versions below 8.1. From 8.1, `setTurnScreenOn` and
        // `setShowWhenLocked` are used as well. Both are set before `super.initContent()`.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setTurnScreenOn(true);
            this.setShowWhenLocked(true);
        }

        super.initContent();

        refreshParkingInfo();
        Button cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.selronix.app.chetingna.DESTROY_RING_ALARM_ACTIVITY");
        // Registered here and unregistered in `onDestroy`. The two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(this.finishReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the refresh after a pause. The `removeCallbacks` inside keeps at most one
        // refresh pending, even right after `initContent` has already run one.
        refreshParkingInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RingAlarmActivity.isRunning = false;
        // Without this, the delayed task would keep rendering into a destroyed activity.
        ThreadUtils.getMainHandler().removeCallbacks(refreshTask);
        unregisterReceiver(this.finishReceiver);
    }

    @Override
    public void onClick(View v) {
        // The cancel broadcast goes out before `finish()`, so it is sent even as the page closes.
        sendBroadcast(new Intent("cn.selronix.app.chetingna.CANCEL_ALARM"));
        finish();
    }

    private void refreshParkingInfo() {
        MMKV mmkv = MMKV.defaultMMKV();
        String currentParkingJson = mmkv.decodeString(StartParkingActivity.CURR_PARKING_RECORD);
        // A missing or empty stored string means no parking is in progress. Then nothing is
        // rendered and no refresh is posted, so the loop ends.
        boolean isParking = !StringUtils.isEmpty(currentParkingJson);

        if (isParking) {
            this.parkingRecord = GsonUtils.fromJson(currentParkingJson, ParkingRecordItem.class);
        }

        if (isParking) {
            showParkingInfo(this.parkingRecord);

            ThreadUtils.getMainHandler().removeCallbacks(refreshTask);
            // Reposting every 1000 ms keeps the shown duration current to the second.
            ThreadUtils.runOnUiThreadDelayed(refreshTask, 1000L);
        }
    }

    private void showParkingInfo(ParkingRecordItem parkingRecord) {
        TextView parkingDuration = findViewById(R.id.tv_parking_duration);
        // `startTs` is in seconds. A record started 90 s ago gives `formatDuration(90)`.
        parkingDuration.setText(TimeFormat.formatDuration(System.currentTimeMillis() / 1000L - parkingRecord.startTs));

        TextView parkingStartTime = findViewById(R.id.tv_parking_time);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        // `startTs` is turned back into milliseconds for the formatter.
        parkingStartTime.setText(dateFormatter.format(parkingRecord.startTs * 1000L));

        TextView carInfoText = findViewById(R.id.tv_car_info);
        // Both province abbreviation and plate number must be non-empty. With only a plate, the
        // text is cleared.
        boolean hasCarInfoText = !StringUtils.isEmpty(parkingRecord.provinceAbbr) && !StringUtils.isEmpty(parkingRecord.plateNum);
        if (hasCarInfoText) {
            carInfoText.setText(parkingRecord.provinceAbbr + parkingRecord.plateNum);
        } else {
            carInfoText.setText("");
        }

        // Floor, area and place are appended in that order, each only when non-empty.
        String locationInfoTextFull = "";
        boolean hasFloorInfo = !StringUtils.isEmpty(parkingRecord.floor);
        if (hasFloorInfo) {
            locationInfoTextFull += "" + parkingRecord.floor;
        }

        boolean hasAreaInfo = !StringUtils.isEmpty(parkingRecord.area);
        if (hasAreaInfo) {
            locationInfoTextFull += "" + parkingRecord.area;
        }

        boolean hasPlaceInfo = !StringUtils.isEmpty(parkingRecord.place);
        if (hasPlaceInfo) {
            locationInfoTextFull += "" + parkingRecord.place;
        }
        TextView locationInfoText = findViewById(R.id.tv_location_info);
        boolean hasLocationInfoText = !StringUtils.isEmpty(locationInfoTextFull);
        if (hasLocationInfoText) {
            locationInfoText.setText(locationInfoTextFull);
        } else {
            locationInfoText.setText("");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ring_alarm;
    }

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, even though the filter admits only this one.
            if (Objects.equals(intent.getAction(), "cn.selronix.app.chetingna.DESTROY_RING_ALARM_ACTIVITY")) {
                RingAlarmActivity.this.finish();
            }
        }
    };

}
