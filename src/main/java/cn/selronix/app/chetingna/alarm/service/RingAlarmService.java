/*
 * Rings the stored alarm from a foreground service. onStartCommand posts a full-screen alarm
 * notification, registers for cancel and screen-off broadcasts, and requests alarm audio focus.
 * Sound, vibration and a 60-second timeout start only when the focus controller calls resume().
 * Cancel, screen off and timeout all lead to stopRinging, which silences the alarm, tells the ring
 * activity to close, cancels the scheduled delivery, clears the stored alarm and stops the
 * service. onDestroy then releases the player, restores the alarm-stream volume and unregisters
 * the receiver; the static isRinging flag lets other classes see whether a ring is in progress.
 */
package cn.selronix.app.chetingna.alarm.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.alarm.model.AlarmIdGenerator;
import cn.selronix.app.chetingna.alarm.model.AlarmItem;
import cn.selronix.app.chetingna.alarm.model.CurrentAlarmStore;
import cn.selronix.app.chetingna.alarm.view.RingAlarmActivity;

import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.StringUtils;
import com.orhanobut.logger.Logger;

import in.basulabs.audiofocuscontroller.AudioFocusController;

import java.io.IOException;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class RingAlarmService extends Service implements AudioFocusController.OnAudioFocusChangeListener {

    /**
     * Static so that resume() can repost the notification that startForeground showed, using the same
     * id.
     */
    private static int notificationId;
    /**
     * Set when the first resume() starts ringing, so later resume() calls do not restart sound or
     * repost the notification.
     */
    private boolean alarmTriggered;
    /**
     * True from setup until stopRinging runs; onDestroy checks it so stopRinging is not run a
     * second time.
     */
    private boolean isActive;
    private MediaPlayer mediaPlayer;
    private CountDownTimer timeoutTimer;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private AudioFocusController audioFocusController;
    private int savedVolume;
    /**
     * True only from ring setup in onStartCommand until the end of onDestroy; read by
     * AlarmServiceStopper and requestAlarmActivityLaunch.
     */
    public static boolean isRinging = false;

    /**
     * Both the cancel action and the screen turning off end the ring, so pressing the power button
     * dismisses the alarm.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "cn.selronix.app.chetingna.CANCEL_ALARM")) {
                stopRinging();
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                stopRinging();
            }
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmItem currentAlarm = CurrentAlarmStore.getCurrentAlarm();
        // A fresh id on each start; resume() reposts under this id, replacing the foreground
        // notification rather than adding a second one.
        notificationId = AlarmIdGenerator.generateNotificationId();
        // Notify
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, buildAlarmNotification(), 0);
        } else {
            startForeground(notificationId, buildAlarmNotification());
        }
        // A foreground start must reach startForeground even with no stored alarm, then stops.
        if (currentAlarm == null) {
            // With no stored alarm, the notification just posted is removed and the service stops;
            // onDestroy then returns early because isRinging is still false.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Ring
        isRinging = true;
        isActive = true;
        alarmTriggered = false;
        // Enqueued here and cancelled in stopRinging, so it is pending only while a ring is set
        // up.
        ActivateAlarmWorker.enqueue(this);
        // Counts 60 seconds in 1-second ticks that do nothing; when it ends it calls stopRinging,
        // so an unanswered alarm rings for at most a minute. startRinging starts it, not this
        // line.
        timeoutTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                stopRinging();
            }
        };
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before anything rings, so onDestroy can set the alarm stream back to this level.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // 取消广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.selronix.app.chetingna.CANCEL_ALARM");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered only on this path, which is also the only path that sets isRinging, so
        // onDestroy's early return keeps unregisterReceiver paired with this call.
        registerReceiver(cancelReceiver, intentFilter);
        // Audio Focus Controller
        audioFocusController = new AudioFocusController.Builder(this)
                .setAcceptsDelayedFocus(true)
                .setAudioFocusChangeListener(this)
                .setDurationHint(2)
                .setStream(AudioManager.STREAM_ALARM)
                .setPauseWhenAudioIsNoisy(false)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Nothing sounds yet; sound and vibration start in resume(), which the controller calls
        // through this listener, and delayed focus is accepted.
        audioFocusController.requestFocus();
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the launch event only while a ring is in progress and the ring activity is not already
     * running.
     */
    public static void requestAlarmActivityLaunch() {
        if (isRinging && !RingAlarmActivity.isRunning) {
            EventBus.getDefault().post("launch_alarm_activity");
        }
    }

    @Override
    public void decreaseVolume() {
    }

    @Override
    public void resume() {
        if (!alarmTriggered) {
            alarmTriggered = true;
            startRinging();
            // If the app's own process is in the foreground, an EventBus event asks a subscriber
            // to open the ring activity; otherwise the notification is reposted so its full-screen
            // intent can open it.
            if (StringUtils.equals(ProcessUtils.getForegroundProcessName(), this.getPackageName())) {
                EventBus.getDefault().post("launch_alarm_activity");
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, buildAlarmNotification());
            }
        }
    }

    @Override
    public void increaseVolume() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setup never ran when the service stopped before ringing began, such as with no stored
        // alarm, so the receiver is not registered and the fields below are unset.
        if (!isRinging) {
            return;
        }
        if (isActive) {
            // Covers stops that bypassed stopRinging, such as AlarmServiceStopper calling
            // stopService.
            stopRinging();
        }
        // Failures here are only logged, so the flag reset, volume restore and unregister below
        // still run.
        try {
            timeoutTimer.cancel();
            vibrator.cancel();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // The player is released only here; releaseAlarmResources just stops it.
                mediaPlayer.release();
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        isRinging = false;
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
        }
        unregisterReceiver(cancelReceiver);
    }

    private void createAlarmChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "车停哪提醒";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id "621" must match the id passed to the builder in buildAlarmNotification.
            NotificationChannel channel = new NotificationChannel(Integer.toString(621), name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel itself is silent; the alarm sound comes from the MediaPlayer in
            // startRinging.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildAlarmNotification() {
        createAlarmChannel();
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 3054;
        // FLAG_IMMUTABLE is added on versions that define it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // NEW_TASK is required to start an activity from a service, CLEAR_TASK gives it a fresh
        // task, and NO_HISTORY keeps it out of the back stack once the user leaves it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 3054,
                new Intent(this, RingAlarmActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY),
                flags);
        // The same PendingIntent is the tap action and the full-screen intent, so the ring
        // activity can appear directly over a locked screen; setOnlyAlertOnce keeps the repost in
        // resume() from alerting again.
        return new NotificationCompat.Builder(this, Integer.toString(621))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setFullScreenIntent(pendingIntent, true)
                .setContentText("车停哪提醒，点击查看详情")
                .build();
    }

    private void startRinging() {
        // Re-read when focus arrives; if the store is empty nothing rings and the timeout is never
        // started.
        AlarmItem currentAlarm = CurrentAlarmStore.getCurrentAlarm();
        if (currentAlarm == null) {
            return;
        }
        if (currentAlarm.playSound) {
            mediaPlayer = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            try {
                // Plays the system default alarm sound on a loop until stopped; prepare() is
                // synchronous, and an IOException only skips sound, leaving vibration and the
                // timeout to go ahead.
                mediaPlayer.setDataSource(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (currentAlarm.enableVibrate) {
            // Timings in ms alternate off and on, so one cycle is 0+600+200+600+200+800+200+1000 =
            // 3600 ms; each amplitude pairs with a timing, 0 for off and 255 (the maximum) for on.
            long[] pattern = {0, 600, 200, 600, 200, 800, 200, 1000};
            int[] amplitudes = {0, 255, 0, 255, 0, 255, 0, 255};
            if (vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Repeat index 0 loops the whole waveform until vibrator.cancel().
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 0));
                } else {
                    // noinspection deprecation
                    vibrator.vibrate(pattern, 0);
                }
            }
        }
        // The one-minute limit counts from the moment ringing actually starts.
        timeoutTimer.start();
    }

    private void stopRinging() {
        // Order: stop sound and vibration and close the activity, cancel the pending delivery,
        // clear the stored alarm so a reboot does not re-arm it, cancel the worker, then mark
        // inactive before stopSelf so onDestroy skips this.
        releaseAlarmResources();
        cancelDeliverAlarm();
        CurrentAlarmStore.clearCurrentAlarm();  // clear CurrentAlarm
        ActivateAlarmWorker.cancel(this);
        isActive = false;
        // Passing true removes the foreground notification.
        stopForeground(true);
        stopSelf();
    }

    private void releaseAlarmResources() {
        try {
            timeoutTimer.cancel();
            if (vibrator != null) {
                vibrator.cancel();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            // skip
        } finally {
            // Sent in finally so the ring activity is told to close even if stopping the player or
            // the vibrator threw.
            sendBroadcast(new Intent("cn.selronix.app.chetingna.DESTROY_RING_ALARM_ACTIVITY"));
        }
        audioFocusController.abandonFocus();
    }

    private void cancelDeliverAlarm() {
        // Rebuilt so its component and action match the scheduled Intent; flags play no part in
        // Intent matching.
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class)
                .setAction("cn.selronix.app.chetingna.DELIVER_ALARM")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null if none exists;
        // request code 10000 is AlarmItem's default alarmID.
        int pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 10000, alarmIntent, pendingIntentFlags);
        if (pendingIntent != null) {
            AlarmManager alarmManager = ((AlarmManager) getSystemService(ALARM_SERVICE));
            alarmManager.cancel(pendingIntent);
        }
    }
}
