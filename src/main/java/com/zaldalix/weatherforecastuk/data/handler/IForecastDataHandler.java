/*
 * Contract for fetching a forecast for one location; nothing is returned, so the outcome must
 * reach the supplied IDataManager.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;

public interface IForecastDataHandler {
    void fetchForecastData(ForecastLocation forecastLocation, IDataManager<WeatherForecastData> manager);
}
