/*
 * Holds the date string and the integer remain_day of one adjustment window.
 */
package cn.selronix.app.chetingna.main.model;

public class OilPriceAdjustWindow {
    public String date;
    public int remain_day;
}
