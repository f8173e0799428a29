/*
 * Callback pair delivering a list of matched forecast locations, or a failure signal that carries
 * no cause.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.ForecastLocation;

import java.util.List;

public interface ILocationDataCallback {
    void onLocationDataRetrieved(List<ForecastLocation> locations);
    void onLocationDataFailed();
}
