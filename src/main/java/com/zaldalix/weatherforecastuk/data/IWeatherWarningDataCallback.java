/*
 * Callback pair delivering weather warnings on success, or a failure signal that carries no error
 * detail.
 */
package com.zaldalix.weatherforecastuk.data;

import com.zaldalix.weatherforecastuk.model.WeatherWarnings;

public interface IWeatherWarningDataCallback {
    void onWeatherWarningsRetrieved(WeatherWarnings weatherWarnings);
    void onWeatherWarningFailure ();
}
