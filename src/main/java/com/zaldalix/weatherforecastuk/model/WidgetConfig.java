/*
 * Stores the settings of one widget as an ObjectBox entity: its widget id, size, type, what it
 * shows, icon style, display flags and up to two location links. Nested converters keep the four
 * enum-like settings as Integer columns, and they map null in either direction to the type's
 * UNKNOWN value. The two ToOne fields link the config to a ForecastLocation and a
 * MetOfficeLocationModel. toString summarises the config as text and falls back to a diagnostic
 * message when the type and location do not fit.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.ToOne;

@Entity
public class WidgetConfig {
    /**
     * ObjectBox id, which is 0 until the config is first put and then holds the id the store
     * assigned.
     */
    @Id
    private long id;
    /**
     * Separate from the database id: a plain stored int that toString prints at the end of the
     * summary for the two known widget types.
     */
    private int widgetId;
    /**
     * Saved as the Integer from WidgetSize.getId via WidgetSizeConverter. A null size is stored as
     * UNKNOWN's id, so it reads back as UNKNOWN and never as null.
     */
    @Convert(converter = WidgetSizeConverter.class, dbType = Integer.class)
    private WidgetSize widgetSize;
    @Convert(converter = WidgetTypeConverter.class, dbType = Integer.class)
    private WidgetType widgetType;
    private boolean fourXoneIncreaseIconSize;
    @Convert(converter = WidgetShowWhatConverter.class, dbType = Integer.class)
    private WidgetShowWhat widgetShowWhat;
    private boolean hideLocation;
    private boolean transparentBackground;
    private boolean addRefreshIconAndTime;
    private boolean addWindInfo;
    @Convert(converter = WidgetIconTypeConverter.class, dbType = Integer.class)
    private WidgetIconType widgetIconType;

    /**
     * Both relations are built in the field initialisers with their descriptors from
     * WidgetConfig_. A config made by the no-argument constructor therefore already has both
     * links, each with no target yet.
     */
    private ToOne<ForecastLocation> actualLocation = new ToOne<>(this, WidgetConfig_.actualLocation);
    private ToOne<MetOfficeLocationModel> metOfficeLocation = new ToOne<>(this, WidgetConfig_.metOfficeLocation);

    // needed to use "Put object" within a relation
    transient BoxStore __boxStore;

    public WidgetConfig() {
    }

    @Override
    public String toString() {
        // CURRENT_LOCATION needs no location, so the summary is type, size, show-what and widget
        // id. For widget id 12 it reads CURRENT_LOCATION:<size>:<show-what>:12.
        if (widgetType == WidgetType.CURRENT_LOCATION) {
            return widgetType + ":" + widgetSize + ":" + widgetShowWhat + ":" + widgetId;
        } else if (widgetType == WidgetType.SPECIFIC_LOCATION && (actualLocation != null && actualLocation.getTarget() != null)) {
            // A SPECIFIC_LOCATION summary adds the linked ForecastLocation's name; without a
            // target, the config falls through to the message below.
            return widgetType + ":" + widgetSize + ":" + widgetShowWhat + ":" + actualLocation.getTarget().getLocationName() + ":" + widgetId;
        } else {
            // A null relation object, which is possible after setActualLocation(null), prints as
            // null_null; a relation with no target prints as null through String.valueOf.
            String locationName = actualLocation == null ? "null_null" : String.valueOf(actualLocation.getTarget());
            return "Unknown issue with widget configuration.  Widget type=" + widgetType + ", metOfficeLocation=" + locationName;
        }
    }

    public ToOne<ForecastLocation> getActualLocation() {
        return actualLocation;
    }

    public long getId() {
        return id;
    }

    public ToOne<MetOfficeLocationModel> getMetOfficeLocation() {
        return metOfficeLocation;
    }

    public WidgetIconType getWidgetIconType() {
        return widgetIconType;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public WidgetShowWhat getWidgetShowWhat() {
        return widgetShowWhat;
    }

    public WidgetSize getWidgetSize() {
        return widgetSize;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public boolean isAddRefreshIconAndTime() {
        return addRefreshIconAndTime;
    }

    public boolean isAddWindInfo() {
        return addWindInfo;
    }

    public boolean isFourXoneIncreaseIconSize() {
        return fourXoneIncreaseIconSize;
    }

    public boolean isHideLocation() {
        return hideLocation;
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    /**
     * Replaces the relation object itself, not its target, so the given ToOne takes the place of
     * the one built in the field initialiser, and toString then checks it for null.
     */
    public void setActualLocation(ToOne<ForecastLocation> actualLocation) {
        this.actualLocation = actualLocation;
    }

    public void setAddRefreshIconAndTime(boolean addRefreshIconAndTime) {
        this.addRefreshIconAndTime = addRefreshIconAndTime;
    }

    public void setAddWindInfo(boolean addWindInfo) {
        this.addWindInfo = addWindInfo;
    }

    public void setFourXoneIncreaseIconSize(boolean fourXoneIncreaseIconSize) {
        this.fourXoneIncreaseIconSize = fourXoneIncreaseIconSize;
    }

    public void setHideLocation(boolean hideLocation) {
        this.hideLocation = hideLocation;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMetOfficeLocation(ToOne<MetOfficeLocationModel> metOfficeLocation) {
        this.metOfficeLocation = metOfficeLocation;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    public void setWidgetIconType(WidgetIconType widgetIconType) {
        this.widgetIconType = widgetIconType;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetShowWhat(WidgetShowWhat widgetShowWhat) {
        this.widgetShowWhat = widgetShowWhat;
    }

    public void setWidgetSize(WidgetSize widgetSize) {
        this.widgetSize = widgetSize;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * Null from the database gives UNKNOWN and a null size gives UNKNOWN's id, so neither
     * direction returns null. Any other stored id is passed to WidgetSize.fromId.
     */
    public static class WidgetSizeConverter implements PropertyConverter<WidgetSize, Integer> {
        @Override
        public WidgetSize convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WidgetSize.UNKNOWN;
            } else {
                return WidgetSize.fromId(databaseValue);
            }
        }

        @Override
        public Integer convertToDatabaseValue(WidgetSize entityProperty) {
            if (entityProperty == null) {
                return WidgetSize.UNKNOWN.getId();
            } else {
                return entityProperty.getId();
            }
        }
    }

    /**
     * Same mapping for WidgetType. A widget type that was null when saved comes back as UNKNOWN,
     * and toString reports that through its fallback message.
     */
    public static class WidgetTypeConverter implements PropertyConverter<WidgetType, Integer> {
        @Override
        public WidgetType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WidgetType.UNKNOWN;
            } else {
                return WidgetType.fromId(databaseValue);
            }
        }

        @Override
        public Integer convertToDatabaseValue(WidgetType entityProperty) {
            if (entityProperty == null) {
                return WidgetType.UNKNOWN.getId();
            } else {
                return entityProperty.getId();
            }
        }
    }

    /**
     * Same null handling for WidgetShowWhat: a missing column value reads as UNKNOWN.
     */
    public static class WidgetShowWhatConverter implements PropertyConverter<WidgetShowWhat, Integer> {
        @Override
        public WidgetShowWhat convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WidgetShowWhat.UNKNOWN;
            } else {
                return WidgetShowWhat.fromId(databaseValue);
            }
        }

        @Override
        public Integer convertToDatabaseValue(WidgetShowWhat entityProperty) {
            if (entityProperty == null) {
                return WidgetShowWhat.UNKNOWN.getId();
            } else {
                return entityProperty.getId();
            }
        }
    }

    /**
     * Same null handling for WidgetIconType, using WidgetIconType.fromId for stored ids.
     */
    public static class WidgetIconTypeConverter implements PropertyConverter<WidgetIconType, Integer> {
        @Override
        public WidgetIconType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WidgetIconType.UNKNOWN;
            } else {
                return WidgetIconType.fromId(databaseValue);
            }
        }

        @Override
        public Integer convertToDatabaseValue(WidgetIconType entityProperty) {
            if (entityProperty == null) {
                return WidgetIconType.UNKNOWN.getId();
            } else {
                return entityProperty.getId();
            }
        }
    }

}
