/*
 * Wraps the brand list returned by the brand request.
 */
package cn.selronix.app.chetingna.car.model;

import java.util.List;

public class GetBrandRspData {
    public List<BrandItem> brand_list;
}
