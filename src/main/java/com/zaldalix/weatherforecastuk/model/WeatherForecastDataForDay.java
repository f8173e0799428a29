/*
 * A plain bean that Gson serialises inside WeatherForecastDataForDayConverter. A whole list of
 * these objects is stored as one JSON column, with forecastDay written by LocalDateAdapter and the
 * summaries and time points written by ForecastTypeAdapter. By Gson's default naming, the field
 * names become the JSON keys, so renaming a field changes the stored format.
 */
package com.zaldalix.weatherforecastuk.model;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * One day of a 5 day forecast: its day and night summaries and its time points in time order.
 */
public class WeatherForecastDataForDay {

    private LocalDate forecastDay;
    private Forecast daySummary;
    private Forecast nightSummary;
    /**
     * Starts empty; the setter stores the given list itself, so later changes to that list change
     * this day.
     */
    private List<Forecast> forecastTimePointsForDay = new ArrayList<>();

    public Forecast getDaySummary() {
        return daySummary;
    }

    public LocalDate getForecastDay() {
        return forecastDay;
    }

    public List<Forecast> getForecastTimePointsForDay() {
        return forecastTimePointsForDay;
    }

    public Forecast getNightSummary() {
        return nightSummary;
    }

    public void setDaySummary(Forecast daySummary) {
        this.daySummary = daySummary;
    }

    public void setForecastDay(LocalDate forecastDay) {
        this.forecastDay = forecastDay;
    }

    public void setForecastTimePointsForDay(List<Forecast> forecastTimePointsForDay) {
        this.forecastTimePointsForDay = forecastTimePointsForDay;
    }

    public void setNightSummary(Forecast nightSummary) {
        this.nightSummary = nightSummary;
    }
}
