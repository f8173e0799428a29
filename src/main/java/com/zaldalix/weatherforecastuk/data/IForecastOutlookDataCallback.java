/*
 * Callback pair delivering retrieved outlook data, or a bare failure signal with no details.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.OutlookData;

public interface IForecastOutlookDataCallback {
    void onOutlookDataRetrieved(OutlookData outlookData);
    void onOutlookDataFailed();
}
