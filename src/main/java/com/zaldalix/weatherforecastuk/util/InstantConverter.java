/*
 * Converts between threetenbp Instant entity fields and Date values for ObjectBox storage by way
 * of epoch milliseconds, mapping null to null both ways; sub-millisecond precision is dropped.
 */
package com.zaldalix.weatherforecastuk.util;

import io.objectbox.converter.PropertyConverter;

import java.util.Date;

import org.threeten.bp.Instant;

public class InstantConverter implements PropertyConverter<Instant, Date> {

    @Override
    public Instant convertToEntityProperty(Date databaseValue) {
        return databaseValue == null ? null : Instant.ofEpochMilli(databaseValue.getTime());
    }

    @Override
    public Date convertToDatabaseValue(Instant entityProperty) {
        return entityProperty == null ? null : new Date(entityProperty.toEpochMilli());
    }

}
