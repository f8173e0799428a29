package com.zaldalix.weatherforecastuk.data.manager;

import android.location.Location;

import com.zaldalix.weatherforecastuk.data.IReverseGeocodeLocationDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IReverseGeocodeLocationDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.ZaldalixNominatumReverseGeocodeLocationHandler;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * Uses the reverse geocoding data handlers (IReverseGeocodeLocationDataHandler) to retrieve
 * the data and pass it back to the callback.
 * <p>
 * This will first check to see if a stored location already exists within one kilometre of the query.  If it does,
 * it will be returned instead of running a new lookup.
 */
public class ReverseGeocodeLocationDataManager implements IDataManager<ForecastLocation> {

    /**
     * Queue of handlers to execute.  Initially will attempt the first handler and move to the next one in line
     * if that one fails
     */
    private Queue<IReverseGeocodeLocationDataHandler> handlers;

    /**
     * listener to pass failure and success back to
     */
    private IReverseGeocodeLocationDataCallback callback;

    /**
     * Temporarily hold the latitude of the last call to findLocation()
     */
    private double latitude;

    /**
     * Temporarily hold the longitude of the last call to findLocation()
     */
    private double longitude;

    /**
     * Name to use instead of the one returned by the handler, if set
     */
    private String overrideLocationName;

    public ReverseGeocodeLocationDataManager(IReverseGeocodeLocationDataCallback callback) {
        handlers = new ArrayDeque<>();
        this.callback = callback;

        // Add handlers in order of preference
        handlers.add(new ZaldalixNominatumReverseGeocodeLocationHandler("https://zaldalix.com"));
        // This fallback is used only after the first handler reports failure through
        // onHandlerFailed().
        handlers.add(new ZaldalixNominatumReverseGeocodeLocationHandler("https://zaldalix.deno.dev"));
    }

    /**
     * @param overrideLocationName if provided, will override the returned name from the handler
     */
    public void findLocation(double latitude, double longitude, String overrideLocationName) {
        // The override stays set for later lookups on this instance, because the two-argument
        // overload never clears it.
        this.overrideLocationName = overrideLocationName;
        findLocation(latitude, longitude);
    }

    public void findLocation(double latitude, double longitude) {

        // Temporarily hold the lat long so the lookup can be retried on the next handler
        this.latitude = latitude;
        this.longitude = longitude;

        // The coordinates are kept even when this check returns, so a later onHandlerFailed()
        // retries with them.
        if (callback == null) {
            Log.unexpectedScenario(new IllegalStateException("ReverseGeocodeLocationDataManager callback was null"));
            return;
        }

        ForecastLocation existingForecastLocation = getExistingForecastLocation(latitude, longitude);

        if (existingForecastLocation != null) {
            callback.onReverseGeocodeLocationFound(existingForecastLocation);
        }
        else {
            try {
                // poll() removes the handler, so each handler is tried at most once per instance.
                // A later lookup on the same instance after all handlers are used gets null here,
                // and the resulting exception is reported as a failure.
                handlers.poll().fetchLocationData(latitude, longitude, this);
            }
            catch (Exception e) {
                Log.e(this, "Failed to execute reverse geocode lookup", e);
                callback.onReverseGeocodeLocationFailed();
            }
        }
    }


    /**
     * Determines whether a stored location exists within one kilometre of the query location so that it
     * can be reused instead of looking the location up again.
     *
     * @param latitude  latitude of query
     * @param longitude longitude of query
     * @return existing forecast location. null if one couldn't be found nearby.
     */
    private ForecastLocation getExistingForecastLocation(double latitude, double longitude) {
        Log.d(this, "Looking for existing forecast location: " + latitude + ", " + longitude);
        long startTime = System.currentTimeMillis();
        String foundLocationName = "no match";

        try {
            // Distance from the query point to itself; the result is not used
            float[] results = new float[1];
            Location.distanceBetween(latitude, longitude, latitude, longitude, results);

            List<ForecastLocation> locations = ObjectBox.get().boxFor(ForecastLocation.class).getAll();

            // Find a stored location within one kilometre
            for (ForecastLocation location : locations) {
                results = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);

                // Distances are in metres and are compared strictly, so a stored location 950 m
                // away is reused and one 1000 m away is not. The first match in stored order is
                // returned, not the nearest.
                if (results[0] < ONE_KILOMETER) {
                    Log.i(this, "Reusing existing location " + location.getLocationName() + " (" + location.getFullAddress() + ")");
                    foundLocationName = location.toAddressString();
                    return location;
                }
            }
        }
        finally {
            // This runs on the early return and on exceptions too, so every search is timed. The
            // name stays "no match" unless a location was found.
            Log.performance(this, "Search of ForecastLocation boxStore to find (" + foundLocationName + ")", startTime);
        }

        return null;
    }

    /**
     * @param forecastLocation parsed forecast location
     */
    @Override
    public void onHandlerSuccess(ForecastLocation forecastLocation) {
        // A null result is neither stored nor changed, but it is still passed to the callback
        // below.
        if ( forecastLocation != null ) {
            Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);
            // The override is applied before put(), so the stored copy carries the override name
            // and later nearby lookups reuse that name.
            if( overrideLocationName != null ) {
                forecastLocation.setLocationName(overrideLocationName);
            }

            forecastLocationBox.put(forecastLocation);
        }


        if (callback == null) {
            Log.unexpectedScenario(new IllegalStateException("Reverse Geocode Location callback is null"));
        }
        else {
            callback.onReverseGeocodeLocationFound(forecastLocation);
        }
    }

    /**
     * when a handler fails, move on to the next one in the list.
     */
    @Override
    public void onHandlerFailed() {

        try {
            // peek() guards poll(), so an empty queue ends in a failure callback instead of an
            // exception.
            if (handlers.peek() != null) {
                handlers.poll().fetchLocationData(latitude, longitude, this);
            }
            else {
                Log.e(this, "All handlers failed to retrieve results for reverse geocode lookup");
                if (callback == null) {
                    Log.unexpectedScenario(new IllegalStateException("Reverse Geocode Location callback is null"));
                }
                else {
                    callback.onReverseGeocodeLocationFailed();
                }
            }
        }
        catch (Exception e) {
            Log.e(this, "Failed to execute reverse geocode lookup using backup handlers", e);

            if (callback == null) {
                Log.unexpectedScenario(new IllegalStateException("Reverse Geocode Location callback is null"));
            }
            else {
                callback.onReverseGeocodeLocationFailed();
            }
        }
    }


    /**
     * 1 kilometer in meters
     */
    public static final int ONE_KILOMETER = 1000;

}
