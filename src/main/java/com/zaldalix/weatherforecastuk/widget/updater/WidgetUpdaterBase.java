/*
 * Runs one widget refresh as a chain of asynchronous callbacks. updateWidget sets the launch click
 * and background, then asks for forecast data. onForecastDataRetrieved stores that data, lets the
 * subclass fill its RemoteViews and asks for weather warnings. The warning callbacks set the
 * warning icon, push the views to AppWidgetManager and report completion to the owning service.
 * Subclasses supply the views, the receiver class and the layout filling; every edit relies on
 * getRemoteViews returning one shared instance until the push. Failure paths also end in
 * onWidgetUpdateComplete.
 */
package com.zaldalix.weatherforecastuk.widget.updater;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IForecastDataCallback;
import com.zaldalix.weatherforecastuk.data.IWeatherWarningDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherForecastDataManager;
import com.zaldalix.weatherforecastuk.data.manager.WeatherWarningDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.receiver.BaseWidgetReceiver;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.WeatherWarningIconHelper;

public abstract class WidgetUpdaterBase implements IForecastDataCallback, IWeatherWarningDataCallback {
    /**
     * Package-private so the size-specific updaters can read icon type, location and display
     * options.
     */
    final WidgetConfig widgetConfig;
    /**
     * May be null, for example when a widget has just been created; completion is then only
     * logged.
     */
    private final WidgetUpdateServiceBase service;
    private final AppWidgetManager appWidgetManager;

    public static final String WIDGET_FORECAST_LOCATION_ID_EXTRA = "com.zaldalix.weatherforecastuk.free.forecastLocationId";

    /**
     * Set in onForecastDataRetrieved and read in onWeatherWarningsRetrieved, so warnings must be
     * handled after the forecast has arrived.
     */
    private WeatherForecastData forecastData;


    WidgetUpdaterBase(WidgetConfig widgetConfig, WidgetUpdateServiceBase service) {
        this.widgetConfig = widgetConfig;
        this.service = service;
        this.appWidgetManager = AppWidgetManager.getInstance(WeatherForecastUKApplication.CONTEXT);
    }

    public void updateWidget() {
        Log.d(this, "updateWidget() entry for " + widgetConfig.toString());

        ForecastLocation forecastLocation = widgetConfig.getActualLocation().getTarget();

        // A null target means no location is known; the views are pushed as they stand and the job
        // is finished without any fetch.
        if (forecastLocation != null) {
            // Set up the click handler to launch the app
            getRemoteViews().setOnClickPendingIntent(R.id.parent_widget_layout, createLaunchAppPendingIntent());

            if (widgetConfig.isTransparentBackground()) {
                // The leading 00 alpha byte makes the colour fully transparent whatever its RGB
                // part.
                getRemoteViews().setInt(R.id.parent_widget_layout, "setBackgroundColor", Color.parseColor("#00ff0000"));
            }

            // The answer comes back to this object through onForecastDataRetrieved or
            // onForecastDataFailure.
            new WeatherForecastDataManager(this).retrieveWeatherForecastData(forecastLocation, false);
        } else {
            appWidgetManager.updateAppWidget(widgetConfig.getWidgetId(), getRemoteViews());
            Log.unexpectedScenario(new IllegalStateException("(Possibly not acquired current location yet?) updateAppWidget finished for widget " + widgetConfig.toString()));
            onWidgetUpdateComplete();
        }
    }

    private PendingIntent createLaunchAppPendingIntent() {
        Intent launchAppIntent = new Intent(WeatherForecastUKApplication.CONTEXT, ForecastActivity_.class);
        launchAppIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Log.d(this, "Setting intent with forecast location of: " + widgetConfig.getActualLocation().getTarget().getId());
        launchAppIntent.putExtra(WidgetUpdaterBase.WIDGET_FORECAST_LOCATION_ID_EXTRA, widgetConfig.getActualLocation().getTarget().getId());

        // Unique action per widget and time so each pending intent is distinct
        String spoofUri = getClass().getName() + "." + widgetConfig.getWidgetId() + "." + System.currentTimeMillis();
        launchAppIntent.setAction(spoofUri);


        // Request code 0 is shared by every widget. PendingIntent matching compares the action but
        // not extras, so the per-widget action keeps intents apart, and FLAG_UPDATE_CURRENT
        // refreshes the extras of any match.
        return PendingIntent.getActivity(WeatherForecastUKApplication.CONTEXT, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Must return the same instance on every call, because both this class and the subclass edit
     * it step by step before it is pushed.
     */
    protected abstract RemoteViews getRemoteViews();

    protected PendingIntent createUpdateWidgetPendingIntent()
    {
        // Targets this size's receiver with a fixed action and request code 0, so all widgets of
        // one size share a single broadcast PendingIntent, which is updated in place.
        Intent intentClick = new Intent(WeatherForecastUKApplication.CONTEXT, getWidgetReceiver());
        intentClick.setAction("widgetRefreshRequested");

        return PendingIntent.getBroadcast(WeatherForecastUKApplication.CONTEXT, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected abstract void updateWidgetWithWeatherData(WeatherForecastData forecastData);

    protected abstract Class<? extends BaseWidgetReceiver> getWidgetReceiver();

    /**
     * Final so that subclasses cannot break the forecast, then warnings, then push sequence.
     */
    @Override
    public final void onForecastDataRetrieved(WeatherForecastData forecastData) {
        // Save a reference to this for later
        this.forecastData = forecastData;

        // Now update the widget depending on where it is
        this.updateWidgetWithWeatherData(forecastData);

        // Now check for weather warnings
        new WeatherWarningDataManager(this).retrieveWeatherWarningData(false);
    }

    private void onWidgetUpdateComplete() {
        Log.d(this, "onWidgetUpdateComplete()");
        if (this.service != null) {
            this.service.widgetUpdateCompleted();
        } else {
            Log.i(this, "JobService was null (possibly from creation of a new widget)");
        }
    }

    @Override
    public void onForecastDataFailure() {
        // No views are pushed on this path, so the widget keeps whatever the host last showed.
        Log.i(this, "Failed to retrieve weather forecast data");
        this.onWidgetUpdateComplete();
    }

    @Override
    public void onWeatherWarningsRetrieved(WeatherWarnings warnings) {
        WeatherWarningIconHelper iconHelper = new WeatherWarningIconHelper();
        // Needs forecastData from the earlier forecast callback, both for the forecast and for its
        // location.
        WarningLevel warningLevel = iconHelper.getWeatherWarningIconForForecast(warnings, forecastData, forecastData.getForecastLocation());
        showHideWarningIcon(warningLevel);

        // Onwards...
        appWidgetManager.updateAppWidget(widgetConfig.getWidgetId(), getRemoteViews());
        Log.d(this, "updateAppWidget finished for widget " + widgetConfig.toString());
        this.onWidgetUpdateComplete();
    }

    protected void showHideWarningIcon(WarningLevel warningLevel) {
        // UNKNOWN hides the icon; any other level shows it, with that level's own drawable.
        if (warningLevel != WarningLevel.UNKNOWN) {
            // Add the warning icon
            getRemoteViews().setViewVisibility(R.id.weather_warning_icon, View.VISIBLE);
            getRemoteViews().setImageViewResource(R.id.weather_warning_icon, warningLevel.getWarningIconId());
        } else {
            // Ensure warnings are disabled for the widget
            getRemoteViews().setViewVisibility(R.id.weather_warning_icon, View.GONE);
        }
    }

    /**
     * The warning icon's visibility is not changed here, so the pushed views leave it as the
     * layout has it.
     */
    @Override
    public void onWeatherWarningFailure() {
        // Skip adding a warning icon in this case
        Log.i(this, "Failed to retrieve weather warning data for widget");
        // Onwards...
        appWidgetManager.updateAppWidget(widgetConfig.getWidgetId(), getRemoteViews());
        this.onWidgetUpdateComplete();
    }
}
