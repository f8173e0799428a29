/*
 * Turns forecast values into display strings: whole-number temperatures with a degree sign,
 * percentages and wind speeds, with "n/a" for missing numbers.
 */
package com.zaldalix.weatherforecastuk.util;

import com.zaldalix.weatherforecastuk.model.WeatherType;

/**
 * Provides methods for formatting data to be displayed in the UI
 */
public class DataFormatter {

    public static final char DEGREE = '\u00B0';

    /**
     * Example: a temperature of 21.6 becomes "22°", and a null temperature gives "n/a°".
     */
    public String temperature(PreferredValue value) {
        return roundFloat(value.temperature()) + DEGREE;
    }

    public String temperatureFromPreConvertedValue(float tempInPreferredUnit) {
        return roundFloat(tempInPreferredUnit) + DEGREE;
    }


    public String feelsLike(PreferredValue value) {
        return roundFloat(value.feelsLike()) + DEGREE;
    }

    /**
     * The value is taken as already a percentage. For example, 37.5 becomes "38%".
     */
    public String precipProb(Float value) {
        return roundFloat(value) + "%";
    }

    public String windSpeed(PreferredValue value) {
        return roundFloat(value.windSpeed());
    }

    public String windGust(PreferredValue value) {
        return roundFloat(value.windGust());
    }

    public String pressure(PreferredValue value) {
        return value.pressure().toString();
    }

    public String visibility(PreferredValue value) {
        return value.visibilityAsString();
    }

    public String humidity(Float value) {
        return roundFloat(value) + "%";
    }

    public int widgetIcon(WeatherType type) {

        return type.getSimpleResourceId();
    }

    /**
     * Math.round on the unboxed float rounds half up, so 2.5 gives "3" and -2.5 gives "-2".
     */
    private String roundFloat(Float num) {
        if (num == null) {
            return "n/a";
        }
        return "" + Math.round(num);
    }
}
