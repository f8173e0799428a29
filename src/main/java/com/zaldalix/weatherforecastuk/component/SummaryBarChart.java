/*
 * Fills a BarChart with one bar per forecast time point, grouped into one coloured data set per
 * forecast day. The caller supplies a BarChartData that picks the plotted value from each
 * Forecast, a y-axis formatter and optional axis bounds. X positions run on across days, so the
 * days sit side by side in a single row of bars. The chart is made static, with no grid, x labels
 * or built-in legend. Day names and colours are instead written into legend views inside
 * summaryTable.
 */
package com.zaldalix.weatherforecastuk.component;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.TextStyle;

public class SummaryBarChart {
    private Activity activity;

    public SummaryBarChart(Activity activity) {
        this.activity = activity;
    }


    /**
     * Chosen by the caller; returns the y value plotted for one forecast time point.
     */
    public interface BarChartData {
        float data(Forecast data);
    }

    /**
     * Passing Float.MIN_VALUE as minimum or Float.MAX_VALUE as maximum leaves that left-axis bound
     * to the chart's automatic range.
     */
    public void addBarChartToSummaryPage(BarChart chart, WeatherForecastData forecastData, BarChartData barChartData, IAxisValueFormatter hfValueFormatter, float minimum, float maximum, TableLayout summaryTable) {
        List<BarEntry> barChartData1 = new ArrayList<>();
        List<String> xAxisLabel = new ArrayList<>();
        List<IBarDataSet> dataSets = new ArrayList<>();
        // entryCount is never reset between days. If day one has 8 time points, they take x 0 to
        // 7, and day two starts at x 8.
        int entryCount = 0;
        int dayCount = 0;
        // One colour per day, indexed by dayCount. The forecast data must therefore hold at most
        // five days.
        int[] colors = new int[]{BarChartColors.DAY_1_COLOR, BarChartColors.DAY_2_COLOR, BarChartColors.DAY_3_COLOR, BarChartColors.DAY_4_COLOR, BarChartColors.DAY_5_COLOR};
        for (WeatherForecastDataForDay weatherForecastDataForDay : forecastData.getForecastDays()) {
            for (Forecast forecast : weatherForecastDataForDay.getForecastTimePointsForDay()) {
                barChartData1.add(new BarEntry(entryCount, barChartData.data(forecast)));
                entryCount++;
            }
            // The day's short English name, for example "Mon", serves both as the data set label
            // and as the legend text.
            BarDataSet barDataSet = new BarDataSet(barChartData1, weatherForecastDataForDay.getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
            xAxisLabel.add(weatherForecastDataForDay.getForecastDay().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
            barDataSet.setBarShadowColor(colors[dayCount]);
            barDataSet.setColor(colors[dayCount]);
            barDataSet.setBarBorderColor(colors[dayCount]);
            dataSets.add(barDataSet);
            // Each BarDataSet keeps its own entry list. The next day starts a new list rather than
            // clearing the one just handed to the data set.
            barChartData1 = new ArrayList<>();
            dayCount++;

        }


        BarData data = new BarData(dataSets);
        data.setDrawValues(false);


        chart.setData(data);
        chart.invalidate();

        chart.setDescription(null);

        // The Float.MIN_VALUE and Float.MAX_VALUE sentinels mean "not given", so the bound is only
        // set when the caller passes a real value.
        if (minimum != Float.MIN_VALUE)
            chart.getAxisLeft().setAxisMinimum(minimum);
        if (maximum != Float.MAX_VALUE)
            chart.getAxisLeft().setAxisMaximum(maximum);
        chart.getAxisRight().setEnabled(false); // no right axis
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);

        chart.getAxisLeft().setValueFormatter(hfValueFormatter);
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(activity, R.color.barChartYAxis));

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Touch is disabled, so the chart never highlights, zooms or pans.
        chart.setTouchEnabled(false);
        chart.getXAxis().setDrawLabels(false); //No labels at the bottom
        chart.getLegend().setEnabled(false);


        // Legend rows are filled only for days that exist. For example, with three days only day1
        // to day3 are set, and the day4 and day5 views keep their earlier contents.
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
