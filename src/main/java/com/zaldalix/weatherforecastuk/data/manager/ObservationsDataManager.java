package com.zaldalix.weatherforecastuk.data.manager;

import android.content.SharedPreferences;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IObservationsDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IObservationsDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.MetOfficeObservationsJsonDataHandler;
import com.zaldalix.weatherforecastuk.data.parser.MetOfficeObservationsDataJsonParser;
import com.zaldalix.weatherforecastuk.model.ObservationsData;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Typed on String so the raw JSON can be cached exactly as received and parsed again later.
 */
public class ObservationsDataManager implements IDataManager<String> {

    public static final String OBSERVATIONS_DATA = "observationsData";  //Key used for storing Observations data in the cache

    //Primary handler is first in the list, any subsequent handlers are used in case of a failure with the primary handler
    private Queue<IObservationsDataHandler> handlers = new ArrayDeque<>();
    private final IObservationsDataCallback callback;


    public ObservationsDataManager(IObservationsDataCallback callback) {
        this.callback = callback;
        handlers.add(new MetOfficeObservationsJsonDataHandler("https://weather-app.example"));
        handlers.add(new MetOfficeObservationsJsonDataHandler("https://weather-app-backup.example"));
    }

    /**
     * This is the main observations entry point.  Will first look in the cache for any valid data (within the last hour) and if none exists will perform a fetch.
     * If "forceRefresh" is true then fresh observations data is fetched even when valid cached data exists.
     */
    public void retrieveObservationsData(boolean forceRefresh, boolean toggleStub) {
        // Flips a flag shared across the app, so the change lasts beyond this call.
        if(toggleStub) {
            WeatherForecastUKApplication.STUB_OBSERVATIONS = !WeatherForecastUKApplication.STUB_OBSERVATIONS;
            Log.d(this, "Observations stub data is " + (WeatherForecastUKApplication.STUB_OBSERVATIONS ? "on" : "off"));
        }
        try {
            String cachedData = getCachedData(1, ChronoUnit.HOURS);
            // With stubbing on, the cache is bypassed and a fetch always runs.
            if (cachedData == null || WeatherForecastUKApplication.STUB_OBSERVATIONS) {
                //Nothing valid in the cache
                Log.d(this, "No valid cached observations data exists");
                IObservationsDataHandler handler = handlers.poll();
                handler.fetchObservationsData(this);
            } else if (forceRefresh) {
                //We are supposed to pull down new data
                Log.d(this, "Forcing refresh of observations data");
                IObservationsDataHandler handler = handlers.poll();
                handler.fetchObservationsData(this);
            } else {
                //We have valid cached observations data
                Log.d(this, "Found valid cached observations data");
                // Cached data goes through the normal success path, so it is parsed again and
                // written back to the cache.
                onHandlerSuccess(cachedData);
            }
        } catch (Exception e) {
            Log.e(this, "Failed to retrieve observations data", e);
            onHandlerFailed();
        }
    }

    @Override
    public void onHandlerSuccess(String observationsJson) {
        try {
            // Parsed before caching so JSON that fails to parse is never stored. The exception
            // moves on to the next handler.
            ObservationsData observationsData = modelObservationsData(observationsJson);
            cacheObservationsData(observationsJson);
            callback.onObservationsDataRetrieved(observationsData);
        } catch (Exception e) {
            Log.e(this, "Problem handling successful observations data response", e);
            onHandlerFailed();
        }
    }

    private ObservationsData modelObservationsData(String observationsJson) {
        return new MetOfficeObservationsDataJsonParser().parseObservationsData(observationsJson);
    }

    @Override
    public void onHandlerFailed() {
        try {
            if (handlers.peek() != null) {
                //There is another handler that we can try
                IObservationsDataHandler handler = handlers.poll();
                handler.fetchObservationsData(this);
            } else {
                //No handlers left.  Let's see if there's a valid cached observationsd data that we can use instead
                String cachedData = getCachedData(24, ChronoUnit.HOURS);
                // The fallback accepts data up to 24 hours old instead of 1. Example: observations
                // stamped 09:00 are used directly until 10:00, and only as a fallback until 09:00
                // the next day.
                if (cachedData == null) {
                    //No valid cached observations data exists and we tried and failed the handlers
                    Log.e(this, "Failed to retrieve observations data on all handlers and nothing valid in the cache");
                    callback.onObservationsDataFailed();
                } else {
                    Log.w(this, "All observations data handlers failed but found older valid observations data in the cache");
                    ObservationsData observationsData = modelObservationsData(cachedData);
                    callback.onObservationsDataRetrieved(observationsData);
                }
            }
        } catch (Exception e) {
            Log.e(this, "Failed to retrieve observations data under all handlers", e);
            callback.onObservationsDataFailed();
        }
    }

    /**
     * Cache the raw json string of the observations information
     */
    private void cacheObservationsData(String observationsData) {
        SharedPreferences.Editor editor = WeatherForecastUKApplication.getSharedPreferences().edit();
        editor.putString(OBSERVATIONS_DATA, observationsData);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a following getCachedData sees the new value.
        editor.apply();
    }

    /**
     * Age is judged from the observation date inside the data, not from when it was downloaded.
     * Parsing the cached string can throw, and both callers catch that and treat it as a failure.
     */
    public String getCachedData(long amount, ChronoUnit units) {
        String cachedData = WeatherForecastUKApplication.getSharedPreferences().getString(OBSERVATIONS_DATA, null);
        if(cachedData != null) {
            ObservationsData cachedObservationsData = modelObservationsData(cachedData);
            if(cachedObservationsData.getObservationDataDate().isAfter(Instant.now().minus(amount, units))) {
                return cachedData;
            } else {
                // The logged difference is observation time minus now, so it is negative for stale
                // data.
                Log.d(ObservationsDataManager.this, "Found cached observations data, but it was too old.  Difference: " + (cachedObservationsData.getObservationDataDate().toEpochMilli() - Instant.now().toEpochMilli()) + "ms");
            }
        }
        return null;
    }

}
