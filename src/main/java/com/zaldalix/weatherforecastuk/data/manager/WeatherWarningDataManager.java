/*
 * Retrieves weather warnings, serving a copy cached as JSON in shared preferences if it was
 * downloaded within the last hour, and otherwise asking two handlers in order. Fresh downloads and
 * cache hits both go through onHandlerSuccess, which removes expired warnings, rewrites the cache
 * and then notifies the callback. When every handler has failed, a cached copy downloaded within
 * 24 hours is used instead, and failure is reported only when there is none.
 */
package com.zaldalix.weatherforecastuk.data.manager;

import android.content.SharedPreferences;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IWeatherWarningDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IWeatherWarningDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.ZaldalixWeatherWarningsHandler;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

public class WeatherWarningDataManager implements IDataManager<WeatherWarnings> {

    /**
     * Each handler is removed by poll() when it is tried, so an instance makes at most two
     * download attempts.
     */
    private Queue<IWeatherWarningDataHandler> handlers;
    private final IWeatherWarningDataCallback callback;

    public WeatherWarningDataManager(IWeatherWarningDataCallback callback) {
        handlers = new ArrayDeque<>();
        this.callback = callback;
        handlers.add(new ZaldalixWeatherWarningsHandler("https://zaldalix.com"));
        handlers.add(new ZaldalixWeatherWarningsHandler("https://zaldalix.deno.dev"));
    }

    /**
     * Look for things should still be cached, or just download warnings
     */
    public void retrieveWeatherWarningData(boolean forceRefresh) {

        try {

            // A copy downloaded 30 minutes ago is reused; one downloaded 2 hours ago leads to a
            // download.
            WeatherWarnings weatherWarnings = getCachedData(1, ChronoUnit.HOURS);

            if (weatherWarnings == null) {
                Log.d(this, "No valid cached weather warnings exist");
                handlers.poll().fetchWeatherWarningData(this);
            }
            else if (forceRefresh) {
                Log.d(this, "Forcing refresh of weather warnings");
                // A forced refresh skips a valid cached copy and uses up the first handler.
                handlers.poll().fetchWeatherWarningData(this);
            }
            else {
                Log.d(this, "Found valid cached weather warnings");
                // Cache hits also go through onHandlerSuccess, so warnings that expired after
                // caching are dropped and the cache is rewritten without them.
                onHandlerSuccess(weatherWarnings);
            }
        }
        catch (Exception e) {
            Log.e(this, "Failed to retrieve weather warnings", e);
            // Exceptions are routed into the same retry and fallback path as a handler failure.
            onHandlerFailed();
        }

    }

    /**
     * @param weatherWarnings parsed weather warnings
     */
    @Override
    public void onHandlerSuccess(WeatherWarnings weatherWarnings) {

        // Discard already expired warnings
        List<WeatherWarning> toRemove = new ArrayList<>();
        // A warning is expired when its validTo is before the current time: one valid until 09:00
        // and checked at 10:00 is discarded.
        for (WeatherWarning warning : weatherWarnings.getWarnings()) {
            if (warning.getValidTo().isBefore(Instant.now())) {
                Log.i(this, "Discarding weather warning " + warning.getWarningId() + ".v" + warning.getVersion() + " as it has already expired.");
                toRemove.add(warning);
            }
        }

        // Remove after looping done to avoid ConcurrentModificationException
        weatherWarnings.getWarnings().removeAll(toRemove);

        // Caching happens after pruning, so the stored JSON never holds warnings that were already
        // expired at this point.
        cacheWeatherWarnings(weatherWarnings);

        callback.onWeatherWarningsRetrieved(weatherWarnings);
    }

    /**
     * when a handler fails, move on to the next one in the list
     */
    @Override
    public void onHandlerFailed() {

        try {
            if (handlers.peek() != null) {
                Log.e(this, "Failed to handle request, attempting on next handler");
                // The second handler gets the request only after the first one fails.
                handlers.poll().fetchWeatherWarningData(this);
            }
            else {
                // The fallback goes through onHandlerSuccess(), so warnings that have expired since
                // they were cached are pruned before the callback.
                WeatherWarnings weatherWarnings = getCachedData(24, ChronoUnit.HOURS);

                // If we definitely cannot get warnings from backup handlers and there is no old warning to fall back on, error is shown
                if (weatherWarnings == null) {
                    Log.e(this, "Failed to retrieve weather warnings on all handlers and nothing valid in the cache");
                    callback.onWeatherWarningFailure();
                }
                else {
                    Log.w(this, "All weather warning handlers failed but found older valid warnings in the cache");
                    // Using the 24-hour window, a copy downloaded 5 hours ago is accepted here,
                    // although the one-hour check would have rejected it.
                    onHandlerSuccess(weatherWarnings);
                }
            }
        }
        catch (Exception e) {
            Log.e(this, "Failed to retrieve weather warnings under backup handlers", e);
            // Any exception here, including one from the fallback's onHandlerSuccess, ends in a
            // failure callback.
            callback.onWeatherWarningFailure();
        }
    }

    /**
     * @param weatherWarningsData warnings to store in shared preferences as JSON
     */
    private void cacheWeatherWarnings(WeatherWarnings weatherWarningsData) {
        try {
            // apply() writes the change in the background, and any exception is only logged, so
            // the callback in onHandlerSuccess still runs when caching fails.
            SharedPreferences.Editor editor = WeatherForecastUKApplication.getSharedPreferences().edit();
            editor.putString(WEATHER_WARNINGS, weatherWarningsData.toJson());
            editor.apply();
        }
        catch (Exception e) {
            Log.e(this, "Failed to cache weather warnings", e);
            Log.unexpectedScenario(e);
        }
    }

    /**
     * @return WeatherWarnings if it's valid, null otherwise
     */
    public WeatherWarnings getCachedData(long timeToGobackUsual, ChronoUnit timeUnit) {
        try {
            // A missing key yields null, so the method returns null without parsing.
            String weatherWarnings = WeatherForecastUKApplication.getSharedPreferences().getString(WEATHER_WARNINGS, null);

            if (weatherWarnings != null) {
                WeatherWarnings existingWarningObject = WeatherWarnings.fromJson(weatherWarnings);

                // The window is measured from the stored download time, not from the warnings' own
                // validity times.
                if (existingWarningObject.getDownloadedAt().isAfter(Instant.now().minus(timeToGobackUsual, timeUnit))) {
                    return existingWarningObject;
                }
                else {
                    // The logged difference is the download time minus now, so it is negative for
                    // an old copy.
                    Log.d(this, "Found cached weather warning data, but it was too old.  Difference: " + (existingWarningObject.getDownloadedAt().toEpochMilli() - Instant.now().toEpochMilli()) + "ms");
                }
            }
        }
        catch (Exception e) {
            // JSON that cannot be parsed ends up here and gives null, so it is treated as no
            // cached data.
            Log.e(this, "Failed to retrieve cached weather warnings from shared preferences", e);
            Log.unexpectedScenario(e);
        }

        return null;
    }


    /**
     * Shared-preferences key under which cacheWeatherWarnings writes the JSON and getCachedData
     * reads it.
     */
    public static final String WEATHER_WARNINGS = "weatherWarnings";


}
