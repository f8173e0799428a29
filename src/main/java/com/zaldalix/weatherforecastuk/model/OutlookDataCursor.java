/*
 * Stores OutlookData entities in ObjectBox. The Factory makes a cursor for a transaction, getId
 * reads the id through OutlookData_'s getter, and put turns the entity into one collect313311
 * call. Each property goes in as its slot id from OutlookData_ followed by its value, and
 * converted properties pass through their own converter first. put writes the assigned id back
 * into the entity.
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
 * Cursor class for OutlookData.
 */
public final class OutlookDataCursor extends Cursor<OutlookData> {

    private static final OutlookData_.OutlookDataIdGetter ID_GETTER = OutlookData_.__ID_GETTER;

    /**
     * The slot ids tell collect313311 which property each following value fills.
     */
    private final static int __ID_issuedAt = OutlookData_.issuedAt.id;
    private final static int __ID_downloadedAt = OutlookData_.downloadedAt.id;
    private final static int __ID_outlookTitles = OutlookData_.outlookTitles.id;
    private final static int __ID_outlookText = OutlookData_.outlookText.id;
    private final static int __ID_region = OutlookData_.region.id;

    /**
     * Each converted property has its own converter instance, and put is the only code here that
     * uses them.
     */
    private final InstantConverter issuedAtConverter = new InstantConverter();
    private final InstantConverter downloadedAtConverter = new InstantConverter();
    private final OutlookData_.StringListConverter outlookTitlesConverter = new OutlookData_.StringListConverter();
    private final OutlookData_.StringListConverter outlookTextConverter = new OutlookData_.StringListConverter();

    public OutlookDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OutlookData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(OutlookData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box in one call: three strings (two converted lists and the region)
     * and two dates as epoch milliseconds. A null field has slot id 0 and is not written.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(OutlookData entity) {
        List<String> outlookTitles = entity.getOutlookTitles();
        int __id4 = outlookTitles != null ? __ID_outlookTitles : 0;
        List<String> outlookText = entity.getOutlookText();
        int __id5 = outlookText != null ? __ID_outlookText : 0;
        String region = entity.getRegion();
        int __id6 = region != null ? __ID_region : 0;
        Instant issuedAt = entity.getIssuedAt();
        int __id2 = issuedAt != null ? __ID_issuedAt : 0;
        Instant downloadedAt = entity.getDownloadedAt();
        int __id3 = downloadedAt != null ? __ID_downloadedAt : 0;

        // The arguments come in pairs: three string slots (titles, text, region), one unused
        // string slot as 0 and null, then two long slots for issuedAt and downloadedAt, with the
        // trailing zeros filling the unused numeric slots. Testing each slot id before converting
        // keeps a null list or date away from its converter.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id4, __id4 != 0 ? outlookTitlesConverter.convertToDatabaseValue(outlookTitles) : null, __id5, __id5 != 0 ? outlookTextConverter.convertToDatabaseValue(outlookText) : null, __id6, region, 0, null, __id2, __id2 != 0 ? issuedAtConverter.convertToDatabaseValue(issuedAt).getTime() : 0, __id3, __id3 != 0 ? downloadedAtConverter.convertToDatabaseValue(downloadedAt).getTime() : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Keeping the assigned id on the entity means a later put of the same object passes that
        // id instead of its old one.
        entity.setId(__assignedId);

        return __assignedId;
    }

    /**
     * Creates this cursor type for a transaction, passing the native cursor handle and store
     * straight to the constructor.
     */
    static final class Factory implements CursorFactory<OutlookData> {
        @Override
        public Cursor<OutlookData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new OutlookDataCursor(tx, cursor, boxStore);
        }
    }
}
