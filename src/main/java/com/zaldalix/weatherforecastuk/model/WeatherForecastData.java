/*
 * Keeps one cached forecast download as an ObjectBox entity whose location and day list live in
 * string columns. The two nested converters turn those fields into JSON and back;
 * WeatherForecastDataCursor holds one instance of each and calls them on every put, while reads go
 * through the convertToEntityProperty methods. The day converter registers the Forecast and
 * LocalDate adapters for both writing and reading, so a stored string is read back in the same
 * format it was written in.
 */
package com.zaldalix.weatherforecastuk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaldalix.weatherforecastuk.model.type.adapter.ForecastTypeAdapter;
import com.zaldalix.weatherforecastuk.model.type.adapter.LocalDateAdapter;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

/**
 * A downloaded 5 day forecast for one location, cached in ObjectBox. The field names are the
 * property names in WeatherForecastData_ and MyObjectBox.
 */
public class WeatherForecastData {

    /**
     * 0 marks an object not yet stored; the cursor passes this id to ObjectBox and writes the
     * assigned id back after the put.
     */
    private long id;
    private Instant forecastDownloaded;
    private ForecastLocation forecastLocation;
    private Instant forecastIssued;
    /**
     * Starts as an empty list rather than null; if a setter stores null, the cursor leaves this
     * column unwritten.
     */
    private List<WeatherForecastDataForDay> forecastDays = new ArrayList<>();

    public List<WeatherForecastDataForDay> getForecastDays() {
        return forecastDays;
    }

    public Instant getForecastDownloaded() {
        return forecastDownloaded;
    }

    public Instant getForecastIssued() {
        return forecastIssued;
    }

    public ForecastLocation getForecastLocation() {
        return forecastLocation;
    }

    public long getId() {
        return id;
    }

    /**
     * Stores the given list itself without copying, so later changes to it change this forecast.
     */
    public void setForecastDays(List<WeatherForecastDataForDay> forecastDays) {
        this.forecastDays = forecastDays;
    }

    public void setForecastDownloaded(Instant forecastDownloaded) {
        this.forecastDownloaded = forecastDownloaded;
    }

    public void setForecastIssued(Instant forecastIssued) {
        this.forecastIssued = forecastIssued;
    }

    public void setForecastLocation(ForecastLocation forecastLocation) {
        this.forecastLocation = forecastLocation;
    }

    public void setId(long id) {
        this.id = id;
    }


    /**
     * Stores the location as JSON; null maps to null both ways.
     */
    public static class ForecastLocationConverter implements PropertyConverter<ForecastLocation, String> {

        @Override
        public ForecastLocation convertToEntityProperty(String databaseValue) {
            // A new Gson with default settings is built on each call, so ForecastLocation is
            // written and read field by field with no adapters.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, ForecastLocation.class);
        }

        @Override
        public String convertToDatabaseValue(ForecastLocation entityProperty) {
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }


    /**
     * Stores all days as one JSON string, with Forecast and LocalDate written by their adapters.
     * A null column reads as an empty list, and a null list is written as null.
     */
    public static class WeatherForecastDataForDayConverter implements PropertyConverter<List<WeatherForecastDataForDay>, String> {

        @Override
        public List<WeatherForecastDataForDay> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return new ArrayList<>();
            }

            // The anonymous TypeToken subclass keeps the element type at run time, so Gson builds
            // WeatherForecastDataForDay objects instead of generic maps.
            Type listType = new TypeToken<ArrayList<WeatherForecastDataForDay>>() {
            }.getType();
            return getGson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<WeatherForecastDataForDay> entityProperty) {
            if (entityProperty == null) {
                return null;
            }

            // Writing uses List as the declared type and reading uses ArrayList; both give the
            // same JSON array.
            Type listType = new TypeToken<List<WeatherForecastDataForDay>>() {
            }.getType();
            return getGson().toJson(entityProperty, listType);
        }

        /**
         * A new Gson is built on every call, and both directions register the same two adapters.
         */
        private Gson getGson() {
            return new GsonBuilder()
                    .registerTypeAdapter(Forecast.class, new ForecastTypeAdapter())
                    .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                    .create();
        }
    }
}
