/*
 * Contract for fetching weather warnings with no input, handing the result to the supplied
 * IDataManager.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;

public interface IWeatherWarningDataHandler {
    void fetchWeatherWarningData(IDataManager<WeatherWarnings> manager);
}
