package com.zaldalix.weatherforecastuk.util;

import com.zaldalix.weatherforecastuk.model.WeatherWarning;

import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.TextStyle;

public class WeatherWarningHeadlineResolver {

    private WeatherWarningHeadlineResolver() {
        //Private constructor, this utility class should not be instantiated
    }

    /**
     * Dates are compared as UK calendar days, giving e.g. "<type> Today", "<type> on Saturday",
     * "<type> Today and Tomorrow" or "<type> from Today to Friday".
     */
    public static String getHeadline(WeatherWarning warning) {

        //Read how the dates compare anything on the current day should be called "Today"
        //Anything on the next day should be called "Tomorrow"
        LocalDate validFromDate = LocalDateTime.ofInstant(warning.getValidFrom(),DateUtil.getUKTimezoneOffset()).toLocalDate();
        LocalDate validToDate = LocalDateTime.ofInstant(warning.getValidTo(),DateUtil.getUKTimezoneOffset()).toLocalDate();

        LocalDate today = LocalDateTime.now(DateUtil.getUKTimezoneOffset()).toLocalDate();
        LocalDate tomorrow =LocalDateTime.now(DateUtil.getUKTimezoneOffset()).plusDays(1).toLocalDate();

        //If the valid from date is in the past, i.e. it started before today, then set the valid from date to today
        if(validFromDate.isBefore(today)) {
            // A warning already in force is described as starting today.
            validFromDate = today;
        }

        if(validFromDate.equals(validToDate)) {
            return warning.getWarningTypeText() + " " + getDay(validFromDate, today, tomorrow, true);
        } else if(validFromDate.plusDays(1).equals(validToDate)) {
            // "on" is added only when neither day is today or tomorrow, e.g. "<type> on Saturday
            // and Sunday".
            return warning.getWarningTypeText() + " "
                    + getDay(validFromDate, today, tomorrow, validFromDate.isAfter(tomorrow))
                    + " and "
                    + getDay(validToDate, today, tomorrow, false);
        } else {
            return warning.getWarningTypeText()
                    + " from "
                    + getDay(validFromDate, today, tomorrow, false)
                    + " to "
                    + getDay(validToDate, today, tomorrow, false);
        }
    }

    /**
     * includeOn only affects weekday names; "Today" and "Tomorrow" never get "on".
     */
    private static String getDay(LocalDate validDate, LocalDate today, LocalDate tomorrow, boolean includeOn) {
        if(validDate.equals(today)) {
            return "Today";
        } else if(validDate.equals(tomorrow)) {
            return "Tomorrow";
        } else {
            return (includeOn ? "on " : "") + validDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.UK);
        }
    }
 }
