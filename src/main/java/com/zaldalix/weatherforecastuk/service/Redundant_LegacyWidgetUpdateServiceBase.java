package com.zaldalix.weatherforecastuk.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel_;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetConfig_;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.model.WidgetType;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.widget.updater.WidgetUpdaterBase;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Updates each widget id in the start intent using a stored or legacy config, then stops itself
 * once every updater has reported back through checkForStopOfService.
 */
public abstract class Redundant_LegacyWidgetUpdateServiceBase extends Service implements DevicePhysicalLocation.Listener {
    /**
     * Intent extra key for the SharedPreferences name prefix; the widget id is appended to it to
     * form each legacy preference file name.
     */
    public static final String LEGACY_WIDGET_PREFERENCE_BASE_NAME = "legacyWidgetPreferenceBaseName";
    // Prefix for the log messages
    private static final String SERVICE = "WIDGET_SERVICE - ";
    protected int[] appWidgetIds;
    // Number of widget updates still running; the service stops itself when this reaches zero
    protected int activeCount = 0;
    private List<WidgetConfig> widgetsToUpdate = new ArrayList<>();
    private String legacyWidgetPreferenceBaseName;
    private Location currentLocation;
    private String providerName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        legacyWidgetPreferenceBaseName = intent.getStringExtra(LEGACY_WIDGET_PREFERENCE_BASE_NAME);

        Log.d(this, this.toString() + ".onStartCommand() for " + SERVICE + getClass().getName());

        // With no ids, no updater will ever report back, so the service has to stop itself here.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            Log.w(this, this.toString() + SERVICE + "No widgets found to update!");
            stopSelf();
            return START_NOT_STICKY;
        }

        Log.d(this, this.toString() + SERVICE
                + "In service " + this.getClass().getName()
                + " for widgetIds: " + Arrays.toString(appWidgetIds));

        updateWidgets();

        return START_NOT_STICKY;
    }

    public void updateWidgets() {
        boolean hasCurrentLocationWidget = false;
        // A later start command updates only its own ids.
        widgetsToUpdate.clear();

        // Get the widget config for each widget
        Box<WidgetConfig> widgetConfigBox = ObjectBox.get().boxFor(WidgetConfig.class);
        WidgetConfig foundConfig;

        for (int i = 0; i < appWidgetIds.length; i++) {
            // A stored config must match both the widget id and this service's size; otherwise the
            // legacy preferences are tried.
            foundConfig = widgetConfigBox
                    .query()
                    .equal(WidgetConfig_.widgetId, appWidgetIds[i])
                    .equal(WidgetConfig_.widgetSize, getWidgetSize().getId())
                    .build().findFirst();

            if (foundConfig == null) {
                // We didn't find a widget for this config
                // Check if a legacy widget exists
                foundConfig = getWidgetConfigFromLegacySharedPreference(getApplicationContext(), appWidgetIds[i], legacyWidgetPreferenceBaseName);
            }
            // Ids with neither a stored nor a legacy config are dropped and not counted in
            // activeCount.
            if (foundConfig != null) {
                if (foundConfig.getWidgetType() == WidgetType.CURRENT_LOCATION) {
                    hasCurrentLocationWidget = true;
                }
                widgetsToUpdate.add(foundConfig);
            }
        }

        // Set before any updater starts, so completions reported during initiateWidgetUpdates
        // count down from the full total.
        activeCount = widgetsToUpdate.size();

        // With nothing to update, no updater will report back, so the service stops here.
        if (activeCount == 0) {
            stopSelf();
            return;
        }

        // A single current-location widget holds back every update, including specific-location
        // ones, until onLocationFound delivers a location.
        if (hasCurrentLocationWidget) {
            DevicePhysicalLocation.instance().registerLocationListener(this, 60000);
        } else {
            initiateWidgetUpdates();
        }

    }

    @Override
    public void onLocationFound(Location location) {
        currentLocation = location;
        initiateWidgetUpdates();
    }

    private void initiateWidgetUpdates() {
        for (WidgetConfig widgetConfig : widgetsToUpdate) {
            if (widgetConfig.getWidgetType() == WidgetType.CURRENT_LOCATION) {

                // currentLocation is set only in onLocationFound, which is the path taken whenever
                // a current-location widget is in the list.
                MetOfficeLocationModel closestLocation = LocationDataHelper.getClosestLocation(currentLocation);
                widgetConfig.getMetOfficeLocation().setTarget(closestLocation);
                // The updater reads the forecast location.
                widgetConfig.getActualLocation().setTarget(LocationDataHelper.getForecastLocation(closestLocation));
            }

            getWidgetUpdater(widgetConfig, this).updateWidget();
        }
    }

    protected WidgetConfig getWidgetConfigFromLegacySharedPreference(Context context, int widgetId, String legacyWidgetPreferenceBaseName) {
        // Shared preference stuff
        SharedPreferences settings = context.getSharedPreferences(legacyWidgetPreferenceBaseName + widgetId, Context.MODE_PRIVATE);
        String currentLocationPreference = settings.getString("location", null);

        WidgetConfig widgetConfig = null;

        if (currentLocationPreference != null && !"".equals(currentLocationPreference.trim())) {

            // The location id is the third "::" separated part of the preference

            int locationId;

            try {
                // Needs at least three parts, e.g. "a::b::12345" gives 12345; fewer parts or a
                // non-numeric third part throws and falls back to the sentinel.
                locationId = Integer.parseInt(currentLocationPreference.split("::")[2]);
            } catch (Exception e) {
                Log.e(this, "Failed to parse legacy widget locationString.  Converting to a current location widget.", e);
                locationId = 999999999;
            }

            widgetConfig = new WidgetConfig();
            widgetConfig.setWidgetId(widgetId);
            // Legacy configs take the size of the service that reads them, which its query matches.
            widgetConfig.setWidgetSize(getWidgetSize());

            if (locationId == 999999999) {
                // is current location due to the locationId matching fake value
                widgetConfig.setWidgetType(WidgetType.CURRENT_LOCATION);
            } else {
                // We have a location id
                // Check if locationId is valid
                MetOfficeLocationModel model = ObjectBox.get().boxFor(MetOfficeLocationModel.class)
                        .query()
                        .equal(MetOfficeLocationModel_.locationId, locationId)
                        .build().findFirst();

                // A location id that is not among the stored locations also becomes a
                // current-location widget.
                if (model == null) {
                    widgetConfig.setWidgetType(WidgetType.CURRENT_LOCATION);
                } else {
                    widgetConfig.setWidgetType(WidgetType.SPECIFIC_LOCATION);
                    widgetConfig.getActualLocation().setTarget(LocationDataHelper.getForecastLocation(model));
                }
            }

            // Saved so that later queries by widget id and this service's size find it without
            // reading the preferences again.
            ObjectBox.get().boxFor(WidgetConfig.class).put(widgetConfig);
        }

        return widgetConfig;
    }

    /**
     * Called when a widget update finishes.  Once there are no more active widgets remaining the service will stop itself.
     */
    public synchronized void checkForStopOfService() {
        // Synchronized so that completions from concurrent updaters each decrement the count
        // exactly once.
        activeCount--;

        Log.i(this, SERVICE + "-- Active count now: " + activeCount + " (" + this.getClass().getName() + ")");

        if (activeCount == 0) {
            // Stop the service if no active widgets
            Log.i(this, "No further active widgets detected.  Shutting down service " + this.getClass().getName());
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        Log.d(this, this.toString() + SERVICE + "Creating new instance of " + getClass().getName());
    }

    @Override
    public void onDestroy() {
        Log.d(this, this.toString() + SERVICE + "Destroying instance of " + getClass().getName());
    }

    protected String getLegacyWidgetPreferenceBaseName() {
        return legacyWidgetPreferenceBaseName;
    }

    protected abstract WidgetUpdaterBase getWidgetUpdater(WidgetConfig widgetConfig, Redundant_LegacyWidgetUpdateServiceBase service);

    protected abstract WidgetSize getWidgetSize();
}
