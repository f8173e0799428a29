/*
 * Builds one card per forecast day, each holding a fixed time-column table and a scrollable data
 * table, and ends with a Met Office credit notice. generateTables first trims time points that are
 * more than an hour old and drops days left empty. This changes the passed data in place. Each
 * row's cells are filled from the forecast and formatted through the preferred units. The same
 * column preferences hide both the header cell and the data cells, so columns stay aligned.
 * addWeatherWarnings must run afterwards on the same layout and the same trimmed data, because it
 * pairs the layout's CardView children with forecast days by index.
 */
package com.zaldalix.weatherforecastuk.activity.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.model.WindDirection;
import com.zaldalix.weatherforecastuk.util.DataFormatter;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.MetOfficeDataCopyrightGenerator;
import com.zaldalix.weatherforecastuk.util.PreferredUnits;
import com.zaldalix.weatherforecastuk.util.PreferredValue;
import com.zaldalix.weatherforecastuk.util.SunriseSunsetHelper;
import com.zaldalix.weatherforecastuk.util.WeatherForecastTableColumnPreferences;
import com.zaldalix.weatherforecastuk.util.WeatherWarningIconHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Creates a grid of weather forecast data
 */
public class WeatherForecastTableGenerator {

    /**
     * Text colour used for wind speeds and, outside night mode, wind gusts of 30 or more.
     */
    public static final int RED = Color.parseColor("#c90a0a");
    /**
     * Context for inflating layouts, resolving colours and drawables, and reading the current
     * night-mode configuration.
     */
    private Activity activity;
    /**
     * Turns each preferred value into the string placed in its cell.
     */
    private DataFormatter df = new DataFormatter();

    public WeatherForecastTableGenerator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the whole forecast display inside destination, one card per remaining day, and
     * mutates forecastData through trimming.
     */
    public void generateTables(WeatherForecastData forecastData, LinearLayout destination) {

        // Clearing first means a repeat call replaces the cards rather than appending to them,
        // which keeps child order matching the day list for addWeatherWarnings.
        destination.removeAllViews();

        // Trimming must happen before the loop, so days whose points are all stale produce no
        // empty card.
        trimOldForecastPoints(forecastData);

        LayoutInflater inflater = LayoutInflater.from(activity);

        // Times are rendered in UK local time whatever the device's zone or locale, so the label
        // matches the UK-zoned night check below.
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm").withLocale(Locale.UK).withZone(ZoneId.of("Europe/London"));

        WeatherForecastTableColumnPreferences colPrefs = new WeatherForecastTableColumnPreferences();

        // Built once from the location alone, so every day's rows are compared against the same
        // sunrise and sunset times.
        SunriseSunsetHelper sunriseSunsetHelper = new SunriseSunsetHelper(forecastData.getForecastLocation());

        PreferredUnits prefUnits = new PreferredUnits();

        for (WeatherForecastDataForDay forecastDataForDay : forecastData.getForecastDays()) {

            // Each day gets a freshly inflated card, so header labels changed by updateHeader
            // never carry over between days.
            View forecastTableLayout = inflater.inflate(R.layout.forecast_table_layout, null);

            // set the heading for the date
            TextView dayOfWeekView = forecastTableLayout.findViewById(R.id.dayOfWeek);
            dayOfWeekView.setText(forecastDataForDay.getForecastDay()
                                                    .getDayOfWeek()
                                                    .getDisplayName(TextStyle.FULL, Locale.getDefault()));

            // reference the table layout
            View tableContainer = forecastTableLayout.findViewById(R.id.forecastTableContainer);
            TableLayout fixedTimeColumnTable = tableContainer.findViewById(R.id.fixedTimeColumnTable);
            TableLayout scrollableDataTable = tableContainer.findViewById(R.id.forecastDataTable);

            // set up the headers into their fixed / scrollable components
            populateTableHeaders(inflater, tableContainer, colPrefs, prefUnits);

            // Separators are added to both tables at every step, so the fixed and scrollable
            // tables keep equal child counts and their rows line up side by side.
            addRowSeparator(fixedTimeColumnTable);
            addRowSeparator(scrollableDataTable);
            for (Forecast forecastForTime : forecastDataForDay.getForecastTimePointsForDay()) {
                TableRow timeRow = (TableRow) inflater.inflate(R.layout.weather_table_time_row_layout, null);
                TableRow dataRow = (TableRow) inflater.inflate(R.layout.weather_table_data_row_layout, null);

                // times between sunset and sunrise get night shown background
                LocalTime forecastTime = LocalTime.from(forecastForTime.getForecastDateTime().atZone(DateUtil.getUKZoneId()));
                // A row counts as night if the hour after its time is still before sunrise, or if
                // its time is after sunset. Example with sunrise 06:30: a 05:00 row gives 06:00,
                // which is before 06:30, so it is night; a 06:00 row gives 07:00, so it is day.
                // With sunset 20:15, a 21:00 row is night.
                if (forecastTime.plusMinutes(60).isBefore(sunriseSunsetHelper.getSunriseTime()) || forecastTime.isAfter(sunriseSunsetHelper.getSunsetTime())) {
                    // Both halves of the row get the same background so the shading reads as one
                    // row across the split tables.
                    timeRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.forecastTableRowNightTime));
                    dataRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.forecastTableRowNightTime));
                }

                // set the time for the row
                TextView timeView = timeRow.findViewById(R.id.time);
                // The formatter carries the London zone, which is what allows it to format the
                // forecast instant directly.
                timeView.setText(timeFormatter.format(forecastForTime.getForecastDateTime()));

                // Get the units of the preferred data values
                PreferredValue preferredValue = new PreferredValue(forecastForTime);

                // add the forecast data into the cells
                Drawable weatherConditionDrawable = ContextCompat.getDrawable(activity,
                                                                              forecastForTime.getWeather()
                                                                                             .getBasicResourceId());
                // The icon view is always given a drawable; only its visibility depends on the
                // preference.
                ImageView weatherIcon = dataRow.findViewById(R.id.weatherIcon);
                weatherIcon.setImageDrawable(weatherConditionDrawable);
                dataRow.findViewById(R.id.weatherIcon)
                       .setVisibility(colPrefs.isShowWeatherIcon() ? View.VISIBLE : View.GONE);
                setDataItem(dataRow, R.id.weatherDescription, forecastForTime.getWeather()
                                                                             .getDescription(),
                            colPrefs.isShowWeatherDescription());
                setDataItem(dataRow, R.id.temperature, df.temperature(preferredValue), colPrefs.isShowTemperature());
                setDataItem(dataRow, R.id.feelsLike, df.feelsLike(preferredValue), colPrefs.isShowFeelsLike());
                setDataItem(dataRow, R.id.precipitationProbability, df.precipProb(forecastForTime.getPrecipitationProbability()), colPrefs.isShowPrecipProb());
                addWindIconAndSpeed(dataRow, df.windSpeed(preferredValue), forecastForTime.getWindDirection(),
                                    colPrefs.isShowWindSpeed());
                // Sets the gust text and applies the 30-or-more highlight, or hides the whole gust
                // layout when the column is off.
                addWindGust(dataRow, df.windGust(preferredValue), colPrefs.isShowWindGust());


                setDataItem(dataRow, R.id.windGust, df.windGust(preferredValue), colPrefs.isShowWindGust());
                setDataItem(dataRow, R.id.pressure, df.pressure(preferredValue), colPrefs.isShowPressure());
                setDataItem(dataRow, R.id.visibility, df.visibility(preferredValue), colPrefs.isShowVisibility());

                if (colPrefs.isShowVisibility() && "".equals(prefUnits.getVisibilityUnit()))
                    ((TextView) dataRow.findViewById(R.id.visibility)).setTextSize(10); // reduce to smaller font to fit on rows

                // UV is shown with toString, without going through the formatter or unit
                // preferences.
                setDataItem(dataRow, R.id.humidity, df.humidity(forecastForTime.getRelativeHumidity()), colPrefs.isShowHumudity());
                setDataItem(dataRow, R.id.uv, forecastForTime.getUv()
                                                             .toString(), colPrefs.isShowUv());

                // add the row to the table
                fixedTimeColumnTable.addView(timeRow);
                // Each time point adds exactly one row to each table, keeping the two tables
                // index-aligned.
                scrollableDataTable.addView(dataRow);

                addRowSeparator(fixedTimeColumnTable);
                addRowSeparator(scrollableDataTable);
            }

            destination.addView(forecastTableLayout);
            // The 15dp spacer is a Space, not a CardView, so addWeatherWarnings skips it when
            // matching cards to days.
            destination.addView(new Space(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                               Dp.dpToPixels(activity, 15)));
        }

        // The credit goes after all day cards, so it is the last child of destination.
        TextView copyrightNotice = (TextView) MetOfficeDataCopyrightGenerator.generateCreditToMetOffice(activity);
        copyrightNotice.setPadding(5, 5, 5, 15);
        destination.addView(copyrightNotice);
    }

    /**
     * Hides the day's warning container when the helper reports UNKNOWN. Otherwise it shows the
     * container with the icon taken from the warning level.
     */
    private void setWeatherWarningIconForDay(WeatherWarnings warnings, WeatherForecastDataForDay forecastDataForDay,
                                             View forecastTableLayout, ForecastLocation forecastLocation) {
        WeatherWarningIconHelper iconHelper = new WeatherWarningIconHelper();
        WarningLevel warningLevel =
                iconHelper.getWeatherWarningIconForDay(warnings, forecastDataForDay, forecastLocation);
        if (warningLevel == WarningLevel.UNKNOWN) {
            forecastTableLayout.findViewById(R.id.dayWarningContainer).setVisibility(View.GONE);
        } else {
            forecastTableLayout.findViewById(R.id.dayWarningContainer).setVisibility(View.VISIBLE);
            ((ImageView) forecastTableLayout.findViewById(R.id.dayWarningImage)).setImageDrawable(
                    ContextCompat.getDrawable(activity, warningLevel.getWarningIconId()));
        }


    }

    /**
     * Collects the CardView children of the layout in order and gives the i-th one the warnings
     * for the i-th forecast day. There must be at least as many CardViews as days, or get(i)
     * throws. This holds when the layout was filled by generateTables from the same, already
     * trimmed, data.
     */
    public void addWeatherWarnings(WeatherWarnings warnings, WeatherForecastData forecastData,
                                   LinearLayout forecastDisplayLayout) {
        List<CardView> dayContainers = new ArrayList<>();
        for (int i = 0; i < forecastDisplayLayout.getChildCount(); i++) {
            if (forecastDisplayLayout.getChildAt(i) instanceof CardView) {
                dayContainers.add((CardView) forecastDisplayLayout.getChildAt(i));
            }
        }
        for (int i = 0; i < forecastData.getForecastDays()
                                        .size(); i++) {
            setWeatherWarningIconForDay(warnings, forecastData.getForecastDays()
                                                              .get(i), dayContainers.get(i),
                                        forecastData.getForecastLocation());
        }
    }

    /**
     * When shown, the gust string is parsed as an integer. A value of 30 or more gets a warning
     * frame image in night mode and red text otherwise.
     */
    private void addWindGust(TableRow dataRow, String windgust, boolean showWindGust) {

        if (showWindGust) {
            TextView wgTextView = dataRow.findViewById(R.id.windGust);
            wgTextView.setText(windgust);

            // if high wind gust then highlight it (frame in night mode, red text otherwise)
            if (Integer.valueOf(windgust) >= 30) {
                if (isNightMode())
                    ((ImageView) dataRow.findViewById(R.id.windGustFrame)).setImageDrawable(ContextCompat.getDrawable(
                            activity, R.drawable.wind_gust_warning_frame));
                else
                    ((TextView) dataRow.findViewById(R.id.windGust)).setTextColor(RED);
            }
        } else {
            dataRow.findViewById(R.id.windGustLayout)
                   .setVisibility(View.GONE);
        }
    }

    /**
     * Reads night mode from the activity's current configuration by masking uiMode to its night
     * bits, so it follows the theme actually applied.
     */
    private boolean isNightMode() {
        int uiModeFlags = activity.getResources()
                                  .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The direction view is rotated by the direction's rotation value. A parsed speed of 30 or
     * more turns the speed text red. When the column is off, the speed and direction are hidden
     * together through their shared layout.
     */
    private void addWindIconAndSpeed(TableRow dataRow, String windspeed, WindDirection windDirection,
                                     boolean showWindSpeed) {
        if (showWindSpeed) {
            TextView windSpeedView = dataRow.findViewById(R.id.windSpeed);
            windSpeedView.setText(windspeed);

            View windDirectionView = dataRow.findViewById(R.id.windDirection);
            windDirectionView.setRotation(windDirection.getRotation());

            // show high wind speeds (30+) in red
            if (safeInt(windspeed) >= 30) {
                ((TextView) dataRow.findViewById(R.id.windSpeed)).setTextColor(RED);
            }
        } else {
            dataRow.findViewById(R.id.windSpeedLayout)
                   .setVisibility(View.GONE);
        }

    }

    /**
     * Any string that Integer.valueOf rejects, including null, yields 0, so such a speed is never
     * highlighted. For example, "34" gives 34 and turns the speed red.
     */
    private int safeInt(String windspeed) {
        try {
            return Integer.valueOf(windspeed);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Inflates one header row for each table and adds it to both before any data row, so the
     * headers are the first children. Each header is shown or hidden with the same preference that
     * controls its data cells.
     */
    private void populateTableHeaders(LayoutInflater inflater, View tableContainer,
                                      WeatherForecastTableColumnPreferences colPrefs,
                                      PreferredUnits prefUnits) {
        // first create the header rows for each table
        TableRow timeHeaderRow = (TableRow) inflater.inflate(R.layout.weather_table_time_header_layout, null);
        TableRow headerRow = (TableRow) inflater.inflate(R.layout.weather_table_data_headers_layout, null);

        // The time header is always shown, because the fixed time column is never hidden.
        updateHeader(true, timeHeaderRow.findViewById(R.id.timeHeader), "");
        updateHeader(colPrefs.isShowWeatherIcon(), headerRow.findViewById(R.id.weatherHeader), "");
        updateHeader(colPrefs.isShowWeatherDescription(), headerRow.findViewById(R.id.descriptionHeader), "");
        updateHeader(colPrefs.isShowTemperature(), headerRow.findViewById(R.id.temperatureHeader),
                     prefUnits.getTemperatureUnit());
        updateHeader(colPrefs.isShowFeelsLike(), headerRow.findViewById(R.id.feelsLikeHeader),
                     prefUnits.getTemperatureUnit());
        updateHeader(colPrefs.isShowPrecipProb(), headerRow.findViewById(R.id.precipProbHeader),
                     "(% prob)");
        updateHeader(colPrefs.isShowWindSpeed(), headerRow.findViewById(R.id.windHeader), prefUnits.getWindUnit());
        updateHeader(colPrefs.isShowWindGust(), headerRow.findViewById(R.id.gustHeader), prefUnits.getWindUnit());
        updateHeader(colPrefs.isShowPressure(), headerRow.findViewById(R.id.pressureHeader),
                     prefUnits.getPressureUnit());
        updateHeader(colPrefs.isShowVisibility(), headerRow.findViewById(R.id.visibilityHeader),
                     prefUnits.getVisibilityUnit());
        updateHeader(colPrefs.isShowHumudity(), headerRow.findViewById(R.id.humidityHeader), "");
        updateHeader(colPrefs.isShowUv(), headerRow.findViewById(R.id.uvHeader), "");

        TableLayout timeHeaderTable = tableContainer.findViewById(R.id.fixedTimeColumnTable);
        timeHeaderTable.addView(timeHeaderRow);

        TableLayout dataHeaderTable = tableContainer.findViewById(R.id.forecastDataTable);
        dataHeaderTable.addView(headerRow);
    }

    /**
     * Hidden cells use GONE rather than INVISIBLE, so the column takes no width, matching the
     * header hidden by the same flag.
     */
    private void setDataItem(TableRow dataRow, int targetViewId, String value, boolean show) {
        if (show) {
            TextView target = dataRow.findViewById(targetViewId);
            target.setText(value);
        } else {
            dataRow.findViewById(targetViewId)
                   .setVisibility(View.GONE);
        }
    }

    /**
     * Appends a new line and the unit to whatever label the inflated header already has, so a
     * label L with unit U becomes L, a line break, then U.
     */
    private void updateHeader(boolean show, TextView header, String unit) {
        if (show) {
            header.setText(header.getText() + "\n" + unit);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a one-pixel-high, full-width grey line as its own child of the table.
     */
    private void addRowSeparator(TableLayout table) {
        View separator = new View(activity);
        separator.setBackgroundColor(Color.parseColor("#aaaaaa"));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        table.addView(separator, layoutParams);
    }

    /**
     * Removes time points from before one hour ago, then removes days left with no points.
     * Example: at 14:20 the cutoff is 13:20, so a 13:00 point is removed and a 14:00 point is
     * kept. Removals are collected first and applied with removeAll after each loop, so the lists
     * are never changed while being iterated. The day and time-point lists must be modifiable.
     */
    private void trimOldForecastPoints(WeatherForecastData forecastData) {

        Instant hourBeforeNow = Instant.now()
                                       .minus(1, ChronoUnit.HOURS);
        // remove all forecasts with reading that are too old
        List<WeatherForecastDataForDay> emptyDays = new ArrayList<>();
        for (WeatherForecastDataForDay forecastDataForDay : forecastData.getForecastDays()) {
            List<Forecast> forecastsToRemove = new ArrayList<>();
            for (Forecast f : forecastDataForDay.getForecastTimePointsForDay()) {
                if (f.getForecastDateTime()
                     .isBefore(hourBeforeNow)) forecastsToRemove.add(f);
            }

            forecastDataForDay.getForecastTimePointsForDay()
                              .removeAll(forecastsToRemove);

            if (forecastDataForDay.getForecastTimePointsForDay()
                                  .isEmpty()) emptyDays.add(forecastDataForDay);
        }

        forecastData.getForecastDays()
                    .removeAll(emptyDays);
    }
}
