/*
 * Fetches forecast map capabilities through a queue of handlers and forwards the result, or a
 * final failure, to an IForecastMapCapabilitiesDataCallback. retrieveForecastMapCapabilitiesData
 * takes the first handler from the queue. Each handler reports back through onHandlerSuccess or
 * onHandlerFailed, and a failure moves on to the next queued handler until none remain.
 */
package com.zaldalix.weatherforecastuk.data.manager;

import com.zaldalix.weatherforecastuk.data.IForecastMapCapabilitiesDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IForecastMapCapabilitiesDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.MetOfficeForecastMapCapabilitiesDataHandler;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastMapCapabilities;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

public class ForecastMapCapabilitiesDataManager implements IDataManager<ForecastMapCapabilities> {

    /**
     * Handlers are removed as they are used and never re-added, so each manager instance works
     * through its chain once.
     */
    private Queue<IForecastMapCapabilitiesDataHandler> handlers = new ArrayDeque<>();  //Primary handler is first in the list, any subsequent handlers are used in case of a failure with the primary handler
    private IForecastMapCapabilitiesDataCallback callback;

    public ForecastMapCapabilitiesDataManager(IForecastMapCapabilitiesDataCallback callback) {
        this.callback = callback;
        // Only one handler is queued, so when it fails, the callback's failure method is called
        // directly.
        handlers.add(new MetOfficeForecastMapCapabilitiesDataHandler());
    }

    public void retrieveForecastMapCapabilitiesData(boolean forceRefresh) {
        try {
            IForecastMapCapabilitiesDataHandler handler = handlers.poll();
            handler.fetchForecastMapCapabilities(this);
        } catch (Exception e) {
            Log.e(this, "Failed to retrieve forecast map capabilities", e);
            onHandlerFailed();
        }
    }

    @Override
    public void onHandlerSuccess(ForecastMapCapabilities forecastMapCapabilities) {
        //Callback to the calling activity
        callback.onForecastMapCapabilitiesRetrieved(forecastMapCapabilities);
    }

    @Override
    public void onHandlerFailed() {
        try {
            if(handlers.peek() != null) {
                //There is another handler that we can try
                IForecastMapCapabilitiesDataHandler handler = handlers.poll();
                handler.fetchForecastMapCapabilities(this);
            } else {
                //No hope
                callback.onForecastMapCapabilitiesFailure();
            }
        } catch (Exception e) {
            Log.e(this, "Failed to retrieve forecast map capabilities under backup handlers", e);
            callback.onForecastMapCapabilitiesFailure();
        }
    }
}
