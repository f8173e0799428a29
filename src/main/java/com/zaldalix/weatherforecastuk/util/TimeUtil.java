/*
 * Formats a non-negative millisecond duration as hours, minutes, seconds and milliseconds, e.g.
 * 3723004 gives "1h 2m 3s 4ms". Hours are not wrapped at 24, and negative input throws
 * IllegalArgumentException.
 */
package com.zaldalix.weatherforecastuk.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
    private TimeUtil() {
    }

    public static String readableTime(long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60;
        long milliseconds = durationMillis % 1000;
        return String.format(Locale.UK, "%dh %dm %ds %dms", hours, minutes, seconds, milliseconds);
    }
}
