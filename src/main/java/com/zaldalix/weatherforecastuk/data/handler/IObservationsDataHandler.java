/*
 * Contract for fetching observations, which reach the manager as a raw string.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;

public interface IObservationsDataHandler {
    void fetchObservationsData(IDataManager<String> manager);
}
