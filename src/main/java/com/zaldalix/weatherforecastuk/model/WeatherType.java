/*
 * Lists every weather code the app knows, from 0 to 33, each with display text and three drawable
 * resources for a basic, a realistic and a simple icon set. Callers turn a numeric code into a
 * constant with fromId, then pick the text or the icon for the chosen style through the getters. A
 * code with no constant falls back to UNKNOWN instead of failing, so display code always gets a
 * description and images. Night and day variants share the same description and differ only in
 * their drawables.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.R;

public enum WeatherType {
    CLEAR_SKY_NIGHT(0, "Clear sky", R.drawable.w0, R.drawable.realistic_00, R.drawable.pg_clear_sky_night),
    SUNNY(1, "Sunny", R.drawable.w1, R.drawable.realistic_01, R.drawable.pg_sunny),
    PARTLY_CLOUDY_NIGHT(2, "Partly cloudy", R.drawable.w2, R.drawable.realistic_02, R.drawable.pg_partly_cloudy_night),
    SUNNY_INTERVALS(3, "Sunny intervals", R.drawable.w3, R.drawable.realistic_03, R.drawable.pg_sunny_intervals),
    DUST(4, "Dust", R.drawable.w4, R.drawable.realistic_04, R.drawable.pg_dust),
    MIST(5, "Mist", R.drawable.w5, R.drawable.realistic_05, R.drawable.pg_mist),
    FOG(6, "Fog", R.drawable.w6, R.drawable.realistic_06, R.drawable.pg_fog),
    MEDIUM_LEVEL_CLOUD(7, "Medium-level cloud", R.drawable.w7, R.drawable.realistic_07, R.drawable.pg_medium_cloud_level),
    LOW_LEVEL_CLOUD(8, "Low-level cloud", R.drawable.w8, R.drawable.realistic_08, R.drawable.pg_low_level_cloud),
    LIGHT_RAIN_SHOWER_NIGHT(9, "Light rain shower", R.drawable.w9, R.drawable.realistic_09, R.drawable.pg_light_rain_shower_night),
    LIGHT_RAIN_SHOWER(10, "Light rain shower", R.drawable.w10, R.drawable.realistic_10, R.drawable.pg_light_rain_shower),
    DRIZZLE(11, "Drizzle", R.drawable.w11, R.drawable.realistic_11, R.drawable.pg_drizzle),
    LIGHT_RAIN(12, "Light rain", R.drawable.w12, R.drawable.realistic_12, R.drawable.pg_light_rain),
    HEAVY_RAIN_SHOWER_NIGHT(13, "Heavy rain shower", R.drawable.w13, R.drawable.realistic_13, R.drawable.pg_heavy_rain_shower_night),
    HEAVY_RAIN_SHOWER(14, "Heavy rain shower", R.drawable.w14, R.drawable.realistic_14, R.drawable.pg_heavy_rain_shower),
    HEAVY_RAIN(15, "Heavy rain", R.drawable.w15, R.drawable.realistic_15, R.drawable.pg_heavy_rain),
    SLEET_SHOWER_NIGHT(16, "Sleet shower", R.drawable.w16, R.drawable.realistic_16, R.drawable.pg_sleet_shower_night),
    SLEET_SHOWER(17, "Sleet shower", R.drawable.w17, R.drawable.realistic_17, R.drawable.pg_sleet_shower),
    SLEET(18, "Sleet", R.drawable.w18, R.drawable.realistic_18, R.drawable.pg_sleet),
    HAIL_SHOWER_NIGHT(19, "Hail shower", R.drawable.w19, R.drawable.realistic_19, R.drawable.pg_hail_shower_night),
    HAIL_SHOWER(20, "Hail shower", R.drawable.w20, R.drawable.realistic_20, R.drawable.pg_hail_shower),
    HAIL(21, "Hail", R.drawable.w21, R.drawable.realistic_21, R.drawable.pg_hail),
    LIGHT_SNOW_SHOWER_NIGHT(22, "Light snow shower", R.drawable.w22, R.drawable.realistic_22, R.drawable.pg_light_snow_shower_night),
    LIGHT_SNOW_SHOWER(23, "Light snow shower", R.drawable.w23, R.drawable.realistic_23, R.drawable.pg_light_snow_shower),
    LIGHT_SNOW(24, "Light snow", R.drawable.w24, R.drawable.realistic_24, R.drawable.pg_light_snow),
    HEAVY_SNOW_SHOWER_NIGHT(25, "Heavy snow shower", R.drawable.w25, R.drawable.realistic_25, R.drawable.pg_heavy_snow_shower_night),
    HEAVY_SNOW_SHOWER(26, "Heavy snow shower", R.drawable.w26, R.drawable.realistic_26, R.drawable.pg_heavy_snow_showers),
    HEAVY_SNOW(27, "Heavy snow", R.drawable.w27, R.drawable.realistic_27, R.drawable.pg_heavy_snow),
    THUNDERY_SHOWER_NIGHT(28, "Thundery shower", R.drawable.w28, R.drawable.realistic_28, R.drawable.pg_thundery_shower_night),
    THUNDERY_SHOWER(29, "Thundery shower", R.drawable.w29, R.drawable.realistic_29, R.drawable.pg_thundery_shower),
    THUNDER_STORM(30, "Thunder storm", R.drawable.w30, R.drawable.realistic_30, R.drawable.pg_thunder_storm),
    TROPICAL_STORM(31, "Tropical storm", R.drawable.w31, R.drawable.realistic_31, R.drawable.pg_tropical_storm),
    /**
     * fromId returns this constant for any code it cannot match, so "Unavailable" and these
     * drawables are what such codes display.
     */
    UNKNOWN(32, "Unavailable", R.drawable.w32, R.drawable.realistic_32, R.drawable.pg32_unknown),
    HAZE(33, "Haze", R.drawable.w33, R.drawable.realistic_33, R.drawable.pg_haze);


    /**
     * The numeric code fromId compares against; it equals the ordinal for every constant as
     * listed, but because lookups use this field, reordering the constants would not change which
     * code maps to which constant.
     */
    private final int weatherId;
    private final String description;
    private final int basicResourceId;
    private final int realisticResourceId;
    private final int simpleResourceId;

    /**
     * Arguments map by position: the third to basicResourceId, the fourth to realisticResourceId
     * and the fifth to simpleResourceId, so a new constant must list its drawables in that order.
     */
    WeatherType(final int weatherId, final String description, final int resourceId, final int resourceIdRealistic, final int resourceIdSimple) {
        this.weatherId = weatherId;
        this.description = description;
        this.basicResourceId = resourceId;
        this.realisticResourceId = resourceIdRealistic;
        this.simpleResourceId = resourceIdSimple;
    }


    /**
     * Linear scan over all 34 constants comparing weatherId; for example fromId(33) returns HAZE,
     * while fromId(40) or fromId(-1) returns UNKNOWN, so the result is never null.
     */
    public static WeatherType fromId(int id) {
        for (WeatherType weatherType : values()) {
            if (id == weatherType.getWeatherId()) {
                return weatherType;
            }
        }
        // Reached when no constant carries the id, including negative and out-of-range codes.
        return WeatherType.UNKNOWN;
    }

    public int getBasicResourceId() {
        return basicResourceId;
    }

    public String getDescription() {
        return description;
    }

    public int getRealisticResourceId() {
        return realisticResourceId;
    }

    public int getSimpleResourceId() {
        return simpleResourceId;
    }

    public int getWeatherId() {
        return weatherId;
    }
}
