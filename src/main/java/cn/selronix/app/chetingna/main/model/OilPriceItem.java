/*
 * Holds a long ts, a city and four price values kept as strings.
 */
package cn.selronix.app.chetingna.main.model;

public class OilPriceItem {
    public long ts;
    public String city;
    public String n0;
    public String n92;
    public String n95;
    public String n98;
}
