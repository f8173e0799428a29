/*
 * Holds a downloaded set of weather warnings with the time they were fetched, and turns it, or a
 * bare list of warnings, into JSON and back with Gson. Each path builds a fresh Gson with adapters
 * for GeoPoint and Instant. WeatherWarningsConverter lets ObjectBox keep a List<WeatherWarning> as
 * one JSON string column.
 */
package com.zaldalix.weatherforecastuk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaldalix.weatherforecastuk.model.type.adapter.GeoPointAdapter;
import com.zaldalix.weatherforecastuk.model.type.adapter.InstantTypeAdapter;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.threeten.bp.Instant;

public class WeatherWarnings {

    private Instant downloadedAt;
    private List<WeatherWarning> warnings;

    /**
     * Serialises the whole object, downloadedAt included, with the same two adapters that fromJson
     * uses, so fromJson can read its output back.
     */
    public String toJson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(GeoPoint.class, new GeoPointAdapter())
                .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
                .create();
        return gson.toJson(this);
    }

    /**
     * Returns null for null input rather than passing it to Gson.
     */
    public static WeatherWarnings fromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        } else {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(GeoPoint.class, new GeoPointAdapter())
                    .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
                    .create();
            return gson.fromJson(jsonString, WeatherWarnings.class);
        }
    }

    public Instant getDownloadedAt() {
        return downloadedAt;
    }

    public List<WeatherWarning> getWarnings() {
        return warnings;
    }

    public void setDownloadedAt(Instant downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public void setWarnings(List<WeatherWarning> warnings) {
        this.warnings = warnings;
    }

    public static class WeatherWarningsConverter implements PropertyConverter<List<WeatherWarning>, String> {

        @Override
        public List<WeatherWarning> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                // The TypeToken keeps the element type WeatherWarning, which a plain List.class
                // would lose to erasure. This way Gson builds WeatherWarning objects rather than
                // untyped maps.
                Type collectionType = new TypeToken<List<WeatherWarning>>() {
                }.getType();
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(GeoPoint.class, new GeoPointAdapter())
                        .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
                        .create();
                return gson.fromJson(databaseValue, collectionType);
            }
        }

        /**
         * A null list becomes a null column value, and convertToEntityProperty maps that back to
         * null, so a missing list round-trips as null. The adapters registered here must match the
         * ones used when reading.
         */
        @Override
        public String convertToDatabaseValue(List<WeatherWarning> entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                Type collectionType = new TypeToken<List<WeatherWarning>>() {
                }.getType();
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(GeoPoint.class, new GeoPointAdapter())
                        .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
                        .create();
                return gson.toJson(entityProperty, collectionType);
            }
        }
    }

}
