package com.zaldalix.weatherforecastuk.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;

//This class is responsible for converting any legacy user preferred locations stored in shared preferences from the
//old app in to objectbox ForecastLocation objects
public class LegacyLocationConverter {

    public static final String USER_PREFERRED_LOCATIONS_PREFERENCE = "userPreferredLocationsPreference";

    public void convertLegacyLocations(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Only convert if legacy locations from the old app are present
        if (sharedPreferences.contains(USER_PREFERRED_LOCATIONS_PREFERENCE)) {
            Log.i(this, "Found user locations from old app.  Converting to new ForecastLocation objects");

            String preferredLocationsString = sharedPreferences.getString(USER_PREFERRED_LOCATIONS_PREFERENCE, null);
            // Entries are separated by "##". Empty pieces, such as one left by a trailing
            // separator, are skipped.
            String[] preferredLocationElements = preferredLocationsString.split("##");

            // Walks from last to first, so each setCurrentSelectedLocation overrides the previous
            // one and the first stored entry ends up selected.
            for (int i=preferredLocationElements.length-1; i >=0; i--) {
                if (!"".equals(preferredLocationElements[i])) {
                    ForecastLocation forecastLocation = fromMetOfficeLocationModelString(preferredLocationElements[i]);
                    forecastLocation.setFavouriteLocation(true);

                    //Set each converted favourite location as the current selected location
                    LocationDataHelper.setCurrentSelectedLocation(forecastLocation);
                }
            }

            // All preferred locations have been converted, so the legacy preference can be removed
            sharedPreferences.edit().remove(USER_PREFERRED_LOCATIONS_PREFERENCE).apply();
        }
    }


    private ForecastLocation fromMetOfficeLocationModelString(String metOfficeLocationModelString) {

        // Fields are separated by "::": name, region, integer altitude, latitude, longitude, and
        // an optional sixth timezone that defaults to Europe/London. Fewer than five fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
        String[] elements = metOfficeLocationModelString.split("::");

        String locationName = elements[0];
        String regionName = elements[1];
        int altitude = Integer.parseInt(elements[2]);
        double latitude = Double.parseDouble(elements[3]);
        double longitude = Double.parseDouble(elements[4]);
        String timezone = elements.length == 6 ? elements[5] : "Europe/London";


        MetOfficeLocationModel metOfficeLocationModel = new MetOfficeLocationModel(-1L, regionName, locationName, altitude, longitude, latitude, timezone);

        return LocationDataHelper.getForecastLocation(metOfficeLocationModel);
    }
}
