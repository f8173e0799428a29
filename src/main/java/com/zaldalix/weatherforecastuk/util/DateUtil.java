/*
 * Date helpers that work in UK local time (Europe/London), so results follow GMT/BST changes. They
 * parse ISO-like date strings into Instants with a fallback, build labels such as "Today 14:00",
 * and format Instants using UK or UTC offsets. The clock format for labels comes from the app's
 * preference store.
 */
package com.zaldalix.weatherforecastuk.util;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

public class DateUtil {

    public static final String EUROPE_LONDON = "Europe/London";
    public static final ZoneId ZONE_ID_UK = ZoneId.of(EUROPE_LONDON);

    /**
     * Offset in force now, e.g. +01:00 in British Summer Time and Z in winter.
     */
    public static ZoneOffset getUKTimezoneOffset() {
        return getUKTimezoneOffset(Instant.now());
    }

    /**
     * The offset depends on the instant, so an instant in July gives +01:00 and one in January
     * gives Z.
     */
    public static ZoneOffset getUKTimezoneOffset(Instant instant) {
        return getUKZoneId().getRules().getOffset(instant);

    }

    /**
     * Get a more readable version of a date e.g. 'Tomorrow 17:15', 'Wednesday 09:00', 'Today 12:00', etc
     * If the clock is set to 24-hours, the output will be in 24 hour format even if the device is set to 12 hour
     * @return readable date
     */
    public static String getReadableDate(Instant instant) {
        String replacementDate;
        LocalDateTime forecastDate = LocalDateTime.ofInstant(instant,ZONE_ID_UK);
        // Today, tomorrow and yesterday use the current UK offset, while the forecast uses the
        // full zone rules. These only differ around a clock change.
        LocalDate today = LocalDateTime.now(getUKTimezoneOffset()).toLocalDate();
        LocalDate tomorrow =  LocalDateTime.now(getUKTimezoneOffset()).plusDays(1).toLocalDate();
        LocalDate yesterday =  LocalDateTime.now(getUKTimezoneOffset()).minusDays(1).toLocalDate();

        LocalDate forecastLocalDate = forecastDate.toLocalDate();
        if (forecastLocalDate.equals(today)) {
            replacementDate = "Today";

        }  else if (forecastLocalDate.equals(tomorrow)) {
            replacementDate = "Tomorrow";
        }
        else if (forecastLocalDate.equals(yesterday)) {
            replacementDate = "Yesterday";
        }
        else {
            // Dates further than one day away show only the weekday, e.g. "Friday". A forecast a
            // week ahead therefore repeats today's weekday name.
            replacementDate = forecastDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.UK);
        }

        String clockFormat = WeatherForecastUKApplication.getPreferencePreferences().getString("clock_format", "24-hour");
        // Any setting other than "24-hour" uses the 12-hour pattern. For example, 17:15 gives
        // "Tomorrow 05:15 PM", while the default gives "Tomorrow 17:15".
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("24-hour".equals(clockFormat) ? "HH:mm" : "hh:mm a");
        replacementDate += " " + timeFormatter.format(forecastDate);

        return replacementDate;

    }

    public static String getShortDayName(Instant date) {
        return LocalDateTime.ofInstant(date, ZONE_ID_UK).toLocalDate().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK);
    }

    public static Instant getInstantFor(String date, Instant fallback) {

        // Only the copy passed to SimpleDateFormat is trimmed, so the checks below run on the
        // untrimmed string.
        String dateToParse = date != null ? date.trim() : date;

        // A 'Z' after the first character is taken to mean an ISO-8601 UTC instant. Instant.parse
        // throws if the rest is malformed, since this branch has no fallback.
        if (date != null && date.indexOf('Z') > 0) {
            return Instant.parse(date);
        }

        SimpleDateFormat sdf;

        if (date != null && date.indexOf('+') > 0) {
            sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssZ",Locale.UK);
            //SimpleDateFormat expects the offset without a colon
            int colonIndex = date.lastIndexOf(':');
            // Removes the last colon, e.g. "2020-05-01T10:00:00+01:00" becomes
            // "2020-05-01T10:00:00+0100", which matches the Z pattern letter.
            dateToParse = date.substring(0,colonIndex) + date.substring(colonIndex+1);
        }
        else {
            try {
                // A string with no zone is treated as UTC, e.g. "2020-05-01T10:00:00" becomes
                // 10:00Z. A null date becomes "nullZ", which fails here and then returns the
                // fallback below.
                return Instant.parse(date +"Z");
            } catch (Exception e) {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.UK);
            }
        }
        try {

            return DateTimeUtils.toInstant(sdf.parse(dateToParse));

        } catch (Exception e) {
            // Any parse failure, including a null string, returns the caller's fallback instead of
            // throwing.
            return fallback;
        }
    }




    public static LocalDate getLocalDate(Instant instant) {
        // Uses the UK offset at that instant, so 23:30Z on a summer evening falls on the next UK
        // date.
        return LocalDateTime.ofInstant(instant, getUKTimezoneOffset(instant)).toLocalDate();
    }

    public static String formatInstant(Instant instant, String pattern) {
        ZoneOffset offset = DateUtil.getUKTimezoneOffset(instant);

        // The offset is fixed from the instant being formatted, so a zone-name pattern letter
        // prints an offset, not "Europe/London".
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(offset);

        return formatter.format(instant);
    }

    public static String formatInstantUTC(Instant instant, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC);

        return formatter.format(instant);
    }

    public static LocalDateTime ukTime(Instant utcTime) {
        return LocalDateTime.ofInstant(utcTime, getUKZoneId());
    }

    public static ZoneId getUKZoneId() {
        return ZONE_ID_UK;
    }

}
