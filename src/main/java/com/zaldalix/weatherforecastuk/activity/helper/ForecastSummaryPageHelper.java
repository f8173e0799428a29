/*
 * Fills a forecast summary page from a WeatherForecastData: a clock card with current conditions,
 * a multi-day weather and temperature range chart, up to six bar charts, an info card with issue
 * and update times, address and an osmdroid map, the sunrise and sunset times, and a Met Office
 * credit. Most cards are shown or hidden by a boolean in default SharedPreferences that is read
 * each time the page is built, while the card-header flag is read once in the constructor.
 * updateForecastData must run before addCharts, because nearly every build step dereferences
 * forecastData, which starts as null. addCharts can be called again on the same page: it rebuilds
 * the map in place and adds the credit only when it is not already found. The day chart is linked
 * to the detail page by polling on a Handler until the detail table exists in the activity.
 */
package com.zaldalix.weatherforecastuk.activity.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.component.SummaryBarChart;
import com.zaldalix.weatherforecastuk.component.SummaryWindBarChart;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.util.DataFormatter;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.MetOfficeDataCopyrightGenerator;
import com.zaldalix.weatherforecastuk.util.PreferredUnits;
import com.zaldalix.weatherforecastuk.util.PreferredValue;
import com.zaldalix.weatherforecastuk.util.SunriseSunsetHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

/**
 * Helper to populate the ForecastSummary View
 */
public class ForecastSummaryPageHelper {

    /**
     * Root of the summary layout; every view lookup in this class searches inside it, except the
     * detail-table check in linkSummaryToDetail, which searches the whole activity.
     */
    private ViewGroup forecastSummaryPage;
    /**
     * Default preferences from the application context; the visibility flags are read on each
     * addCharts call, so a changed preference takes effect the next time the page is built.
     */
    private final SharedPreferences summaryPref;
    /**
     * Read only in the constructor, so a change to the header preference applies only to a new
     * helper; when true each chart header is made visible and titled, when false its visibility is
     * left as the layout has it.
     */
    private boolean showSummaryTitles;

    /**
     * Null until updateForecastData is called; addCharts and the methods it calls use it without a
     * null check.
     */
    private WeatherForecastData forecastData;

    /**
     * Used as the Context for drawables, colours, dp conversion and new views; linkSummaryToDetail
     * casts it to ForecastActivity, so it must be one.
     */
    private Activity activity;

    /**
     * Does not read forecast data or touch the views beyond storing the page root; the preference
     * for summary card headers defaults to true when unset.
     */
    public ForecastSummaryPageHelper(Activity activity, ViewGroup forecastSummaryPage) {
        super();
        this.forecastSummaryPage = forecastSummaryPage;
        this.activity = activity;
        this.summaryPref = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);
        this.showSummaryTitles = this.summaryPref.getBoolean("summary_page_show_summary_card_headers", true);
    }

    /**
     * Replaces the data and refreshes only the sunrise/sunset text; charts and cards keep the old
     * data until addCharts runs again.
     */
    public void updateForecastData(WeatherForecastData forecastData)
    {
        this.forecastData = forecastData;
        updateSunriseSunsetArcWidget();
    }

    /**
     * Update the sunrise/sunset arc widget
     */
    private void updateSunriseSunsetArcWidget(){
        // With null data the sunrise/sunset views keep whatever text they had before.
        if (forecastData != null) {
            // The helper works from the forecast location, so the times belong to the place
            // forecast rather than to the device's position.
            SunriseSunsetHelper sunriseSunsetHelper = new SunriseSunsetHelper(forecastData.getForecastLocation());

            TextView sunriseAt = forecastSummaryPage.findViewById(R.id.sunriseAt);
            // Pattern HH:mm gives a 24-hour time with leading zeros, so 6:05 in the evening shows
            // as 18:05.
            sunriseAt.setText(sunriseSunsetHelper.getSunriseTime().format(DateTimeFormatter.ofPattern("HH:mm")));

            TextView sunsetAt = forecastSummaryPage.findViewById(R.id.sunsetAt);
            // Same 24-hour format as the sunrise time, so both read alike on the card.
            sunsetAt.setText(sunriseSunsetHelper.getSunsetTime().format(DateTimeFormatter.ofPattern("HH:mm")));

            //Show the time until the next sunset or sunrise
            TextView timeUntilSunsetAtTextView = forecastSummaryPage.findViewById(R.id.timeUntilSunriseSunset);
            // The helper supplies the whole string, counting down to whichever of sunrise or
            // sunset comes next.
            timeUntilSunsetAtTextView.setText(sunriseSunsetHelper.getTimeUntilSunsetOrSunrise());
        }
    }

    /**
     * Builds every card in a fixed order: clock and day chart, then the six bar charts, then the
     * info card, then sunrise/sunset visibility and finally the credit, which is appended to
     * summaryRoot so it sits below the cards.
     */
    public void addCharts() {

        // Logged each time the page is rebuilt, which happens on every call to this method.
        Log.d(this, "adding charts");

        addTemperatureWeatherSummaryAndClockToSummaryPage();
        addBarChartsToSummaryPage();
        addInfoToSummaryPage();

        // Defaults to shown when the preference has never been set.
        boolean sunriseSunsetVisible = summaryPref.getBoolean("summary_page_sunrise_sunset_preference", true);
        if (!sunriseSunsetVisible) {
            // Visibility is set in both branches so that turning the preference back on restores a
            // card hidden by an earlier call.
            forecastSummaryPage.findViewById(R.id.sunrise_sunset).setVisibility(View.GONE);
        } else {
            forecastSummaryPage.findViewById(R.id.sunrise_sunset).setVisibility(View.VISIBLE);
        }

        //Add Met Office Data Copyright to bottom of this page
        View metOfficeCopyright = forecastSummaryPage.findViewById(MetOfficeDataCopyrightGenerator.COPYRIGHT_ID);
        // The lookup guard keeps repeated addCharts calls from stacking several credit views at
        // the bottom of the page.
        if (metOfficeCopyright == null) {
            LinearLayout layout = forecastSummaryPage.findViewById(R.id.summaryRoot);

            layout.addView(MetOfficeDataCopyrightGenerator.generateCreditToMetOffice(activity));
        }
    }

    /**
     * Builds the info card from three independent preferences, each defaulting to true; each row
     * is shown or hidden by its own flag, and the card itself is shown whenever at least one flag
     * is on.
     */
    private void addInfoToSummaryPage() {

        boolean showIssuedAtAndLastUpdatedTime = summaryPref.getBoolean("summary_page_issued_updated_preference", true);

        boolean showFullLocationAddress = summaryPref.getBoolean("summary_page_full_address_preference", true);

        boolean showLocationMap = summaryPref.getBoolean("summary_page_location_map_preference", true);

        // With all three flags off only the card is hidden; the rows inside keep the visibility
        // they had from an earlier call.
        if (!showIssuedAtAndLastUpdatedTime && !showFullLocationAddress && !showLocationMap) {
            forecastSummaryPage.findViewById(R.id.summary_info_card).setVisibility(View.GONE);
        } else {
            if (showIssuedAtAndLastUpdatedTime) {
                TextView forecastIssuedAtTextView = forecastSummaryPage.findViewById(R.id.forecastIssuedAt);
                // Issue time and download time both go through DateUtil.getReadableDate, so the
                // two rows share one format.
                forecastIssuedAtTextView.setText(DateUtil.getReadableDate(forecastData.getForecastIssued()));

                TextView lastUpdatedAtTextView = forecastSummaryPage.findViewById(R.id.lastUpdateTime);
                lastUpdatedAtTextView.setText(DateUtil.getReadableDate(forecastData.getForecastDownloaded()));

                // Both rows are made visible again here in case an earlier call hid them.
                forecastSummaryPage.findViewById(R.id.forecastIssuedRow).setVisibility(View.VISIBLE);
                forecastSummaryPage.findViewById(R.id.lastUpdatedRow).setVisibility(View.VISIBLE);
            } else {
                forecastSummaryPage.findViewById(R.id.forecastIssuedRow).setVisibility(View.GONE);
                forecastSummaryPage.findViewById(R.id.lastUpdatedRow).setVisibility(View.GONE);
            }

            if (showFullLocationAddress) {
                // The address text comes straight from the forecast location, with no formatting
                // applied here.
                String fullAddress = forecastData.getForecastLocation().getFullAddress();

                TextView locationAddressTextView = forecastSummaryPage.findViewById(R.id.fullAddress);
                locationAddressTextView.setText(fullAddress);

                forecastSummaryPage.findViewById(R.id.fullAddressRow).setVisibility(View.VISIBLE);
            } else {
                forecastSummaryPage.findViewById(R.id.fullAddressRow).setVisibility(View.GONE);
            }

            if (showLocationMap) {
                // Any map from an earlier call is found by its id and removed before a fresh
                // MapView is built, so repeated calls keep a single map in the container.
                LinearLayout layout = forecastSummaryPage.findViewById(R.id.infoContainer);

                //Remove any existing location map from the summary page
                layout.removeView(forecastSummaryPage.findViewById(R.id.locationMap));

                //Create and add the new map
                final MapView locationMap = new MapView(activity);
                // The fixed id is what lets the next call remove this map and lets the else branch
                // below find it to hide it.
                locationMap.setId(R.id.locationMap);

                // The map fills the container's width at 300dp tall, with an 8dp margin on every
                // side.
                LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dp.dpToPixels(activity, 300));
                int mapMargin = Dp.dpToPixels(activity, 8);
                mapParams.setMargins(mapMargin, mapMargin, mapMargin, mapMargin);
                layout.addView(locationMap, mapParams);

                //Set the initial geoposition of the map, and zoom to where the forecasts were returned
                final GeoPoint mapCenter = new GeoPoint(forecastData.getForecastLocation().getLatitude(), forecastData.getForecastLocation().getLongitude());

                //Listener to ensure map is always centred on the centre of our forecast when zoomed in/out
                Log.d(this, "Initialising location map");
                // Scroll events are passed on untouched, so the user can pan; every zoom event
                // re-centres on the forecast point, so zooming always happens around it.
                locationMap.addMapListener(new MapListener() {
                    @Override
                    public boolean onScroll(ScrollEvent event) {
                        return false;
                    }

                    @Override
                    public boolean onZoom(ZoomEvent event) {
                        // Runs after each zoom step, which pulls the view back to the forecast
                        // point even if it had been panned away.
                        locationMap.getController().setCenter(mapCenter);
                        Log.d(this, "Zooming map");
                        return false;
                    }
                });

                //Set a nice looking background map
                locationMap.setTileSource(TileSourceFactory.OpenTopo);

                locationMap.setMultiTouchControls(true);
                locationMap.setBuiltInZoomControls(true);
                // Zoom 7.0 is set before centring so the centring applies at the final zoom level.
                locationMap.getController().setZoom(7.0);

                //Scroll back to centre location
                locationMap.getController().setCenter(mapCenter);

                //Add a pin at the centre location
                locationMap.getOverlays().clear();
                // Overlays were cleared just above, so this marker is the only overlay on the map.
                Marker overlay = new Marker(locationMap);
                // The pin uses the app's purple location drawable rather than osmdroid's default
                // marker image.
                overlay.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_location_on_purple_24dp));
                overlay.setPosition(mapCenter);
                locationMap.getOverlays().add(overlay);
                // Forces a redraw so the new marker and centre show at once.
                locationMap.invalidate();
            } else {
                // Hides a map left by an earlier call; nothing is removed, so turning the
                // preference back on builds a new map in its place.
                forecastSummaryPage.findViewById(R.id.locationMap).setVisibility(View.GONE);
            }

            // Reached only when at least one of the three flags is on.
            forecastSummaryPage.findViewById(R.id.summary_info_card).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixed order of the six chart builders; each reads its own preference and hides its card when
     * that preference is off.
     */
    private void addBarChartsToSummaryPage() {
        addPrecipProbabilityBarChart();
        addWindBarChart();
        addPressureBarChart();
        addVisibilityBarChart();
        addHumudityBarChart();
        addUVBarChart();
    }

    /**
     * Rain probability chart, shown by default; SummaryBarChart gets a per-time-point value
     * callback, an axis label formatter, the numbers 0 and 100 and the card's legend table.
     */
    private void addPrecipProbabilityBarChart() {
        View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_precip_card);

        boolean precipProbVisible = summaryPref.getBoolean("summary_page_precip_prob_preference", true);
        if (precipProbVisible) {

            BarChart barChart = barChartView.findViewById(R.id.barChart);
            TableLayout legendTable = barChartView.findViewById(R.id.legend);

            ImageView barChartImage = barChartView.findViewById(R.id.barChartImage);
            // Each card layout has the same inner ids, so this sets the rain icon on this card's
            // own image view.
            barChartImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.forecast_summary_rain));

            SummaryBarChart summaryBarChart = new SummaryBarChart(activity);

            summaryBarChart.addBarChartToSummaryPage(barChart, forecastData, new SummaryBarChart.BarChartData() {
                @Override
                public float data(Forecast forecastTimePoint) {
                    // Called by SummaryBarChart once for each time point it plots.
                    return forecastTimePoint.getPrecipitationProbability();
                }
            }, new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast truncates, so 37.9 is labelled "37%" rather than "38%".
                    return Integer.toString((int) value) + "%";
                }
            }, 0f, 100f, legendTable);

            // Shown again here in case an earlier call hid it while the preference was off.
            barChartView.setVisibility(View.VISIBLE);
            if (showSummaryTitles) {
                barChartView.findViewById(R.id.chartHeader).setVisibility(View.VISIBLE);
                TextView headerText = barChartView.findViewById(R.id.chartHeader);
                // Header titles are fixed English strings set in code, not string resources.
                headerText.setText("Chance of Rain");
            }
        } else {
            barChartView.setVisibility(View.GONE);
        }
    }

    /**
     * UV chart, hidden by default when the preference is unset; it uses the same SummaryBarChart
     * path with the numbers 0 and 11.
     */
    private void addUVBarChart() {
        View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_uv_card);

        boolean uvVisible = summaryPref.getBoolean("summary_page_uv_preference", false);
        if (uvVisible) {

            BarChart barChart = barChartView.findViewById(R.id.barChart);
            TableLayout legendTable = barChartView.findViewById(R.id.legend);

            ImageView barChartImage = barChartView.findViewById(R.id.barChartImage);
            barChartImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.forecast_summary_uv));

            SummaryBarChart summaryBarChart = new SummaryBarChart(activity);

            summaryBarChart.addBarChartToSummaryPage(barChart, forecastData, new SummaryBarChart.BarChartData() {
                @Override
                public float data(Forecast forecastTimePoint) {
                    // intValue drops the fraction, so a UV of 6.8 is plotted as 6.
                    return forecastTimePoint.getUv().intValue();
                }
            }, new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Labels are whole numbers with no unit, since the value is a plain index.
                    return Integer.toString((int) value);
                }
            }, 0f, 11f, legendTable);

            barChartView.setVisibility(View.VISIBLE);
            if (showSummaryTitles) {
                barChartView.findViewById(R.id.chartHeader).setVisibility(View.VISIBLE);
                TextView headerText = barChartView.findViewById(R.id.chartHeader);
                headerText.setText("UV Intensity");
            }
        } else {
            barChartView.setVisibility(View.GONE);
        }
    }

    /**
     * Wind chart, shown by default; it uses SummaryWindBarChart, which stacks wind and gust speed,
     * and labels the units separately instead of through an axis formatter.
     */
    private void addWindBarChart() {
        View barChartView = forecastSummaryPage.findViewById(R.id.summary_stacked_wind_chart_card);

        boolean windVisible = summaryPref.getBoolean("summary_page_wind_preference", true);
        if (windVisible) {

            BarChart barChart = barChartView.findViewById(R.id.barChart);
            TableLayout legendTable = barChartView.findViewById(R.id.legend);

            ImageView barChartImage = barChartView.findViewById(R.id.barChartImage);
            barChartImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.forecast_wind));

            SummaryWindBarChart summaryWindBarChart = new SummaryWindBarChart(activity);

            //Add the wind and gust speed
            summaryWindBarChart.addStackedWindBarChartToSummaryPage(barChart, forecastData, legendTable);

            // Removes the brackets from the preferred wind unit label, so a label written in
            // brackets shows without them under the chart.
            String unit = new PreferredUnits().getWindUnit().replaceAll("\\(", "").replaceAll("\\)", "");

            TextView barChartUnits = barChartView.findViewById(R.id.barChartUnits);
            barChartUnits.setText(unit);

            // The units text is set before the card is shown, so it never appears with an old
            // unit.
            barChartView.setVisibility(View.VISIBLE);
            if (showSummaryTitles) {
                barChartView.findViewById(R.id.chartHeader).setVisibility(View.VISIBLE);
                TextView headerText = barChartView.findViewById(R.id.chartHeader);
                headerText.setText("Wind and Gust Speed");
            }
        } else {
            barChartView.setVisibility(View.GONE);
        }
    }

    /**
     * Pressure chart, hidden by default; unlike the percentage charts it passes Float.MIN_VALUE
     * and Float.MAX_VALUE rather than fixed bounds.
     */
    private void addPressureBarChart() {
        View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_pressure_card);

        boolean pressureVisible = summaryPref.getBoolean("summary_page_pressure_preference", false);
        if (pressureVisible) {

            BarChart barChart = barChartView.findViewById(R.id.barChart);

            TableLayout legendTable = barChartView.findViewById(R.id.legend);

            ImageView barChartImage = barChartView.findViewById(R.id.barChartImage);
            barChartImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.forecast_pressure));

            // Same bracket removal as the wind unit, applied to the preferred pressure unit.
            String unit = new PreferredUnits().getPressureUnit().replaceAll("\\(", "").replaceAll("\\)", "");

            SummaryBarChart summaryBarChart = new SummaryBarChart(activity);

            summaryBarChart.addBarChartToSummaryPage(barChart, forecastData, new SummaryBarChart.BarChartData() {
                @Override
                public float data(Forecast forecastTimePoint) {
                    // The raw forecast pressure is plotted; only the axis labels go through unit
                    // conversion.
                    return forecastTimePoint.getPressure();
                }
            }, new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    // PreferredValue is built with a null forecast and used only for its
                    // pressure(value) conversion, so each axis label shows in the user's chosen
                    // unit.
                    return new PreferredValue(null).pressure(value).toString();
                }
            }, Float.MIN_VALUE, Float.MAX_VALUE, legendTable);

            TextView barChartUnits = barChartView.findViewById(R.id.barChartUnits);
            // The unit label goes below the chart rather than into each axis label.
            barChartUnits.setText(unit);

            barChartView.setVisibility(View.VISIBLE);
            if (showSummaryTitles) {
                barChartView.findViewById(R.id.chartHeader).setVisibility(View.VISIBLE);
                TextView headerText = barChartView.findViewById(R.id.chartHeader);
                headerText.setText("Atmospheric Pressure");
            }
        } else {
            barChartView.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility chart, hidden by default; unlike the other charts it looks its card up inside
     * each branch.
     */
    private void addVisibilityBarChart() {
        boolean visibilityVisible = summaryPref.getBoolean("summary_page_visibility_preference", false);
        if (visibilityVisible) {
            View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_visibility_card);

            BarChart barChart = barChartView.findViewById(R.id.barChart);

            TableLayout legendTable = barChartView.findViewById(R.id.legend);

            ImageView barChartImage = barChartView.findViewById(R.id.barChartImage);
            barChartImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.forecast_visibility));

            // Same bracket removal as the other unit labels, applied to the preferred visibility
            // unit.
            String unit = new PreferredUnits().getVisibilityUnit().replaceAll("\\(", "").replaceAll("\\)", "");

            SummaryBarChart summaryBarChart = new SummaryBarChart(activity);

            summaryBarChart.addBarChartToSummaryPage(barChart, forecastData, new SummaryBarChart.BarChartData() {
                @Override
                public float data(Forecast forecastTimePoint) {
                    return forecastTimePoint.getVisibility();
                }
            }, new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // toBigInteger drops any fraction, so the converted axis labels are whole
                    // numbers.
                    return new PreferredValue(null).visibility(value).toBigInteger().toString();
                }
            }, Float.MIN_VALUE, Float.MAX_VALUE, legendTable);

            TextView barChartUnits = barChartView.findViewById(R.id.barChartUnits);
            // An empty unit string falls back to "m" so the units label is never blank.
            String unitsStr = "".equals(unit) ? "m" : unit;
            barChartUnits.setText(unitsStr);

            barChartView.setVisibility(View.VISIBLE);

            if (showSummaryTitles) {
                barChartView.findViewById(R.id.chartHeader).setVisibility(View.VISIBLE);
                TextView headerText = barChartView.findViewById(R.id.chartHeader);
                headerText.setText("Visibility");
            }
        } else {
            View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_visibility_card);
            barChartView.setVisibility(View.GONE);
        }
    }

    /**
     * Humidity chart, hidden by default; it is plotted on the same 0 to 100 bounds and percent
     * labels as the rain chart.
     */
    private void addHumudityBarChart() {
        boolean humidityVisible = summaryPref.getBoolean("summary_page_humidity_preference", false);
        if (humidityVisible) {
            View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_humidity_card);

            BarChart barChart = barChartView.findViewById(R.id.barChart);
            TableLayout legendTable = barChartView.findViewById(R.id.legend);


            ImageView barChartImage = barChartView.findViewById(R.id.barChartImage);
            barChartImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.forecast_humidity));

            SummaryBarChart summaryBarChart = new SummaryBarChart(activity);

            summaryBarChart.addBarChartToSummaryPage(barChart, forecastData, new SummaryBarChart.BarChartData() {
                @Override
                public float data(Forecast forecastTimePoint) {
                    // Relative humidity is already a percentage, so it is plotted without
                    // conversion.
                    return forecastTimePoint.getRelativeHumidity();
                }
            }, new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Truncating cast, as in the rain chart: 64.5 is labelled "64%".
                    return Integer.toString((int) value) + "%";
                }
            }, 0f, 100f, legendTable);

            barChartView.setVisibility(View.VISIBLE);

            if (showSummaryTitles) {
                barChartView.findViewById(R.id.chartHeader).setVisibility(View.VISIBLE);
                TextView headerText = barChartView.findViewById(R.id.chartHeader);
                headerText.setText("Humidity");
            }
        } else {
            View barChartView = forecastSummaryPage.findViewById(R.id.summary_bar_chart_humidity_card);
            barChartView.setVisibility(View.GONE);
        }
    }

    /**
     * First scans every time point of every day for the overall temperature extremes, then builds
     * the clock card and the day chart; the extremes set the shared vertical scale for all day
     * range bars.
     */
    private void addTemperatureWeatherSummaryAndClockToSummaryPage() {

        LinearLayout layout = forecastSummaryPage.findViewById(R.id.summaryRoot);

        /*
        Summary charts of Day/Night weather and Temperature Range
         */
        View fiveDayWeatherAndTemperatureSummaryChart = layout.findViewById(R.id.weather_summary_root);

        //First discover overall min and max temperatures expected during this forecast in pre-converted form
        float overallMinTempInPreConvertedForm = Float.MAX_VALUE;
        // Starting at the opposite extremes means the first time point sets both values; with no
        // time points at all they stay at these starting values.
        float overallMaxTempInPreConvertedForm = -Float.MAX_VALUE; //Go very low to ensure a max will always be found

        // The scan covers all days, not just the ones the chart shows, so the scale also allows
        // for days beyond the fifth.
        Iterator<WeatherForecastDataForDay> dayIt = forecastData.getForecastDays().iterator();
        while (dayIt.hasNext()) {

            WeatherForecastDataForDay dayForecastData = dayIt.next();
            List<Forecast> forecasts = dayForecastData.getForecastTimePointsForDay();


            Iterator<Forecast> forecastIt = forecasts.iterator();
            while(forecastIt.hasNext()){
                Forecast forecastTimePoint = forecastIt.next();
                // The temperature comes through PreferredValue, the same path the range bars use,
                // so the overall and per-day extremes are on one scale.
                PreferredValue preferredValue = new PreferredValue(forecastTimePoint);

                if (overallMinTempInPreConvertedForm > preferredValue.temperature()){
                    overallMinTempInPreConvertedForm = preferredValue.temperature();
                }

                if (overallMaxTempInPreConvertedForm < preferredValue.temperature()){
                    overallMaxTempInPreConvertedForm = preferredValue.temperature();
                }
            }
        }

        // Clock card, shown by default; it needs at least two forecast days.
        boolean clockVisible = summaryPref.getBoolean("summary_page_clock_preference", true);
        if (clockVisible) {
            updateClockWidgetSummaryForecast(layout);
        } else {
            layout.findViewById(R.id.widgetClockRoot).setVisibility(View.GONE);
        }

        boolean fiveDayVisible = summaryPref.getBoolean("summary_page_five_day_weather_summary_preference", true);
        // The 0.5 padding widens the scale at both ends: overall extremes of 4.2 and 15.8 give a
        // chart from 3.7 to 16.3, a range of 12.6.
        if (fiveDayVisible) {

            //Bars will be a bit taller than 1 degree, so add a bit on to min/max
            updateTemperatureRangeAndWeatherSummaryChart(fiveDayWeatherAndTemperatureSummaryChart, overallMinTempInPreConvertedForm - 0.5f, overallMaxTempInPreConvertedForm + 0.5f);
        } else {
            fiveDayWeatherAndTemperatureSummaryChart.setVisibility(View.GONE);
        }
    }

    /**
     * Needs at least three days, since days one to three are read by index without a size check;
     * days four and five are filled only when present, and their views are otherwise left as the
     * layout has them.
     */
    private void updateTemperatureRangeAndWeatherSummaryChart(View fiveDayWeatherAndTemperatureSummaryChart, float overallMin, final float overallMax) {

        final List<TextView> dayNames = new ArrayList<TextView>();
        final List<ImageView> dayWeathers = new ArrayList<ImageView>();
        final List<ImageView> dayTempRanges = new ArrayList<ImageView>();

        // The list holds every forecast day, and its size decides whether the fourth and fifth
        // columns are filled.
        List<WeatherForecastDataForDay> forecastDataForNext5Days = forecastData.getForecastDays();

        //Add Day Names
        TextView day1Name = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day1Name);
        // Short day name in the device locale, so in English this is a three-letter name such as
        // Mon.
        day1Name.setText(forecastDataForNext5Days.get(0).getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        TextView day2Name = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day2Name);
        day2Name.setText(forecastDataForNext5Days.get(1).getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        TextView day3Name = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day3Name);
        day3Name.setText(forecastDataForNext5Days.get(2).getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));

        //Add weather summary icons
        ImageView day1Weather = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day1Weather);
        // Uses the day summary's basic icon; the clock card uses the simple icon of its chosen
        // forecast instead.
        day1Weather.setImageResource(forecastDataForNext5Days.get(0).getDaySummary().getWeather().getBasicResourceId());
        ImageView day2Weather = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day2Weather);
        day2Weather.setImageResource(forecastDataForNext5Days.get(1).getDaySummary().getWeather().getBasicResourceId());
        ImageView day3Weather = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day3Weather);
        day3Weather.setImageResource(forecastDataForNext5Days.get(2).getDaySummary().getWeather().getBasicResourceId());

        //Add to list for setting click intent on later
        dayNames.add((TextView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day1Name));
        // The three lists stay index-aligned, so entry i in each belongs to the same day when
        // SummaryToDetailShortcut wires them to the detail page.
        dayNames.add((TextView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day2Name));
        dayNames.add((TextView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day3Name));

        dayWeathers.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day1Weather));
        dayWeathers.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day2Weather));
        dayWeathers.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day3Weather));

        dayTempRanges.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day1RangeBar));
        dayTempRanges.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day2RangeBar));
        dayTempRanges.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day3RangeBar));

        //Add Bitmap for temperature range bars.
        //Navigate forecastDataForNext5Days for each day, and for each day's temp range set the correct gradient between overall min and max
        final float overallRange = overallMax - overallMin;

        int imageHeightDpi = 200;
        // The 200dp bitmap height is converted to pixels once and passed to every bar.
        final int imageHeightPixels = Dp.dpToPixels(activity, imageHeightDpi);
        ((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day1RangeBar)).setImageBitmap(getRangeBarBitmapForDaySummary(imageHeightPixels, overallRange, overallMin, forecastDataForNext5Days.get(0).getForecastTimePointsForDay()));
        ((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day2RangeBar)).setImageBitmap(getRangeBarBitmapForDaySummary(imageHeightPixels, overallRange, overallMin, forecastDataForNext5Days.get(1).getForecastTimePointsForDay()));
        ((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day3RangeBar)).setImageBitmap(getRangeBarBitmapForDaySummary(imageHeightPixels, overallRange, overallMin, forecastDataForNext5Days.get(2).getForecastTimePointsForDay()));
        // Day four is filled only when a fourth day exists; otherwise its views and list entries
        // are left out.
        if (forecastDataForNext5Days.size() > 3) {
            //Add Day Name, Weather icon and Temperature range of day 4

            TextView day4Name = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day4Name);
            day4Name.setText(forecastDataForNext5Days.get(3).getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));

            ImageView day4Weather = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day4Weather);
            day4Weather.setImageResource(forecastDataForNext5Days.get(3).getDaySummary().getWeather().getBasicResourceId());

            ((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day4RangeBar)).setImageBitmap(getRangeBarBitmapForDaySummary(imageHeightPixels, overallRange, overallMin, forecastDataForNext5Days.get(3).getForecastTimePointsForDay()));

            dayNames.add((TextView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day4Name));
            dayWeathers.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day4Weather));
            dayTempRanges.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day4RangeBar));

        }

        // Likewise, day five is filled and linked only when a fifth day exists.
        if (forecastDataForNext5Days.size() > 4) {
            //Add Day Name, Weather icon and Temperature range of day 5
            TextView day5Name = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day5Name);
            day5Name.setText(forecastDataForNext5Days.get(4).getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));

            ImageView day5Weather = fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day5Weather);
            day5Weather.setImageResource(forecastDataForNext5Days.get(4).getDaySummary().getWeather().getBasicResourceId());

            ((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day5RangeBar)).setImageBitmap(getRangeBarBitmapForDaySummary(imageHeightPixels, overallRange, overallMin, forecastDataForNext5Days.get(4).getForecastTimePointsForDay()));

            dayNames.add((TextView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day5Name));
            dayWeathers.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day5Weather));
            dayTempRanges.add((ImageView) fiveDayWeatherAndTemperatureSummaryChart.findViewById(R.id.day5RangeBar));
        }

        //Link each summary day to its detailed day forecast, retrying until the detail page has rendered
        linkSummaryToDetail((ForecastActivity) activity, dayNames, dayWeathers, dayTempRanges, 0);
    }

    //Method to wait for detail to render on the page before linking summary to detail
    private void linkSummaryToDetail(final ForecastActivity activity, final List<TextView> dayNames, final List<ImageView> dayWeathers, final List<ImageView> dayTempRanges, final int repeats) {
        // Polls for the detail table in the whole activity: while it is missing and fewer than 7
        // retries have run, it checks again after 100ms, so there are up to 8 checks over about
        // 700ms before giving up.
        if (activity.findViewById(R.id.forecastTableContainer) == null && repeats < 7) {

            // A Handler built without a Looper posts to the current thread's looper, so this must
            // be called on a thread with one, such as the main thread.
            new Handler().postDelayed(() ->
            {
                // The count is carried through the lambda as a new value, since captured variables
                // must be effectively final.
                int repeatsCount = repeats + 1;
                Log.d(this, "Waiting on detail page to finish rendering to link summary with detail.  Retry attempt: " + repeatsCount);
                linkSummaryToDetail(activity, dayNames, dayWeathers, dayTempRanges, repeatsCount);
            }, 100);

        } else if (activity.findViewById(R.id.forecastTableContainer) != null) {
            // Reached once the table exists, possibly on the first check with no delay at all.
            SummaryToDetailShortcut.linkSummaryToDetail(activity, dayNames, dayWeathers, dayTempRanges);
        } else {
            // After the last retry the summary is left unlinked and only a debug message is
            // logged.
            Log.d(this, "Failed to link summary page to detail page after 7 attempts");
        }
    }

    /**
     * Updates the clock widget to show current weather conditions
     * Shows Weather, temperature, wind speed and precipitation probability
     */
    private void updateClockWidgetSummaryForecast(LinearLayout parentView) {

        //Do clock widget
        Instant nowInstant = Instant.now();
        // Uses the UK offset from DateUtil for this instant, so the date and weekday shown are UK
        // ones whatever the device's time zone.
        LocalDateTime now = LocalDateTime.ofInstant(nowInstant, DateUtil.getUKTimezoneOffset(nowInstant));

        String dayOfWeek = now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
        // Day, month and four-digit year with leading zeros, separated by slashes.
        String currentDate = now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

        View clockWidgetRoot = parentView.findViewById(R.id.widgetClockRoot);

        TextView dateTextView = clockWidgetRoot.findViewById(R.id.date);
        dateTextView.setText(currentDate);

        TextView dayTextView = clockWidgetRoot.findViewById(R.id.dayOfWeek);
        dayTextView.setText(dayOfWeek);

        // Computes the sunrise and sunset times of the forecast location, used below to decide
        // between the day and night forecast.
        SunriseSunsetHelper sunsetHelper = new SunriseSunsetHelper(forecastData.getForecastLocation());

        //Check if we're during the day or night and display the correct forecast
        LocalTime nowTime = LocalTime.now(DateUtil.getUKZoneId());
        // Index 0 is treated as today and index 1 as tomorrow, so the data must hold at least two
        // days.
        WeatherForecastDataForDay todayForecastData = forecastData.getForecastDays().get(0);
        WeatherForecastDataForDay tomorrowForecastData = forecastData.getForecastDays().get(1);
        Forecast nightOrDayForecast = null;

        Forecast forecastTimePoint = todayForecastData.getDaySummary();
        // Day means strictly between sunrise and sunset in UK local time, so exactly at sunrise or
        // sunset counts as night; each branch falls back to the other summary when its own is
        // missing.
        if (nowTime.isBefore(sunsetHelper.getSunsetTime()) && nowTime.isAfter(sunsetHelper.getSunriseTime())) {
            //We're during the day
            if (todayForecastData.getDaySummary() != null) {
                nightOrDayForecast = todayForecastData.getDaySummary();
            } else {
                nightOrDayForecast = todayForecastData.getNightSummary();
            }
        } else {
            //We're during the night
            if (todayForecastData.getNightSummary() != null) {
                nightOrDayForecast = todayForecastData.getNightSummary();
            } else {
                nightOrDayForecast = todayForecastData.getDaySummary();
            }
        }

        //We try and use the midnight forecast from today, or if that's not available then we use tomorrow's forecast
        Forecast midnightForecast = null;
        // Seeds the search with today's first time point, or tomorrow's first when today has none.
        if (todayForecastData.getForecastTimePointsForDay().isEmpty()) {
            midnightForecast = tomorrowForecastData.getForecastTimePointsForDay().get(0);
        } else {
            midnightForecast = todayForecastData.getForecastTimePointsForDay().get(0);
        }

        //Iterate all remaining forecast looking for a forecast at this present time...or if none available the best fit for the time we have
        Iterator<WeatherForecastDataForDay> dayIt = forecastData.getForecastDays().iterator();
        // The scan keeps the latest time point strictly before now and strictly after the current
        // pick, whatever the list order; with points every three hours from 00:00 and now at
        // 10:30, it ends on 09:00.
        while (dayIt.hasNext()) {

            WeatherForecastDataForDay dayForecastData = dayIt.next();
            List<Forecast> forecasts = dayForecastData.getForecastTimePointsForDay();

            Iterator<Forecast> forecastIt = forecasts.iterator();
            while (forecastIt.hasNext()) {
                Forecast candidateTimePoint = forecastIt.next();

                // The null check also lets the first time point replace an empty seed.
                if (midnightForecast == null || (candidateTimePoint.getForecastDateTime().isBefore(nowInstant) &&
                        candidateTimePoint.getForecastDateTime().isAfter(midnightForecast.getForecastDateTime()))) {
                    midnightForecast = candidateTimePoint;
                }
            }
        }

        // The time point found above is used only when both today's day and night summaries are
        // missing.
        if (nightOrDayForecast == null) {
            nightOrDayForecast = midnightForecast;
        }

        // One PreferredValue supplies the temperature and wind speed in the user's chosen units.
        PreferredValue weather = new PreferredValue(nightOrDayForecast);

        DataFormatter formatter = new DataFormatter();

        //Set the weather summary
        ImageView weatherImageView = clockWidgetRoot.findViewById(R.id.currentWeather);
        // Uses the simple icon variant of the chosen forecast's weather.
        weatherImageView.setImageResource(nightOrDayForecast.getWeather().getSimpleResourceId());

        //Set temperature
        TextView temperatureTextView = clockWidgetRoot.findViewById(R.id.currentTemperatureText);
        temperatureTextView.setText(formatter.temperature(weather));

        // Read fresh from preferences; any value beginning with Celsius, including the Celsius
        // default, gives "c", and every other value gives "f".
        String temperatureUnit = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT).getString("pref_temperature_unit", "Celsius");
        TextView degrees = clockWidgetRoot.findViewById(R.id.degrees);
        if (temperatureUnit.startsWith("Celsius")) {
            degrees.setText("c");
        } else {
            degrees.setText("f");
        }

        //Set wind speed
        TextView windSpeedTextView = clockWidgetRoot.findViewById(R.id.windSpeedText);
        // Wind speed goes through the same formatter and PreferredValue as the temperature.
        windSpeedTextView.setText(formatter.windSpeed(weather));

        //Set precipitation probability
        TextView precpProbTextView = clockWidgetRoot.findViewById(R.id.precipProb);
        // Precipitation probability is passed raw from the chosen forecast rather than through
        // PreferredValue.
        precpProbTextView.setText(formatter.precipProb(nightOrDayForecast.getPrecipitationProbability()));
    }

    /**
     * Draws one day's temperature bar into a new bitmap 30dp wide and imageHeight tall, placing it
     * on the overall scale, with the day's rounded max above the bar and min below it.
     */
    private Bitmap getRangeBarBitmapForDaySummary(int imageHeight, float overallRange, float overallMin, List<Forecast> dayForecastData) {

        int barWidth = Dp.dpToPixels(activity, 30);
        int actualBarHeight = imageHeight - Dp.dpToPixels(activity, 40); //Slim the height back slightly to provide enough space to show the min and max temperature for the day above/below the bar
        // Half the bitmap width, so the bar itself is 15dp wide.
        int roundModalWidth = barWidth / 2;
        // With the 40dp trimmed off, this leaves an equal 20dp margin above and below the bar
        // area.
        int topOffset = (imageHeight - actualBarHeight) / 2;

        DataFormatter dataFormatter = new DataFormatter();

        // A fresh ARGB_8888 bitmap starts fully transparent, so only the bar and its labels show.
        Bitmap bitmap = Bitmap.createBitmap(barWidth, imageHeight, Bitmap.Config.ARGB_8888); //Sized to fit parent bar
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        int[] tempBarColors = new int[]{
                ContextCompat.getColor(activity, R.color.tempBarRed),
                ContextCompat.getColor(activity, R.color.tempBarOrange),
                ContextCompat.getColor(activity, R.color.tempBarYellow),
                ContextCompat.getColor(activity, R.color.tempBarGreen),
                ContextCompat.getColor(activity, R.color.tempBarCyan),
                ContextCompat.getColor(activity, R.color.tempBarBlue)};
        // Six evenly spaced stops, 0.2 apart, running from red at the start to blue at the end.
        float[] positions = new float[]{0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

        // The gradient is tied to bitmap coordinates from (0,0), not to this bar's ends, and CLAMP
        // holds the end colours beyond it; so a bar's colours depend on where it sits, with
        // higher, warmer parts redder and lower parts bluer.
        Shader albedoShader = new LinearGradient(0, 0, barWidth / 2, actualBarHeight, tempBarColors, positions, Shader.TileMode.CLAMP);
        paint.setShader(albedoShader);

        paint.setAntiAlias(true);

        //Get min and max temp for this day
        float minTempInPreConvertedForm = Float.MAX_VALUE;
        // Starts at the opposite extremes like the overall scan, so the first time point sets both
        // values.
        float maxTempInPreConvertedForm = -Float.MAX_VALUE; //Go very low to ensure a max will always be found

        Iterator<Forecast> forecastIt = dayForecastData.iterator();

        // Scans only this day's time points, in the same units as the overall extremes.
        while (forecastIt.hasNext()) {
            Forecast forecastTimePoint = forecastIt.next();
            PreferredValue preferredValue = new PreferredValue(forecastTimePoint);

            if (minTempInPreConvertedForm > preferredValue.temperature()) {
                minTempInPreConvertedForm = preferredValue.temperature();
            }

            if (maxTempInPreConvertedForm < preferredValue.temperature()) {
                maxTempInPreConvertedForm = preferredValue.temperature();
            }
        }

        //Round min and max for rendering
        minTempInPreConvertedForm = Math.round(minTempInPreConvertedForm);
        // Math.round rounds halves up, so 7.5 becomes 8 and -2.5 becomes -2; the rounded values
        // are both the bar ends and the printed labels, so each label matches its end.
        maxTempInPreConvertedForm = Math.round(maxTempInPreConvertedForm);

        //Prevent bar error if temps are same by artificially adding a small range
        if (minTempInPreConvertedForm == maxTempInPreConvertedForm) {
            // Two equal values of 9 become 8.8 and 9.2, giving a bar 0.4 degrees tall instead of
            // one with no height.
            minTempInPreConvertedForm = minTempInPreConvertedForm - 0.2f;
            maxTempInPreConvertedForm = maxTempInPreConvertedForm + 0.2f;
        }

        //Calculate the top and bottom of the bar within the overall range
        float topYSweep = topOffset + actualBarHeight * (1 - ((maxTempInPreConvertedForm - overallMin) / overallRange));
        // Higher temperatures give smaller y, nearer the top: with a 320px bar area, a 40px
        // offset, a minimum of 3.7 and a range of 12.6, a max of 15 lands at about 73px and a min
        // of 8 at about 251px.
        float bottomYSweep = topOffset + actualBarHeight * (1 - ((minTempInPreConvertedForm - overallMin) / overallRange));
        // The bar starts 7dp from the bitmap's left edge, and the labels line up with it.
        int lineStartX = Dp.dpToPixels(activity, 7);

        // The corner radii are 15 raw pixels, not dp, so corners look rounder on lower-density
        // screens.
        canvas.drawRoundRect(lineStartX, topYSweep, roundModalWidth + lineStartX, bottomYSweep, 15, 15, paint);

        //Draw min and max temp on bar prettily
        Paint forecastTempRangeTextColour = new Paint();
        forecastTempRangeTextColour.setStyle(Paint.Style.FILL);
        forecastTempRangeTextColour.setColor(ContextCompat.getColor(activity, R.color.summaryTemperatureBarColor));
        forecastTempRangeTextColour.setAntiAlias(true);
        // Label text size is 12sp, so it follows the user's font scaling.
        forecastTempRangeTextColour.setTextSize(Dp.spToPixels(activity, 12f));

        String maxTempStr = dataFormatter.temperatureFromPreConvertedValue(maxTempInPreConvertedForm);
        float textPosition = lineStartX;
        // drawText places the baseline at y, so the max label sits 8dp above the bar top.
        canvas.drawText(maxTempStr, textPosition, topYSweep - Dp.dpToPixels(activity, 8), forecastTempRangeTextColour);

        String minTempStr = dataFormatter.temperatureFromPreConvertedValue(minTempInPreConvertedForm);
        textPosition = lineStartX;
        // The min label's baseline is 15dp below the bar, which leaves room for the glyph height
        // above it, so the text clears the bar.
        canvas.drawText(minTempStr, textPosition, bottomYSweep + Dp.dpToPixels(activity, 15), forecastTempRangeTextColour);

        // A new bitmap is made on every call; nothing here caches or reuses it.
        return bitmap;
    }
}
