package com.zaldalix.weatherforecastuk.service.helper;

import android.location.Location;

import androidx.annotation.Nullable;

import com.zaldalix.weatherforecastuk.data.IReverseGeocodeLocationDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.ReverseGeocodeLocationDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetConfig_;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.model.WidgetType;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.TimeUtil;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdaterBase;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the stored configs for one widget size, resolves a device location if any of them
 * follow the current location, then hands each config to the size-specific updater. Every location
 * path ends in initiateWidgetUpdates.
 */
public abstract class WidgetUpdateServiceHelperBase implements DevicePhysicalLocation.Listener, IReverseGeocodeLocationDataCallback
{
    private List<WidgetConfig> widgetsToUpdate = new ArrayList<>();
    private Location deviceLocation;
    private ForecastLocation forecastLocation;
    private WidgetUpdateServiceBase callingService;
    private int[] appWidgetIds;

    /**
     * The query matches on both widget id and this helper's size, so an id stored under another
     * size is logged as missing and skipped. An empty id array goes straight to
     * initiateWidgetUpdates.
     */
    public void updateWidgets(int[] appWidgetIds, WidgetUpdateServiceBase callingService)
    {
        this.appWidgetIds = appWidgetIds;
        this.callingService = callingService;

        Log.d(this, this + " updateWidgets()");

        Box<WidgetConfig> widgetConfigBox = ObjectBox.get().boxFor(WidgetConfig.class);

        boolean currentLocationWidgets = false;

        // Find the widget config entries for the widgets to be updated
        for (int widgetId : appWidgetIds)
        {
            Query<WidgetConfig> widgetConfigQuery = widgetConfigBox
                    .query()
                    .equal(WidgetConfig_.widgetId, widgetId)
                    .equal(WidgetConfig_.widgetSize, getWidgetSize().getId())
                    .build();

            WidgetConfig config = widgetConfigQuery.findFirst();
            widgetConfigQuery.close();

            if (config != null)
            {
                if (config.getWidgetType() == WidgetType.CURRENT_LOCATION)
                {
                    // One current location widget is enough to make the whole batch, fixed
                    // location ones included, wait for the location callbacks.
                    currentLocationWidgets = true;
                }

                widgetsToUpdate.add(config);
            }
            else
            {
                Log.w(this, "Failed to find widget config entry for widget ID " + widgetId);
                // No updater will report this id, so count it as done for the job to finish
                callingService.widgetUpdateCompleted();
            }
        }

        Log.d(this, "   found " + widgetsToUpdate.size() + " active widgets to update");

        processWidgets(currentLocationWidgets);
    }

    private void processWidgets(boolean currentLocationWidgets)
    {
        // If we have current location widgets we need to find out where the device currently is
        if (currentLocationWidgets)
        {
            Log.d(this, "   found current location widgets");
            // Updates now continue asynchronously from onLocationFound or onLocationTimeout, not
            // from this method.
            DevicePhysicalLocation.instance().registerLocationListener(this, 60000);
        }
        // We don't have any current location widgets so we can just go ahead and update all the widgets now
        else
        {
            Log.d(this, "   all widgets fixed location");
            initiateWidgetUpdates();
        }

    }

    /**
     * With no location this falls back to the user's selected forecast location, then to LONDON,
     * and leaves deviceLocation unchanged.
     */
    @Override
    public void onLocationFound(@Nullable Location location)
    {
        // If we didn't find any location to use
        if (location == null)
        {
            Log.d(this, "   no current location found. ");
            Log.recordTraceData(this, "onLocationFound()", "No current location found");

            // Get the the selected forecast location set by the user
            ForecastLocation forecastLocation = LocationDataHelper.getCurrentSelectedLocation();

            // If that's null then there's nothing else to do but use our own default location
            if (forecastLocation == null)
            {
                Log.d(this, "   no current selected location found either. ");
                onReverseGeocodeLocationFound(LocationDataHelper.LONDON);
            }
            // We have a forecast location to use as a fall back
            else
            {
                Log.d(this, "   falling back on current selected location. " + forecastLocation.getFullAddress());
                onReverseGeocodeLocationFound(forecastLocation);
            }
        }
        // Found a device location, yay
        else
        {
            Log.d(this, "   current location found. " + location.toString());
            // Stored before geocoding because initiateWidgetUpdates and the failure path read it
            // once the asynchronous result returns.
            deviceLocation = location;

            Log.recordTraceData(this, "deviceLocation", "Found non null location");

            // Geocode the device location
            ReverseGeocodeLocationDataManager manager = new ReverseGeocodeLocationDataManager(this);
            // The result arrives in onReverseGeocodeLocationFound or
            // onReverseGeocodeLocationFailed.
            manager.findLocation(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onLocationTimeout(@Nullable Location lastAvailableLocation)
    {
        // With nothing to use, the batch falls back as when no location is found at all.
        if (lastAvailableLocation == null)
        {
            Log.e(this, "Location timed out and we have nothing to use");
            Log.recordTraceData(this, "onLocationTimeout()", "Location timed out and we have nothing to use");
            onLocationFound(null);
        }
        else
        {
            Log.e(this, "Location timed out, but we have an old previously saved one to try to use");
            Exception e = new Exception("Widget current location timed out but we have a shared preference location to use, age: " +
                    TimeUtil.readableTime(System.currentTimeMillis() - lastAvailableLocation.getTime()));
            Log.unexpectedScenario(e);

            // The old location is treated like a fresh fix and goes through reverse geocoding.
            onLocationFound(lastAvailableLocation);
        }
    }

    private void initiateWidgetUpdates()
    {
        for (WidgetConfig config : widgetsToUpdate)
        {
            if (config.getWidgetType() == WidgetType.CURRENT_LOCATION)
            {
                // deviceLocation can be null here when only a fallback forecast location was
                // supplied.
                MetOfficeLocationModel closestModel = LocationDataHelper.getClosestLocation(deviceLocation);

                // Save the new Met Office location and forecast location in the ObjectBox DB for the widget config entity
                config.getMetOfficeLocation().setTarget(closestModel);
                // Every current location widget in the batch gets the same forecastLocation, which
                // can be null after a failed geocode with no saved target.
                config.getActualLocation().setTarget(forecastLocation);
                ObjectBox.get().boxFor(WidgetConfig.class).put(config);
            }

            WidgetUpdaterBase widgetUpdater = getWidgetUpdater(config, callingService);
            widgetUpdater.updateWidget();
        }
    }

    protected abstract WidgetUpdaterBase getWidgetUpdater(WidgetConfig config, WidgetUpdateServiceBase callingService);

    @Override
    public void onReverseGeocodeLocationFound(ForecastLocation foundForecastLocation)
    {
        // Device, fallback and default locations all arrive here before the widgets are updated. A
        // device location that cannot be named (outside the UK) arrives as null, and falls back as
        // a failed lookup does, on the widget's last saved location.
        if (foundForecastLocation == null)
        {
            onReverseGeocodeLocationFailed();
            return;
        }
        forecastLocation = foundForecastLocation;
        initiateWidgetUpdates();
    }

    @Override
    public void onReverseGeocodeLocationFailed()
    {
        // Fall back on the last forecast location saved for a current location widget, if any
        forecastLocation = null;

        // See if we already set the fields for the forecast location in the DB
        for (WidgetConfig config : widgetsToUpdate)
        {
            if (config.getWidgetType() == WidgetType.CURRENT_LOCATION)
            {
                // The first saved target found is then applied to every current location widget in
                // the batch.
                ForecastLocation forecastLocation = config.getActualLocation().getTarget();
                if (forecastLocation != null)
                {
                    this.forecastLocation = forecastLocation;

                    if (deviceLocation != null)
                    {
                        // Calculate distance for debug purposes
                        float[] results = new float[1];
                        Location.distanceBetween(deviceLocation.getLatitude(), deviceLocation.getLongitude(),
                                this.forecastLocation.getLatitude(), this.forecastLocation.getLongitude(), results);

                        Log.recordTraceData(this, "Distance between device location and last widget current location: ", results[0] + "metres");
                    }
                    break;
                }
            }
        }

        // Reported even when a saved location was found to fall back on.
        Log.unexpectedScenario(new IllegalStateException("onReverseGeocodeLocationFailed() for current location widget"));

        initiateWidgetUpdates();
    }

    protected abstract WidgetSize getWidgetSize();
}
