/*
 * Callback pair reporting the single forecast location found for a coordinate lookup, or that the
 * lookup failed.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.ForecastLocation;

public interface IReverseGeocodeLocationDataCallback {
    void onReverseGeocodeLocationFound(ForecastLocation forecastLocation);
    void onReverseGeocodeLocationFailed();
}
