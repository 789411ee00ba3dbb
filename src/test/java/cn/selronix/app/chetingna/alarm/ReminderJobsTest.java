/*
 * Drives the reminder pages and services end to end under Robolectric. Each test builds activities
 * or services, taps views, and then checks the stored alarm, the AlarmManager shadow and any
 * started intents. Before each test, resetStatics clears process-wide singletons. The
 * package-level helpers resetStatics, parking, storeAlarm, idle and text are also used by
 * RingingTest. Reminders live in CurrentAlarmStore and the parked car lives in MMKV, so tests set
 * those up before opening pages.
 */
package cn.selronix.app.chetingna.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.blankj.utilcode.util.GsonUtils;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.alarm.model.AlarmItem;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;
import cn.selronix.app.chetingna.alarm.service.AlarmBroadcastReceiver;
import cn.selronix.app.chetingna.alarm.service.RingAlarmService;
import cn.selronix.app.chetingna.alarm.service.UpdateAlarmService;
import cn.selronix.app.chetingna.alarm.view.AlarmOpActivity;
import cn.selronix.app.chetingna.alarm.view.BatteryOptDialog;
import cn.selronix.app.chetingna.alarm.view.EditAlarmActivity;
import cn.selronix.app.chetingna.alarm.view.RingAlarmActivity;
import cn.selronix.app.chetingna.alarm.view.SetAlarmActivity;
import cn.selronix.app.chetingna.common.util.TimeFormat;
import cn.selronix.app.chetingna.main.view.MainActivity;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting, editing and deleting a reminder, re-arming it after reboot, the battery dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis.
     */
    static final long HOUR = 3600_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, read to see which alarms the code scheduled or cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Statics that outlive a test: EventBus registrations, WorkManager, the ringing flags. */
    @Before
    public void setUp() throws Exception {
        resetStatics();
    }

    static void resetStatics() throws Exception {
        // Clearing EventBus's default instance makes the next getDefault build a new bus, so
        // subscribers left registered by earlier tests receive no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Both WorkManagerImpl statics must be null, or the initialize call below throws
        // IllegalStateException because WorkManager is already initialized.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field instance = WorkManagerImpl.class.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A WorkManager that runs nothing: the tests run ActivateAlarmWorker themselves.
        WorkManager.initialize(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(r -> { }).setTaskExecutor(r -> { }).build());
        // The ringing and page-running flags are static, so a test that left them true would
        // change the tests after it.
        RingAlarmService.isRinging = false;
        RingAlarmActivity.isRunning = false;
        ShadowAlarmManager.setCanScheduleExactAlarms(true);  // as with USE_EXACT_ALARM on Android 13+
    }

    /** A car parked an hour ago. */
    static void parking() {
        ParkingRecordItem record = new ParkingRecordItem();
        // startTs is in seconds, not milliseconds: now/1000 minus 3600 puts the start one hour
        // back.
        record.startTs = System.currentTimeMillis() / 1000 - 3600;
        record.provinceAbbr = "粤";
        record.plateNum = "B12345";
        // Saved as JSON under CURR_PARKING_RECORD, the key RingingTest also writes to check that
        // the ring page stops refreshing.
        MMKV.defaultMMKV().encode("CURR_PARKING_RECORD", GsonUtils.toJson(record));
    }

    static void storeAlarm(long ts, boolean sound, boolean vibrate) {
        // The timestamp is in milliseconds. The item is saved through CurrentAlarmStore, where the
        // pages find it.
        AlarmItem item = new AlarmItem();
        item.alarmTimestampInMills = ts;
        item.playSound = sound;
        item.enableVibrate = vibrate;
        CurrentAlarmStore.saveCurrentAlarm(item);
    }

    static void idle() {
        // Runs tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the remind button on the main screen and opens the page it asks for. */
    private <T extends AlarmOpActivity> T openFromMain(MainActivity main, Class<T> page) {
        // The remind tile opens SetAlarmActivity when no alarm is stored and EditAlarmActivity
        // when one is, as the two tests below show. The assertion fails if the wrong page opens.
        main.findViewById(R.id.fl_parking_remind).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        // The page is built from the captured intent, so any extras the intent carries reach the
        // page.
        return Robolectric.buildActivity(page, next).setup().get();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void setReminder() {
        parking();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SetAlarmActivity page = openFromMain(main.get(), SetAlarmActivity.class);
        // The page's default time is two hours from now, so the expected date is taken from now +
        // 2 h; at 23:00 that is tomorrow's date.
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(System.currentTimeMillis() + 2 * HOUR);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(due.getTime()), text(page, R.id.tv_alarm_date));

        page.findViewById(R.id.rl_alarm_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(due.get(Calendar.HOUR_OF_DAY), shadowOf(time).getHourOfDay());
        assertEquals(due.get(Calendar.MINUTE), shadowOf(time).getMinute());
        time.updateTime(8, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        page.findViewById(R.id.rl_alarm_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moves three days past the default date, e.g. a default of 01:00 on the 5th gives the
        // 8th, and the time is then set to 08:30:00 below.
        due.add(Calendar.DATE, 3);
        date.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
        press(date, DialogInterface.BUTTON_POSITIVE);
        due.set(Calendar.HOUR_OF_DAY, 8);
        due.set(Calendar.MINUTE, 30);
        // Milliseconds are left as they were, which is why the check below compares whole seconds.
        due.set(Calendar.SECOND, 0);

        main.recreate();  // UI frames moved the clock: restart its 500 ms
        // One click unchecks vibrate, so vibrate starts on. Sound is not touched and stays on.
        page.findViewById(R.id.sb_enable_vibrate).performClick();
        idle();
        assertTrue(((Checkable) page.findViewById(R.id.sb_play_sound)).isChecked());
        assertFalse(((Checkable) page.findViewById(R.id.sb_enable_vibrate)).isChecked());

        // This row leads to the system app details page through AutoStartPermissionHelper.
        page.findViewById(R.id.ll_grant_auto_start_pri).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // This one click stores the alarm, schedules it and closes the page.
        page.findViewById(R.id.btn_save_alarm).performClick();
        AlarmItem saved = CurrentAlarmStore.getCurrentAlarm();
        assertEquals(due.getTimeInMillis() / 1000, saved.alarmTimestampInMills / 1000);
        assertTrue(saved.playSound);
        assertFalse(saved.enableVibrate);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Both the trigger time and the AlarmClockInfo time must equal the stored timestamp, so
        // the alarm is set as an alarm clock.
        assertEquals(saved.alarmTimestampInMills, alarm.getTriggerAtMs());
        assertEquals(saved.alarmTimestampInMills, alarm.getAlarmClockInfo().getTriggerTime());
        assertTrue(page.isFinishing());

        // Pausing and resuming refreshes the main screen. Its remind title must show the rounded
        // time left, computed here in seconds.
        main.pause().resume();
        long left = (saved.alarmTimestampInMills - System.currentTimeMillis()) / 1000;
        assertEquals(TimeFormat.formatRoundedDuration(left),
                ((TextView) main.get().findViewById(R.id.fl_parking_remind).findViewById(R.id.tv_parking_op_title)).getText().toString());
    }

    @Test
    public void editAndDeleteReminder() {
        parking();
        // 30 hours ahead, so the reminder always falls on a later day than today.
        long ts = System.currentTimeMillis() + 30 * HOUR;
        storeAlarm(ts, false, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditAlarmActivity page = openFromMain(main, EditAlarmActivity.class);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(ts)), text(page, R.id.tv_alarm_date));
        assertFalse(((Checkable) page.findViewById(R.id.sb_play_sound)).isChecked());
        assertTrue(((Checkable) page.findViewById(R.id.sb_enable_vibrate)).isChecked());
        // The edit page shows the stored choice of sound off and vibrate on, and it offers delete.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_delete_alarm).getVisibility());

        Robolectric.buildService(UpdateAlarmService.class).create().startCommand(0, 1);  // armed, as after a reboot
        // One alarm is scheduled after the service run, so the delete below must also cancel it in
        // AlarmManager.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With the ring flag up, deleting must also stop RingAlarmService; this is checked through
        // the next stopped service.
        RingAlarmService.isRinging = true;
        page.findViewById(R.id.btn_delete_alarm).performClick();
        assertNull(CurrentAlarmStore.getCurrentAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(RingAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutExactAlarmsSavingAsksForThemFirst() {
        // Without the exact-alarm right, saving opens the request screen for this package and does
        // nothing else: nothing is stored, nothing is scheduled and the page stays open.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        SetAlarmActivity page = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        page.findViewById(R.id.btn_save_alarm).performClick();
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        assertNull(CurrentAlarmStore.getCurrentAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void afterReboot() {
        long ts = System.currentTimeMillis() + HOUR;
        storeAlarm(ts, true, true);
        // The boot broadcast takes a wake lock and starts UpdateAlarmService, which re-arms the
        // stored alarm at its exact time.
        new AlarmBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAlarmService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UpdateAlarmService.class, start).create().startCommand(0, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(ts, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Missed while the phone was off: the old alarm goes, the reminder is cleared and reported.
        storeAlarm(System.currentTimeMillis() - HOUR, true, true);
        // A second command, with start id 2, now finds a time that has already passed.
        Robolectric.buildService(UpdateAlarmService.class, start).create().startCommand(0, 2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(CurrentAlarmStore.getCurrentAlarm());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The test passes if any posted notification uses channel 623; other notifications may be
        // posted too.
        assertTrue(posted.stream().anyMatch(n -> "623".equals(n.getChannelId())));
    }

    private static AlertDialog batteryDialog(MainActivity main) {
        // Looks up the dialog fragment by the tag the app uses. null means no battery dialog is
        // showing.
        BatteryOptDialog dialog = (BatteryOptDialog) main.getSupportFragmentManager().findFragmentByTag("");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    @Test
    public void batteryDialog() {
        RingAlarmService.isRinging = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(batteryDialog(main), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Each new MainActivity is a fresh launch that decides again whether to show the dialog.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The neutral choice outlives the activity: the third launch shows no dialog, while after
        // the positive button the second launch still showed it.
        press(batteryDialog(main), DialogInterface.BUTTON_NEUTRAL);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(batteryDialog(main));
    }
}
