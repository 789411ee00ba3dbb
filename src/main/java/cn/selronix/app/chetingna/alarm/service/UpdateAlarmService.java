/*
 * Re-arms the stored alarm in a short-lived foreground service, which AlarmBroadcastReceiver
 * starts on boot. onStartCommand posts a status notification and enqueues ActivateAlarmWorker.
 * When exact alarms may be scheduled, it stops any ring in progress and cancels the old delivery.
 * It then schedules a new alarm-clock alarm, or, if the time has passed, clears the store and
 * posts a missed-alarm notice. All of this runs inside onStartCommand before the service stops
 * itself, and onDestroy resets isRunning and cancels the worker.
 */
package cn.selronix.app.chetingna.alarm.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.alarm.model.AlarmIdGenerator;
import cn.selronix.app.chetingna.alarm.model.AlarmItem;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateAlarmService extends Service {

    /**
     * True from the start of onStartCommand until onDestroy.
     */
    public static boolean isRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Fixed id 903 for this service's own status notification, separate from the
            // time-based ids used elsewhere.
            startForeground(903, buildUpdateNotification(), 0);
        } else {
            startForeground(903, buildUpdateNotification());
        }
        isRunning = true;
        // Cancelled in onDestroy, so it is pending only while this service runs.
        ActivateAlarmWorker.enqueue(this);
        // 重新设定 Alarm
        AlarmItem currentAlarm = CurrentAlarmStore.getCurrentAlarm();
        if (currentAlarm != null) {
            // 判断是否可以安排精确闹钟（Android 12）
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Below Android 12 no permission check applies; from 12 on, if canScheduleExactAlarms
            // is false, nothing is cancelled or scheduled and the stored alarm stays as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                // 取消已存在的闹钟
                cancelExistingAlarm(currentAlarm);
                // 重新安排下一个闹钟
                scheduleAlarm(currentAlarm);
            }
        }
        // Everything above finishes synchronously, so the service stops as soon as the alarm has
        // been handled.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        ActivateAlarmWorker.cancel(this);
    }

    /*notification*/

    private void createUpdateChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "提醒更新中";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id "625" must match the id passed to the builder in buildUpdateNotification.
            NotificationChannel channel = new NotificationChannel(Integer.toString(625), name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createErrorChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "出错啦";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id "623" is the one showMissedAlarmNotification posts to.
            NotificationChannel channel = new NotificationChannel(Integer.toString(623), name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildUpdateNotification() {
        createUpdateChannel();
        // Default priority and the status category suit a notice that only marks the foreground
        // run.
        return new NotificationCompat.Builder(this, Integer.toString(625))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("正在激活提醒")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setSmallIcon(R.drawable.notification_icon)
                .build();
    }

    /*--------------------------------逻辑---------------------------------*/

    private void cancelExistingAlarm(AlarmItem currentAlarm) {
        // Stop ringing service if necessary.
        AlarmServiceStopper.stopRingAlarmService(this);
        // Cancel any existing alarm
        Intent alarmIntent = new Intent(this, AlarmBroadcastReceiver.class);
        // The action and component must match the scheduled Intent for the lookup below to find
        // it.
        alarmIntent.setAction("cn.selronix.app.chetingna.DELIVER_ALARM");
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_NO_CREATE only looks up; a null result means no delivery is pending for this
        // alarmID.
        int pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Uses alarmID as the request code, the same one scheduleAlarm uses, so it finds the
        // PendingIntent scheduleAlarm set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, currentAlarm.alarmID, alarmIntent, pendingIntentFlags);
        if (pendingIntent != null) {
            AlarmManager alarmManager = ((AlarmManager) getSystemService(ALARM_SERVICE));
            alarmManager.cancel(pendingIntent);
        }
    }

    private void scheduleAlarm(AlarmItem currentAlarm) {
        // A timestamp still ahead, such as one an hour from now, is scheduled again; one already
        // past is removed from the store and reported as missed.
        if (currentAlarm.alarmTimestampInMills > System.currentTimeMillis()) {
            Intent alarmIntent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
            alarmIntent.setAction("cn.selronix.app.chetingna.DELIVER_ALARM");
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without NO_CREATE, a matching PendingIntent with this request code is reused and
            // otherwise a new one is created.
            int pendingIntentFlags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), currentAlarm.alarmID, alarmIntent, pendingIntentFlags);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // setAlarmClock fires at the exact time even in Doze and shows it as the upcoming
            // alarm; the same PendingIntent also serves as the show intent.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(currentAlarm.alarmTimestampInMills, pendingIntent), pendingIntent);
        } else {
            // Cleared before notifying so the past alarm is not processed again on a later start.
            CurrentAlarmStore.clearCurrentAlarm();
            showMissedAlarmNotification(currentAlarm.alarmTimestampInMills);
        }
    }

    private void showMissedAlarmNotification(long alarmTimestampInMills) {
        createErrorChannel();
        // Formats the alarm time in the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, Integer.toString(623))
                        .setContentTitle("错过了提醒")
                        .setContentText(formatter.format(new Date(alarmTimestampInMills)) + "的提醒已错过")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_ERROR)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setOngoing(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids come from the current second, so two notices posted within the same second share an
        // id and the later one replaces the earlier.
        notificationManager.notify(AlarmIdGenerator.generateNotificationId(), builder.build());
    }
}
