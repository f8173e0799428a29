package com.zaldalix.weatherforecastuk.util;

import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;

import org.osmdroid.util.GeoPoint;
import org.threeten.bp.LocalDate;

/**
 * Severity is compared by getLevelId, where a higher id means a more severe level.
 */
public class WeatherWarningIconHelper {

    /**
     * Returns the highest severity warning level affecting the location on any day of the forecast
     * @param warnings the warnings object
     * @param data the forecast data
     * @param forecastLocation the location of the forecast
     * @return warning level of the highest severity
     */
    public WarningLevel getWeatherWarningIconForForecast(WeatherWarnings warnings, WeatherForecastData data, ForecastLocation forecastLocation) {
        // UNKNOWN is the floor and is the result when warnings is null. data must not be null when
        // warnings is given.
        WarningLevel latestWarningLevel = WarningLevel.UNKNOWN;
        if(warnings != null) {
            //Return the highest level warning for the whole forecast
            for (WeatherForecastDataForDay day : data.getForecastDays()) {
                WarningLevel thisDaysWarning = getWeatherWarningIconForDay(warnings, day, forecastLocation);
                // Only a strictly higher level replaces the current one, so on a tie the earlier
                // day's level stays.
                if (thisDaysWarning.getLevelId() > latestWarningLevel.getLevelId()) {
                    latestWarningLevel = thisDaysWarning;
                }
            }
        }
        return latestWarningLevel;
    }

    /**
     * Returns the highest severity warning level affecting the location on the given forecast day
     * @param warnings the warnings object
     * @param data the forecast data for the day
     * @param forecastLocation the location of the forecast
     * @return warning level of the highest severity
     */
    public WarningLevel getWeatherWarningIconForDay(WeatherWarnings warnings, WeatherForecastDataForDay data, ForecastLocation forecastLocation) {
        WarningLevel latestWarningLevel = WarningLevel.UNKNOWN;
        if(warnings != null) {
            for(WeatherWarning warning : warnings.getWarnings()) {
                // Converted to UK calendar dates, so a warning counts on every day from its start
                // date to its end date inclusive, even when it covers only part of a day.
                LocalDate validFrom = warning.getValidFrom().atZone(DateUtil.getUKTimezoneOffset()).toLocalDate();
                LocalDate validTo = warning.getValidTo().atZone(DateUtil.getUKTimezoneOffset()).toLocalDate();
                if((validFrom.isBefore(data.getForecastDay()) || validFrom.isEqual(data.getForecastDay())) && (validTo.isAfter(data.getForecastDay()) || validTo.isEqual(data.getForecastDay()))) {
                    //We have a match on the day, now check the location
                    if(MapUtils.isWithinPolygons(warning.getPolygons(), new GeoPoint(forecastLocation.getLatitude(),forecastLocation.getLongitude()))) {
                        //We have a match on the location too
                        if(latestWarningLevel.getLevelId() < warning.getWarningLevel().getLevelId()) {
                            //This warning is of a higher level, make it the latest warning level
                            latestWarningLevel = warning.getWarningLevel();
                        }
                    }
                }
            }
        }
        return latestWarningLevel;
    }
}
