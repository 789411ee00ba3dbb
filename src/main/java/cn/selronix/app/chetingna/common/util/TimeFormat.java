/*
 * Turns a count of seconds into day, hour, minute and second text, either exact or rounded up to
 * whole minutes.
 */
package cn.selronix.app.chetingna.common.util;

public class TimeFormat {

    public static String formatDuration(long duration) {
        // Larger units are prepended only once the duration reaches them; for example, 3725 gives
        // 5 seconds, then 62 % 60 = 2 minutes, then 1 hour, which is "1小时2分5秒".
        String text = duration % 60 + "秒";
        if (duration >= 60) {
            text = duration / 60 % 60 + "分" + text;
        }
        if (duration >= 3600) {
            text = duration / 3600 % 24 + "小时" + text;
        }
        if (duration >= 86400) {
            text = duration / 86400 + "天" + text;
        }
        return text;
    }

    public static String formatRoundedDuration(long duration) {
        String text = "";
        if (duration < 60) {
            text = duration + "秒";
        } else {
            // round up to whole minutes
            duration += 59;
            // For example, 3601 becomes 3660, so 61 % 60 gives 1 minute and 1 hour, which is
            // "1小时1分"; exactly 3600 gives only "1小时" because zero minutes are dropped, and hours
            // never roll into days.
            long minutes = duration / 60 % 60;
            if (minutes != 0) {
                text = minutes + "分";
            }

            if (duration >= 3600) {
                text = duration / 3600 + "小时" + text;
            }
        }
        return text;
    }
}
