/*
 * Holds one dated event, a date and a title, shown as one list row.
 */
package cn.selronix.app.chetingna.main.model;

public class DayEventData {
    public String date;
    public String title;
}
