/*
 * Container for a price response: the current price, the next adjustment window and a list of
 * trend points.
 */
package cn.selronix.app.chetingna.main.model;

import java.util.List;

public class GetOilPriceRspData {
    public OilPriceItem curr_price;
    public OilPriceAdjustWindow next_window;
    public List<OilPriceTrendItem> trend_list;
}
