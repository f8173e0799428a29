/*
 * Callback pair reporting either a retrieved forecast or a failure to retrieve one.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.WeatherForecastData;

public interface IForecastDataCallback {
    void onForecastDataRetrieved(WeatherForecastData weatherForecastData);
    void onForecastDataFailure ();
}
