/*
 * Lists the layers observations can be shown as, each with a display label, a drawable resource
 * and a marker object. getLabelWithUnits adds the unit that a PreferredUnits gives for that kind
 * of value, and Observation.get picks the matching reading for each layer.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.markers.HumidityMarker;
import com.zaldalix.weatherforecastuk.model.markers.I_ObservationMarker;
import com.zaldalix.weatherforecastuk.model.markers.PressureMarker;
import com.zaldalix.weatherforecastuk.model.markers.TemperatureMarker;
import com.zaldalix.weatherforecastuk.model.markers.VisibilityObservationMarker;
import com.zaldalix.weatherforecastuk.model.markers.WeatherTypeMarker;
import com.zaldalix.weatherforecastuk.model.markers.WindGustMarker;
import com.zaldalix.weatherforecastuk.model.markers.WindMarker;
import com.zaldalix.weatherforecastuk.util.PreferredUnits;

public enum ObservationLayer {
    /**
     * Markers are created once per constant when the enum loads. TEMPERATURE and DEW_POINT hold
     * separate TemperatureMarker objects, and WIND_SPEED and WIND_DIRECTION hold separate
     * WindMarker objects.
     */
    TEMPERATURE("Temperature", R.drawable.maps_temperature, new TemperatureMarker()),
    WEATHER_TYPE("Weather", R.drawable.maps_cloud, new WeatherTypeMarker()),
    WIND_SPEED("Wind Speed", R.drawable.forecast_summary_wind, new WindMarker()),
    WIND_GUST("Wind Gust", R.drawable.forecast_wind_obs, new WindGustMarker()),
    WIND_DIRECTION("Wind Direction", R.drawable.warnings_wind, new WindMarker()),
    PRESSURE("Pressure", R.drawable.forecast_pressure_obs, new PressureMarker()),
    DEW_POINT("Dew Point", R.drawable.forecast_dew_point_obs, new TemperatureMarker()),
    VISIBILITY("Visibility", R.drawable.forecast_visibility_obs, new VisibilityObservationMarker()),
    HUMIDITY("Humidity", R.drawable.forecast_humidity_obs, new HumidityMarker());

    private final String label;
    private final I_ObservationMarker marker;
    private final int icon;

    ObservationLayer(String label, int icon, I_ObservationMarker marker) {
        this.label = label;
        this.icon = icon;
        this.marker = marker;
    }

    /**
     * WEATHER_TYPE, WIND_DIRECTION and HUMIDITY return the bare label and never touch units, so
     * units must be non-null only for the other layers. Those append one space and the unit; for
     * example, VISIBILITY with an empty visibility unit gives "Visibility (m)".
     */
    public String getLabelWithUnits(PreferredUnits units) {
        String unit = null;
        if (this == TEMPERATURE || this == DEW_POINT) unit = units.getTemperatureUnit();
        else if (this == WIND_SPEED || this == WIND_GUST) unit = units.getWindUnit();
        else if (this == PRESSURE) unit = units.getPressureUnit();
        else if (this == VISIBILITY) {
            unit = units.getVisibilityUnit();
            if ("".equals(unit)) unit = "(m)";
        } else return this.label;
        return this.label + " " + unit;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public I_ObservationMarker getMarker() {
        return marker;
    }
}
