/*
 * Writes ParkingRecordItem objects into the ObjectBox store by passing field values to the native
 * cursor, keyed by property ids read once from ParkingRecordItem_. ObjectBox gets instances
 * through the nested Factory, which ParkingRecordItem_ exposes as its cursor factory. put spreads
 * the entity's fields over three collect calls, each with a fixed mix of string, long and double
 * slots. Only the last call carries the entity's id; its return value is the id the store used,
 * and put writes it back into the entity.
 */
package cn.selronix.app.chetingna.parking.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor-like class for fast access to properties (no reflection) of a {@link ParkingRecordItem}.
 */
public final class ParkingRecordItemCursor extends Cursor<ParkingRecordItem> {
    /**
     * Reads the public id field, as defined in ParkingRecordItem_.
     */
    private final static ParkingRecordItem_.ParkingRecordItemIdGetter ID_GETTER = ParkingRecordItem_.__ID_GETTER;

    /**
     * The property ids are cached once in static fields. Reading them runs ParkingRecordItem_'s
     * static initialization, so the ids there are fixed before any cursor is built.
     */
    private final static int __ID_startTs = ParkingRecordItem_.startTs.id;
    private final static int __ID_duration = ParkingRecordItem_.duration.id;
    private final static int __ID_floor = ParkingRecordItem_.floor.id;
    private final static int __ID_area = ParkingRecordItem_.area.id;
    private final static int __ID_place = ParkingRecordItem_.place.id;
    private final static int __ID_longitude = ParkingRecordItem_.longitude.id;
    private final static int __ID_latitude = ParkingRecordItem_.latitude.id;
    private final static int __ID_provinceAbbr = ParkingRecordItem_.provinceAbbr.id;
    private final static int __ID_plateNum = ParkingRecordItem_.plateNum.id;
    private final static int __ID_brandName = ParkingRecordItem_.brandName.id;
    private final static int __ID_carSeries = ParkingRecordItem_.carSeries.id;
    private final static int __ID_remindDuration = ParkingRecordItem_.remindDuration.id;
    private final static int __ID_remindBefore = ParkingRecordItem_.remindBefore.id;

    public ParkingRecordItemCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, ParkingRecordItem_.__INSTANCE, boxStore);
    }

    static final class Factory implements CursorFactory<ParkingRecordItem> {
        @Override
        public Cursor<ParkingRecordItem> createCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
            return new ParkingRecordItemCursor(tx, rawCursor, boxStore);
        }
    }

    public final long getId(ParkingRecordItem entity) {
        return ID_GETTER.getId(entity);
    }

    public final long put(ParkingRecordItem entity) {
        String floor = entity.floor;
            // A null string gets property id 0, which marks its slot as unused, so that field is
            // not written; a non-null string gets its real property id.
            int __id3 = floor != null ? __ID_floor : 0;
        String area = entity.area;
            int __id4 = area != null ? __ID_area : 0;
        String place = entity.place;
            int __id5 = place != null ? __ID_place : 0;
        String provinceAbbr = entity.provinceAbbr;
            int __id9 = provinceAbbr != null ? __ID_provinceAbbr : 0;
        // First call: it passes 1 as the flag and 0 as the id, and carries the first four strings.
        collect400000(this.cursor, 0, 1,
                __id3, floor, __id4, area, __id5, place, __id9, provinceAbbr);
        String plateNum = entity.plateNum;
            int __id10 = plateNum != null ? __ID_plateNum : 0;
        String brandName = entity.brandName;
            int __id11 = brandName != null ? __ID_brandName : 0;
        String carSeries = entity.carSeries;
            int __id12 = carSeries != null ? __ID_carSeries : 0;
        Double longitude = entity.longitude;
            int __id7 = longitude != null ? __ID_longitude : 0;
            // The Double is unboxed only when non-null. A null longitude gets id 0 and a
            // placeholder value of 0, so unboxing never hits null.
            double valueLongitude = __id7 != 0 ? longitude : 0;
        // Middle call, with flag 0: the three remaining strings, the longs startTs, duration and
        // remindDuration, and longitude. Slots with id 0 and a null or zero value are unused.
        collect313311(this.cursor, 0, 0,
                __id10, plateNum, __id11, brandName, __id12, carSeries, 0, null, __ID_startTs, entity.startTs, __ID_duration, entity.duration, __ID_remindDuration, entity.remindDuration, 0, 0, 0, 0, 0, 0, 0, 0, __id7, valueLongitude);
        Double latitude = entity.latitude;
            int __id8 = latitude != null ? __ID_latitude : 0;
            double valueLatitude = __id8 != 0 ? latitude : 0;
        // Final call, with flag 2: the entity's current id, with remindBefore and latitude. For a
        // new entity whose id is 0, the returned id is the one the store assigned.
        long __assignedId = collect313311(this.cursor, entity.id, 2,
                0, null, 0, null, 0, null, 0, null, __ID_remindBefore, entity.remindBefore, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __id8, valueLatitude);
        // Writing the id back lets a later put or remove, such as ParkingRecordAdapter.deleteItem,
        // address the same stored record.
        entity.id = __assignedId;
        return __assignedId;
    }
}
