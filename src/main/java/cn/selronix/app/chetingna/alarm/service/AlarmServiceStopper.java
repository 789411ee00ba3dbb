/*
 * Stops RingAlarmService only while its static isRinging flag is set; otherwise it does nothing.
 */
package cn.selronix.app.chetingna.alarm.service;

import android.content.Context;
import android.content.Intent;

public class AlarmServiceStopper {
    public static void stopRingAlarmService(Context context) {
        if (RingAlarmService.isRinging) {
            Intent intent = new Intent(context, RingAlarmService.class);
            context.stopService(intent);
        }
    }
}
