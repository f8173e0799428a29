/*
 * Writes WeatherWarningNotification objects into the ObjectBox store through a native cursor.
 * WeatherWarningNotification_ holds the Factory, which builds a cursor for each transaction. put
 * reads every field and converts Instants, enum-like values and the warning-type list with this
 * cursor's own converters. It then sends the values in two collect calls: the first opens the
 * record and the second completes it and returns the id. The property ids come from
 * WeatherWarningNotification_, so the two files must agree on them.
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
 * Cursor class for WeatherWarningNotification.
 */
public final class WeatherWarningNotificationCursor extends Cursor<WeatherWarningNotification> {
    /**
     * Shared with WeatherWarningNotification_, where it returns entity.getId(); getId below
     * delegates to it.
     */
    @SuppressWarnings("unused")
    private static final WeatherWarningNotification_.WeatherWarningNotificationIdGetter ID_GETTER = WeatherWarningNotification_.__ID_GETTER;

    /**
     * Property ids copied from the descriptors in WeatherWarningNotification_, which put passes as
     * slot keys. They are not the positions in __ALL_PROPERTIES: versionFloat is at position 3 but
     * has id 10.
     */
    private final static int __ID_created = WeatherWarningNotification_.created.id;
    private final static int __ID_warningId = WeatherWarningNotification_.warningId.id;
    private final static int __ID_versionFloat = WeatherWarningNotification_.versionFloat.id;
    private final static int __ID_warningTypes = WeatherWarningNotification_.warningTypes.id;
    private final static int __ID_warningLevel = WeatherWarningNotification_.warningLevel.id;
    private final static int __ID_validFrom = WeatherWarningNotification_.validFrom.id;
    private final static int __ID_validTo = WeatherWarningNotification_.validTo.id;
    private final static int __ID_notificationStatus = WeatherWarningNotification_.notificationStatus.id;
    private final static int __ID_warningLikelihood = WeatherWarningNotification_.warningLikelihood.id;
    private final static int __ID_warningImpact = WeatherWarningNotification_.warningImpact.id;
    private final static int __ID_warningHeadline = WeatherWarningNotification_.warningHeadline.id;

    /**
     * Each cursor instance gets its own converters, and each of created, validFrom and validTo has
     * a separate InstantConverter.
     */
    private final InstantConverter createdConverter = new InstantConverter();
    private final WeatherWarningNotification.WarningTypesConverter warningTypesConverter = new WeatherWarningNotification.WarningTypesConverter();
    private final WeatherWarningNotification.WarningLevelConverter warningLevelConverter = new WeatherWarningNotification.WarningLevelConverter();
    private final InstantConverter validFromConverter = new InstantConverter();
    private final InstantConverter validToConverter = new InstantConverter();
    private final WeatherWarningNotification.NotificationStatusConverter notificationStatusConverter = new WeatherWarningNotification.NotificationStatusConverter();
    private final WeatherWarningNotification.WarningLikelihoodConverter warningLikelihoodConverter = new WeatherWarningNotification.WarningLikelihoodConverter();
    private final WeatherWarningNotification.WarningImpactConverter warningImpactConverter = new WeatherWarningNotification.WarningImpactConverter();

    public WeatherWarningNotificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WeatherWarningNotification_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WeatherWarningNotification entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(WeatherWarningNotification entity) {
        // Each nullable field is paired with its property id or with 0. A 0 id makes the collect
        // call skip that slot, so a null field is left unwritten instead of being converted. For
        // example, a notification with no headline gives __id14 = 0, and the headline slot is
        // ignored.
        String warningId = entity.getWarningId();
        int __id2 = warningId != null ? __ID_warningId : 0;
        List<WarningType> warningTypes = entity.getWarningTypes();
        int __id5 = warningTypes != null ? __ID_warningTypes : 0;
        String warningHeadline = entity.getWarningHeadline();
        int __id14 = warningHeadline != null ? __ID_warningHeadline : 0;
        Instant created = entity.getCreated();
        int __id7 = created != null ? __ID_created : 0;
        Instant validFrom = entity.getValidFrom();
        int __id9 = validFrom != null ? __ID_validFrom : 0;
        Instant validTo = entity.getValidTo();
        int __id11 = validTo != null ? __ID_validTo : 0;
        WarningLevel warningLevel = entity.getWarningLevel();
        int __id12 = warningLevel != null ? __ID_warningLevel : 0;
        NotificationStatus notificationStatus = entity.getNotificationStatus();
        int __id15 = notificationStatus != null ? __ID_notificationStatus : 0;
        WarningLikelihood warningLikelihood = entity.getWarningLikelihood();
        int __id12b = warningLikelihood != null ? __ID_warningLikelihood : 0;
        // This first call, flagged PUT_FLAG_FIRST with id 0, carries the three string columns,
        // with warningTypes as its converted string. Then come an unused slot passed as 0/null,
        // the three Instants as epoch milliseconds from Date.getTime(), the level, status and
        // likelihood as ints, versionFloat and a trailing unused slot. A converter runs only when
        // its id is non-zero, so nulls never reach one. versionFloat is a primitive and is always
        // written.
        collect313311(cursor, 0, PUT_FLAG_FIRST, __id2, warningId, __id5, __id5 != 0 ? warningTypesConverter.convertToDatabaseValue(warningTypes) : null, __id14, warningHeadline, 0, null, __id7, __id7 != 0 ? createdConverter.convertToDatabaseValue(created).getTime() : 0, __id9, __id9 != 0 ? validFromConverter.convertToDatabaseValue(validFrom).getTime() : 0, __id11, __id11 != 0 ? validToConverter.convertToDatabaseValue(validTo).getTime() : 0, __id12, __id12 != 0 ? warningLevelConverter.convertToDatabaseValue(warningLevel).intValue() : 0, __id15, __id15 != 0 ? notificationStatusConverter.convertToDatabaseValue(notificationStatus).intValue() : 0, __id12b, __id12b != 0 ? warningLikelihoodConverter.convertToDatabaseValue(warningLikelihood).intValue() : 0, __ID_versionFloat, entity.getVersionFloat(), 0, 0);
        WarningImpact warningImpact = entity.getWarningImpact();
        int __id13 = warningImpact != null ? __ID_warningImpact : 0;

        // The second call completes the record with warningImpact and zero-filled unused slots,
        // passing the entity's own id. ObjectBox assigns a new id when that id is 0, and the
        // returned id is written back so later puts update the same record.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE, __id13, __id13 != 0 ? warningImpactConverter.convertToDatabaseValue(warningImpact).intValue() : 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);

        return __assignedId;
    }

    /**
     * Stateless factory held once in WeatherWarningNotification_.__CURSOR_FACTORY; ObjectBox calls
     * it when it needs a cursor for this entity.
     */
    static final class Factory implements CursorFactory<WeatherWarningNotification> {
        @Override
        public Cursor<WeatherWarningNotification> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WeatherWarningNotificationCursor(tx, cursor, boxStore);
        }
    }
}
