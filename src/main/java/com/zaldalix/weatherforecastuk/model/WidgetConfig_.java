/*
 * Describes how WidgetConfig maps to ObjectBox: its names, its entity id, a Property for each of
 * its thirteen columns and its two ToOne relations. It also holds the id getter and cursor factory
 * the store uses to read ids and open WidgetConfigCursor instances. WidgetConfigCursor reads its
 * column ids from these static Property fields. The interface methods at the end only return these
 * fixed values.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "WidgetConfig". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WidgetConfig_ implements EntityInfo<WidgetConfig> {

    public static final String __DB_NAME = "WidgetConfig";

    /**
     * Returned by getEntityId(); must stay equal to the id(7, ...) call in MyObjectBox.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "WidgetConfig";

    public static final Class<WidgetConfig> __ENTITY_CLASS = WidgetConfig.class;

    public static final CursorFactory<WidgetConfig> __CURSOR_FACTORY = new WidgetConfigCursor.Factory();

    @Internal
    static final WidgetConfigIdGetter __ID_GETTER = new WidgetConfigIdGetter();

    /**
     * Must be declared before the Property and RelationInfo fields, because static fields
     * initialise in order; moving it below them would hand those constructors null.
     */
    public final static WidgetConfig_ __INSTANCE = new WidgetConfig_();

    /**
     * The arguments are this entity, the ordinal (its index in __ALL_PROPERTIES), the property id,
     * the Java type and the name; the id column has ordinal 0 and id 1.
     */
    public final static Property<WidgetConfig> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<WidgetConfig> widgetId = new Property<>(__INSTANCE, 1, 2, int.class, "widgetId");

    /**
     * Enum columns are stored as int and name a converter class and the enum type; widgetType has
     * ordinal 2 but id 3, while id 4 is used by metOfficeLocationId.
     */
    public final static Property<WidgetConfig> widgetType = new Property<>(__INSTANCE, 2, 3, int.class, "widgetType", false, "widgetType", WidgetConfig.WidgetTypeConverter.class, WidgetType.class);

    public final static Property<WidgetConfig> widgetSize = new Property<>(__INSTANCE, 3, 5, int.class, "widgetSize", false, "widgetSize", WidgetConfig.WidgetSizeConverter.class, WidgetSize.class);

    public final static Property<WidgetConfig> widgetShowWhat = new Property<>(__INSTANCE, 4, 7, int.class, "widgetShowWhat", false, "widgetShowWhat", WidgetConfig.WidgetShowWhatConverter.class, WidgetShowWhat.class);

    /**
     * Booleans use the short constructor with no converter; WidgetConfigCursor writes them as 1 or
     * 0.
     */
    public final static Property<WidgetConfig> transparentBackground = new Property<>(__INSTANCE, 5, 8, boolean.class, "transparentBackground");

    public final static Property<WidgetConfig> widgetIconType = new Property<>(__INSTANCE, 6, 10, int.class, "widgetIconType", false, "widgetIconType", WidgetConfig.WidgetIconTypeConverter.class, WidgetIconType.class);

    public final static Property<WidgetConfig> hideLocation = new Property<>(__INSTANCE, 7, 11, boolean.class, "hideLocation");

    public final static Property<WidgetConfig> addWindInfo = new Property<>(__INSTANCE, 8, 12, boolean.class, "addWindInfo");

    public final static Property<WidgetConfig> addRefreshIconAndTime = new Property<>(__INSTANCE, 9, 13, boolean.class, "addRefreshIconAndTime");

    public final static Property<WidgetConfig> fourXoneIncreaseIconSize = new Property<>(__INSTANCE, 10, 14, boolean.class, "fourXoneIncreaseIconSize");

    /**
     * Carries the related MetOfficeLocationModel's id, which WidgetConfigCursor reads through the
     * ToOne's getTargetId; it has ordinal 11 but id 4.
     */
    public final static Property<WidgetConfig> metOfficeLocationId = new Property<>(__INSTANCE, 11, 4, long.class, "metOfficeLocationId", true);

    public final static Property<WidgetConfig> actualLocationId = new Property<>(__INSTANCE, 12, 6, long.class, "actualLocationId", true);

    /**
     * The order must match the ordinals 0 to 12, so each property sits at its own ordinal; a new
     * column needs both its field and its place here.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WidgetConfig>[] __ALL_PROPERTIES = new Property[]{
            id,
            widgetId,
            widgetType,
            widgetSize,
            widgetShowWhat,
            transparentBackground,
            widgetIconType,
            hideLocation,
            addWindInfo,
            addRefreshIconAndTime,
            fourXoneIncreaseIconSize,
            metOfficeLocationId,
            actualLocationId
    };

    public final static Property<WidgetConfig> __ID_PROPERTY = id;

    /**
     * Ties the metOfficeLocationId column to MetOfficeLocationModel_ and supplies a getter that
     * returns the entity's ToOne; actualLocation below does the same for ForecastLocation.
     */
    public final static RelationInfo<WidgetConfig, MetOfficeLocationModel> metOfficeLocation =
            new RelationInfo<>(__INSTANCE , MetOfficeLocationModel_.__INSTANCE, metOfficeLocationId, new ToOneGetter<WidgetConfig, MetOfficeLocationModel>() {
                @Override
                public ToOne<MetOfficeLocationModel> getToOne(WidgetConfig entity) {
                    return entity.getMetOfficeLocation();
                }
            });

    public final static RelationInfo<WidgetConfig, ForecastLocation> actualLocation =
            new RelationInfo<>(__INSTANCE , ForecastLocation_.__INSTANCE, actualLocationId, new ToOneGetter<WidgetConfig, ForecastLocation>() {
                @Override
                public ToOne<ForecastLocation> getToOne(WidgetConfig entity) {
                    return entity.getActualLocation();
                }
            });

    @Override
    public Property<WidgetConfig>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WidgetConfig> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WidgetConfig> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WidgetConfig> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns a literal rather than __DB_NAME, so a rename must change both; getEntityName returns
     * the same literal.
     */
    @Override
    public String getDbName() {
        return "WidgetConfig";
    }

    @Override
    public Class<WidgetConfig> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "WidgetConfig";
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id through WidgetConfig.getId(); WidgetConfigCursor.getId and the store reach it
     * via __ID_GETTER.
     */
    @Internal
    static final class WidgetConfigIdGetter implements IdGetter<WidgetConfig> {
        @Override
        public long getId(WidgetConfig object) {
            return object.getId();
        }
    }
}
