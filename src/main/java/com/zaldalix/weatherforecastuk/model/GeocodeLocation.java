/*
 * Parses one geocoding search result from a JSON object into typed fields. The constructor reads
 * every key, so a missing key fails construction with JSONException. Coordinates arrive as strings
 * and are parsed to doubles, and the bounding box becomes two corner GeoPoints.
 */
package com.zaldalix.weatherforecastuk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class GeocodeLocation {
    private String placeId;
    private String license;
    private String osmType;
    private String osmId;
    private GeoPoint[] boundingBox;
    private GeoPoint location;
    private String displayName;
    private String classDescription;
    private String type;
    private double importance;

    public GeocodeLocation(JSONObject geocodeLocationJSONObject) throws JSONException {
        placeId = geocodeLocationJSONObject.getString("place_id");
        // The JSON key is spelled "licence", while the field is named license.
        license = geocodeLocationJSONObject.getString("licence");
        osmType = geocodeLocationJSONObject.getString("osm_type");
        osmId = geocodeLocationJSONObject.getString("osm_id");

        // The order is min latitude, max latitude, min longitude, max longitude. For example,
        // ["51.2","51.7","-0.5","0.3"] gives corners (51.2, -0.5) and (51.7, 0.3).
        JSONArray jsonArray = geocodeLocationJSONObject.getJSONArray("boundingbox");

        // Values are read with getString and then parseDouble, so a non-numeric entry throws
        // NumberFormatException rather than JSONException.
        double minLat = Double.parseDouble(jsonArray.getString(0));
        double maxLat = Double.parseDouble(jsonArray.getString(1));
        double minLong = Double.parseDouble(jsonArray.getString(2));
        double maxLong = Double.parseDouble(jsonArray.getString(3));
        // Index 0 holds the minimum corner and index 1 the maximum corner, each built as
        // (latitude, longitude).
        boundingBox = new GeoPoint[2];
        boundingBox[0] = new GeoPoint(minLat, minLong);
        boundingBox[1] = new GeoPoint(maxLat, maxLong);

        double lat = Double.parseDouble(geocodeLocationJSONObject.getString("lat"));
        double lon = Double.parseDouble(geocodeLocationJSONObject.getString("lon"));

        location = new GeoPoint(lat, lon);

        displayName = geocodeLocationJSONObject.getString("display_name");
        classDescription = geocodeLocationJSONObject.getString("class");
        type = geocodeLocationJSONObject.getString("type");
        // getDouble accepts either a JSON number or a numeric string.
        importance = geocodeLocationJSONObject.getDouble("importance");

    }

    /**
     * Returns the internal array, so changes made by the caller also change this object.
     */
    public GeoPoint[] getBoundingBox() {
        return boundingBox;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getImportance() {
        return importance;
    }

    public String getLicense() {
        return license;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public String getOsmId() {
        return osmId;
    }

    public String getOsmType() {
        return osmType;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getType() {
        return type;
    }
}
