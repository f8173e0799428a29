/*
 * Contract for searching locations by free text; the matches go to the supplied IDataManager as a
 * list.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;

import java.util.List;

public interface ILocationDataHandler {
    void fetchLocationData(String searchTerm, IDataManager<List<ForecastLocation>> manager);
}
