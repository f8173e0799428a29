package com.zaldalix.weatherforecastuk.util;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;

import java.util.Calendar;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public class SunriseSunsetHelper {
    /**
     * Captured once, before the constructor body runs, so a kept instance keeps measuring from its
     * creation time.
     */
    private LocalTime now = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset(Instant.now())).toLocalTime();
    private LocalTime sunset;
    private LocalTime sunrise;

    /**
     * Both times are for today's date and are held as UK local times of day.
     */
    public SunriseSunsetHelper(ForecastLocation dailyForecastLocation) {
        //Work out today's sunrise and sunset times for the location
        Location loc = new Location(dailyForecastLocation.getLatitude(), dailyForecastLocation.getLongitude());
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(loc, "Europe/London");
        Calendar sunsetCal = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance());
        sunset = getLocalTimeFromCalendar(sunsetCal);
        Calendar sunriseCal = calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance());
        sunrise = getLocalTimeFromCalendar(sunriseCal);
    }

    public String getTimeUntilSunsetOrSunrise() {
        //Work out the time difference in seconds
        int secs;
        // After sunset, today's sunrise time stands in for tomorrow's, e.g. now 22:00 and sunrise
        // 06:00 gives 86400 - 79200 + 21600 = 28800 s, shown as "Sunrise in: 8h 0m".
        if (now.isBefore(sunrise)) {
            //before the sunrise
            secs = sunrise.toSecondOfDay() - now.toSecondOfDay();
        } else if (now.isAfter(sunset)) {
            //the sun has set for the day, count to midnight plus the sunrise seconds
            secs = (60 * 60 * 24 - now.toSecondOfDay()) + sunrise.toSecondOfDay();
        } else {
            //After the sunrise, before the sunset, just count to the sunset
            secs = sunset.toSecondOfDay() - now.toSecondOfDay();
        }
        int hours = secs / 3600;
        int mins = secs % 3600 / 60;

        String timeUntil;
        // A time exactly at sunrise or sunset counts as daytime and reports the sunset.
        if (now.isBefore(sunrise) || now.isAfter(sunset)) {
            timeUntil = "Sunrise in: ";
        } else {
            timeUntil = "Sunset in: ";
        }
        // Under an hour only minutes are shown and leftover seconds are dropped, e.g. 59 s gives
        // "0m".
        if (hours > 0) {
            timeUntil += hours + "h " + mins + "m";
        } else {
            timeUntil += mins + "m";
        }

        return timeUntil;
    }

    private LocalTime getLocalTimeFromCalendar(Calendar calendar) {
        //Convert calendar to local date time, note we set the offset to be UK one
        Instant instant = Instant.ofEpochMilli(calendar.getTimeInMillis());
        return LocalDateTime.ofInstant(instant, DateUtil.getUKTimezoneOffset(instant)).toLocalTime();
    }

    public LocalTime getSunriseTime() {
        return sunrise;
    }

    public LocalTime getSunsetTime() {
        return sunset;
    }
}
