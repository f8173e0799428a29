/*
 * Contract for fetching outlook data for an area id and reporting the outcome through the supplied
 * IDataManager.
 */
package com.zaldalix.weatherforecastuk.data.handler;

import com.zaldalix.weatherforecastuk.data.manager.IDataManager;
import com.zaldalix.weatherforecastuk.model.OutlookData;

public interface IForecastOutlookDataHandler {
    void fetchOutlookData(String outlookAreaId, IDataManager<OutlookData> manager);

}
