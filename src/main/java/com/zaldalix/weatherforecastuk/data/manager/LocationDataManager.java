/*
 * Runs a location search through a queue of handlers and forwards the found locations, or a final
 * failure, to an ILocationDataCallback. searchForLocations stores the terms and starts the first
 * handler. Each handler calls back onHandlerSuccess or onHandlerFailed, and a failure starts the
 * next queued handler with the same terms.
 */
package com.zaldalix.weatherforecastuk.data.manager;

import com.zaldalix.weatherforecastuk.data.ILocationDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.ILocationDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.ZaldalixNominatumLocationHandler;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class LocationDataManager implements IDataManager<List<ForecastLocation>> {

    private Queue<ILocationDataHandler> handlers = new ArrayDeque<>(); //Primary handler is first in the list, any subsequent handlers are used in case of a failure with the primary handler
    private ILocationDataCallback callback;
    private String searchTerms;

    public LocationDataManager(ILocationDataCallback callback) {
        this.callback = callback;
        handlers.add(new ZaldalixNominatumLocationHandler("https://weather-app.example"));
        // Both handlers are the same class pointed at different servers; the second runs only
        // after the first reports failure.
        handlers.add(new ZaldalixNominatumLocationHandler("https://weather-app-backup.example"));
    }

    public void searchForLocations(String searchTerms) {
        // Stored before the first fetch so that a fallback handler started in onHandlerFailed
        // repeats the same search.
        this.searchTerms = searchTerms;
        try {
            //Execute the primary handler
            ILocationDataHandler handler = handlers.poll();
            handler.fetchLocationData(searchTerms, this);
        } catch (Exception e) {
            Log.e(this, "Failed to execute search", e);
            callback.onLocationDataFailed();
        }
    }

    @Override
    public void onHandlerSuccess(List<ForecastLocation> locations) {
        //Callback to the calling activity
        callback.onLocationDataRetrieved(locations);
    }

    @Override
    public void onHandlerFailed() {
        try {
            if (handlers.peek() != null) {
                //There is another handler that we can try
                ILocationDataHandler handler = handlers.poll();
                handler.fetchLocationData(searchTerms, this);
            } else {
                //No hope
                Log.e(this, "All handlers failed to retrieve results for search terms");
                callback.onLocationDataFailed();
            }
        } catch (Exception e) {
            Log.e(this, "Failed to execute search using backup handlers", e);
            callback.onLocationDataFailed();
        }
    }
}
