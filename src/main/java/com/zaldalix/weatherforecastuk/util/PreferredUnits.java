/*
 * Reads four unit settings from the default shared preferences once, in the constructor, and keeps
 * only the bracketed part of each. Example: "Celsius (°C)" becomes "(°C)". The values do not
 * follow later preference changes, so a new instance is needed to pick those up.
 */
package com.zaldalix.weatherforecastuk.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;

public class PreferredUnits {
    private String temperatureUnit;
    private String windUnit;
    private String pressureUnit;
    private String visibilityUnit;

    public PreferredUnits() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);
        // The defaults are already in bracket form, so they pass through unchanged.
        String temperatureUnitSetting = preferences.getString("pref_temperature_unit", "(°C)");
        String windUnitSetting = preferences.getString("pref_wind_speed_unit", "(mph)");
        String pressureUnitSetting = preferences.getString("pref_pressure_unit", "(hPa)");
        String visibilityUnitSetting = preferences.getString("pref_visibility_unit", "(km)");

        // Keep only the bracketed unit part of each setting; a visibility setting without brackets gives no unit
        temperatureUnit = temperatureUnitSetting.substring(temperatureUnitSetting.indexOf('('));
        // The wind and pressure settings must contain '('. Without it, indexOf gives -1 and
        // substring throws.
        windUnit = windUnitSetting.substring(windUnitSetting.indexOf('('));
        pressureUnit = pressureUnitSetting.substring(pressureUnitSetting.indexOf('('));
        visibilityUnit = visibilityUnitSetting.indexOf('(') > -1 ? visibilityUnitSetting.substring(visibilityUnitSetting.indexOf('(')) : "";
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public String getVisibilityUnit() {
        return visibilityUnit;
    }

    public String getWindUnit() {
        return windUnit;
    }
}
