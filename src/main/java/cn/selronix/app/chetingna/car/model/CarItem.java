/*
 * Describes one registered car, with its plate split into province, province abbreviation and
 * number, plus brand, series, default flag and parking count; CarItemCursor stores it using the
 * CarItem_ property table.
 */
package cn.selronix.app.chetingna.car.model;

public class CarItem {
    /**
     * Zero until the object is first stored; putItem writes the assigned id back.
     */
    public long id;

    public String province;

    public String provinceAbbr;

    public String plateNum;

    public String brandId;

    public String brandName;

    public String brandLogo;

    public String carSeries;

    public boolean isDefault; //是否默认车辆

    public long parkingTimes; //累计停车次数

    public CarItem() {
    }

    /**
     * Takes every field in declaration order, so mixing up the adjacent String arguments would
     * compile but store the wrong values.
     */
    public CarItem(long id, String province, String provinceAbbr, String plateNum, String brandId,
                   String brandName, String brandLogo, String carSeries, boolean isDefault, long parkingTimes) {
        this.id = id;
        this.province = province;
        this.provinceAbbr = provinceAbbr;
        this.plateNum = plateNum;
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandLogo = brandLogo;
        this.carSeries = carSeries;
        this.isDefault = isDefault;
        this.parkingTimes = parkingTimes;
    }
}
