/*
 * Contract for resolving a latitude and longitude pair to one forecast location, reported through
 * the supplied IDataManager.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;

public interface IReverseGeocodeLocationDataHandler {
    void fetchLocationData(double latitude, double longitude, IDataManager<ForecastLocation> manager);
}
