/*
 * Stores what the app needs to remember about a warning it has notified on: identity, version,
 * severity, validity window, types, a NotificationStatus and a database id. from builds a record
 * from a WeatherWarning, copying only those fields and setting the status to PRESENTED. The nested
 * converters map each enum to an integer through its getEntityId and the type list to JSON, so the
 * fields fit plain columns. On read, a missing or unrecognised code becomes that enum's UNKNOWN
 * value rather than null, and a missing type list becomes an empty list.
 */
package com.zaldalix.weatherforecastuk.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

/**
 * Stored record of a weather warning together with its notification status.
 */

public class WeatherWarningNotification implements I_WeatherWarning {

    private Instant                     created;
    /**
     * from does not set it, so a record built there keeps the default 0 until setId is called.
     */
    private long                        id; // Database Id
    private NotificationStatus          notificationStatus;
    private WarningImpact               warningImpact;
    private WarningLevel                warningLevel;
    private WarningLikelihood           warningLikelihood;
    private Instant                     validFrom;
    private Instant                     validTo;
    /**
     * Backs both getVersion and getVersionFloat, which return the same value.
     */
    private float                       versionFloat;
    private String                      warningHeadline;
    private String                      warningId;
    /**
     * Starts empty, but setWarningTypes replaces it with whatever list it is given, including
     * null.
     */
    private List<WarningType>           warningTypes = new ArrayList<>();

    @Override
    public String toString() {
        // Prints every field except warningHeadline as label and value pairs joined by commas; the
        // enums and the type list print through their own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ");
        sb.append(id);
        sb.append(", created: ");
        sb.append(created);
        sb.append(", warningId: ");
        sb.append(warningId);
        sb.append(", version: ");
        sb.append(versionFloat);
        sb.append(", warningTypes: ");
        sb.append(warningTypes);
        sb.append(", warningLevel: ");
        sb.append(warningLevel);
        sb.append(", validFrom: ");
        sb.append(validFrom);
        sb.append(", validTo: ");
        sb.append(validTo);
        sb.append(", notificationStatus: ");
        sb.append(notificationStatus);
        sb.append(", warnningLiklihood: ");
        sb.append(warningLikelihood);
        sb.append(", warningImpact: ");
        sb.append(warningImpact);

        return sb.toString();
    }



    /**
     * Create a new object based on the information held by a {@link WeatherWarning} object
     *
     * @param warning {@link WeatherWarning} object that will be used to fill data for the object.
     */

    public static WeatherWarningNotification from(final WeatherWarning warning) {
        // Copies identity, version, types, level, validity, likelihood, impact and headline;
        // forecaster text, update text, affected areas and regions, polygons, what-to-expect text
        // and lastModified are not carried over.
        WeatherWarningNotification warningNotification = new WeatherWarningNotification();

        warningNotification.setCreated(warning.getCreated());
        warningNotification.setWarningId(warning.getWarningId());
        warningNotification.setVersionFloat(warning.getVersion());
        // The list is passed by reference, so this record and the source warning share one list
        // until either is given a new one.
        warningNotification.setWarningTypes(warning.getWarningTypes());
        warningNotification.setWarningLevel(warning.getWarningLevel());
        warningNotification.setValidFrom(warning.getValidFrom());
        warningNotification.setValidTo(warning.getValidTo());
        warningNotification.setNotificationStatus(NotificationStatus.PRESENTED); // New records start out as presented.
        warningNotification.setWarningLikelihood(warning.getWarningLikelihood());
        warningNotification.setWarningImpact(warning.getWarningImpact());
        warningNotification.setWarningHeadline(warning.getWarningHeadline());

        return warningNotification;
    }

    public Instant getCreated() {
        return created;
    }

    public long getId() {
        return id;
    }

    public NotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public Instant getValidFrom() {
        return validFrom;
    }

    public Instant getValidTo() {
        return validTo;
    }

    @Override

    public float getVersion() {
        return versionFloat;
    }

    public float getVersionFloat() {
        return versionFloat;
    }

    @Override

    public String getWarningHeadline() {
        return warningHeadline;
    }

    @Override

    public String getWarningId() {
        return warningId;
    }

    @Override

    public WarningImpact getWarningImpact() {
        return warningImpact;
    }

    @Override

    public WarningLevel getWarningLevel() {
        return warningLevel;
    }

    @Override

    public WarningLikelihood getWarningLikelihood() {
        return warningLikelihood;
    }


    @Override

    public List<WarningType> getWarningTypes() {
        return warningTypes;
    }


    public void setCreated(final Instant created) {
        this.created = created;
    }


    public void setId(final long id) {
        this.id = id;
    }


    public void setNotificationStatus(final NotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }


    public void setValidFrom(final Instant validFrom) {
        this.validFrom = validFrom;
    }


    public void setValidTo(final Instant validTo) {
        this.validTo = validTo;
    }


    public void setVersionFloat(final float versionFloat) {
        this.versionFloat = versionFloat;
    }


    public void setWarningHeadline(final String warningHeadline) {
        this.warningHeadline = warningHeadline;
    }


    public void setWarningId(final String warningId) {
        this.warningId = warningId;
    }


    public void setWarningImpact(final WarningImpact warningImpact) {
        this.warningImpact = warningImpact;
    }


    public void setWarningLevel(final WarningLevel warningLevel) {
        this.warningLevel = warningLevel;
    }


    public void setWarningLikelihood(final WarningLikelihood warningLikelihood) {
        this.warningLikelihood = warningLikelihood;
    }


    public void setWarningTypes(final List<WarningType> warningTypes) {
        this.warningTypes = warningTypes;
    }


    /**
     * Stores a NotificationStatus as the integer from its getEntityId, so changing an id in that
     * enum changes what rows already stored are read as.
     */
    public static class NotificationStatusConverter implements PropertyConverter<NotificationStatus, Integer> {

        @Override
        public NotificationStatus convertToEntityProperty(Integer databaseValue) {
            // A null column maps to UNKNOWN, as does a code no constant claims;
            // convertToDatabaseValue writes a null status as null, so null becomes UNKNOWN after a
            // round trip.
            if (databaseValue == null) {
                return NotificationStatus.UNKNOWN;
            }

            // Linear scan over all constants; the first one whose entity id equals the stored
            // value wins, so a constant sharing an earlier constant's id would never be returned.
            for (NotificationStatus status : NotificationStatus.values()) {
                if (status.getEntityId() == databaseValue) {
                    return status;
                }
            }

            return NotificationStatus.UNKNOWN;
        }

        @Override
        public Integer convertToDatabaseValue(NotificationStatus entityProperty) {
            return entityProperty == null ? null : entityProperty.getEntityId();
        }
    }


    /**
     * Stores the type list as a JSON array using Gson's default enum handling, which writes each
     * constant by its name, so renaming a WarningType constant changes how stored rows are read
     * back.
     */
    public static class WarningTypesConverter implements PropertyConverter<List<WarningType>, String> {

        @Override
        public List<WarningType> convertToEntityProperty(String databaseValue) {
            // Null reads as an empty list, while a null list is written as null, the same
            // asymmetry as GeoPointListConverter.
            if (databaseValue == null) {
                return new ArrayList<>();
            }

            Type listType = new TypeToken<List<WarningType>>() {
            }.getType();
            // A new Gson with no registered adapters is created per call; the TypeToken keeps the
            // WarningType element type so elements come back as enum constants.
            return new Gson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<WarningType> entityProperty) {
            if (entityProperty == null) {
                return null;
            }

            Type listType = new TypeToken<List<WarningType>>() {
            }.getType();
            return new Gson().toJson(entityProperty, listType);
        }
    }


    /**
     * Same scheme as NotificationStatusConverter for WarningLevel: the entity id is stored, and a
     * null or unmatched code reads back as UNKNOWN.
     */
    public static class WarningLevelConverter implements PropertyConverter<WarningLevel, Integer> {

        @Override
        public WarningLevel convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WarningLevel.UNKNOWN;
            }

            for (WarningLevel warningLevel : WarningLevel.values()) {
                if (warningLevel.getEntityId() == databaseValue) {
                    return warningLevel;
                }
            }

            return WarningLevel.UNKNOWN;
        }

        @Override
        public Integer convertToDatabaseValue(WarningLevel entityProperty) {
            return entityProperty == null ? null : entityProperty.getEntityId();
        }
    }


    /**
     * Same scheme for WarningLikelihood: the entity id is stored, and a null or unmatched code
     * reads back as UNKNOWN.
     */
    public static class WarningLikelihoodConverter implements PropertyConverter<WarningLikelihood, Integer> {

        @Override
        public WarningLikelihood convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WarningLikelihood.UNKNOWN;
            }

            for (WarningLikelihood warningLikelihood : WarningLikelihood.values()) {
                if (warningLikelihood.getEntityId() == databaseValue) {
                    return warningLikelihood;
                }
            }

            return WarningLikelihood.UNKNOWN;
        }

        @Override
        public Integer convertToDatabaseValue(WarningLikelihood entityProperty) {
            return entityProperty == null ? null : entityProperty.getEntityId();
        }
    }


    /**
     * Same scheme for WarningImpact: the entity id is stored, and a null or unmatched code reads
     * back as UNKNOWN.
     */
    public static class WarningImpactConverter implements PropertyConverter<WarningImpact, Integer> {

        @Override
        public WarningImpact convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return WarningImpact.UNKNOWN;
            }

            for (WarningImpact warningImpact : WarningImpact.values()) {
                if (warningImpact.getEntityId() == databaseValue) {
                    return warningImpact;
                }
            }

            return WarningImpact.UNKNOWN;
        }

        @Override
        public Integer convertToDatabaseValue(WarningImpact entityProperty) {
            return entityProperty == null ? null : entityProperty.getEntityId();
        }
    }


}
