package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDataParser {

    /**
     * Returns null for locations outside the UK and its territories. A missing lat, lon,
     * display_name or address throws JSONException.
     */
    public ForecastLocation parseNominatumLocation(JSONObject locationObject) throws JSONException {

        double latitude = locationObject.getDouble("lat");
        double longitude = locationObject.getDouble("lon");
        String displayName = locationObject.getString("display_name");
        JSONObject addressobj = locationObject.getJSONObject("address");

        // Each address part is null when absent, and the precedence chain below tests these nulls.
        String peak = addressobj.has("peak") ? addressobj.getString("peak") : null;
        String village = addressobj.has("village") ? addressobj.getString("village") : null;
        String town = addressobj.has("town") ? addressobj.getString("town") : null;
        String city = addressobj.has("city") ? addressobj.getString("city") : null;
        String county = addressobj.has("county") ? addressobj.getString("county") : null;
        String suburb = addressobj.has("suburb") ? addressobj.getString("suburb") : null;
        String island = addressobj.has("island") ? addressobj.getString("island") : null;
        String hamlet = addressobj.has("hamlet") ? addressobj.getString("hamlet") : null;
        String municipality = addressobj.has("municipality") ? addressobj.getString("municipality") : null;
        String district = addressobj.has("district") ? addressobj.getString("district") : null;
        String unincorporateArea = addressobj.has("unincorporated_area") ? addressobj.getString("unincorporated_area") : null;
        String borough = addressobj.has("borough") ? addressobj.getString("borough") : null;
        String countryname = addressobj.has("country") ? addressobj.getString("country") : null;
        String countrycode = addressobj.has("country_code") ? addressobj.getString("country_code") : null;

        // Show the English name alongside Yr Wyddfa in the display name
        if (displayName != null) {
            // Every occurrence is replaced, not just the first.
            displayName = displayName.replace("Yr Wyddfa", "Snowdon (Yr Wyddfa)");
        }

        // Logic below takes the most accurate combination of the address details - for example we'd want
        // to use the village of "Cheriton" with the town of "Alton" to give us a location called "Cheriton, Alton"
        if (peak != null) {
            // If we've found the top of a mountain - use that
            // Also show the English name alongside Yr Wyddfa for the peak name
            if ("Yr Wyddfa".equals(peak)) {
                peak = "Snowdon (Yr Wyddfa)";
            }
            // A peak takes precedence over every other address part, including any city in the
            // address.
            city = peak;

        } else if (village != null) {
            // A village is always good enough on its own
            city = village;

        } else if (hamlet != null) {
            // A hamlet is always good enough on its own
            city = hamlet;

        } else if (suburb != null) {
            // city still holds the raw address city at this point, so the suburb is paired with
            // it, e.g. "Hove, Brighton".
            if (city != null) {
                // A suburb with a city is good enough
                city = suburb + ", " + city;
            } else if (town != null) {
                // A suburb with a town is good enough
                city = suburb + ", " + town;
            } else {
                // A suburb on its own is good enough
                city = suburb;
            }

        } else if (city != null) {
            // if it's a city on its own we'll use that
            ;
        } else if (town != null) {
            // if it's a town on its own we'll use that
            city = town;
        } else if (borough != null) {
            // A borough is good enough on its own
            city = borough;
        } else if (unincorporateArea != null) {
            // An unincorporated area is good enough on its own
            city = unincorporateArea;
        } else if (county != null) {
            // A county is good enough on its own
            city = county;
        } else if (district != null) {
            // A district is good enough on its own
            city = district;
        } else if (municipality != null) {
            // A municipality is good enough on its own
            city = municipality;
        } else if (island != null) {
            // A island is good enough on its own
            city = island;
        } else {
            // As a last resort we use the first part of the display name.
            if (displayName.contains(",")) {
                // Keeps everything before the first comma, e.g. "Alton, Hampshire, England" gives
                // "Alton".
                city = displayName.substring(0, displayName.indexOf(','));
            } else {
                city = displayName;
            }
        }

        // We'll only include locations in the UK (and other UK territories), matched by country name or country code.
        if (!("United Kingdom".equals(countryname) || "Isle of Man".equals(countryname) || "Guernsey".equals(countryname) || "Jersey".equals(countryname))
                && !("gb".equals(countrycode) || "im".equals(countrycode) || "gg".equals(countrycode) || "je".equals(countrycode))) {
            // Reached only when neither the country name nor the country code matches. Either one
            // alone is enough to keep the location.
            Log.w(LocationDataParser.class.getName() + ":  Discarding location with country " + countryname + ".  Full address is: " + displayName);
            Log.recordTraceData(this, "Location country", countryname);
            return null;
        }

        // Nominatum results have no id for the location so a zero id is used.
        return new ForecastLocation(0L, 0, longitude, latitude, city, displayName, false, false);
    }
}
