package com.zaldalix.weatherforecastuk.widget.updater;

import android.util.TypedValue;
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
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X1;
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
 * Updates a 4x1 widget with the forecast data <br/>
 */

public class WidgetUpdater_4x1 extends WidgetUpdaterBase {

	private final DataFormatter formatter; // A class to format the forecast data
	                                       // as String outputs
	private final RemoteViews views; // The views that represent the widget

	public WidgetUpdater_4x1(WidgetConfig widgetConfig, WidgetUpdateServiceBase updateService) {
		super(widgetConfig, updateService);
		formatter = new DataFormatter();
		views = new RemoteViews("com.zaldalix.weatherforecastuk.free", R.layout.widget_4x1);
	}

	@Override
	protected Class<? extends BaseWidgetReceiver> getWidgetReceiver() {
		return WidgetReceiver_4X1.class;
	}

    /**
     * Needs at least two forecast days for the timepoint modes and five for the day mode. Only the
     * first day's timepoints are checked; day mode never reads them.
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
                // Collects the leading timepoints strictly before now. The scan stops at the first
                // timepoint not in the past, so only a leading run is removed and the list is
                // assumed to be in time order. A timepoint equal to now counts as not past.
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
                    // Example: timepoints 09:00, 12:00, 15:00 with now at 13:30 give a stack of
                    // [09:00, 12:00]. Popping 12:00 leaves only 09:00 to remove, so the list
                    // starts at 12:00. With no past timepoints nothing is removed; with all of
                    // them past, the last one stays.
                    badForecast.pop();
                }

                // Stack iterates in push order. List.remove(Object) drops the first equal element,
                // which is the same leading entry.
                for (Forecast forecast : badForecast) {
                    fiveTimePoints.remove(forecast);
                }

                // Either five consecutive timepoints or every third one
                if (widgetConfig.getWidgetShowWhat() == WidgetShowWhat.NOW_AND_NEXT_4_HOURS) {
                    // Needs at least five timepoints left after trimming, or get() throws
                    // IndexOutOfBoundsException.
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
                    // Indices 0, 3, 6, 9 and 12 show every third timepoint starting from the
                    // current one. This needs at least 13 timepoints left across the two days
                    // after trimming.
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
                // Day mode reads days 0 to 4 as given, without dropping past days, so data must
                // hold at least five days.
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

            // Visibility is only changed when the flag is set. Nothing here sets these views back
            // to visible when it is cleared.
            if (widgetConfig.isHideLocation()) {
                views.setViewVisibility(R.id.locationLayout, View.GONE);
                views.setViewVisibility(R.id.highlightLine, View.GONE);
                views.setViewVisibility(R.id.withLocation, View.GONE);

            }

            if (widgetConfig.isAddRefreshIconAndTime()) {
                // Show the refresh button and time
                views.setViewVisibility(R.id.refreshLayout, View.VISIBLE);
                views.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                views.setViewVisibility(R.id.indeterminateIcon, View.GONE);
                // Current time in the UK
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm");
                // The shown time is the moment of this update in UK time, for example 14:05. It is
                // not the forecast's issue time.
                LocalDateTime ukTime = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset());
                String fullDateString = dtf.format(ukTime);
                views.setTextViewText(R.id.lastUpdateTime, fullDateString);
                // Tapping refresh fires the pending intent from the base class to run another
                // update.
                views.setOnClickPendingIntent(R.id.refreshButton, createUpdateWidgetPendingIntent());
            }
            else {
                // Without the refresh block this spacer is not needed, so it is collapsed.
                views.setViewVisibility(R.id.noLocationHasRefreshSpacer, View.GONE);
            }

            // COMPLEX_UNIT_SP sizes follow the user's font scale setting. The larger icon option
            // also hides the highlight line, whatever isHideLocation says.
            if (widgetConfig.isFourXoneIncreaseIconSize()) {
                // Hide the line on top and make the text sizes a little bigger
                views.setViewVisibility(R.id.highlightLine, View.GONE);
                views.setTextViewTextSize(R.id.location_name, TypedValue.COMPLEX_UNIT_SP, 10);
                views.setTextViewTextSize(R.id.time_plus_zero_name, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_one_name, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_two_name, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_three_name, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_four_name, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_zero_temperature, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_one_temperature, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_two_temperature, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_three_temperature, TypedValue.COMPLEX_UNIT_SP, 9);
                views.setTextViewTextSize(R.id.time_plus_four_temperature, TypedValue.COMPLEX_UNIT_SP, 9);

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

		// Short UK weekday name, for example "Mon", whatever the device locale is.
		String dayName = forecastDate.getDayOfWeek().getDisplayName(
				TextStyle.SHORT, Locale.UK);

		// Day Name
		views.setTextViewText(nameId, dayName);

		// Temperature
        PreferredValue dayPreferredValue = new PreferredValue(dayForecast);
        PreferredValue nightPreferredValue = new PreferredValue(nightForecast);
        // Shows the day value, a slash, then the night value. Both go through the same temperature
        // formatter.
        views.setTextViewText(temperatureId, formatter.temperature(dayPreferredValue) + "/" + formatter.temperature(nightPreferredValue));

		// Now set the weather icon
		WeatherType weatherType = dayForecast.getWeather();
		// The icon comes from the day summary only; the night forecast affects only the
		// temperature text.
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
		// The icon style is read from the config on every entry, so all five entries follow the
		// current setting.
		iconIsSimple = widgetConfig.getWidgetIconType() == WidgetIconType.SIMPLE;

		// Time
		views.setTextViewText(nameId, DateUtil.formatInstant(timePoint.getForecastDateTime(), "HH:mm"));


		// Temperature
        PreferredValue pv = new PreferredValue(timePoint);
        // PreferredValue wraps the timepoint so the formatter can pick the value to show.
        views.setTextViewText(temperatureId, formatter.temperature(pv));


		// Now set the weather icon
		WeatherType weatherType = timePoint.getWeather();
		views.setImageViewResource(weatherIconId, iconIsSimple ? weatherType.getSimpleResourceId() : weatherType.getRealisticResourceId());

	}

	/**
	 * Always returns the single instance that every update writes into.
	 */
	@Override
	public RemoteViews getRemoteViews() {
		return views;
	}
}
