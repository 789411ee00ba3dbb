/*
 * Typed shape that the calendar response map is turned into through JSON, so its field names must
 * match the response keys.
 */
package cn.selronix.app.chetingna.main.model;

import java.util.List;

public class GetCalendarRspData {
    public CalendarData calendar;
    public List<DayEventData> day_event;
}
