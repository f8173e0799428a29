/*
 * Describes the WeatherWarningNotification entity to ObjectBox: its names, its model id, the
 * twelve property descriptors used for queries and by the cursor, the cursor factory and the id
 * reader. The static fields hold this data and the EntityInfo methods just return them, so
 * ObjectBox and WeatherWarningNotificationCursor read the same shared objects.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.util.InstantConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "WeatherWarningNotification". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WeatherWarningNotification_ implements EntityInfo<WeatherWarningNotification> {

    /**
     * The database name and the entity name are the same string, but getDbName and getEntityName
     * return them through separate fields.
     */
    public final static String __DB_NAME = "WeatherWarningNotification";

    /**
     * Entity ID in the store model, returned by getEntityId.
     */
    public final static int __ENTITY_ID = 8;

    public final static String __ENTITY_NAME = "WeatherWarningNotification";

    public final static Class<WeatherWarningNotification> __ENTITY_CLASS = WeatherWarningNotification.class;

    /**
     * One factory shared by every caller; it holds no state and builds a
     * WeatherWarningNotificationCursor each time it is asked.
     */
    public final static CursorFactory<WeatherWarningNotification> __CURSOR_FACTORY = new WeatherWarningNotificationCursor.Factory();

    /**
     * Package-private so that WeatherWarningNotificationCursor can reuse it as its ID_GETTER.
     */
    final static WeatherWarningNotificationIdGetter __ID_GETTER = new WeatherWarningNotificationIdGetter();

    /**
     * Must come before the Property fields below. Static fields initialise from top to bottom, and
     * each Property receives __INSTANCE, which would still be null if it were declared after them.
     */
    public final static WeatherWarningNotification_ __INSTANCE = new WeatherWarningNotification_();

    /**
     * The first number is the position in __ALL_PROPERTIES and the second is the property id that
     * the cursor reads. The true flag marks this as the id property.
     */
    public final static Property<WeatherWarningNotification> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Stored as java.util.Date and mapped to an org.threeten.bp Instant through InstantConverter;
     * validFrom and validTo are set up the same way.
     */
    public final static Property<WeatherWarningNotification> created = new Property<>(__INSTANCE, 1, 2, java.util.Date.class, "created", false, "created", InstantConverter.class, org.threeten.bp.Instant.class);

    public final static Property<WeatherWarningNotification> warningId = new Property<>(__INSTANCE, 2, 3, String.class, "warningId");

    public final static Property<WeatherWarningNotification> versionFloat = new Property<>(__INSTANCE, 3, 10, float.class, "versionFloat");

    /**
     * The List of warning types is stored as a single String column through WarningTypesConverter.
     */
    public final static Property<WeatherWarningNotification> warningTypes = new Property<>(__INSTANCE, 4, 5, String.class, "warningTypes", false, "warningTypes", WeatherWarningNotification.WarningTypesConverter.class, List.class);

    /**
     * Level, status, likelihood and impact are int columns, and each is mapped to its own type by
     * a nested converter in WeatherWarningNotification.
     */
    public final static Property<WeatherWarningNotification> warningLevel = new Property<>(__INSTANCE, 5, 6, int.class, "warningLevel", false, "warningLevel", WeatherWarningNotification.WarningLevelConverter.class, WarningLevel.class);

    public final static Property<WeatherWarningNotification> validFrom = new Property<>(__INSTANCE, 6, 7, java.util.Date.class, "validFrom", false, "validFrom", InstantConverter.class, org.threeten.bp.Instant.class);

    public final static Property<WeatherWarningNotification> validTo = new Property<>(__INSTANCE, 7, 8, java.util.Date.class, "validTo", false, "validTo", InstantConverter.class, org.threeten.bp.Instant.class);

    public final static Property<WeatherWarningNotification> notificationStatus = new Property<>(__INSTANCE, 8, 9, int.class, "notificationStatus", false, "notificationStatus", WeatherWarningNotification.NotificationStatusConverter.class, NotificationStatus.class);

    public final static Property<WeatherWarningNotification> warningLikelihood = new Property<>(__INSTANCE, 9, 11, int.class, "warningLikelihood", false, "warningLikelihood", WeatherWarningNotification.WarningLikelihoodConverter.class, WarningLikelihood.class);

    public final static Property<WeatherWarningNotification> warningImpact = new Property<>(__INSTANCE, 10, 12, int.class, "warningImpact", false, "warningImpact", WeatherWarningNotification.WarningImpactConverter.class, WarningImpact.class);

    public final static Property<WeatherWarningNotification> warningHeadline = new Property<>(__INSTANCE, 11, 13, String.class, "warningHeadline");

    /**
     * The order follows the position numbers 0 to 11 in the Property constructors.
     * getAllProperties returns this array as is, so a caller that changes it changes it for
     * everyone.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WeatherWarningNotification>[] __ALL_PROPERTIES = new Property[]{
            id,
            created,
            warningId,
            versionFloat,
            warningTypes,
            warningLevel,
            validFrom,
            validTo,
            notificationStatus,
            warningLikelihood,
            warningImpact,
            warningHeadline
    };

    public final static Property<WeatherWarningNotification> __ID_PROPERTY = id;

    @Override
    public Property<WeatherWarningNotification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WeatherWarningNotification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<WeatherWarningNotification> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<WeatherWarningNotification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WeatherWarningNotification> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * ObjectBox uses this through getIdGetter and the cursor uses it in getId; both read the id
     * straight from the entity.
     */
    static final class WeatherWarningNotificationIdGetter implements IdGetter<WeatherWarningNotification> {
        @Override
        public long getId(WeatherWarningNotification object) {
            return object.getId();
        }
    }

}
