/*
 * Converts a forecast's metric readings into the units the user picked in the default shared
 * preferences, and rounds them for display. Each public accessor reads one field of the held
 * Forecast and passes it to the converter of the same kind: temperature, wind, pressure or
 * visibility. Each converter looks up its unit preference on every call, so a changed setting
 * takes effect without a new instance. It matches the stored string against a string-array
 * resource by position. When the string matches no entry, the converter logs an error and returns
 * the unconverted value.
 */
package com.zaldalix.weatherforecastuk.util;

import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.Forecast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class PreferredValue {

    private final Forecast forecast;
    /**
     * Built from the application-wide context during field initialisation, so
     * WeatherForecastUKApplication.CONTEXT must already be set before any instance is created.
     */
    private final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);
    private final Resources resources;
    /**
     * Constants for the Celsius-to-Fahrenheit formula in temperature(float), so that the whole
     * calculation stays in BigDecimal until the final floatValue().
     */
    private final static BigDecimal THIRTY_TWO = new BigDecimal("32");
    private final static BigDecimal NINE = new BigDecimal("9");
    private final static BigDecimal FIVE = new BigDecimal("5");

    public PreferredValue(Forecast forecast) {
        this.forecast = forecast;
        this.resources = WeatherForecastUKApplication.CONTEXT.getResources();
    }

    public float temperature() {
        return temperature(forecast.getTemperature());
    }

    public float feelsLike() {
        return temperature(forecast.getFeelsLikeTemperature());
    }

    public float windSpeed() {
        return wind(forecast.getWindSpeed());
    }

    public float windGust() {
        return wind(forecast.getWindGust());
    }

    public BigDecimal pressure() {
        return pressure(forecast.getPressure());
    }

    /**
     * Input is in hectopascals. The mbar and hPa choices are numerically equal, so both return the
     * value rounded to a whole number. For inHg, 1013.4 × 0.02953 = 29.9257, which the helper
     * rounds to 29.93 and this method keeps at scale 2.
     */
    public BigDecimal pressure(float pressureValue) {
        String[] pressureUnits = resources.getStringArray(R.array.pressure_unit_choices);
        // A missing preference defaults to entry 0, the mbar choice; the branches below depend on
        // the array positions 0 to 3 keeping this order.
        String pressureUnit = sharedPref.getString("pref_pressure_unit", pressureUnits[0]);
        String mbar = pressureUnits[0];
        String hpa = pressureUnits[1];
        String inhg = pressureUnits[2];
        String mmhg = pressureUnits[3];

        if (mbar.equals(pressureUnit)) {
            // new BigDecimal(float) carries the float's exact binary expansion, so setScale is
            // what trims it to a displayable number.
            return new BigDecimal(pressureValue).setScale(0, RoundingMode.HALF_DOWN);
        } else if (hpa.equals(pressureUnit)) {
            return new BigDecimal(pressureValue).setScale(0, RoundingMode.HALF_DOWN);
        } else if (inhg.equals(pressureUnit)) {
            return new BigDecimal(convertHectopascalsToInchesMercury(pressureValue)).setScale(2, RoundingMode.HALF_DOWN);
        } else if (mmhg.equals(pressureUnit)) {
            return new BigDecimal(convertHectopascalsToMillimetresMercury(pressureValue)).setScale(0, RoundingMode.HALF_DOWN);
        } else {
            Log.e(this, "Unrecognised pressure preference " + pressureUnit);
            return new BigDecimal(pressureValue).setScale(0, RoundingMode.HALF_DOWN);
        }
    }

    public BigDecimal visibility() {
        return visibility(forecast.getVisibility());
    }

    /**
     * Input is in metres. The metres and Description choices both return the raw value at one
     * decimal, e.g. 8500 gives 8500.0. Kilometres gives 8.5, and miles gives 8500 × 0.0006213712 =
     * 5.28, shown as 5.3.
     */
    public BigDecimal visibility(float visibilityValue) {
        String[] visibilityUnits = resources.getStringArray(R.array.visibility_unit_choices);
        String visibilityUnit = sharedPref.getString("pref_visibility_unit", visibilityUnits[0]);
        String kilometres = visibilityUnits[0];
        String metres = visibilityUnits[1];

        String miles = visibilityUnits[2];
        String feet = visibilityUnits[3];

        String description = visibilityUnits[4];

        if (metres.equals(visibilityUnit) || description.equals(visibilityUnit)) {
            return new BigDecimal(visibilityValue).setScale(1, RoundingMode.HALF_DOWN);
        } else if (kilometres.equals(visibilityUnit)) {
            return new BigDecimal(convertMetresToKilometres(visibilityValue)).setScale(1, RoundingMode.HALF_DOWN);
        } else if (miles.equals(visibilityUnit)) {
            return new BigDecimal(convertMetresToMiles(visibilityValue)).setScale(1, RoundingMode.HALF_DOWN);
        } else if (feet.equals(visibilityUnit)) {
            // The feet helper first rounds to whole feet, so 8500 m becomes 27887 (from 27887.14)
            // and this line then shows it as 27887.0.
            return new BigDecimal(convertMetresToFeet(visibilityValue)).setScale(1, RoundingMode.HALF_DOWN);
        } else {
            Log.e(this, "Unrecognized visibility preference " + visibilityUnit);
            return new BigDecimal(visibilityValue).setScale(1, RoundingMode.HALF_DOWN);
        }
    }

    /**
     * Returns the visibility for the forecast as a string.
     * If preferred unit is set to Description then return the predefined word bands (Excellent, Very good, Good, Moderate, Poor, Very poor)
     * Else return the visibility value
     *
     * @return the visibility
     */
    public String visibilityAsString() {
        String[] visibilityUnits = resources.getStringArray(R.array.visibility_unit_choices);
        String visibilityUnit = sharedPref.getString("pref_visibility_unit", visibilityUnits[0]);
        String description = visibilityUnits[4];
        float visibilityValue = forecast.getVisibility();

        // Bands are upper-exclusive, so a value equal to a threshold falls into the better band:
        // exactly 1000 m is Poor, and 8500 m is Moderate.
        if (description.equals(visibilityUnit)) {
            if (visibilityValue < 1000) {
                return "Very poor";
            } else if (visibilityValue < 4000) {
                return "Poor";
            } else if (visibilityValue < 10000) {
                return "Moderate";
            } else if (visibilityValue < 20000) {
                return "Good";
            } else if (visibilityValue < 40000) {
                return "Very good";
            } else {
                return "Excellent";
            }
        } else {
            // Other units go through visibility(), and the result is formatted with the device's
            // default locale, e.g. 8.5 km as "8.5" or 27887.0 ft as "27,887" in an English locale.
            return NumberFormat.getNumberInstance().format(this.visibility());
        }
    }

    /**
     * Return a windspeed value in the user selected units of measurement
     *
     * @param windSpeedValue the windspeed in metres per second
     * @return windspeed in user's preferred measurement
     */
    public float wind(float windSpeedValue) {
        String[] windUnits = resources.getStringArray(R.array.wind_speed_unit_choices);
        String windUnit = sharedPref.getString("pref_wind_speed_unit", windUnits[0]);
        String miles_per_hour = windUnits[0];
        String metres_per_second = windUnits[1];
        String kilometres_per_hour = windUnits[2];
        String knots = windUnits[3];
        String beaufort = windUnits[4];

        // For 10 m/s, mph gives 22.4, km/h gives 36.0, knots gives 19.4 and Beaufort gives 5. The
        // metres-per-second choice returns the input as is, without rounding.
        if (miles_per_hour.equals(windUnit)) {
            return convertMetersPerSecondToMilesPerHour(windSpeedValue);
        } else if (metres_per_second.equals(windUnit)) {
            return windSpeedValue;
        } else if (kilometres_per_hour.equals(windUnit)) {
            return convertMetersPerSecondToKilometersPerHour(windSpeedValue);
        } else if (knots.equals(windUnit)) {
            return convertMetersPerSecondToKnots(windSpeedValue);
        } else if (beaufort.equals(windUnit)) {
            // Beaufort returns a whole-number force, carried as a float.
            return convertMetersPerSecondToBeaufort(windSpeedValue);
        } else {
            Log.e(this, "Unrecognized windspeed preference " + windUnit);
            return windSpeedValue;
        }
    }

    /**
     * The input is Celsius and is returned unchanged for Celsius. For Fahrenheit the division
     * is rounded to one decimal before 32 is added, e.g. 21.5 gives 38.7 + 32 = 70.7, and 1 gives
     * 1.8 + 32 = 33.8.
     */
    public float temperature(float temperatureValue) {
        String[] temperatureUnits = resources.getStringArray(R.array.temperature_unit_choices);
        String temperatureUnit = sharedPref.getString("pref_temperature_unit", temperatureUnits[0]);
        String celsius = temperatureUnits[0];
        String fahrenheit = temperatureUnits[1];

        if (celsius.equals(temperatureUnit)) {
            return temperatureValue;
        } else if (fahrenheit.equals(temperatureUnit)) {
            //C × 9/5 + 32 = F
            return new BigDecimal(temperatureValue).multiply(NINE).divide(FIVE, 1, RoundingMode.HALF_UP).add(THIRTY_TWO).floatValue();
        } else {
            Log.e(this, "Unrecognised temperature unit preference " + temperatureUnit);
            return temperatureValue;
        }
    }

    private float convertMetersPerSecondToMilesPerHour(float windSpeedValue) {
        return convertMetersPerSecondForFactor(windSpeedValue, 2.2369f);
    }

    private float convertMetersPerSecondToKilometersPerHour(float windSpeedValue) {
        return convertMetersPerSecondForFactor(windSpeedValue, 3.6f);
    }

    private float convertMetersPerSecondToKnots(float windSpeedValue) {
        return convertMetersPerSecondForFactor(windSpeedValue, (float) 1.9438444);
    }

    /**
     * Shared by the three multiplying wind converters: it multiplies by the factor and rounds
     * half-up to one decimal. Any exception during the arithmetic, such as BigDecimal rejecting a
     * NaN or infinite input, returns the input unchanged.
     */
    private float convertMetersPerSecondForFactor(float windSpeedValue, float factor) {
        try {
            return new BigDecimal(windSpeedValue).multiply(new BigDecimal(factor)).setScale(1, RoundingMode.HALF_UP).floatValue();
        } catch (Exception e) {
            Log.e(this, "Failed to convert " + windSpeedValue + " from m/s to mph");
            return windSpeedValue;
        }
    }

    /**
     * Factors are per hectopascal; the third argument sets how many decimals the helper keeps
     * before pressure(float) re-scales the result.
     */
    private float convertHectopascalsToInchesMercury(float pressureValue) {
        return factorConversion(pressureValue, 0.02953f, 2);
    }

    private float convertHectopascalsToMillimetresMercury(float pressureValue) {
        return factorConversion(pressureValue, 0.750062f, 0);
    }

    /**
     * Uses the one-decimal overload, whereas feet passes scale 0.
     */
    private float convertMetresToKilometres(float distanceValue) {
        return factorConversion(distanceValue, 0.001f);
    }

    private float convertMetresToMiles(float distanceValue) {
        return factorConversion(distanceValue, 0.0006213712f);
    }

    private float convertMetresToFeet(float distanceValue) {
        return factorConversion(distanceValue, 3.28084F, 0);
    }

    /**
     * Defaults the rounding scale to one decimal place.
     */
    private float factorConversion(float value, float factor) {
        return factorConversion(value, factor, 1);
    }

    /**
     * Rounds half-up here. The pressure and visibility callers then re-scale with HALF_DOWN to the
     * same or a finer scale, so that second step only trims float representation digits or pads
     * zeros. A failure returns the unconverted value.
     */
    private float factorConversion(float value, float factor, int scale) {
        try {
            return new BigDecimal(value).multiply(new BigDecimal(factor)).setScale(scale, RoundingMode.HALF_UP).floatValue();
        } catch (Exception e) {
            Log.e(this, "Problem converting '" + value + "' with " + e.toString());
            return value;
        }
    }

    /**
     * Bands are upper-exclusive, so 0.3 m/s is force 1 and anything at or above 32.6 m/s is force
     * 12.
     */
    private float convertMetersPerSecondToBeaufort(float windSpeedValue) {
        if (windSpeedValue < 0.3f) {
            return 0;
        } else if (windSpeedValue < 1.5f) {
            return 1;
        } else if (windSpeedValue < 3.4f) {
            return 2;
        } else if (windSpeedValue < 5.4f) {
            return 3;
        } else if (windSpeedValue < 7.9f) {
            return 4;
        } else if (windSpeedValue < 10.7f) {
            return 5;
        } else if (windSpeedValue < 13.8f) {
            return 6;
        } else if (windSpeedValue < 17.1f) {
            return 7;
        } else if (windSpeedValue < 20.7f) {
            return 8;
        } else if (windSpeedValue < 24.4f) {
            return 9;
        } else if (windSpeedValue < 28.4f) {
            return 10;
        } else if (windSpeedValue < 32.6f) {
            return 11;
        } else {
            return 12;
        }
    }
}
