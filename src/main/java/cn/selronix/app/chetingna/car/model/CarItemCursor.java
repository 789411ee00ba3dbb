/*
 * Writes CarItem objects into the ObjectBox store. putItem turns the entity's fields into property
 * id/value pairs, hands them to the native cursor in two collect calls, and then copies the
 * returned id back onto the entity. Property ids come from CarItem_ and are read once into static
 * fields when this class loads. CarItem_ creates instances through CarItemCursorFactory.
 */
package cn.selronix.app.chetingna.car.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CarItemCursor extends Cursor {
    private static final CarItem_.CarItemIdGetter idGetter = CarItem_.__ID_GETTER;

    private final static int provinceProp = CarItem_.province.id;

    private final static int provinceAbbrProp = CarItem_.provinceAbbr.id;

    private final static int plateNumProp = CarItem_.plateNum.id;

    private final static int brandIdProp = CarItem_.brandId.id;

    private final static int brandNameProp = CarItem_.brandName.id;

    private final static int brandLogoProp = CarItem_.brandLogo.id;

    private final static int carSeriesProp = CarItem_.carSeries.id;

    private final static int parkingTimesProp = CarItem_.parkingTimes.id;

    private final static int isDefaultProp = CarItem_.isDefault.id;

    @Override
    public long put(Object entity) {
        return putItem((CarItem) entity);
    }

    @Override
    public long getId(Object entity) {
        return getIdOf((CarItem) entity);
    }

    public CarItemCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, CarItem_.__INSTANCE, boxStore);
    }

    public final long getIdOf(CarItem entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    public final long putItem(CarItem entity) {
        String province = entity.province;
        // A null string gets field id 0, which makes the collect call skip that slot, so the
        // property is stored as absent rather than as an empty string.
        int provinceFieldId = province != null ? provinceProp : 0;
        String provinceAbbr = entity.provinceAbbr;
        int provinceAbbrFieldId = provinceAbbr != null ? provinceAbbrProp : 0;
        String plateNum = entity.plateNum;
        int plateNumFieldId = plateNum != null ? plateNumProp : 0;
        String brandId = entity.brandId;
        int brandIdFieldId = brandId != null ? brandIdProp : 0;
        String brandName = entity.brandName;
        int brandNameFieldId = brandName != null ? brandNameProp : 0;
        String brandLogo = entity.brandLogo;
        int brandLogoFieldId = brandLogo != null ? brandLogoProp : 0;
        String carSeries = entity.carSeries;
        int carSeriesFieldId = carSeries != null ? carSeriesProp : 0;

        // The first call carries four strings with id 0 and flag 1. The second passes the entity
        // id with flag 2, the other three strings, parkingTimes, and isDefault as 1 or 0, with
        // unused slots zeroed, and returns the stored id.
        collect400000(cursor, 0, 1, provinceFieldId, province, provinceAbbrFieldId, provinceAbbr, plateNumFieldId, plateNum, brandIdFieldId, brandId);
        long id = collect313311(cursor, entity.id, 2, brandNameFieldId, brandName, brandLogoFieldId, brandLogo, carSeriesFieldId, carSeries, 0, null, parkingTimesProp, entity.parkingTimes, isDefaultProp, entity.isDefault ? 1L : 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back means a later put of the same object updates its record instead of
        // inserting another.
        entity.id = id;
        return id;
    }

    static final class CarItemCursorFactory implements CursorFactory<CarItem> {
        @Override
        public Cursor<CarItem> createCursor(Transaction tx, long cursorPtr, BoxStore boxStore) {
            return new CarItemCursor(tx, cursorPtr, boxStore);
        }
    }
}
