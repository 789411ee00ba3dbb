/*
 * A plain record for one parking session, stored through ParkingRecordItem_ and
 * ParkingRecordItemCursor. The cursor writes the store-assigned id back into id on put.
 * ParkingRecordAdapter shows startTs after scaling it from seconds to milliseconds, and treats a
 * null longitude or latitude as a record without a location.
 */
package cn.selronix.app.chetingna.parking.model;

public class ParkingRecordItem {
    /**
     * 停车记录ID
     */
    public long id;
    /**
     * 停车开始时间，时间戳，单位：秒
     */
    public long startTs;
    /**
     * 停车时长
     */
    public long duration;
    /**
     * 楼层
     */
    public String floor;
    /**
     * 区域
     */
    public String area;
    /**
     * 车位
     */
    public String place;
    /**
     * 经度
     */
    public Double longitude;
    /**
     * 纬度
     */
    public Double latitude;
    /**
     * 车牌省份简称
     */
    public String provinceAbbr;
    /**
     * 车牌号码
     */
    public String plateNum;
    /**
     * 品牌名
     */
    public String brandName;
    /**
     * 车系
     */
    public String carSeries;
    /**
     * 提醒时长
     */
    public long remindDuration;
    /**
     * 提醒前时间
     */
    public long remindBefore;
}
