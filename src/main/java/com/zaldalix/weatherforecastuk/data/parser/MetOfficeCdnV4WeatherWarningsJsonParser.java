/*
 * Turns the Met Office V4 warnings GeoJSON into WeatherWarnings. parse walks the features array
 * and reads each feature's properties through the JsonParserBase helpers and the private readers
 * below. From these it builds a WeatherWarning and collects it, and the geometry becomes one
 * GeoPoint list per polygon. Required fields use the throwing JSON getters, so one bad feature
 * makes the whole result null. A few optional fields fall back to null or a default.
 */
package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.WarningImpact;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WarningLikelihood;
import com.zaldalix.weatherforecastuk.model.WarningType;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.threeten.bp.Instant;

public class MetOfficeCdnV4WeatherWarningsJsonParser extends JsonParserBase {

    /**
     * A failure in any feature gives null rather than a partial set, which the handler reports as
     * a failed request. Otherwise downloadedAt is the time of parsing.
     */
    public WeatherWarnings parse(String text) {

        // The time of data retrieval is recorded separately from the warnings' own timestamps.
        List<WeatherWarning> warnings = new ArrayList<>();
        WeatherWarnings result = new WeatherWarnings();
        result.setDownloadedAt(Instant.now());
        try {
            JSONObject jsonResponse = new JSONObject(text);
            // A missing features key throws here. An empty array gives a result with an empty
            // warnings list.
            JSONArray features = jsonResponse.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject properties = feature.getJSONObject("properties");
                // Instant.parse needs ISO-8601 instant text with a zone such as Z. Any other form
                // throws and ends the whole parse.
                Instant issuedAt = Instant.parse(properties.getString("issuedDate"));
                List<WarningType> warningTypes = getWarningTypes(properties);
                // Likelihood and impact arrive as integers mapped by fromId, while the level
                // arrives as an enum constant name. valueOf throws when the name matches no
                // constant.
                WarningLikelihood likelihood = WarningLikelihood.fromId(properties.getInt("warningLikelihood"));
                // Optional: getString gives null when the key is absent, unlike the required
                // getString calls made directly on properties.
                String warningUpdateDescription = getString(properties, "warningUpdateDescription");
                WarningLevel warningLevel = WarningLevel.valueOf(properties.getString("warningLevel"));
                String headline = properties.getString("warningHeadline");
                String[] whatToExpect = getStringArray(properties, "whatToExpect");
                String warningId = properties.getString("warningId");
                // Defaults to version 1 when the version is missing or unreadable
                float version = parseFloat(properties, "warningVersion", 1.0f);
                String warningText = getString(properties, "warningFurtherDetails");
                // modifiedDate is optional and gives null when absent. A present value that is not
                // an ISO instant still throws.
                Instant lastModified = properties.has("modifiedDate") ? Instant.parse(properties.getString("modifiedDate")) : null;
                Instant validFrom = Instant.parse(properties.getString("validFromDate"));
                Instant validTo = Instant.parse(properties.getString("validToDate"));
                List<String> affectedAreas = getAffectedAreas(properties);
                WarningImpact impact = WarningImpact.fromId(properties.getInt("warningImpact"));
                // Geometry is required. A type other than MultiPolygon yields no polygons, but the
                // warning is still kept.
                List<List<GeoPoint>> polygons = getCoordinates(feature.getJSONObject("geometry"));

                // warningStatus is read but not currently used.
                getString(properties, "warningStatus");

                WeatherWarning warning = new WeatherWarning();
                warning.setWarningTypes(warningTypes);
                warning.setWarningHeadline(headline);
                warning.setWarningLikelihood(likelihood);
                warning.setWarningLevel(warningLevel);
                warning.setWarningImpact(impact);
                warning.setWarningId(warningId);
                warning.setValidTo(validTo);
                warning.setValidFrom(validFrom);
                // Each polygon from the geometry is added separately, so a warning covering three
                // areas gets three polygons.
                for (List<GeoPoint> polygon : polygons) {
                    warning.addPolygon(polygon);
                }
                warning.setCreated(issuedAt);
                warning.setForecasterText(warningText);
                warning.setAffectedRegions(affectedAreas);
                warning.setVersion(version);
                warning.setWarningUpdateText(warningUpdateDescription);
                warning.setWhatToExpect(whatToExpect);
                warning.setLastModified(lastModified);
                warnings.add(warning);
            }
        } catch (Exception e) {
            // Warnings parsed before the failure are discarded with the null result.
            Log.e(this, "Failed to parse Met Office cdn V4 weather warnings json data", e);
            if (text != null) {
                Log.e(this, "   Text was: " + text);
            }
            return null;
        }

        // Set only after every feature has parsed, so callers never see part of the list.
        result.setWarnings(warnings);
        return result;
    }

    /**
     * Example json data is:
     * <pre>
     *       "weatherType": [
     *         "rain",
     *         "flood",
     *         "wind"
     *       ],
     * </pre>
     */
    private List<WarningType> getWarningTypes(JSONObject properties) throws JSONException {
        List<WarningType> result = new ArrayList<>();
        // A missing weatherType array throws and makes parse return null. Each string is mapped
        // through WarningType.fromString in order.
        JSONArray weatherTypes = properties.getJSONArray("weatherType");
        for (int i = 0; i < weatherTypes.length(); i++) {
            result.add(WarningType.fromString(weatherTypes.getString(i)));
        }
        return result;
    }

    /**
     * Geometry looks like this.  There is an array of coordinates for each polygon that the warning covers
     * <pre>
     *   "geometry": {
     *     "type": "MultiPolygon",
     *     "coordinates": [
     *       [
     *         [
     *           [
     *             -5.12016,
     *             49.97356
     *           ],
     *           [
     *             -5.19084,
     *             49.94507
     *           ],
     *           [
     *             -5.11612,
     *             49.93948
     *           ],
     *          ...
     * </pre>
     */
    private List<List<GeoPoint>> getCoordinates(JSONObject geometry) throws JSONException {

        List<List<GeoPoint>> worldPolygons = new ArrayList<>();
        String geometryType = geometry.getString("type");
        if ("MultiPolygon".equals(geometryType)) {
            // The nesting is polygon, then ring, then point, and the rings of one polygon are
            // flattened into one list.
            JSONArray outerArray = geometry.getJSONArray("coordinates");
            for (int i = 0; i < outerArray.length(); i++) {
                List<GeoPoint> ukPolygons = new ArrayList<>();
                JSONArray middleArray = outerArray.getJSONArray(i);
                for (int j = 0; j < middleArray.length(); j++) {
                    JSONArray innerArray = middleArray.getJSONArray(j);
                    for (int k = 0; k < innerArray.length(); k++)    {
                        JSONArray pointArray = innerArray.getJSONArray(k);
                        // GeoJSON points are [longitude, latitude], so index 1 is latitude. In the
                        // example above, the first point gives GeoPoint(49.97356, -5.12016).
                        double latitude = pointArray.getDouble(1);
                        double longitude = pointArray.getDouble(0);
                        ukPolygons.add(new GeoPoint(latitude, longitude));
                    }
                }
                // The rings (outer, then holes) follow each other in one list; each ring is closed,
                // so the even-odd test in MapUtils leaves out the holes.
                worldPolygons.add(ukPolygons);
            }
        } else {
            // The problem is only logged. The empty list returned means the warning has no map
            // polygons.
            Log.e(this, "Unexpected geometry type: " + geometryType);
        }

        return worldPolygons;
    }

    /**
     * <pre>
     *     "affectedAreas": [
     *       {
     *         "regionId": "UK",
     *         "regionLevel": "National",
     *         "regionName": "Isles of Scilly",
     *         "polygons": [
     *            ...
     * </pre>
     */
    private List<String> getAffectedAreas(JSONObject properties) throws JSONException {
        List<String> result = new ArrayList<>();
        JSONArray affectedAreas = properties.getJSONArray("affectedAreas");
        for (int i = 0; i < affectedAreas.length(); i++) {
            // Only regionName is kept from each area, so regionId, the level and the nested
            // polygons are skipped. A missing regionName throws.
            result.add(affectedAreas.getJSONObject(i).getString("regionName"));
        }
        return result;
    }
}
