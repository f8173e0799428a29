/*
 * Holds one weather warning in memory: texts, affected areas and regions, severity enums, validity
 * times, polygon outlines and the list of warning types. Values arrive through the setters and
 * addPolygon, and getters return the stored objects themselves, so a caller that changes a
 * returned list changes this warning. getWarningTypeText and getWarningTypeResId derive display
 * text and an icon from warningTypes, and WeatherWarningNotification.from copies a subset of these
 * fields into a stored record. The nested GeoPointListConverter turns one polygon into JSON text
 * and back.
 */
package com.zaldalix.weatherforecastuk.model;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.type.adapter.GeoPointAdapter;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.threeten.bp.Instant;

public class WeatherWarning implements I_WeatherWarning {

    private Instant                     created;
    private String                      forecasterText;
    private String                      warningUpdateText;
    private List<String>                affectedAreas               = new ArrayList(); 
    private List<String>                affectedRegions             = new ArrayList(); 
    private String                      warningHeadline;
    private WarningImpact               warningImpact;
    private WarningLevel                warningLevel;
    private WarningLikelihood           warningLikelihood;
    /**
     * Each inner list is one outline; addPolygon appends to this list, while the area and region
     * lists are replaced whole by their setters.
     */
    private List<List<GeoPoint>>        polygons                    = new ArrayList(); 
    private String[]                    whatToExpect;
    private String                      warningId;
    private float                       version;
    /**
     * Has no initial value, so setWarningTypes must run before getWarningTypeText or
     * getWarningTypeResId, which both call size on it.
     */
    private List<WarningType>           warningTypes;
    private Instant                     validFrom;
    private Instant                     validTo;
    private Instant                     lastModified;


    public WeatherWarning() {

    }

    /**
     * Appends the given list itself, so later changes the caller makes to it also show up in this
     * warning.
     */
    public void addPolygon(final List<GeoPoint> polygon) {
        polygons.add(polygon);
    }

    /**
     * Joins the warning type texts with ", " and " & ".
     *
     * @return String containing all warning types.
     */

    public String getWarningTypeText() {
        StringBuilder sb = new StringBuilder();
        int idx = 0;

        // Adds a separator after each type but the last: ", " while two or more remain and " & "
        // before the final one. For types A, B, C this yields "A, B & C"; for A, B it yields "A &
        // B"; one type gives its text alone and an empty list gives "".
        while (idx < warningTypes.size()) {
            sb.append(warningTypes.get(idx).getWarningText());
            idx++;

            // idx has already moved past the appended type, so it now counts the types written;
            // comparing it with size - 1 tells whether two or more types remain (comma) or exactly
            // one (ampersand).
            if (idx < warningTypes.size() - 1) {
                sb.append(", ");
            } else if (idx == warningTypes.size() - 1) {
                sb.append(" & ");
            }
        }
        return sb.toString();
    }

    public int getWarningTypeResId() {
        // Only a single type has its own icon; zero types and several types both fall back to the
        // generic warning drawable.
        if (warningTypes.size() == 1) {
            return warningTypes.get(0).getIconResourceId();
        } else {
            return R.drawable.ic_warning_black_24dp;
        }
    }


    public List<String> getAffectedAreas() {
        return affectedAreas;
    }

    public List<String> getAffectedRegions() {
        return affectedRegions;
    }

    public Instant getCreated() {
        return created;
    }

    public String getForecasterText() {
        return forecasterText;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public List<List<GeoPoint>> getPolygons() {
        return polygons;
    }

    public Instant getValidFrom() {
        return validFrom;
    }

    public Instant getValidTo() {
        return validTo;
    }


    @Override
    public float getVersion() {
        return version;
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

    public String getWarningUpdateText() {
        return warningUpdateText;
    }

    public String[] getWhatToExpect() {
        return whatToExpect;
    }

    public void setAffectedAreas(List<String> affectedAreas) {
        this.affectedAreas = affectedAreas;
    }

    public void setAffectedRegions(List<String> affectedRegions) {
        this.affectedRegions = affectedRegions;
    }

    public void setCreated(Instant created) {
        this.created = created;
    }

    public void setForecasterText(String forecasterText) {
        this.forecasterText = forecasterText;
    }

    public void setLastModified(Instant lastModified) {
        this.lastModified = lastModified;
    }

    public void setValidFrom(final Instant validFrom) {
        this.validFrom = validFrom;
    }


    public void setValidTo(final Instant validTo) {
        this.validTo = validTo;
    }


    public void setVersion(float version) {
        this.version = version;
    }

    public void setWarningHeadline(String warningHeadline) {
        this.warningHeadline = warningHeadline;
    }

    public void setWarningId(String warningId) {
        this.warningId = warningId;
    }

    public void setWarningImpact(WarningImpact warningImpact) {
        this.warningImpact = warningImpact;
    }

    public void setWarningLevel(WarningLevel warningLevel) {
        this.warningLevel = warningLevel;
    }

    public void setWarningLikelihood(WarningLikelihood warningLikelihood) {
        this.warningLikelihood = warningLikelihood;
    }

    public void setWarningTypes(List<WarningType> warningTypes) {
        this.warningTypes = warningTypes;
    }

    public void setWarningUpdateText(String warningUpdateText) {
        this.warningUpdateText = warningUpdateText;
    }

    public void setWhatToExpect(final String[] whatToExpect) {
        this.whatToExpect = whatToExpect;
    }


    /**
     * Maps one polygon between a GeoPoint list and a JSON string, registering GeoPointAdapter for
     * each point so both directions share one point format; a fresh Gson is built on every call.
     */
    public static class GeoPointListConverter implements PropertyConverter<List<GeoPoint>, String> {

        @Override
        public List<GeoPoint> convertToEntityProperty(String databaseValue) {
            // A null column reads as an empty list, while convertToDatabaseValue writes a null
            // list as null, so a null polygon comes back empty after a round trip.
            if (databaseValue == null) {
                return new ArrayList<>();
            }

            // The anonymous TypeToken subclass keeps the generic element type that a plain
            // List.class would lose, so Gson builds GeoPoint elements instead of generic maps.
            Type listType = new TypeToken<List<GeoPoint>>() {
            }.getType();
            return new GsonBuilder().registerTypeAdapter(GeoPoint.class, new GeoPointAdapter()).create().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<GeoPoint> entityProperty) {
            if (entityProperty == null) {
                return null;
            }

            Type listType = new TypeToken<List<GeoPoint>>() {
            }.getType();
            return new GsonBuilder().registerTypeAdapter(GeoPoint.class, new GeoPointAdapter()).create().toJson(entityProperty, listType);
        }
    }


}
