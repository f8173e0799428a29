/*
 * Callback pair delivering observations data on success, or a failure signal with no arguments.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.ObservationsData;

public interface IObservationsDataCallback {
    void onObservationsDataRetrieved(ObservationsData observationsData);
    void onObservationsDataFailed();
}
