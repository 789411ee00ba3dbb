/*
 * Describes the stored schema for two entities and returns a store builder for it. getModel
 * assembles the model bytes through ModelBuilder, with one helper per entity. builder pairs those
 * bytes with the CarItem_ and ParkingRecordItem_ entity info. Each entity and property carries a
 * numeric id and a uid, and the "last" ids recorded here equal the highest ones used.
 */
package cn.selronix.app.chetingna;

import cn.selronix.app.chetingna.car.model.CarItem_;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * ObjectBox 模型：CarItem（实体 id 4）和 ParkingRecordItem（实体 id 5）。
 * 属性按各自 __ALL_PROPERTIES 的顺序列出，属性 id 与 CarItem_ / ParkingRecordItem_ 一致，
 * Cursor 按这些 id 写入字段。
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model bytes are built anew on every call. AppDatabase calls this only when it first
        // opens the store.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(CarItem_.__INSTANCE);
        builder.entity(ParkingRecordItem_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity id 5 belongs to ParkingRecordItem, the higher of the two entity ids, and the uid
        // repeats the one given to it below.
        modelBuilder.lastEntityId(5, 5406135240214735405L);
        // Both are zero because neither entity declares an index or a relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityCarItem(modelBuilder);
        buildEntityParkingRecordItem(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityCarItem(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("CarItem");
        // The last property id, 10, and its uid belong to parkingTimes, the highest property id in
        // this entity.
        entityBuilder.id(4, 4170935317422914404L).lastPropertyId(10, 4170935317422914410L);
        // 没有这个标志时 ObjectBox 用全参构造函数填充 CarItem，而它的参数顺序与属性不同
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 4170935317422914401L)
                .flags(PropertyFlags.ID);
        // Property ids are not in listing order: brandLogo has id 2 and isDefault has id 9, yet
        // they are listed after ids 7 and 10.
        entityBuilder.property("province", PropertyType.String).id(3, 4170935317422914403L);
        entityBuilder.property("provinceAbbr", PropertyType.String).id(4, 4170935317422914405L);
        entityBuilder.property("plateNum", PropertyType.String).id(5, 4170935317422914406L);
        entityBuilder.property("brandId", PropertyType.String).id(6, 4170935317422914407L);
        entityBuilder.property("brandName", PropertyType.String).id(7, 4170935317422914408L);
        entityBuilder.property("brandLogo", PropertyType.String).id(2, 4170935317422914402L);
        entityBuilder.property("carSeries", PropertyType.String).id(8, 4170935317422914409L);
        // NOT_NULL marks primitive fields. The String properties carry no flag and may hold null.
        entityBuilder.property("parkingTimes", PropertyType.Long).id(10, 4170935317422914410L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isDefault", PropertyType.Bool).id(9, 4170935317422914411L)
                .flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();
    }

    private static void buildEntityParkingRecordItem(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("ParkingRecordItem");
        // Last property id 16 is remindBefore. Ids 2 and 14 are not used by any property of this
        // entity.
        entityBuilder.id(5, 5406135240214735405L).lastPropertyId(16, 5406135240214735416L);
        // As with CarItem, rows are loaded through the no-argument constructor and then filled
        // field by field.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 5406135240214735401L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("startTs", PropertyType.Long).id(3, 5406135240214735403L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("duration", PropertyType.Long).id(4, 5406135240214735404L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("floor", PropertyType.String).id(5, 5406135240214735406L);
        entityBuilder.property("area", PropertyType.String).id(6, 5406135240214735407L);
        entityBuilder.property("place", PropertyType.String).id(7, 5406135240214735408L);
        // NON_PRIMITIVE_TYPE means a boxed Double, so a record can be saved without coordinates.
        entityBuilder.property("longitude", PropertyType.Double).id(8, 5406135240214735409L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("latitude", PropertyType.Double).id(9, 5406135240214735410L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("provinceAbbr", PropertyType.String).id(10, 5406135240214735411L);
        entityBuilder.property("plateNum", PropertyType.String).id(11, 5406135240214735412L);
        entityBuilder.property("brandName", PropertyType.String).id(12, 5406135240214735413L);
        entityBuilder.property("carSeries", PropertyType.String).id(13, 5406135240214735414L);
        // Both reminder fields are NOT_NULL longs, so values that were never set read back as 0.
        entityBuilder.property("remindDuration", PropertyType.Long).id(15, 5406135240214735415L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("remindBefore", PropertyType.Long).id(16, 5406135240214735416L)
                .flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();
    }
}
