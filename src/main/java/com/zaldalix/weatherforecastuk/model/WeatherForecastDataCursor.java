/*
 * Writes WeatherForecastData objects through ObjectBox's native cursor. The property ids are read
 * once from WeatherForecastData_ into static fields, and the four converters are created with each
 * cursor and reused by every put on it. put reads each field, converts the non-null ones and
 * passes all of them to a single collect313311 call.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.util.InstantConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

import org.threeten.bp.Instant;

/**
 * Cursor class for WeatherForecastData.
 */
public final class WeatherForecastDataCursor extends Cursor<WeatherForecastData> {

    /**
     * getId reads the entity's id through this getter.
     */
    private static final WeatherForecastData_.WeatherForecastDataIdGetter ID_GETTER = WeatherForecastData_.__ID_GETTER;

    private final static int __ID_forecastDownloaded = WeatherForecastData_.forecastDownloaded.id;
    private final static int __ID_forecastLocation = WeatherForecastData_.forecastLocation.id;
    private final static int __ID_forecastIssued = WeatherForecastData_.forecastIssued.id;
    private final static int __ID_forecastDays = WeatherForecastData_.forecastDays.id;

    /**
     * The cursor stores the value returned by InstantConverter's getTime() as a long, which put's
     * comment describes as epoch milliseconds.
     */
    private final InstantConverter forecastDownloadedConverter = new InstantConverter();
    private final WeatherForecastData.ForecastLocationConverter forecastLocationConverter = new WeatherForecastData.ForecastLocationConverter();
    private final InstantConverter forecastIssuedConverter = new InstantConverter();
    private final WeatherForecastData.WeatherForecastDataForDayConverter forecastDaysConverter = new WeatherForecastData.WeatherForecastDataForDayConverter();

    public WeatherForecastDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WeatherForecastData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WeatherForecastData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box in one call: two converted strings and two dates as epoch
     * milliseconds. A null field has slot id 0 and is not written.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(WeatherForecastData entity) {
        ForecastLocation forecastLocation = entity.getForecastLocation();
        // A null field gets slot id 0, and the converter for it is not called, so the converters
        // never receive null from put.
        int __id3 = forecastLocation != null ? __ID_forecastLocation : 0;
        List<WeatherForecastDataForDay> forecastDays = entity.getForecastDays();
        int __id5 = forecastDays != null ? __ID_forecastDays : 0;
        Instant forecastDownloaded = entity.getForecastDownloaded();
        int __id2 = forecastDownloaded != null ? __ID_forecastDownloaded : 0;
        Instant forecastIssued = entity.getForecastIssued();
        int __id4 = forecastIssued != null ? __ID_forecastIssued : 0;

        // PUT_FLAG_FIRST together with PUT_FLAG_COMPLETE marks this one call as the whole put. The
        // slot order is fixed: the two converted strings, then two unused (0, null) pairs, then
        // the two dates as longs, then zeros. For example, if forecastIssued is null, __id4 is 0
        // and its slot is sent as 0, 0, so that column is not written.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id3, __id3 != 0 ? forecastLocationConverter.convertToDatabaseValue(forecastLocation) : null, __id5, __id5 != 0 ? forecastDaysConverter.convertToDatabaseValue(forecastDays) : null, 0, null, 0, null, __id2, __id2 != 0 ? forecastDownloadedConverter.convertToDatabaseValue(forecastDownloaded).getTime() : 0, __id4, __id4 != 0 ? forecastIssuedConverter.convertToDatabaseValue(forecastIssued).getTime() : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Write the ID back so a later put on the same object updates it instead of inserting a
        // copy.
        entity.setId(__assignedId);

        return __assignedId;
    }

    /**
     * ObjectBox calls this factory to create a cursor for a transaction and native cursor handle.
     */
    static final class Factory implements CursorFactory<WeatherForecastData> {
        @Override
        public Cursor<WeatherForecastData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WeatherForecastDataCursor(tx, cursor, boxStore);
        }
    }
}
