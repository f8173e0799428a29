/*
 * Writes ForecastLocation objects into ObjectBox. ForecastLocation_ hands the nested Factory to
 * the store so the store can create a cursor for a transaction. put sends every stored field
 * through the native collect313311 call as pairs of property id and value, then copies the
 * assigned id back into the entity.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * A cursor class for accessing {@link ForecastLocation} objects.
 */
public final class ForecastLocationCursor extends Cursor<ForecastLocation> {

    /**
     * Shares the same getter instance as ForecastLocation_, which reads the entity's id through
     * getId.
     */
    private static final ForecastLocation_.ForecastLocationIdGetter ID_GETTER = ForecastLocation_.__ID_GETTER;

    static final class Factory implements CursorFactory<ForecastLocation> {

        @Override
        public Cursor<ForecastLocation> createCursor(final Transaction tx,
                                                     final long cursorHandle,
                                                     final BoxStore boxStoreForEntities) {
            return new ForecastLocationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Property ids are copied once into statics from ForecastLocation_, so put does not look them
     * up on every write.
     */
    private static final int __ID_source = ForecastLocation_.source.id;

    private static final int __ID_longitude = ForecastLocation_.longitude.id;

    private static final int __ID_latitude = ForecastLocation_.latitude.id;

    private static final int __ID_locationName = ForecastLocation_.locationName.id;

    private static final int __ID_fullAddress = ForecastLocation_.fullAddress.id;

    private static final int __ID_favouriteLocation = ForecastLocation_.favouriteLocation.id;

    private static final int __ID_currentLocation = ForecastLocation_.currentLocation.id;

    private static final int __ID_locationUsageSequence = ForecastLocation_.locationUsageSequence.id;

    public ForecastLocationCursor(final Transaction tx, final long cursor,
                                  final BoxStore boxStoreForEntities) {
        super(tx, cursor, ForecastLocation_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(final ForecastLocation entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(final ForecastLocation entity) {
        final String locationName = entity.getLocationName();
        // A null string is sent with property id 0, which marks the slot as unused, so no value is
        // written for it. For example, a null fullAddress gives __id6 = 0.
        final int __id5 = locationName != null ? __ID_locationName : 0;
        final String fullAddress = entity.getFullAddress();
        final int __id6 = fullAddress != null ? __ID_fullAddress : 0;

        // Each call carries a single double pair, so the fields are split over two calls. This
        // first call, flagged PUT_FLAG_FIRST, sends the strings, source, usage sequence, both
        // flags as 1 or 0, and longitude; every unused slot is passed as id 0.
        collect313311(cursor, 0, PUT_FLAG_FIRST, __id5, locationName, __id6, fullAddress, 0, null, 0, null, __ID_source, entity.getSource(), __ID_locationUsageSequence, entity.getLocationUsageSequence(), __ID_favouriteLocation, entity.isFavouriteLocation() ? 1 : 0, __ID_currentLocation, entity.isCurrentLocation() ? 1 : 0, 0, 0, 0, 0, 0, 0, __ID_longitude, entity.getLongitude());
        // The second call, flagged PUT_FLAG_COMPLETE, adds latitude and completes the put under
        // the entity's id. An id of 0 makes the store assign a new one, and that id is returned.
        final long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_latitude, entity.getLatitude());
        // The id is written back so a later put of the same object updates its record instead of
        // adding another.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
