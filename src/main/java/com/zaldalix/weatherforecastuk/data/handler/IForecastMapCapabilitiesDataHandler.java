/*
 * Contract for fetching map capabilities with no input; the outcome goes to the supplied
 * IDataManager instead of being returned.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastMapCapabilities;

public interface IForecastMapCapabilitiesDataHandler {
    void fetchForecastMapCapabilities(IDataManager<ForecastMapCapabilities> manager);
}
