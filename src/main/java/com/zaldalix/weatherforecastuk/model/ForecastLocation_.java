/*
 * Describes the ForecastLocation entity to ObjectBox: its name, its entity id, the list of stored
 * properties, which property is the id, and how to create cursors and read ids.
 * ForecastLocationCursor also reads its property ids from the Property constants here. A stored
 * field therefore appears in three places that must agree: a constant here, a slot in
 * ForecastLocationCursor.put, and a getter and setter on ForecastLocation.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ForecastLocation_ implements EntityInfo<ForecastLocation> {
    public static final String __DB_NAME = "ForecastLocation";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "ForecastLocation";

    /**
     * This must stay above the Property constants. Static initialisers run in textual order, and
     * every Property takes __INSTANCE as its owner, so moving it below them would hand them null.
     */
    public static final ForecastLocation_ __INSTANCE = new ForecastLocation_();

    /**
     * The arguments are the owner, the position in __ALL_PROPERTIES, the property id (read by the
     * cursor as .id), the Java type and the name. The extra true and "id" mark this as the id
     * property and give its database name.
     */
    public static final io.objectbox.Property<ForecastLocation> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<ForecastLocation> source = new io.objectbox.Property<>(__INSTANCE, 1, 2, int.class, "source");

    public static final io.objectbox.Property<ForecastLocation> longitude = new io.objectbox.Property<>(__INSTANCE, 2, 3, double.class, "longitude");

    public static final io.objectbox.Property<ForecastLocation> latitude = new io.objectbox.Property<>(__INSTANCE, 3, 4, double.class, "latitude");

    public static final io.objectbox.Property<ForecastLocation> locationName = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "locationName");

    public static final io.objectbox.Property<ForecastLocation> fullAddress = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "fullAddress");

    public static final io.objectbox.Property<ForecastLocation> favouriteLocation = new io.objectbox.Property<>(__INSTANCE, 6, 7, boolean.class, "favouriteLocation");

    public static final io.objectbox.Property<ForecastLocation> currentLocation = new io.objectbox.Property<>(__INSTANCE, 7, 8, boolean.class, "currentLocation");

    public static final io.objectbox.Property<ForecastLocation> locationUsageSequence = new io.objectbox.Property<>(__INSTANCE, 8, 9, int.class, "locationUsageSequence");

    /**
     * The order here matches the first number of each Property, 0 through 8.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<ForecastLocation>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            source,
            longitude,
            latitude,
            locationName,
            fullAddress,
            favouriteLocation,
            currentLocation,
            locationUsageSequence
    };

    public static final io.objectbox.Property<ForecastLocation> __ID_PROPERTY = id;

    public static final Class<ForecastLocation> __ENTITY_CLASS = ForecastLocation.class;

    /**
     * The store uses this factory to create a ForecastLocationCursor for a transaction.
     */
    public static final io.objectbox.internal.CursorFactory<ForecastLocation> __CURSOR_FACTORY = new ForecastLocationCursor.Factory();

    /**
     * This is package-private so ForecastLocationCursor can reuse the same getter.
     */
    static final ForecastLocation_.ForecastLocationIdGetter __ID_GETTER = new ForecastLocation_.ForecastLocationIdGetter();

    @Override
    public io.objectbox.Property<ForecastLocation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<ForecastLocation> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<ForecastLocation> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ForecastLocation> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        // Returns the same text as __DB_NAME and __ENTITY_NAME.
        return "ForecastLocation";
    }

    @Override
    public Class<ForecastLocation> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "ForecastLocation";
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id through ForecastLocation.getId.
     */
    static final class ForecastLocationIdGetter implements IdGetter<ForecastLocation> {
        @Override
        public long getId(ForecastLocation object) {
            return object.getId();
        }
    }

}
