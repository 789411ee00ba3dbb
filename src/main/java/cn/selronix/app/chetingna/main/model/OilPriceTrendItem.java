/*
 * One trend point, pairing a long ts with an integer price.
 */
package cn.selronix.app.chetingna.main.model;

public class OilPriceTrendItem {
    public long ts;
    public int price;
}
