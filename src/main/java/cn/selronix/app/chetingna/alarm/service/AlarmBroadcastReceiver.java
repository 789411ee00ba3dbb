/*
 * Hands two broadcasts to foreground services: the alarm delivery action starts RingAlarmService,
 * and boot completion starts UpdateAlarmService to re-arm the stored alarm. Before each start, a
 * one-minute partial wake lock keeps the CPU awake while the service comes up. Any other action is
 * ignored.
 */
package cn.selronix.app.chetingna.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "cn.selronix.app.chetingna.DELIVER_ALARM")) {
            acquireWakeLock(context);
            Intent serviceIntent = new Intent(context, RingAlarmService.class);
            // startForegroundService obliges the service to call startForeground promptly, which
            // both services do first thing in onStartCommand.
            ContextCompat.startForegroundService(context, serviceIntent);
        } else if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            acquireWakeLock(context);
            Intent serviceIntent = new Intent(context, UpdateAlarmService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    /**
     * Acquire a partial wake lock that is released after one minute.
     */
    private void acquireWakeLock(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cn.selronix.app.chetingna::AlarmUpdateServiceWakelockTag");
        wakeLock.acquire(60000);
    }
}
