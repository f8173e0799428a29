package com.zaldalix.weatherforecastuk.data.manager;

import com.zaldalix.weatherforecastuk.data.IForecastOutlookDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IForecastOutlookDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.MetOffice30DayOutlookXmlForecastHandler;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.OutlookData;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/*
* This is backed by a cache in the ObjectBox database
* */

public class ForecastOutlookDataManager implements IDataManager<OutlookData> {

    //Primary handler is first in the list
    private Queue<IForecastOutlookDataHandler> handlers = new ArrayDeque<>();
    private final IForecastOutlookDataCallback callback;
    /**
     * Set by retrieveOutlookForecastData and reused by the handler callbacks, so the stored result
     * and the cache lookups stay tied to the region requested.
     */
    private String regionId;

    public ForecastOutlookDataManager(IForecastOutlookDataCallback callback) {
        this.callback = callback;
        handlers.add(new MetOffice30DayOutlookXmlForecastHandler());
        //There's just the one handler
    }

    public void retrieveOutlookForecastData(ForecastLocation location, boolean forceRefresh) {
        try {
            //Determine the closest forecast region to the location that was passed in
            regionId = LocationDataHelper.getClosestLocation(location).getRegionId();
            // The normal path accepts an entry downloaded within 6 hours, and the failure path
            // stretches this to 12. Example: data downloaded at 08:00 is served from cache until
            // 14:00, and as a fallback until 20:00.
            OutlookData cachedData = getCachedData(6, ChronoUnit.HOURS);
            if (cachedData == null) {
                //No cached outlook forecast information exists
                Log.d(this, "No cached outlook forecast exists for " + location.getLocationName() + " with region " + regionId);
                IForecastOutlookDataHandler handler = handlers.poll();
                handler.fetchOutlookData(regionId, this);
            } else if (forceRefresh) {
                Log.d(this, "Forcing refresh for " + location.getLocationName() + " with region " + regionId);
                IForecastOutlookDataHandler handler = handlers.poll();
                handler.fetchOutlookData(regionId, this);
            } else {
                Log.d(this, "Found cached outlook forecast for " + location.getLocationName() + " with region " + regionId);
                callback.onOutlookDataRetrieved(cachedData);
            }
        } catch (Exception e) {
            Log.e(this, "Failed to retrieve outlook forecast data", e);
            onHandlerFailed();
        }
    }

    @Override
    public void onHandlerSuccess(OutlookData outlookData) {
        //Set the region id the forecast was requested for
        outlookData.setRegion(regionId);
        // The cache lookup and the duplicate removal both match on the region set above, so it
        // must be set before storing.
        storeForecastInCache(outlookData);
        callback.onOutlookDataRetrieved(outlookData);
    }

    @Override
    public void onHandlerFailed() {
        try {
            if (handlers.peek() != null) {
                //The is another handler that we can try
                IForecastOutlookDataHandler handler = handlers.poll();
                handler.fetchOutlookData(regionId, this);
            } else {
                //No handlers left.  Let's see if there's a valid cached forecast that we can use instead
                OutlookData cachedData = getCachedData(12, ChronoUnit.HOURS);
                if (cachedData == null) {
                    //No cached outlook forecast information exists and we tried and failed the handlers
                    Log.e(this, "Failed to retrieve outlook forecast data on all available handlers and nothing usuable in the cache");
                    callback.onOutlookDataFailed();
                } else {
                    //We had a cached measure
                    Log.w(this, "Returning old outlook forecast as last desparate measure");
                    callback.onOutlookDataRetrieved(cachedData);
                }
            }
        } catch (Exception e) {
            Log.e(this, "Failed to retrieve outlook forecast data using back up handlers", e);
            callback.onOutlookDataFailed();
        }
    }

    /**
     * Remove any forecasts from the cache that don't have an issued date or were issued more than 36 hours ago, and any cached forecast for the current region
     */
    private void removeOldCachedForecasts(Box<OutlookData> box) {
        long start = System.currentTimeMillis();
        List<OutlookData> forecasts = box.getAll();
        List<OutlookData> forecastsToDelete = new ArrayList<>();
        for (OutlookData o : forecasts) {
            // Expiry here uses issuedAt, while cache freshness in getCachedData uses downloadedAt.
            if (o.getIssuedAt() == null || o.getIssuedAt().isBefore(Instant.now().minus(36, ChronoUnit.HOURS))) {
                //Invalid forecast that we should always remove
                Log.d(this, "Removing old cached outlook forecast for region " + o.getRegion());
                forecastsToDelete.add(o);
            } else if (o.getRegion() != null && o.getRegion().equals(regionId)) {
                //Forecast with the same region as the one we just downloaded.  We only keep the most recent
                Log.d(this, "Removing older duplicate cached outlook forecast for region " + regionId);
                forecastsToDelete.add(o);
            }
        }
        // Deletions are collected during the scan and removed in one call afterwards, so the list
        // is not changed while it is iterated.
        box.remove(forecastsToDelete);
        Log.performance(this, "time to remove old outlook forecasts from cache", start);
    }

    private void storeForecastInCache(OutlookData outlookData) {
        Box<OutlookData> box = ObjectBox.get().boxFor(OutlookData.class);
        // Removal must run before the put. Otherwise the new forecast, which shares regionId,
        // would be deleted as a duplicate. This keeps at most one entry per region.
        removeOldCachedForecasts(box);
        box.put(outlookData);
    }

    private OutlookData getCachedData(long amount, ChronoUnit units) {
        //Check the database to see if we already have a copy of the forecast data
        Box<OutlookData> box = ObjectBox.get().boxFor(OutlookData.class);
        List<OutlookData> outlookData = box.getAll();
        OutlookData usableData = null;
        for (OutlookData o : outlookData) {
            // Entries without a region or download time are never returned. The first match in box
            // order wins, and since storing keeps one entry per region, that is the latest
            // download.
            if (o.getRegion() != null && o.getDownloadedAt() != null && o.getRegion().equals(regionId)) {
                //We have a region match.  Check its downloaddate
                if (o.getDownloadedAt().isAfter(Instant.now().minus(amount, units))) {
                    usableData = o;
                    break;
                }
            }
        }
        return usableData;
    }
}
