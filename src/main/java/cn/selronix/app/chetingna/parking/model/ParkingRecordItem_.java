/*
 * Describes the ParkingRecordItem entity to ObjectBox: its name, entity id, Java class, id
 * property and full property list, plus the factory that builds ParkingRecordItemCursor and the
 * getter that reads an entity's id. Everything is static, and the EntityInfo methods of the single
 * __INSTANCE return those static values. ParkingRecordItemCursor reads its property ids and its id
 * getter from here.
 */
package cn.selronix.app.chetingna.parking.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ParkingRecordItem".
 */
public final class ParkingRecordItem_ implements EntityInfo<ParkingRecordItem> {

    public static final String __ENTITY_NAME = "ParkingRecordItem";

    /**
     * getEntityId returns this number as the entity's id in the store's model.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __DB_NAME = "ParkingRecordItem";

    public static final Class<ParkingRecordItem> __ENTITY_CLASS = ParkingRecordItem.class;

    /**
     * Creating this factory refers to ParkingRecordItemCursor, whose own static fields read back
     * the Property objects declared below.
     */
    public static final CursorFactory<ParkingRecordItem> __CURSOR_FACTORY = new ParkingRecordItemCursor.Factory();

    static final ParkingRecordItem_.ParkingRecordItemIdGetter __ID_GETTER = new ParkingRecordItem_.ParkingRecordItemIdGetter();

    /**
     * Must be declared before the Property fields, which pass it to their constructors. Static
     * initializers run in textual order, so moving it below them would give each Property a null
     * entity.
     */
    public final static ParkingRecordItem_ __INSTANCE = new ParkingRecordItem_();

    /**
     * The arguments after the entity are the ordinal (its index in __ALL_PROPERTIES), the property
     * id, the Java type and the name. For id, true marks it as the id property and "id" is its
     * database name. For example, startTs below has ordinal 1 and id 3, and the cursor reads the 3
     * through startTs.id.
     */
    public final static Property<ParkingRecordItem> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<ParkingRecordItem> startTs = new Property<>(__INSTANCE, 1, 3, long.class, "startTs");

    public final static Property<ParkingRecordItem> duration = new Property<>(__INSTANCE, 2, 4, long.class, "duration");

    public final static Property<ParkingRecordItem> floor = new Property<>(__INSTANCE, 3, 5, String.class, "floor");

    public final static Property<ParkingRecordItem> area = new Property<>(__INSTANCE, 4, 6, String.class, "area");

    public final static Property<ParkingRecordItem> place = new Property<>(__INSTANCE, 5, 7, String.class, "place");

    public final static Property<ParkingRecordItem> longitude = new Property<>(__INSTANCE, 6, 8, Double.class, "longitude");

    public final static Property<ParkingRecordItem> latitude = new Property<>(__INSTANCE, 7, 9, Double.class, "latitude");

    public final static Property<ParkingRecordItem> provinceAbbr = new Property<>(__INSTANCE, 8, 10, String.class, "provinceAbbr");

    public final static Property<ParkingRecordItem> plateNum = new Property<>(__INSTANCE, 9, 11, String.class, "plateNum");

    public final static Property<ParkingRecordItem> brandName = new Property<>(__INSTANCE, 10, 12, String.class, "brandName");

    public final static Property<ParkingRecordItem> carSeries = new Property<>(__INSTANCE, 11, 13, String.class, "carSeries");

    /**
     * Ordinals follow array position without gaps, but property ids need not: carSeries has id 13
     * and remindDuration has id 15.
     */
    public final static Property<ParkingRecordItem> remindDuration = new Property<>(__INSTANCE, 12, 15, long.class, "remindDuration");

    public final static Property<ParkingRecordItem> remindBefore = new Property<>(__INSTANCE, 13, 16, long.class, "remindBefore");

    /**
     * Holds all 14 properties in ordinal order, 0 to 13; a new property needs an entry here at the
     * index of its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ParkingRecordItem>[] __ALL_PROPERTIES = new Property[] {
        id,
        startTs,
        duration,
        floor,
        area,
        place,
        longitude,
        latitude,
        provinceAbbr,
        plateNum,
        brandName,
        carSeries,
        remindDuration,
        remindBefore
    };

    public final static Property<ParkingRecordItem> __ID_PROPERTY = id;

    @Override
    public Property<ParkingRecordItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<ParkingRecordItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<ParkingRecordItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<ParkingRecordItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<ParkingRecordItem> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Returns the public id field directly, which is 0 for an entity that has never been put.
     */
    static final class ParkingRecordItemIdGetter implements IdGetter<ParkingRecordItem> {
        @Override
        public long getId(ParkingRecordItem object) {
            return object.id;
        }
    }

}
