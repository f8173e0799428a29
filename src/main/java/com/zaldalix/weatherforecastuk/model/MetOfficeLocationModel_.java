/*
 * Describes the MetOfficeLocationModel entity to ObjectBox: its name, entity id and Java class, a
 * Property for each field, which one is the id, how to read an object's id and how to create its
 * cursor. MyObjectBox.builder registers __INSTANCE, and MetOfficeLocationModelCursor reads its
 * property ids and __ID_GETTER from here.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Meta data for {@link MetOfficeLocationModel}.
 */
public final class MetOfficeLocationModel_ implements EntityInfo<MetOfficeLocationModel> {

    // Entity meta data:
    public static final String __DB_NAME = "MetOfficeLocationModel";
    /**
     * Returned by getEntityId(); must stay equal to the id(3, ...) call in
     * MyObjectBox.buildEntityMetOfficeLocationModel.
     */
    public static final int __ENTITY_ID = 3;
    /**
     * Both names equal the entity name given to modelBuilder.entity in MyObjectBox.
     */
    public static final String __ENTITY_NAME = "MetOfficeLocationModel";
    public static final Class<MetOfficeLocationModel> __ENTITY_CLASS = MetOfficeLocationModel.class;
    public static final CursorFactory<MetOfficeLocationModel> __CURSOR_FACTORY = new MetOfficeLocationModelCursor.Factory();
    @Internal
    static final MetOfficeLocationModelIdGetter __ID_GETTER = new MetOfficeLocationModelIdGetter();
    /**
     * The properties below pass __INSTANCE to their constructors, and static fields initialise in
     * textual order, so moving them above this line would hand them null.
     */
    public static final MetOfficeLocationModel_ __INSTANCE = new MetOfficeLocationModel_();

    /**
     * The first number is the position in __ALL_PROPERTIES (0 to 6). The second matches the .id(n,
     * ...) given to the same name in buildEntityMetOfficeLocationModel (1 to 7). true marks the id
     * property.
     */
    public static final Property<MetOfficeLocationModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<MetOfficeLocationModel> locationName = new Property<>(__INSTANCE, 1, 2, String.class, "locationName");
    public static final Property<MetOfficeLocationModel> locationId = new Property<>(__INSTANCE, 2, 3, int.class, "locationId");
    public static final Property<MetOfficeLocationModel> longitude = new Property<>(__INSTANCE, 3, 4, double.class, "longitude");
    public static final Property<MetOfficeLocationModel> latitude = new Property<>(__INSTANCE, 4, 5, double.class, "latitude");
    public static final Property<MetOfficeLocationModel> regionId = new Property<>(__INSTANCE, 5, 6, String.class, "regionId");
    public static final Property<MetOfficeLocationModel> timezone = new Property<>(__INSTANCE, 6, 7, String.class, "timezone");

    /**
     * Kept in the same order as the first number given to each Property above.
     */
    @SuppressWarnings("unchecked")
    public static final Property<MetOfficeLocationModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            locationName,
            locationId,
            longitude,
            latitude,
            regionId,
            timezone
    };
    public static final Property<MetOfficeLocationModel> __ID_PROPERTY = id;

    @Override
    public Property<MetOfficeLocationModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MetOfficeLocationModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MetOfficeLocationModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MetOfficeLocationModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        // This and getDbName return literals rather than __ENTITY_NAME and __DB_NAME, so a rename
        // has to change them as well.
        return "MetOfficeLocationModel";
    }

    @Override
    public String getDbName() {
        return "MetOfficeLocationModel";
    }

    @Override
    public Class<MetOfficeLocationModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Used by MetOfficeLocationModelCursor.getId through __ID_GETTER; it returns whatever the
     * entity's getId holds.
     */
    @Internal
    static final class MetOfficeLocationModelIdGetter implements IdGetter<MetOfficeLocationModel> {
        @Override
        public long getId(MetOfficeLocationModel object) {
            return object.getId();
        }
    }


}
