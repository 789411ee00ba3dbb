/*
 * Plain alarm record that CurrentAlarmStore saves as JSON; alarmID defaults to 10000.
 */
package cn.selronix.app.chetingna.alarm.model;

public class AlarmItem {
    public long alarmTimestampInMills;
    public int alarmID = 10000;
    public boolean enableVibrate;
    public boolean playSound;
}
