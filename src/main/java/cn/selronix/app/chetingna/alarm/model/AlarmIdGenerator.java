/*
 * Derives a notification id from the current epoch second, reduced modulo Integer.MAX_VALUE so it
 * fits an int.
 */
package cn.selronix.app.chetingna.alarm.model;

import java.util.Date;

public class AlarmIdGenerator {
    public static int generateNotificationId() {
        Date now = new Date();
        return (int) ((now.getTime() / 1000L) % Integer.MAX_VALUE);
    }
}
