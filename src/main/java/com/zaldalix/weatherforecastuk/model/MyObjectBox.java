/*
 * Builds the ObjectBox schema for six entities as bytes and a store builder that knows those
 * entities. builder passes the bytes from getModel to a BoxStoreBuilder and registers each
 * entity's meta-class singleton. getModel records the last used entity and index ids, calls one
 * buildEntity method per entity, and builds the model. Each entity, property and index is named by
 * an (id, uid) pair. These pairs have to stay in step with each entity's lastPropertyId and with
 * the matching meta class, such as MetOfficeLocationModel_.
 */
package com.zaldalix.weatherforecastuk.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

@SuppressWarnings("ALL")
public class MyObjectBox {

    /**
     * The six registrations cover the same six entities that getModel declares.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(ForecastLocation_.__INSTANCE);
        builder.entity(MetOfficeLocationModel_.__INSTANCE);
        builder.entity(OutlookData_.__INSTANCE);
        builder.entity(WeatherForecastData_.__INSTANCE);
        builder.entity(WeatherWarningNotification_.__INSTANCE);
        builder.entity(WidgetConfig_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // This repeats WeatherWarningNotification's id(8, ...), the highest entity id in use; ids
        // 1 and 6 belong to no entity here.
        modelBuilder.lastEntityId(8, 208442860896065728L);
        // This repeats the indexId(2, ...) of WidgetConfig's actualLocationId, the higher of the
        // two index ids.
        modelBuilder.lastIndexId(2, 703513341195170721L);
        // No entity declares a standalone relation; the two links in WidgetConfig are declared as
        // properties.
        modelBuilder.lastRelationId(0, 0L);

        buildEntityForecastLocation(modelBuilder);
        buildEntityMetOfficeLocationModel(modelBuilder);
        buildEntityOutlookData(modelBuilder);
        buildEntityWeatherForecastData(modelBuilder);
        buildEntityWeatherWarningNotification(modelBuilder);
        buildEntityWidgetConfig(modelBuilder);
        // build turns the collected declarations into the byte array that builder hands to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }

    private static void buildEntityForecastLocation(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ForecastLocation");
        // lastPropertyId repeats the pair of locationUsageSequence, the entity's highest property
        // id. Every buildEntity method follows the same pattern with its own highest property.
        entityBuilder.id(2, 4292058253773723960L).lastPropertyId(9, 7328529415559232905L);
        // Every entity in this model is declared with flags(1).
        entityBuilder.flags(1);
        // In each entity the id property is declared with type 6 and flags(1).
        entityBuilder.property("id", 6).id(1, 6259976321735957326L).flags(1);
        entityBuilder.property("source", 5).id(2, 759785081239039367L);
        entityBuilder.property("longitude", 8).id(3, 4769259416279750389L);
        entityBuilder.property("latitude", 8).id(4, 7732905802189130001L);
        entityBuilder.property("locationName", 9).id(5, 8828068589486259407L);
        entityBuilder.property("fullAddress", 9).id(6, 5423291003042900618L);
        entityBuilder.property("favouriteLocation", 1).id(7, 8822256424667425223L);
        entityBuilder.property("currentLocation", 1).id(8, 8402115119220936875L);
        entityBuilder.property("locationUsageSequence", 5).id(9, 7328529415559232905L);
        entityBuilder.entityDone();
    }

    private static void buildEntityMetOfficeLocationModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MetOfficeLocationModel");
        entityBuilder.id(3, 6647760396101485441L).lastPropertyId(7, 2630334933640246558L);
        entityBuilder.flags(1);
        // Type codes here line up with the Java types in MetOfficeLocationModel_: 6 for the long
        // id, 9 for the Strings, 5 for the int and 8 for the two doubles.
        entityBuilder.property("id", 6).id(1, 4816464213743608166L).flags(1);
        entityBuilder.property("locationName", 9).id(2, 6725745661612992902L);
        entityBuilder.property("locationId", 5).id(3, 3992962813182906599L);
        entityBuilder.property("longitude", 8).id(4, 5518652264336582738L);
        entityBuilder.property("latitude", 8).id(5, 1328771786431387988L);
        entityBuilder.property("regionId", 9).id(6, 5336974699930835218L);
        entityBuilder.property("timezone", 9).id(7, 2630334933640246558L);
        entityBuilder.entityDone();
    }

    private static void buildEntityOutlookData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OutlookData");
        entityBuilder.id(5, 4907100269502321487L).lastPropertyId(6, 3941615322267667613L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 752263858055641361L).flags(1);
        entityBuilder.property("issuedAt", 10).id(2, 1071230232050026952L).flags(2);
        entityBuilder.property("downloadedAt", 10).id(3, 2697961621473508644L).flags(2);
        entityBuilder.property("outlookTitles", 9).id(4, 4438947401096452571L).flags(2);
        entityBuilder.property("outlookText", 9).id(5, 4323020226614497073L).flags(2);
        entityBuilder.property("region", 9).id(6, 3941615322267667613L);
        entityBuilder.entityDone();
    }

    private static void buildEntityWeatherForecastData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WeatherForecastData");
        entityBuilder.id(4, 7209585730076370208L).lastPropertyId(5, 403946514459927050L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2141474281908537032L).flags(1);
        entityBuilder.property("forecastDownloaded", 10).id(2, 2958455174161813898L).flags(2);
        entityBuilder.property("forecastLocation", 9).id(3, 8531907041738228090L).flags(2);
        entityBuilder.property("forecastIssued", 10).id(4, 484049642633294431L).flags(2);
        entityBuilder.property("forecastDays", 9).id(5, 403946514459927050L).flags(2);
        entityBuilder.entityDone();
    }

    private static void buildEntityWeatherWarningNotification(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WeatherWarningNotification");
        entityBuilder.id(8, 208442860896065728L).lastPropertyId(13, 2476069879270147163L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1119562171327554974L).flags(1);
        entityBuilder.property("created", 10).id(2, 8896263235958949143L).flags(2);
        entityBuilder.property("warningId", 9).id(3, 2853488080933444706L);
        // Property ids follow the pair, not the listing order: versionFloat holds id 10, no
        // property uses id 4, and the highest id, 13, belongs to warningHeadline.
        entityBuilder.property("versionFloat", 7).id(10, 6122590855267267973L);
        entityBuilder.property("warningTypes", 9).id(5, 7364879695412048484L).flags(2);
        entityBuilder.property("warningLevel", 5).id(6, 4948010042499514504L).flags(2);
        entityBuilder.property("validFrom", 10).id(7, 8668038765132808268L).flags(2);
        entityBuilder.property("validTo", 10).id(8, 3332595433537338045L).flags(2);
        entityBuilder.property("notificationStatus", 5).id(9, 6172622534483320697L).flags(2);
        entityBuilder.property("warningLikelihood", 5).id(11, 5919842776044785763L).flags(2);
        entityBuilder.property("warningImpact", 5).id(12, 4302332302523264077L).flags(2);
        entityBuilder.property("warningHeadline", 9).id(13, 2476069879270147163L);
        entityBuilder.entityDone();
    }

    private static void buildEntityWidgetConfig(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WidgetConfig");
        // No property uses id 9, and ids 4 and 6 go to the two relation properties listed last.
        entityBuilder.id(7, 2529776726728090630L).lastPropertyId(14, 7818149812052851508L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4446480195941531905L).flags(1);
        entityBuilder.property("widgetId", 5).id(2, 2578427944923229782L);
        entityBuilder.property("widgetType", 5).id(3, 7888864312795104948L).flags(2);
        entityBuilder.property("widgetSize", 5).id(5, 6503687862961691121L).flags(2);
        entityBuilder.property("widgetShowWhat", 5).id(7, 9139885009383056456L).flags(2);
        entityBuilder.property("transparentBackground", 1).id(8, 4045043679953249716L);
        entityBuilder.property("widgetIconType", 5).id(10, 7210508312353093036L).flags(2);
        entityBuilder.property("hideLocation", 1).id(11, 6357689775265378080L);
        entityBuilder.property("addWindInfo", 1).id(12, 5844402998737057618L);
        entityBuilder.property("addRefreshIconAndTime", 1).id(13, 9044475545684407922L);
        entityBuilder.property("fourXoneIncreaseIconSize", 1).id(14, 7818149812052851508L);
        // This relation property of type 11 names MetOfficeLocationModel, the entity built above,
        // as its target, with metOfficeLocation as the extra name. It has its own index with id 1
        // and carries flags(1544).
        entityBuilder.property("metOfficeLocationId", "MetOfficeLocationModel", "metOfficeLocation", 11).id(4, 4895442316800733409L).flags(1544).indexId(1, 1916062505655087301L);
        // Same shape, pointing to ForecastLocation; its index pair is the one getModel records as
        // the last index id.
        entityBuilder.property("actualLocationId", "ForecastLocation", "actualLocation", 11).id(6, 4340538141244132033L).flags(1544).indexId(2, 703513341195170721L);
        entityBuilder.entityDone();
    }

}
