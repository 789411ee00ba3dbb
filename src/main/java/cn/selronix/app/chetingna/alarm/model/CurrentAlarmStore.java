/*
 * Keeps at most one alarm as Gson JSON under a single key in MMKV's default instance. Saving
 * replaces it, clearing removes it, and reading returns null when nothing is stored.
 */
package cn.selronix.app.chetingna.alarm.model;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.tencent.mmkv.MMKV;

public class CurrentAlarmStore {
    public static void saveCurrentAlarm(AlarmItem alarmItem) {
        String jsonString = GsonUtils.toJson(alarmItem);
        MMKV.defaultMMKV().encode("CURR_ALARM_ITEM_KEY", jsonString);
    }

    public static void clearCurrentAlarm() {
        MMKV.defaultMMKV().remove("CURR_ALARM_ITEM_KEY");
    }

    public static AlarmItem getCurrentAlarm() {
        String jsonString = MMKV.defaultMMKV().decodeString("CURR_ALARM_ITEM_KEY");
        // A null or empty stored string means no alarm is stored.
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        return GsonUtils.fromJson(jsonString, AlarmItem.class);
    }

}
