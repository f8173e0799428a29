package com.zaldalix.weatherforecastuk.widget.updater;

import android.view.View;
import android.widget.RemoteViews;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetIconType;
import com.zaldalix.weatherforecastuk.model.WidgetShowWhat;
import com.zaldalix.weatherforecastuk.receiver.BaseWidgetReceiver;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X2;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.util.DataFormatter;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.PreferredValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

/**
 * Updates a 4x2 widget with the forecast data <br/>
 */

public class WidgetUpdater_4x2 extends WidgetUpdaterBase {

	private final DataFormatter formatter; // A class to format the forecast data
	                                       // as String outputs
	private final RemoteViews views; // The views that represent the widget

	/**
	 * Each updater builds one RemoteViews from widget_4x2 and keeps it. All later setters change
	 * that same instance, which getRemoteViews returns.
	 */
	public WidgetUpdater_4x2(WidgetConfig widgetConfig, WidgetUpdateServiceBase updateService) {
		super(widgetConfig, updateService);
		formatter = new DataFormatter();
		views = new RemoteViews("com.zaldalix.weatherforecastuk.free", R.layout.widget_4x2);
	}

	@Override
	protected Class<? extends BaseWidgetReceiver> getWidgetReceiver() {
		return WidgetReceiver_4X2.class;
	}

    /**
     * Needs at least two forecast days for the timepoint modes and five for the day mode. Only the
     * first day's timepoints are checked.
     */
    @Override
    protected void updateWidgetWithWeatherData(WeatherForecastData data) {
        // Only update the widget if the first day has any timepoints
        if (data.getForecastDays().get(0).getForecastTimePointsForDay().size() > 0) {
            views.setTextViewText(R.id.location_name,
                    widgetConfig.getActualLocation().getTarget().getLocationName());

            List<WeatherForecastDataForDay> days = data.getForecastDays();

            // Populate which times/days to show depending on the preferences
            if (widgetConfig.getWidgetShowWhat() != WidgetShowWhat.TODAY_AND_NEXT_4_DAYS) {
                List<Forecast> fiveTimePoints = new ArrayList<>();

                // Add all timepoints of the first 2 days
                fiveTimePoints.addAll(days.get(0).getForecastTimePointsForDay());
                fiveTimePoints.addAll(days.get(1).getForecastTimePointsForDay());

                // Now remove all the times that are in the past, keeping the most recent past one
                Instant now = Instant.now();
                // Gathers the leading run of timepoints strictly before now and stops at the first
                // one not in the past. This relies on the list being in time order.
                Stack<Forecast> badForecast = new Stack<>();
                for (Forecast forecast : fiveTimePoints) {

                    if (forecast.getForecastDateTime().isBefore(now)) {
                        badForecast.push(forecast);
                    } else {
                        break;
                    }
                }

                // The latest past entry is still the current one - keep it
                if (!badForecast.empty()) {
                    // Example: with 09:00, 12:00, 15:00 and now at 13:30, 12:00 is popped and
                    // kept. Only 09:00 is removed, so the first slot shows 12:00.
                    badForecast.pop();
                }

                // Iterates in push order, removing the first equal element each time.
                for (Forecast forecast : badForecast) {
                    fiveTimePoints.remove(forecast);
                }

                // Either five consecutive timepoints or every third one
                if (widgetConfig.getWidgetShowWhat() == WidgetShowWhat.NOW_AND_NEXT_4_HOURS) {
                    // Five consecutive timepoints. Fewer than five left after trimming makes get()
                    // throw.
                    updateTimeEntry(fiveTimePoints.get(0),
                            R.id.time_plus_zero_name, R.id.time_plus_zero_temperature,
                            R.id.time_plus_zero_weather);
                    updateTimeEntry(fiveTimePoints.get(1),
                            R.id.time_plus_one_name, R.id.time_plus_one_temperature,
                            R.id.time_plus_one_weather);
                    updateTimeEntry(fiveTimePoints.get(2),
                            R.id.time_plus_two_name, R.id.time_plus_two_temperature,
                            R.id.time_plus_two_weather);
                    updateTimeEntry(fiveTimePoints.get(3),
                            R.id.time_plus_three_name, R.id.time_plus_three_temperature,
                            R.id.time_plus_three_weather);
                    updateTimeEntry(fiveTimePoints.get(4),
                            R.id.time_plus_four_name, R.id.time_plus_four_temperature,
                            R.id.time_plus_four_weather);
                }
                else {
                    // Every third timepoint (indices 0 to 12), so at least 13 must remain after
                    // trimming.
                    updateTimeEntry(fiveTimePoints.get(0),
                            R.id.time_plus_zero_name, R.id.time_plus_zero_temperature,
                            R.id.time_plus_zero_weather);
                    updateTimeEntry(fiveTimePoints.get(3),
                            R.id.time_plus_one_name, R.id.time_plus_one_temperature,
                            R.id.time_plus_one_weather);
                    updateTimeEntry(fiveTimePoints.get(6),
                            R.id.time_plus_two_name, R.id.time_plus_two_temperature,
                            R.id.time_plus_two_weather);
                    updateTimeEntry(fiveTimePoints.get(9),
                            R.id.time_plus_three_name, R.id.time_plus_three_temperature,
                            R.id.time_plus_three_weather);
                    updateTimeEntry(fiveTimePoints.get(12),
                            R.id.time_plus_four_name, R.id.time_plus_four_temperature,
                            R.id.time_plus_four_weather);

                }
            }
            else {
                // Uses days 0 to 4 directly, with no trimming of past days.
                updateDayEntry(days.get(0).getDaySummary(), days.get(0).getNightSummary(), days.get(0).getForecastDay(),
                        R.id.time_plus_zero_name, R.id.time_plus_zero_temperature,
                        R.id.time_plus_zero_weather);
                updateDayEntry(days.get(1).getDaySummary(), days.get(1).getNightSummary(), days.get(1).getForecastDay(),
                        R.id.time_plus_one_name, R.id.time_plus_one_temperature,
                        R.id.time_plus_one_weather);
                updateDayEntry(days.get(2).getDaySummary(), days.get(2).getNightSummary(), days.get(2).getForecastDay(),
                        R.id.time_plus_two_name, R.id.time_plus_two_temperature,
                        R.id.time_plus_two_weather);
                updateDayEntry(days.get(3).getDaySummary(), days.get(3).getNightSummary(), days.get(3).getForecastDay(),
                        R.id.time_plus_three_name, R.id.time_plus_three_temperature,
                        R.id.time_plus_three_weather);
                updateDayEntry(days.get(4).getDaySummary(), days.get(4).getNightSummary(), days.get(4).getForecastDay(),
                        R.id.time_plus_four_name, R.id.time_plus_four_temperature,
                        R.id.time_plus_four_weather);
            }

            // Unlike the 4x1 layout, only the name and highlight line are collapsed here. They are
            // never made visible again in this method.
            if (widgetConfig.isHideLocation()) {
                views.setViewVisibility(R.id.location_name, View.GONE);
                views.setViewVisibility(R.id.highlightLine, View.GONE);
            }
            if (widgetConfig.isAddRefreshIconAndTime()) {
                // Show the refresh button and time
                views.setViewVisibility(R.id.refreshLayout, View.VISIBLE);
                views.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                views.setViewVisibility(R.id.indeterminateIcon, View.GONE);
                // Current time in the UK
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm");
                // Time of this update in UK time, formatted as 24-hour "HH:mm", for example 09:30.
                LocalDateTime ukTime = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset());
                String fullDateString = dtf.format(ukTime);
                views.setTextViewText(R.id.lastUpdateTime, fullDateString);
                // The refresh button triggers another widget update through the base class's
                // pending intent.
                views.setOnClickPendingIntent(R.id.refreshButton, createUpdateWidgetPendingIntent());
            }
        }
        else {
            Log.e(this, "Day has no timepoints to update widget with");
        }
    }

	/**
	 * Updates all the data related to a particular day entry
	 *
	 * @param dayForecast the day summary forecast
	 * @param nightForecast the night summary forecast
	 * @param forecastDate the date of the forecast
	 * @param nameId the Id to the name in the view
	 * @param temperatureId the Id to the temperature in the view
	 * @param weatherIconId the Id to the weather Icon in the view
	 */
	private void updateDayEntry(Forecast dayForecast, Forecast nightForecast, LocalDate forecastDate, int nameId, int temperatureId, int weatherIconId) {
		// Whether we are simple or realistic icons
		boolean iconIsSimple;
		iconIsSimple = widgetConfig.getWidgetIconType() == WidgetIconType.SIMPLE;

		// Short weekday name in the UK locale, for example "Tue", whatever the device locale is.
		String dayName = forecastDate.getDayOfWeek().getDisplayName(
				TextStyle.SHORT, Locale.UK);

		// Day Name
		views.setTextViewText(nameId, dayName);

		// Temperature
        PreferredValue dayPreferredValue = new PreferredValue(dayForecast);
        PreferredValue nightPreferredValue = new PreferredValue(nightForecast);
        // Day and night values joined by a slash, both through the same formatter.
        views.setTextViewText(temperatureId, formatter.temperature(dayPreferredValue) + "/" + formatter.temperature(nightPreferredValue));

		// Now set the weather icon
		WeatherType weatherType = dayForecast.getWeather();
		// The icon follows the day summary only.
		views.setImageViewResource(weatherIconId, iconIsSimple ? weatherType.getSimpleResourceId() : weatherType.getRealisticResourceId());

	}

	/**
	 * Updates all the data related to a particular timepoint entry
	 * 
	 * @param timePoint the forecast timepoint
	 * @param nameId the Id to the name in the view
	 * @param temperatureId the Id to the temperature in the view
	 * @param weatherIconId the Id to the weather Icon in the view
	 */
	private void updateTimeEntry(Forecast timePoint, int nameId, int temperatureId, int weatherIconId) {
		// Whether we are simple or realistic icons
		boolean iconIsSimple;
		iconIsSimple = widgetConfig.getWidgetIconType() == WidgetIconType.SIMPLE;

		// Time
		views.setTextViewText(nameId, DateUtil.formatInstant(timePoint.getForecastDateTime(), "HH:mm"));


		// Temperature
        PreferredValue pv = new PreferredValue(timePoint);
        // The temperature text comes from the formatter's output for this timepoint.
        views.setTextViewText(temperatureId, formatter.temperature(pv));


		// Now set the weather icon
		WeatherType weatherType = timePoint.getWeather();
		views.setImageViewResource(weatherIconId, iconIsSimple ? weatherType.getSimpleResourceId() : weatherType.getRealisticResourceId());

	}

	/**
	 * Returns the same instance built in the constructor, including every change made by the
	 * updates.
	 */
	@Override
	public RemoteViews getRemoteViews() {
		return views;
	}
}
