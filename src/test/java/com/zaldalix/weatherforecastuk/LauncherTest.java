/*
 * Starts the app from its launcher intent through AppTestSupport and waits until the forecast
 * location button has text. The test then checks that the place is London and that the current
 * temperature is shown as a whole number of degrees.
 */
package com.zaldalix.weatherforecastuk;

import android.widget.TextView;

import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** With no location permission the launcher screen shows London's forecast, from the stand-in server. */
    @Test
    public void launcherShowsTheDefaultLocationsForecast() {
        ForecastActivity_ activity = AppTestSupport.launchAndWaitForForecast();
        TextView location = activity.findViewById(R.id.forecastLocationButton);

        assertEquals("London", location.getText().toString());
        TextView temperature = activity.findViewById(R.id.currentTemperatureText);
        // The pattern is an optional minus sign, one or more digits, then the degree sign. "12°"
        // and "-3°" pass; "12.5°" and "12 °" fail.
        assertTrue(temperature.getText().toString().matches("-?\\d+°"));
    }
}
