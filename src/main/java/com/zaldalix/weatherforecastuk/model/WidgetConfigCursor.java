/*
 * Writes WidgetConfig entities to the ObjectBox store. The nested factory builds a cursor for a
 * transaction. put first stores any unsaved related MetOfficeLocationModel and ForecastLocation
 * targets. It then sends the entity's columns as property-id and value pairs in two collect313311
 * calls, writes the returned id back into the entity and attaches the store to it. Enum columns go
 * through one converter instance per cursor.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * ObjectBox generated cursor implementation for entities of {@link WidgetConfig}.
 */
public final class WidgetConfigCursor extends Cursor<WidgetConfig> {
    /**
     * Holds no state; createCursor only wraps the transaction, the native cursor handle and the
     * store in a new WidgetConfigCursor.
     */
    static final class Factory implements CursorFactory<WidgetConfig> {
        @Override
        public Cursor<WidgetConfig> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WidgetConfigCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final WidgetConfig_.WidgetConfigIdGetter ID_GETTER = WidgetConfig_.__ID_GETTER;

    /**
     * Property ids are cached from WidgetConfig_ and come from the third Property constructor
     * argument. widgetType has id 3 and metOfficeLocationId has id 4, so ids do not follow
     * declaration order.
     */
    private static final int __ID_widgetId = WidgetConfig_.widgetId.id;
    private static final int __ID_widgetType = WidgetConfig_.widgetType.id;
    private static final int __ID_widgetSize = WidgetConfig_.widgetSize.id;
    private static final int __ID_widgetShowWhat = WidgetConfig_.widgetShowWhat.id;
    private static final int __ID_transparentBackground = WidgetConfig_.transparentBackground.id;
    private static final int __ID_widgetIconType = WidgetConfig_.widgetIconType.id;
    private static final int __ID_hideLocation = WidgetConfig_.hideLocation.id;
    private static final int __ID_addWindInfo = WidgetConfig_.addWindInfo.id;
    private static final int __ID_addRefreshIconAndTime = WidgetConfig_.addRefreshIconAndTime.id;
    private static final int __ID_fourXoneIncreaseIconSize = WidgetConfig_.fourXoneIncreaseIconSize.id;
    private static final int __ID_metOfficeLocationId = WidgetConfig_.metOfficeLocationId.id;
    private static final int __ID_actualLocationId = WidgetConfig_.actualLocationId.id;

    /**
     * Each converter turns its enum into the int written for that column; these four fields are
     * used only inside put.
     */
    private final WidgetConfig.WidgetTypeConverter widgetTypeConverter = new WidgetConfig.WidgetTypeConverter();
    private final WidgetConfig.WidgetSizeConverter widgetSizeConverter = new WidgetConfig.WidgetSizeConverter();
    private final WidgetConfig.WidgetShowWhatConverter widgetShowWhatConverter = new WidgetConfig.WidgetShowWhatConverter();
    private final WidgetConfig.WidgetIconTypeConverter widgetIconTypeConverter = new WidgetConfig.WidgetIconTypeConverter();

    public WidgetConfigCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WidgetConfig_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WidgetConfig entity) {
        // Delegates to WidgetConfig_'s id getter, which returns entity.getId().
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(WidgetConfig entity) {
        // A related target that still needs storing is put through a cursor for its own class
        // first, so getTargetId below can supply its id; the finally block closes that cursor even
        // if the put fails.
        ToOne<MetOfficeLocationModel> metOfficeLocation = entity.getMetOfficeLocation();
        if (metOfficeLocation != null && metOfficeLocation.internalRequiresPutTarget()) {
            Cursor<MetOfficeLocationModel> targetCursor = getRelationTargetCursor(MetOfficeLocationModel.class);
            try {
                metOfficeLocation.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<ForecastLocation> actualLocation = entity.getActualLocation();
        if (actualLocation != null && actualLocation.internalRequiresPutTarget()) {
            Cursor<ForecastLocation> targetCursor = getRelationTargetCursor(ForecastLocation.class);
            try {
                actualLocation.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // A null enum is paired with property id 0 and value 0 and skips the converter; a non-null
        // widget type is paired with its real id, 3.
        WidgetType widgetTypeEntity = entity.getWidgetType();
        int __id13 = widgetTypeEntity != null ? __ID_widgetType : 0;

        WidgetSize widgetSizeEntity = entity.getWidgetSize();
        int __id5 = widgetSizeEntity != null ? __ID_widgetSize : 0;

        WidgetShowWhat widgetShowWhatEntity = entity.getWidgetShowWhat();
        int __id7 = widgetShowWhatEntity != null ? __ID_widgetShowWhat : 0;

        // The entity has more columns than one call carries. This first call, flagged
        // PUT_FLAG_FIRST with key 0, sends the two relation ids, widgetId and three enums; the
        // null and zero pairs are empty slots.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                0, null, 0, null,
                0, null, 0, null,
                __ID_metOfficeLocationId, entity.getMetOfficeLocation().getTargetId(), __ID_actualLocationId, entity.getActualLocation().getTargetId(),
                __ID_widgetId, entity.getWidgetId(), __id13, __id13 != 0 ? widgetTypeConverter.convertToDatabaseValue(widgetTypeEntity) : 0,
                __id5, __id5 != 0 ? widgetSizeConverter.convertToDatabaseValue(widgetSizeEntity) : 0, __id7, __id7 != 0 ? widgetShowWhatConverter.convertToDatabaseValue(widgetShowWhatEntity) : 0,
                0, 0, 0, 0);

        WidgetIconType widgetIconTypeEntity = entity.getWidgetIconType();
        int __id9 = widgetIconTypeEntity != null ? __ID_widgetIconType : 0;

        // The final call, flagged PUT_FLAG_COMPLETE, passes the entity's id, sends the icon type
        // and the five booleans as 1 or 0, and returns the id the record is stored under.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null,
                0, null, 0, null,
                __id9, __id9 != 0 ? widgetIconTypeConverter.convertToDatabaseValue(widgetIconTypeEntity) : 0, __ID_transparentBackground, entity.isTransparentBackground() ? 1 : 0,
                __ID_hideLocation, entity.isHideLocation() ? 1 : 0, __ID_addWindInfo, entity.isAddWindInfo() ? 1 : 0,
                __ID_addRefreshIconAndTime, entity.isAddRefreshIconAndTime() ? 1 : 0, __ID_fourXoneIncreaseIconSize, entity.isFourXoneIncreaseIconSize() ? 1 : 0,
                0, 0, 0, 0);
        // Writing the id back means an entity put with id 0 carries its newly assigned id
        // afterwards.
        entity.setId(id);

        attachEntity(entity);
        return id;
    }

    /**
     * Records the cursor's store on the entity, so the object put here keeps a reference to it.
     */
    private void attachEntity(WidgetConfig entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
