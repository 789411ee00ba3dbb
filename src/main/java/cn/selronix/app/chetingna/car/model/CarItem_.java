/*
 * Describes the CarItem entity to ObjectBox: its name, entity id, cursor factory, id getter and
 * one Property per stored field, which queries and CarItemCursor use to refer to columns. Every
 * member is static and shared, and the interface getters return those same constants through the
 * singleton __INSTANCE.
 */
package cn.selronix.app.chetingna.car.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CarItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CarItem_ implements EntityInfo<CarItem> {

    public static final String __DB_NAME = "CarItem";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "CarItem";

    public static final Class<CarItem> __ENTITY_CLASS = CarItem.class;

    public static final CursorFactory<CarItem> __CURSOR_FACTORY = new CarItemCursor.CarItemCursorFactory();

    /**
     * CarItemCursor reads this in its own static initializer to obtain ids.
     */
    static final CarItemIdGetter __ID_GETTER = new CarItemIdGetter();

    /**
     * Static fields initialize in textual order, so this must stay above the Property fields that
     * take it; if moved below them, they would receive null.
     */
    public final static CarItem_ __INSTANCE = new CarItem_();

    /**
     * The arguments are owner, ordinal, property id, type and name, followed, for the id column
     * only, by an id flag and the database name.
     */
    public final static Property<CarItem> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CarItem> province = new Property<>(__INSTANCE, 1, 3, String.class, "province");

    public final static Property<CarItem> provinceAbbr = new Property<>(__INSTANCE, 2, 4, String.class, "provinceAbbr");

    public final static Property<CarItem> plateNum = new Property<>(__INSTANCE, 3, 5, String.class, "plateNum");

    public final static Property<CarItem> brandId = new Property<>(__INSTANCE, 4, 6, String.class, "brandId");

    public final static Property<CarItem> brandName = new Property<>(__INSTANCE, 5, 7, String.class, "brandName");

    /**
     * Property ids need not follow the ordinals: brandLogo is ordinal 6 with id 2, and
     * parkingTimes is ordinal 8 with id 10. CarItemCursor uses these ids, not the ordinals.
     */
    public final static Property<CarItem> brandLogo = new Property<>(__INSTANCE, 6, 2, String.class, "brandLogo");

    public final static Property<CarItem> carSeries = new Property<>(__INSTANCE, 7, 8, String.class, "carSeries");

    public final static Property<CarItem> parkingTimes = new Property<>(__INSTANCE, 8, 10, long.class, "parkingTimes");

    public final static Property<CarItem> isDefault = new Property<>(__INSTANCE, 9, 9, boolean.class, "isDefault");

    /**
     * Listed in ordinal order, 0 to 9.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CarItem>[] __ALL_PROPERTIES = new Property[]{
            id,
            province,
            provinceAbbr,
            plateNum,
            brandId,
            brandName,
            brandLogo,
            carSeries,
            parkingTimes,
            isDefault
    };

    public final static Property<CarItem> __ID_PROPERTY = id;

    @Override
    public Class<CarItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<CarItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CarItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CarItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CarItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class CarItemIdGetter implements IdGetter<CarItem> {
        @Override
        public long getId(CarItem object) {
            // Reads the id field directly, so an unsaved object reports 0.
            return object.id;
        }
    }
}
