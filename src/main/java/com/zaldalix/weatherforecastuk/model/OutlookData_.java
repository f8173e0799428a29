/*
 * Holds the static metadata ObjectBox reads to store OutlookData: its names, the id getter, the
 * cursor factory that builds an OutlookDataCursor for each put, and one Property per field. The
 * cursor reads each Property's id to choose the slot it writes that field into. The two dates pass
 * through InstantConverter to Date, and the two string lists pass through the nested
 * StringListConverter to JSON text, which the cursor calls on every put.
 */
package com.zaldalix.weatherforecastuk.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldalix.weatherforecastuk.util.InstantConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.threeten.bp.Instant;

/**
 * Describes the OutlookData entity to ObjectBox: entity id 5 and the six stored properties, with
 * the ids MyObjectBox gives them.
 */
public final class OutlookData_ implements EntityInfo<OutlookData> {

    public static final String __DB_NAME = "OutlookData";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "OutlookData";

    public static final Class<OutlookData> __ENTITY_CLASS = OutlookData.class;

    public static final CursorFactory<OutlookData> __CURSOR_FACTORY = new OutlookDataCursor.Factory();

    static final OutlookDataIdGetter __ID_GETTER = new OutlookDataIdGetter();

    /**
     * Must stay above the Property fields, which are built with this instance.
     */
    public final static OutlookData_ __INSTANCE = new OutlookData_();

    /**
     * The arguments are the owning entity, the position in __ALL_PROPERTIES, then the property id;
     * OutlookDataCursor reads the ids of the other five properties, such as 2 for issuedAt, as its
     * put slots.
     */
    public final static Property<OutlookData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Stored as a Date column, and InstantConverter maps the entity's Instant to and from it; the
     * cursor writes its epoch milliseconds.
     */
    public final static Property<OutlookData> issuedAt = new Property<>(__INSTANCE, 1, 2, Date.class,
            "issuedAt", false, "issuedAt", InstantConverter.class, Instant.class);

    public final static Property<OutlookData> downloadedAt = new Property<>(__INSTANCE, 2, 3, Date.class,
            "downloadedAt", false, "downloadedAt", InstantConverter.class, Instant.class);

    /**
     * Both lists are stored as String columns through StringListConverter.
     */
    public final static Property<OutlookData> outlookTitles = new Property<>(__INSTANCE, 3, 4, String.class,
            "outlookTitles", false, "outlookTitles", StringListConverter.class, List.class);

    public final static Property<OutlookData> outlookText = new Property<>(__INSTANCE, 4, 5, String.class,
            "outlookText", false, "outlookText", StringListConverter.class, List.class);

    /**
     * A plain String with no converter, so the cursor writes the value unchanged.
     */
    public final static Property<OutlookData> region = new Property<>(__INSTANCE, 5, 6, String.class, "region");

    /**
     * Java can't create a generic array directly, so a raw Property array is assigned, which needs
     * the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public final static Property<OutlookData>[] __ALL_PROPERTIES = new Property[]{
            id,
            issuedAt,
            downloadedAt,
            outlookTitles,
            outlookText,
            region
    };

    public final static Property<OutlookData> __ID_PROPERTY = id;

    @Override
    public Property<OutlookData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<OutlookData> getIdProperty() {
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
    public CursorFactory<OutlookData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<OutlookData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Class<OutlookData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * The cursor passes this id to put, where ObjectBox treats 0 as a new object and assigns a
     * fresh id.
     */
    static final class OutlookDataIdGetter implements IdGetter<OutlookData> {
        @Override
        public long getId(OutlookData object) {
            return object.getId();
        }
    }

    /**
     * Stores OutlookData's outlookTitles and outlookText as JSON arrays; null maps to null both
     * ways, and null entries (a paragraph without a title) are kept.
     */
    public static class StringListConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }

            // The anonymous TypeToken subclass keeps the ArrayList<String> type argument that
            // erasure would drop from a class literal, so Gson builds String elements.
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Example: the text ["Today",null] gives a list of two, where the second entry is
            // null.
            return new Gson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // Example: a list holding "Mon" and "Tue" becomes the text ["Mon","Tue"].
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}
