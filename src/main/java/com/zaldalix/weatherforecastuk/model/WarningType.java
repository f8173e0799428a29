package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.R;

/**
 * The weather a warning is for. Stored by name in the warnings cache and the notification table.
 */
public enum WarningType {
    RAIN("Rain", R.drawable.warnings_rain),
    THUNDERSTORM("Thunderstorms", R.drawable.warnings_thunderstorm),
    WIND("Wind", R.drawable.warnings_wind),
    SNOW("Snow", R.drawable.warnings_snow),
    LIGHTNING("Lightning", R.drawable.warnings_lightning),
    ICE("Ice", R.drawable.warnings_ice),
    EXTREME_HEAT("Extreme heat", R.drawable.warnings_extreme_heat),
    FOG("Fog", R.drawable.warnings_fog),
    FLOOD("Flood", R.drawable.warnings_flood),
    UNKNOWN("Weather", R.drawable.ic_warning_black_24dp);

    private final String warningText;
    private final int iconResourceId;

    WarningType(String warningText, int iconResourceId) {
        this.warningText = warningText;
        this.iconResourceId = iconResourceId;
    }

    /**
     * Case-insensitive, and a space or hyphen matches an underscore, so "rain", "RAIN" and
     * "Extreme heat" all match. Never returns null: an unknown or null name gives UNKNOWN.
     */
    public static WarningType fromString(String weatherType) {
        if (weatherType != null) {
            String name = weatherType.trim().toUpperCase().replace(' ', '_').replace('-', '_');
            for (WarningType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public String getWarningText() {
        return warningText;
    }
}
