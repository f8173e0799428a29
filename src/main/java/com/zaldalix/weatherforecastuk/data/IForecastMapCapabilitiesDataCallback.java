/*
 * Callback pair receiving downloaded map capabilities on success, or a signal with no arguments
 * when retrieval fails.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastMapCapabilities;

public interface IForecastMapCapabilitiesDataCallback {
    void onForecastMapCapabilitiesRetrieved(ForecastMapCapabilities forecastMapCapabilities);
    void onForecastMapCapabilitiesFailure ();
}
