/*
 * Writes MetOfficeLocationModel objects into an ObjectBox store through a native cursor handle.
 * put reads each field through the entity's getters and passes them, tagged with the property ids
 * taken from MetOfficeLocationModel_, to two collect313311 calls. It then stores the id the second
 * call returns back on the entity. The nested Factory is what MetOfficeLocationModel_ hands out as
 * its cursor factory.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link MetOfficeLocationModel}. Used internally to get and put
 * entity objects into ObjectBox.
 * <p>
 * Also see {@link Cursor}.
 */
@SuppressWarnings("unused")
public final class MetOfficeLocationModelCursor extends Cursor<MetOfficeLocationModel> {
    private final static MetOfficeLocationModel_.MetOfficeLocationModelIdGetter ID_GETTER = MetOfficeLocationModel_.__ID_GETTER;

    /**
     * Property ids are read once from MetOfficeLocationModel_ when this class loads.
     */
    private final static int __ID_locationName = MetOfficeLocationModel_.locationName.id;
    private final static int __ID_locationId = MetOfficeLocationModel_.locationId.id;
    private final static int __ID_longitude = MetOfficeLocationModel_.longitude.id;
    private final static int __ID_latitude = MetOfficeLocationModel_.latitude.id;
    private final static int __ID_regionId = MetOfficeLocationModel_.regionId.id;
    private final static int __ID_timezone = MetOfficeLocationModel_.timezone.id;


    public MetOfficeLocationModelCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, MetOfficeLocationModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MetOfficeLocationModel entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(MetOfficeLocationModel entity) {
        String locationName = entity.getLocationName();
        // An id of 0 marks a slot as unused, the same way the 0/null pairs in the calls below do,
        // so a null name or region is not written.
        int __id1 = locationName != null ? __ID_locationName : 0;
        String regionId = entity.getRegionId();
        int __id5 = regionId != null ? __ID_regionId : 0;
        // getTimezone never returns null, so __id6 is always the timezone property id.
        String timezone = entity.getTimezone();
        int __id6 = timezone != null ? __ID_timezone : 0;

        // The first call starts the put with id 0 and PUT_FLAG_FIRST and carries the strings,
        // locationId and longitude. The second passes the entity's own id and PUT_FLAG_COMPLETE,
        // carries latitude, finishes the write and returns the id to use.
        long __assignedId = collect313311(cursor, 0, PUT_FLAG_FIRST, __id1, locationName, __id5, regionId, __id6, timezone, 0, null, __ID_locationId, entity.getLocationId(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_longitude, entity.getLongitude());
        __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_latitude, entity.getLatitude());
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<MetOfficeLocationModel> {
        @Override
        public Cursor<MetOfficeLocationModel> createCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
            return new MetOfficeLocationModelCursor(tx, rawCursor, boxStore);
        }
    }

}
