/*
 * Checks how PreferredValue converts one fixed Forecast (21.5, 10, 1013.4 and 12345 in the raw
 * units) after unit choices are written to the default shared preferences. The same value object
 * answers in a new unit after each choose call, so the choice is read when a method is called, not
 * when the object is built. Decimal results come back as BigDecimal, whose equals also compares
 * the scale. That makes "12345.0" and "12345" different answers.
 */
package com.zaldalix.weatherforecastuk.screens;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.util.PreferredUnits;
import com.zaldalix.weatherforecastuk.util.PreferredValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

/** The forecast's raw values (°C, m/s, hPa, m) in the units chosen in Settings, stored as the settings screen stores them. */
@RunWith(RobolectricTestRunner.class)
public class PreferredValueTest {

    /**
     * Robolectric's application preferences, the store the settings screen writes to, are where
     * PreferredValue finds the choices.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final Forecast forecast = new Forecast();
    /**
     * The instance initializer runs after these field initializers, and value keeps a reference to
     * this same forecast, so it sees the values set there.
     */
    private final PreferredValue value = new PreferredValue(forecast);

    {
        forecast.setTemperature(21.5f);
        forecast.setWindSpeed(10f);
        forecast.setPressure(1013.4f);
        forecast.setVisibility(12345f);
    }

    /** Nothing chosen yet: °C, mph, whole hPa and km, with the matching labels. */
    @Test
    public void unitsBeforeAnyChoice() {
        // 21.5 °C is returned unchanged when no unit is chosen.
        assertEquals(21.5f, value.temperature(), 0f);
        // 10 m/s × 2.23694 = 22.37, rounded to 22.4 mph.
        assertEquals(22.4f, value.windSpeed(), 0f);
        // 1013.4 hPa becomes a whole 1013, scale 0.
        assertEquals(new BigDecimal("1013"), value.pressure());
        // 12345 m / 1000 = 12.345 km, kept to one decimal as 12.3.
        assertEquals(new BigDecimal("12.3"), value.visibility());
        PreferredUnits units = new PreferredUnits();
        assertEquals("(°C)(mph)(hPa)(km)", units.getTemperatureUnit() + units.getWindUnit() + units.getPressureUnit() + units.getVisibilityUnit());
    }

    @Test
    public void temperatureAndWindUnits() {
        choose("pref_temperature_unit", "Fahrenheit (°F)");
        // 21.5 × 9/5 + 32 = 70.7 °F; temperature(1f) converts a value passed in, giving 1 × 9/5 +
        // 32 = 33.8.
        assertEquals(70.7f, value.temperature(), 0f);
        assertEquals(33.8f, value.temperature(1f), 0f);

        choose("pref_wind_speed_unit", "Metres per second (m/s)");
        assertEquals(10f, value.windSpeed(), 0f);
        choose("pref_wind_speed_unit", "Kilometres per hour (km/h)");
        // 10 m/s × 3.6 = 36 km/h; below, 10 × 1.94384 = 19.44, rounded to 19.4 knots.
        assertEquals(36f, value.windSpeed(), 0f);
        choose("pref_wind_speed_unit", "Knots (kn)");
        assertEquals(19.4f, value.windSpeed(), 0f);
        // Beaufort is a force number; a band's lower bound belongs to it.
        choose("pref_wind_speed_unit", "Beaufort scale (Bft)");
        // wind(x) converts a given m/s value. The bound between force 3 and force 4 is pinned at
        // 5.4, and 40 m/s reaches the top force, 12.
        assertEquals(4f, value.wind(5.4f), 0f);
        assertEquals(3f, value.wind(5.39f), 0f);
        assertEquals(12f, value.wind(40f), 0f);
        assertEquals("(Bft)", new PreferredUnits().getWindUnit());
    }

    @Test
    public void pressureAndVisibilityUnits() {
        choose("pref_pressure_unit", "Inches of mercury (inHg)");
        // 1013.4 × 0.02953 ≈ 29.93 inHg, two decimals; below, 1013.4 × 0.75006 ≈ 760.1, shown as a
        // whole 760 mmHg.
        assertEquals(new BigDecimal("29.93"), value.pressure());
        choose("pref_pressure_unit", "Millimetres of mercury (mmHg)");
        assertEquals(new BigDecimal("760"), value.pressure());
        // A stored unit that is no longer offered: the value in hPa.
        choose("pref_pressure_unit", "Hectopascales (hPa)");
        assertEquals(new BigDecimal("1013"), value.pressure());

        choose("pref_visibility_unit", "Metres (m)");
        // Metres keep one decimal, so the scale is 1, as in 12345.0. Miles: 12345 / 1609.344 ≈
        // 7.67, giving 7.7.
        assertEquals(new BigDecimal("12345.0"), value.visibility());
        choose("pref_visibility_unit", "Miles (miles)");
        assertEquals(new BigDecimal("7.7"), value.visibility());
        choose("pref_visibility_unit", "Feet (ft)");
        // 12345 × 3.28084 ≈ 40501.97, rounded to 40502.0 feet.
        assertEquals(new BigDecimal("40502.0"), value.visibility());
        // Description gives word bands and no unit label.
        choose("pref_visibility_unit", "Description");
        assertEquals("Good", value.visibilityAsString());
        assertEquals("", new PreferredUnits().getVisibilityUnit());
    }

    /**
     * commit writes synchronously, so the very next conversion sees the new unit.
     */
    private void choose(String key, String unit) {
        preferences.edit().putString(key, unit).commit();
    }
}
