/*
 * Fetches a forecast for one location, preferring a forecast downloaded within the last hour from
 * the ObjectBox store and otherwise asking the queued handlers in order, which report back through
 * onHandlerSuccess or onHandlerFailed. On success the forecast is tagged with the requested
 * location, older or duplicate cached entries are removed, the new one is stored and then passed
 * to the callback. On failure the next handler is tried. Once the queue is empty, a forecast
 * downloaded within two days is returned, or failure is reported if there is none.
 * retrieveWeatherForecastData must run first because it sets the location that both handler
 * callbacks read.
 */
package com.zaldalix.weatherforecastuk.data.manager;

import com.zaldalix.weatherforecastuk.data.IForecastDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IForecastDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.MetOffice5DayXmlForecast;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

public class WeatherForecastDataManager implements IDataManager<WeatherForecastData> {

    /**
     * Handlers are removed by poll() and never re-added, so each one is tried at most once per
     * manager instance; with a single entry, one failure goes straight to the cache fallback.
     */
    private final Queue<IForecastDataHandler> handlers;
    private final IForecastDataCallback callback;
    /**
     * Set by retrieveWeatherForecastData and read later by the handler callbacks, which happen on
     * the same instance.
     */
    private ForecastLocation forecastLocation;

    public WeatherForecastDataManager(IForecastDataCallback callback) {
        handlers = new ArrayDeque<>();
        this.callback = callback;

        // Add handlers in order of preference
        handlers.add(new MetOffice5DayXmlForecast());
    }

    /**
     * Runs on the handler that was first in the queue
     */
    public void retrieveWeatherForecastData(ForecastLocation location, boolean forceRefresh) {
        this.forecastLocation = location;

        try {

            // One-hour window: a forecast downloaded 30 minutes ago is reused, one downloaded 61
            // minutes ago is not.
            WeatherForecastData weatherForecast = getCachedData(location, 1, ChronoUnit.HOURS);

            // Use a forecast downloaded within the last hour unless a refresh is forced
            if (weatherForecast != null && weatherForecast.getForecastDays().size() != 0) {
                if (forceRefresh) {
                    Log.d(this, "Forcing refresh for " + location.getLocationName());
                    // A forced refresh ignores the fresh cached copy but still uses up the first
                    // handler in the queue.
                    handlers.poll().fetchForecastData(location, this);
                }
                else {
                    Log.d(this, "Found cached forecast for " + location.getLocationName());
                    callback.onForecastDataRetrieved(weatherForecast);
                }
            }
            else {
                Log.d(this, "No cached forecast exists for " + location.getLocationName());
                handlers.poll().fetchForecastData(location, this);
            }
        }
        catch (Exception e) {
            // Any exception, including one raised by the handler's fetch, is routed into the same
            // fallback path as a handler failure.
            Log.e(this, "Failed to download forecast for " + location.getLocationName(), e);
            onHandlerFailed();
        }
    }

    /**
     * when a handler fails, move on to the next one in the list
     */
    @Override
    public void onHandlerFailed() {

        try {
            if (handlers.peek() != null) {
                handlers.poll().fetchForecastData(forecastLocation, this);
            }
            else {
                // Two-day window for the last fallback: a forecast downloaded 30 hours ago still
                // qualifies here, although the one-hour check earlier would have rejected it.
                WeatherForecastData weatherForecast = getCachedData(forecastLocation, 2, ChronoUnit.DAYS);

                // If we definitely cannot get a forecast from backup handlers and there is no old forecast to fall back on, error is shown
                if (weatherForecast == null) {
                    Log.e(this, "Failed to retrieve forecast data on all available handlers");
                    callback.onForecastDataFailure();
                }
                else {
                    Log.w(this, "Returning old forecast as last desperate measure");
                    callback.onForecastDataRetrieved(weatherForecast);
                }
            }
        }
        catch (Exception e) {
            // An exception at this stage ends the attempt with a failure and no further retries.
            Log.e(this, "Failed to download forecast using back up handlers for " + forecastLocation.getLocationName(), e);
            callback.onForecastDataFailure();
        }
    }

    /**
     * @param forecastData parsed forecast data
     */
    @Override
    public void onHandlerSuccess(WeatherForecastData forecastData) {
        // The location is set before caching because getCachedData and removeOldCachedForecasts
        // match cached entries by the location's name.
        forecastData.setForecastLocation(forecastLocation);
        storeForecastInCache(forecastData);

        callback.onForecastDataRetrieved(forecastData);
    }

    /**
     * Removes forecasts for the same location and forecasts issued more than 3 days ago (or with no issue time) from the cache
     *
     * @param forecastDataBox box holding the cached forecasts
     */
    private void removeOldCachedForecasts(Box<WeatherForecastData> forecastDataBox, ForecastLocation location) {
        long startTime = System.currentTimeMillis();
        // Matches are collected first and then deleted with one remove call after the loop.
        List<WeatherForecastData> allData = forecastDataBox.getAll();
        List<WeatherForecastData> toDelete = new ArrayList<>();


        // A forecast issued 4 days ago is deleted whatever its location; a recent one is deleted
        // only if its location name equals the new forecast's location name.
        for (WeatherForecastData forecastData : allData) {
            // Delete old forecasts
            if (forecastData.getForecastIssued() == null || forecastData.getForecastIssued().isBefore(Instant.now().minus(3, ChronoUnit.DAYS))) {
                Log.d(this, "Removing old cached forecast for location " + forecastData.getForecastLocation().getLocationName());
                toDelete.add(forecastData);
            }
            else if (forecastData.getForecastLocation() != null &&
                    forecastData.getForecastLocation().getLocationName() != null
                    && forecastData.getForecastLocation().getLocationName().equals(location.getLocationName()))

            {

                Log.d(this, "Removing older duplicate cached forecast for location " + forecastData.getForecastLocation().getLocationName());
                toDelete.add(forecastData);
            }

        }

        forecastDataBox.remove(toDelete);
        Log.performance(this, "time to remove old forecasts from cache", startTime);
    }

    private void storeForecastInCache(WeatherForecastData forecastData) {
        Box<WeatherForecastData> forecastDataBox = ObjectBox.get().boxFor(WeatherForecastData.class);

        // Clearing before the put leaves the new forecast as the only cached entry for its
        // location name.
        removeOldCachedForecasts(forecastDataBox, forecastData.getForecastLocation());

        forecastDataBox.put(forecastData);
    }

    /**
     * Matching is by location name, not by coordinates, and the first match in getAll() order is
     * returned; timeToGobackUsual together with timeUnit sets how recent the download time must
     * be.
     */
    public WeatherForecastData getCachedData(ForecastLocation location, long timeToGobackUsual, ChronoUnit timeUnit) {
        Box<WeatherForecastData> forecastDataBox = ObjectBox.get().boxFor(WeatherForecastData.class);

        List<WeatherForecastData> allData = forecastDataBox.getAll();

        for (WeatherForecastData forecastData : allData) {
            // Find the forecast matching the forecast location
            if (forecastData.getForecastLocation() != null &&
                    forecastData.getForecastLocation().getLocationName() != null
                    && forecastData.getForecastDownloaded() != null && forecastData.getForecastLocation().getLocationName().equals(location.getLocationName()) &&
                    forecastData.getForecastDownloaded().isAfter(Instant.now().minus(timeToGobackUsual, timeUnit))) {
                return forecastData;
            }
        }

        return null;
    }
}
