/*
 * Plain holder for the calendar header fields that CalendarActivity copies into its header texts.
 */
package cn.selronix.app.chetingna.main.model;

public class CalendarData {
    public String date;
    public String day;
    public String lunar;
    public String lunarYear;
    public String animalsYear;
    public String weekday;
}
