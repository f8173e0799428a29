/*
 * Fills the 2x1 widget layout in the same way as the 1x1 updater. It chooses the time point
 * covering now, then shows its icon, temperature and location. A right-hand frame holds the
 * refresh row and the wind block, with a spacer beside them, and the whole frame is hidden when
 * the config turns both blocks off. It owns the one RemoteViews the base class edits and pushes.
 */
package com.zaldalix.weatherforecastuk.widget.updater;

import android.view.View;
import android.widget.RemoteViews;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetIconType;
import com.zaldalix.weatherforecastuk.receiver.BaseWidgetReceiver;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_2X1;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.util.DataFormatter;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.PreferredUnits;
import com.zaldalix.weatherforecastuk.util.PreferredValue;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class WidgetUpdater_2x1 extends WidgetUpdaterBase {
    /**
     * One instance for the updater's life; the base class's click handler and warning icon are set
     * on it too.
     */
    private final RemoteViews views;

    public WidgetUpdater_2x1(WidgetConfig widgetConfig, WidgetUpdateServiceBase service) {
        super(widgetConfig, service);
        // The package string must match the installed app for the host to inflate the layout.
        this.views = new RemoteViews("com.zaldalix.weatherforecastuk.free", R.layout.widget_2x1);
    }

    @Override
    protected Class<? extends BaseWidgetReceiver> getWidgetReceiver() {
        return WidgetReceiver_2X1.class;
    }

    @Override
    protected void updateWidgetWithWeatherData(WeatherForecastData weatherForecastData) {
        // Guards day 0 only; day 1 is read below unchecked, so at least two days are required.
        if (weatherForecastData.getForecastDays().get(0).getForecastTimePointsForDay().size() > 0) {
            DataFormatter formatter = new DataFormatter();

            // Kept when the first point already lies after now.
            Forecast currentForecast = weatherForecastData.getForecastDays().get(0).getForecastTimePointsForDay().get(0);

            Instant now = Instant.now();

            // Pick the latest time point from days 0 and 1 that is not after now
            List<Forecast> forecasts = new ArrayList<>();
            forecasts.addAll(weatherForecastData.getForecastDays().get(0).getForecastTimePointsForDay());
            forecasts.addAll(weatherForecastData.getForecastDays().get(1).getForecastTimePointsForDay());
            // Walks the points in list order and keeps the last one not after now. Example: 18:00,
            // 21:00, then next-day 00:00 with now at 22:15 picks 21:00.
            for (Forecast thisForecast : forecasts) {
                if (thisForecast.getForecastDateTime().isAfter(now)) {
                    break;
                }
                currentForecast = thisForecast;
            }

            PreferredValue widgetPreferredValue = new PreferredValue(currentForecast);
            String temperatureText = formatter.temperature(widgetPreferredValue);
            // SIMPLE picks the plain icon set; any other type uses the realistic set.
            int iconResourceId = this.widgetConfig.getWidgetIconType() == WidgetIconType.SIMPLE ? currentForecast.getWeather().getSimpleResourceId() : currentForecast.getWeather().getRealisticResourceId();

            views.setImageViewResource(R.id.current_weather, iconResourceId);
            views.setTextViewText(R.id.location_name, widgetConfig.getActualLocation().getTarget().getLocationName());
            views.setTextViewText(R.id.temperature, temperatureText);

            if (this.widgetConfig.isHideLocation()) {
                // The highlight line goes along with the location name when the name is hidden.
                views.setViewVisibility(R.id.location_name, View.GONE);
                views.setViewVisibility(R.id.highlightLine, View.GONE);
            }

            if (this.widgetConfig.isAddRefreshIconAndTime()) {
                views.setViewVisibility(R.id.refreshLayout, View.VISIBLE);
                // The spacer is shown whenever either right-hand block is on, so it appears again
                // in the wind branch.
                views.setViewVisibility(R.id.spacer, View.VISIBLE);
                views.setViewVisibility(R.id.indeterminateIcon, View.GONE);
                DateTimeFormatter formatterHM = DateTimeFormatter.ofPattern("HH:mm");
                // Refresh time in HH:mm at the UK offset, e.g. 09:40; this is the time of the
                // update, not the forecast time.
                String timeText = formatterHM.format(LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset()));
                views.setTextViewText(R.id.lastUpdateTime, timeText);
                views.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                views.setViewVisibility(R.id.lastUpdateTime, View.VISIBLE);
                // Tapping refresh sends the shared broadcast to WidgetReceiver_2X1.
                views.setOnClickPendingIntent(R.id.refreshButton, createUpdateWidgetPendingIntent());
            } else {
                views.setViewVisibility(R.id.refreshLayout, View.GONE);
                views.setViewVisibility(R.id.refreshLayout, View.GONE);
                views.setViewVisibility(R.id.lastUpdateTime, View.GONE);
                views.setViewVisibility(R.id.refreshButton, View.GONE);
                views.setViewVisibility(R.id.indeterminateIcon, View.GONE);
            }

            if (this.widgetConfig.isAddWindInfo()) {
                views.setViewVisibility(R.id.windParent, View.VISIBLE);
                views.setViewVisibility(R.id.spacer, View.VISIBLE);
                views.setTextViewText(R.id.windSpeed, formatter.windSpeed(widgetPreferredValue));
                PreferredUnits units = new PreferredUnits();
                // Removes brackets from the unit label, e.g. (km/h) becomes km/h.
                String windSpeedUnitText = units.getWindUnit().replaceAll("\\(", "").replaceAll("\\)", "");
                views.setTextViewText(R.id.windSpeedUnit, windSpeedUnitText);
                views.setImageViewResource(R.id.windDirection, currentForecast.getWindDirection().getWidgetArrowId());
            } else {
                views.setViewVisibility(R.id.windParent, View.GONE);
            }

            // Only when both wind and refresh are off is the whole right-hand frame hidden, spacer
            // included.
            if (!this.widgetConfig.isAddWindInfo() && !this.widgetConfig.isAddRefreshIconAndTime()) {
                views.setViewVisibility(R.id.rightFrameParent, View.GONE);
            }
		} else {
		   // No views are set here; the base class still fetches warnings and pushes whatever the
		   // views hold.
		   Log.e(this, "Day has no timepoints to update widget with");
		}

    }

    @Override
    public RemoteViews getRemoteViews() {
        return this.views;
    }
}
