/*
 * Builds a stacked wind bar chart with one bar per forecast time point. Each bar's lower segment
 * is the wind speed and its upper segment is the gust excess over that speed, so the total height
 * equals the gust. Values come from PreferredValue for each Forecast. Bars are grouped into one
 * data set per day, each with a main and a sub colour, and x positions run on across days. The
 * left axis spans 0 to the highest gust plus 5, with integer labels. Day names and colours go into
 * the summaryTable legend views, and the chart is invalidated last.
 */
package com.zaldalix.weatherforecastuk.component;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.util.PreferredValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.TextStyle;

public class SummaryWindBarChart {
    private Activity activity;

    public SummaryWindBarChart(Activity activity) {
        this.activity = activity;
    }

    public void addStackedWindBarChartToSummaryPage(BarChart chart, WeatherForecastData forecastData, TableLayout summaryTable) {
        List<BarEntry> barEntryList = new ArrayList<>();
        List<IBarDataSet> dataSets = new ArrayList<>();
        int entryCount = 0;
        int dayCount = 0;
        // Five main colours and five sub colours, indexed by day. The data must hold at most five
        // days.
        int[] colors = new int[]{BarChartColors.DAY_1_COLOR, BarChartColors.DAY_2_COLOR, BarChartColors.DAY_3_COLOR, BarChartColors.DAY_4_COLOR, BarChartColors.DAY_5_COLOR};
        int[] subColors = new int[]{BarChartColors.DAY_1_SUB_COLOR, BarChartColors.DAY_2_SUB_COLOR, BarChartColors.DAY_3_SUB_COLOR, BarChartColors.DAY_4_SUB_COLOR, BarChartColors.DAY_5_SUB_COLOR};
        List<String> xAxisLabel = new ArrayList<>();
        // Float.MIN_VALUE is a tiny positive number, so any gust raises this value. With no time
        // points at all, it stays near zero.
        float maximumY = Float.MIN_VALUE;
        for (WeatherForecastDataForDay weatherForecastDataForDay : forecastData.getForecastDays()) {
            for (Forecast forecast : weatherForecastDataForDay.getForecastTimePointsForDay()) {
                PreferredValue pv = new PreferredValue(forecast);
                // A two-element stack, bottom then top. For example, speed 12 and gust 20 give
                // [12, 8], drawn as a bar 20 high.
                float[] valueSet = new float[2];
                valueSet[0] = pv.windSpeed();
                valueSet[1] = pv.windGust() - pv.windSpeed();

                barEntryList.add(new BarEntry(entryCount, valueSet));
                entryCount++;

                // Keeps 5 units of headroom above the largest gust. Gusts of 20 and 33 leave
                // maximumY at 38.
                if (pv.windGust() + 5 > maximumY)
                    maximumY = pv.windGust() + 5;
            }

            BarDataSet barDataSet = new BarDataSet(barEntryList, weatherForecastDataForDay.getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
            xAxisLabel.add(weatherForecastDataForDay.getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));

            // Blank stack labels, so neither segment is named.
            barDataSet.setStackLabels(new String[]{"", ""});
            // The first colour fills the speed segment and the second fills the gust segment of
            // every bar in this day's set.
            barDataSet.setColors(colors[dayCount], subColors[dayCount]);

            dataSets.add(barDataSet);
            barEntryList = new ArrayList<>();
            dayCount++;

        }
        BarData data = new BarData(dataSets);
        data.setDrawValues(false);
        chart.setData(data);


        chart.setDescription(null);


        // A fixed range of 0 to maximumY keeps the tallest bar just below the top of the axis.
        chart.getAxisLeft().setAxisMinimum(0); // start at zero
        chart.getAxisLeft().setAxisMaximum(maximumY);
        chart.getAxisRight().setEnabled(false); // no right axis
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);

        // Truncates axis values to whole numbers, so 12.7 is shown as "12".
        chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return Integer.toString((int) value);
            }
        });
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(activity, R.color.barChartYAxis));
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.setTouchEnabled(false);
        chart.getXAxis().setDrawLabels(false); //No labels at the bottom
        chart.getLegend().setEnabled(false);

        if (xAxisLabel.size() > 0)
            setLegendDay(summaryTable, colors[0], xAxisLabel.get(0), R.id.day1Legend, R.id.day1Name);
        if (xAxisLabel.size() > 1)
            setLegendDay(summaryTable, colors[1], xAxisLabel.get(1), R.id.day2Legend, R.id.day2Name);
        if (xAxisLabel.size() > 2)
            setLegendDay(summaryTable, colors[2], xAxisLabel.get(2), R.id.day3Legend, R.id.day3Name);
        if (xAxisLabel.size() > 3)
            setLegendDay(summaryTable, colors[3], xAxisLabel.get(3), R.id.day4Legend, R.id.day4Name);
        if (xAxisLabel.size() > 4)
            setLegendDay(summaryTable, colors[4], xAxisLabel.get(4), R.id.day5Legend, R.id.day5Name);

        // Redraws after the data, axis settings and legend views are all in place.
        chart.invalidate();
    }

    /**
     * Colours the swatch view and sets the day name. Both ids must exist inside summaryTable, and
     * the name view must be a TextView.
     */
    private void setLegendDay(TableLayout summaryTable, int color, String label, int dayLegendControl, int dayNameControl) {
        summaryTable.findViewById(dayLegendControl).setBackgroundColor(color);
        ((TextView) (summaryTable.findViewById(dayNameControl))).setText(label);
    }
}
