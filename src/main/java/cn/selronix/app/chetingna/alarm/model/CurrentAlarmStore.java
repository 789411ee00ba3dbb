package cn.selronix.app.chetingna.alarm.model;

import com.blankj.utilcode.util.h;
import com.blankj.utilcode.util.q;
import com.tencent.mmkv.MMKV;

public class CurrentAlarmStore {
    /**
     * Only one alarm is kept: every save replaces the value under CURR_ALARM_ITEM_KEY.
     */
    public static void saveCurrentAlarm(AlarmItem alarmItem) {
        String jsonString = h.a(alarmItem);
        MMKV.a().a("CURR_ALARM_ITEM_KEY", jsonString);
    }

    public static void clearCurrentAlarm() {
        MMKV.a().remove("CURR_ALARM_ITEM_KEY");
    }

    /**
     * Returns null when nothing is stored or the stored string fails the check below, so callers
     * must handle a missing alarm.
     */
    public static AlarmItem getCurrentAlarm() {
        String jsonString = MMKV.a().a("CURR_ALARM_ITEM_KEY");
        if (q.a((CharSequence) jsonString)) {
            return null;
        }
        return h.a(jsonString, AlarmItem.class);
    }

}
