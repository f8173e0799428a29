/*
 * Describes the WeatherForecastData entity to ObjectBox: its names, entity id, the five stored
 * properties, the cursor factory that reads and writes rows, and how an object's id is obtained.
 * Each getter returns one of the static constants, so every caller shares the same metadata
 * instances. Three properties are kept in database form and mapped back through converters: the
 * two timestamps as Date via InstantConverter, and the location and the day list as String via
 * WeatherForecastData's nested converters.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.util.InstantConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;
import java.util.List;

import org.threeten.bp.Instant;

public final class WeatherForecastData_ implements EntityInfo<WeatherForecastData> {

    public static final String __DB_NAME = "WeatherForecastData";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "WeatherForecastData";

    public static final Class<WeatherForecastData> __ENTITY_CLASS = WeatherForecastData.class;

    public static final CursorFactory<WeatherForecastData> __CURSOR_FACTORY = new WeatherForecastDataCursor.Factory();

    
    static final WeatherForecastDataIdGetter __ID_GETTER = new WeatherForecastDataIdGetter();

     /**
      * Must stay above the Property fields, which pass __INSTANCE to their constructors; Java runs
      * static initializers in textual order, so moving it below them would give each Property a
      * null entity.
      */
     public final static WeatherForecastData_ __INSTANCE = new WeatherForecastData_();

    /**
     * The true flag marks this as the id property, the same one that __ID_PROPERTY and
     * getIdProperty hand out.
     */
    public final static Property<WeatherForecastData> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<WeatherForecastData> forecastDownloaded = new Property<>(__INSTANCE, 1, 2, Date.class,
            "forecastDownloaded", false, "forecastDownloaded", InstantConverter.class, Instant.class);

    public final static Property<WeatherForecastData> forecastLocation = new Property<>(__INSTANCE, 2, 3, String.class,
            "forecastLocation", false, "forecastLocation", WeatherForecastData.ForecastLocationConverter.class, ForecastLocation.class);

    public final static Property<WeatherForecastData> forecastIssued = new Property<>(__INSTANCE, 3, 4, Date.class,
        "forecastIssued", false, "forecastIssued", InstantConverter.class, Instant.class);

	/**
	 * Stored as one String and turned back into a List by WeatherForecastDataForDayConverter; the
	 * custom type given is the raw List class, so only that converter knows the element type.
	 */
	public final static Property<WeatherForecastData> forecastDays = new Property<>(__INSTANCE, 4, 5, String.class,
        "forecastDays", false, "forecastDays", WeatherForecastData.WeatherForecastDataForDayConverter.class, List.class);


    /**
     * The order follows each property's first constructor argument, 0 to 4, so index i here holds
     * the property built with i.
     */
    @SuppressWarnings("unchecked")
    public final static Property<WeatherForecastData>[] __ALL_PROPERTIES = new Property[]{
        id,
        forecastDownloaded,
        forecastLocation,
        forecastIssued,
        forecastDays
    };

    public final static Property<WeatherForecastData> __ID_PROPERTY = id;

    @Override
    public Property<WeatherForecastData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WeatherForecastData> getIdProperty() {
        return __ID_PROPERTY;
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
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public CursorFactory<WeatherForecastData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<WeatherForecastData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Class<WeatherForecastData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    

     /**
      * Reads the id straight from the entity through getId and is handed out by getIdGetter.
      */
     static final class WeatherForecastDataIdGetter implements IdGetter<WeatherForecastData> {
        @Override
        public long getId(WeatherForecastData object) {
            return object.getId();
        }
    }
}
