/*
 * Lets the user create, change or delete the single current alarm. On start it loads the stored
 * alarm; if there is none, or its time is already past, it starts a fresh one two hours from now
 * instead. The date and time pickers both write into the shared `calendar` and then copy its
 * millis into `alarmItem.alarmTimestampInMills`, so the two stay in step and the text refreshers
 * render from the item. Saving stores the item and registers an alarm-clock broadcast to
 * `AlarmBroadcastReceiver`, keyed by `alarmID`. Deleting rebuilds the same `PendingIntent` to
 * cancel it, clears the store and stops the ring service.
 */
package cn.selronix.app.chetingna.alarm.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.alarm.model.AlarmItem;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;
import cn.selronix.app.chetingna.alarm.service.AlarmBroadcastReceiver;
import cn.selronix.app.chetingna.alarm.service.AlarmServiceStopper;
import cn.selronix.app.chetingna.common.util.AutoStartPermissionHelper;
import cn.selronix.common.activity.BaseActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.TimePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnTimePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmOpActivity extends BaseActivity implements OnDatePickedListener, OnTimePickedListener {

    protected SwitchButton playSoundSwitch;
    protected SwitchButton vibrateSwitch;

    protected AlarmItem alarmItem;
    /**
     * Working copy of the alarm's date and time. The pickers open on its fields and edit it, and
     * it always holds the same instant as `alarmItem.alarmTimestampInMills`.
     */
    protected Calendar calendar;

    /**
     * True only when a stored alarm still in the future was loaded. It decides whether the delete
     * button shows.
     */
    private boolean hasExistingAlarm;

    @Override
    protected void initContent() {
        super.initContent();

        this.calendar = Calendar.getInstance();

        this.alarmItem = CurrentAlarmStore.getCurrentAlarm();
        // `<=` means an alarm set for exactly now counts as expired too.
        if (this.alarmItem == null || this.alarmItem.alarmTimestampInMills <= System.currentTimeMillis()) {
            // 没有任何有效的闹钟
            if (this.alarmItem != null) {
                // An expired alarm is removed from the store, so the page treats it like no alarm
                // at all.
                CurrentAlarmStore.clearCurrentAlarm();
            }
            this.alarmItem = new AlarmItem();
            // 60 * 60 * 1000 * 2 = 7,200,000 ms, so opened at 10:00 the new alarm defaults to
            // 12:00.
            this.alarmItem.alarmTimestampInMills = System.currentTimeMillis() + 60 * 60 * 1000L * 2;
            this.alarmItem.playSound = true;
            this.alarmItem.enableVibrate = true;
            this.calendar.setTime(new Date(this.alarmItem.alarmTimestampInMills));
        } else {
            // 已经有闹钟
            this.hasExistingAlarm = true;
            this.calendar.setTime(new Date(this.alarmItem.alarmTimestampInMills));
        }

        setupDatePicker();
        setupTimePicker();

        this.playSoundSwitch = findViewById(R.id.sb_play_sound);
        this.playSoundSwitch.setChecked(this.alarmItem.playSound);
        this.vibrateSwitch = findViewById(R.id.sb_enable_vibrate);
        this.vibrateSwitch.setChecked(this.alarmItem.enableVibrate);

        Button saveBtn = findViewById(R.id.btn_save_alarm);
        saveBtn.setOnClickListener(this::onSaveClick);

        Button deleteBtn = findViewById(R.id.btn_delete_alarm);
        // Hidden for a new alarm, since there is nothing stored or registered to delete.
        deleteBtn.setVisibility(this.hasExistingAlarm ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(this::onDeleteClick);

        ViewGroup grantAutoStartPriWrapper = findViewById(R.id.ll_grant_auto_start_pri);
        grantAutoStartPriWrapper.setOnClickListener(this::onAutoStartClick);
    }

    private void onSaveClick(View button) {
        // Without the exact alarm permission (Android 12+) setAlarmClock throws: ask for it first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !((AlarmManager) getSystemService(ALARM_SERVICE)).canScheduleExactAlarms()) {
            // Opens this app's page in the exact-alarm settings and returns without saving, so the
            // user must tap save again after granting.
            startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
            return;
        }
        // Switch states are copied into the item only here, on save.
        this.alarmItem.playSound = this.playSoundSwitch.isChecked();
        this.alarmItem.enableVibrate = this.vibrateSwitch.isChecked();
        CurrentAlarmStore.saveCurrentAlarm(this.alarmItem);

        Intent deliverAlarmIntent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
        deliverAlarmIntent.setAction("cn.selronix.app.chetingna.DELIVER_ALARM");
        deliverAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code `alarmID`, action and target class identify this alarm; `onDeleteClick`
        // must build the same combination or its cancel will not match. On Android 6+ the
        // `PendingIntent` is made immutable.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), this.alarmItem.alarmID, deliverAlarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The trigger time is absolute wall-clock milliseconds. The same broadcast is also passed
        // as the show intent the system uses for the alarm clock info.
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(this.alarmItem.alarmTimestampInMills, pendingIntent), pendingIntent);

        ToastUtils.showShort("");
        finish();
    }

    private void onDeleteClick(View button) {
        // The alarm registered with the system goes too, found by the request code it was set with.
        Intent deliverAlarmIntent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
        deliverAlarmIntent.setAction("cn.selronix.app.chetingna.DELIVER_ALARM");
        deliverAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getApplicationContext(), this.alarmItem.alarmID, deliverAlarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        CurrentAlarmStore.clearCurrentAlarm();
        ToastUtils.showShort("");

        // Also stops the ringing service, in case the alarm being deleted is ringing now.
        AlarmServiceStopper.stopRingAlarmService(this);

        this.finish();
    }

    private void onAutoStartClick(View v) {
        AutoStartPermissionHelper.requestAutoStartPermission(this);
    }

    private void setupDatePicker() {
        ViewGroup datePickerBtnWrapper = findViewById(R.id.rl_alarm_date);
        datePickerBtnWrapper.setOnClickListener(this::showDatePicker);

        // Fills the date text at once from the loaded or default alarm.
        refreshDateText();
    }

    private void showDatePicker(View v) {
        DatePicker picker = new DatePicker(this);
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        wheelLayout.setResetWhenLinkage(false);
        // The picker counts months from 1, Calendar from 0
        wheelLayout.setDefaultValue(DateEntity.target(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH) + 1, this.calendar.get(Calendar.DATE)));

        picker.setOnDatePickedListener(this);
        picker.show();
    }

    private void refreshDateText() {
        // Four-digit year, then two-digit month and day, slash-separated, in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date dateToDisplay = new Date(this.alarmItem.alarmTimestampInMills);
        String formattedDateText = formatter.format(dateToDisplay);

        TextView dateDisplay = findViewById(R.id.tv_alarm_date);
        dateDisplay.setText(formattedDateText);
        dateDisplay.setTextColor(getResources().getColor(R.color.C7));
    }

    private void setupTimePicker() {
        ViewGroup timePickerBtnWrapper = findViewById(R.id.rl_alarm_time);
        timePickerBtnWrapper.setOnClickListener(this::showTimePicker);

        refreshTimeText();
    }

    private void showTimePicker(View v) {
        TimePicker picker = new TimePicker(this);
        TimeWheelLayout wheelLayout = picker.getWheelLayout();
        wheelLayout.setResetWhenLinkage(false);
        // Seconds are always offered as 0, since alarms are set to the minute.
        wheelLayout.setDefaultValue(TimeEntity.target(this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE), 0));

        picker.setOnTimePickedListener(this);
        picker.show();
    }

    private void refreshTimeText() {
        SimpleDateFormat formatter = new SimpleDateFormat("");
        Date dateToDisplay = new Date(this.alarmItem.alarmTimestampInMills);
        String formattedDateText = formatter.format(dateToDisplay);

        TextView dateDisplay = findViewById(R.id.tv_alarm_time);
        dateDisplay.setText(formattedDateText);
        dateDisplay.setTextColor(getResources().getColor(R.color.C7));
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        // Changes only year, month and day. Hour and minute stay as they were, and the picker's
        // month is turned back to the 0-based form (3 becomes 2).
        this.calendar.set(year, month - 1, day);
        // Copying the millis back keeps the item and the `calendar` in step for the next save or
        // picker.
        this.alarmItem.alarmTimestampInMills = this.calendar.getTimeInMillis();

        refreshDateText();
    }

    @Override
    public void onTimePicked(int hour, int minute, int second) {
        // Keeps the date and replaces hour and minute. The second is set to 0 whatever the picker
        // passes.
        this.calendar.set(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DATE), hour, minute, 0);
        this.alarmItem.alarmTimestampInMills = this.calendar.getTimeInMillis();

        refreshTimeText();
    }

    @Override
    protected int getLayoutResId() {
        // Both subclasses use this one layout.
        return R.layout.activity_alarm_op;
    }

}
