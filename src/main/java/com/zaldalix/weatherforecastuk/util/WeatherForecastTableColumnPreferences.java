/*
 * Takes a snapshot of which columns the forecast table should show, reading twelve boolean
 * preferences from the default shared preferences once in the constructor. An existing instance
 * does not see later changes to these settings; a new instance must be created to read them.
 */
package com.zaldalix.weatherforecastuk.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;

public class WeatherForecastTableColumnPreferences {

    private boolean showWeatherIcon;
    private boolean showWeatherDescription;
    private boolean showTemperature;
    private boolean showFeelsLike;
    private boolean showPrecipProb;
    private boolean showWindSpeed;
    private boolean showWindGust;
    private boolean showPressure;
    private boolean showVisibility;
    private boolean showHumudity;
    private boolean showUv;
    private boolean showAirQuality;

    /**
     * Defaults apply when a key has never been saved. Icon, temperature, precipitation
     * probability, wind speed, wind gust and air quality start shown; the other six start hidden.
     */
    public WeatherForecastTableColumnPreferences() {

        // WeatherForecastUKApplication.CONTEXT must be set before this constructor runs.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);
        showWeatherIcon = sharedPref.getBoolean("weather_table_weather_icon_preference", true);
        showWeatherDescription = sharedPref.getBoolean("weather_table_weather_description_preference", false);
        showTemperature = sharedPref.getBoolean("weather_table_temperature_preference", true);
        showFeelsLike = sharedPref.getBoolean("weather_table_feels_like_preference", false);
        showPrecipProb = sharedPref.getBoolean("weather_table_precip_probability_preference", true);
        // The wind speed column is driven by the wind_direction_speed key, so one preference
        // covers both direction and speed.
        showWindSpeed = sharedPref.getBoolean("weather_table_wind_direction_speed_preference", true);
        showWindGust = sharedPref.getBoolean("weather_table_wind_gust_preference", true);
        showPressure = sharedPref.getBoolean("weather_table_pressure_preference", false);
        showVisibility = sharedPref.getBoolean("weather_table_visibility_preference", false);
        showHumudity = sharedPref.getBoolean("weather_table_relative_humidity_preference", false);
        showUv = sharedPref.getBoolean("weather_table_uv_preference", false);
        showAirQuality = sharedPref.getBoolean("weather_table_air_quality_preference", true);
    }

    public boolean isShowAirQuality() {
        return showAirQuality;
    }

    public boolean isShowFeelsLike() {
        return showFeelsLike;
    }

    public boolean isShowHumudity() {
        return showHumudity;
    }

    public boolean isShowPrecipProb() {
        return showPrecipProb;
    }

    public boolean isShowPressure() {
        return showPressure;
    }

    public boolean isShowTemperature() {
        return showTemperature;
    }

    public boolean isShowUv() {
        return showUv;
    }

    public boolean isShowVisibility() {
        return showVisibility;
    }

    public boolean isShowWeatherDescription() {
        return showWeatherDescription;
    }

    public boolean isShowWeatherIcon() {
        return showWeatherIcon;
    }

    public boolean isShowWindGust() {
        return showWindGust;
    }

    public boolean isShowWindSpeed() {
        return showWindSpeed;
    }
}
