/*
 * Holds the readings for one forecast point as a mutable bean filled through setters. Every
 * measurement is a boxed Integer or Float that stays null until set, so null means the value was
 * not supplied and callers must check it before unboxing. Weather and wind direction instead start
 * as UNKNOWN, so their getters return null only if null is set explicitly.
 */
package com.zaldalix.weatherforecastuk.model;

import org.threeten.bp.Instant;

public class Forecast {
    private Integer airQuality;
    private Float feelsLikeTemperature;
    /**
     * A threetenbp Instant is a point on the timeline with no time zone, so showing it as local
     * time needs a zone to be supplied.
     */
    private Instant forecastDateTime;
    private Float precipitationProbability;
    private Float pressure;
    private Float relativeHumidity;
    private Float temperature;
    private Integer uv;
    private Float visibility;
    /**
     * The UNKNOWN default keeps a forecast with no weather set from reporting null.
     */
    private WeatherType weather = WeatherType.UNKNOWN;
    private WindDirection windDirection = WindDirection.UNKNOWN;
    private Float windGust;
    private Float windSpeed;

    public Forecast() {
    }

    public Integer getAirQuality() {
        return airQuality;
    }

    public Float getFeelsLikeTemperature() {
        return feelsLikeTemperature;
    }

    public Instant getForecastDateTime() {
        return forecastDateTime;
    }

    public Float getPrecipitationProbability() {
        return precipitationProbability;
    }

    public Float getPressure() {
        return pressure;
    }

    public Float getRelativeHumidity() {
        return relativeHumidity;
    }

    public Float getTemperature() {
        return temperature;
    }

    public Integer getUv() {
        return uv;
    }

    public Float getVisibility() {
        return visibility;
    }

    public WeatherType getWeather() {
        return weather;
    }

    public WindDirection getWindDirection() {
        return windDirection;
    }

    public Float getWindGust() {
        return windGust;
    }

    public Float getWindSpeed() {
        return windSpeed;
    }

    public void setAirQuality(Integer airQuality) {
        this.airQuality = airQuality;
    }

    /**
     * Sets the value read by getFeelsLikeTemperature, even though this setter's name is shorter
     * than the getter's.
     */
    public void setFeelsLike(Float feelsLikeTemperature) {
        this.feelsLikeTemperature = feelsLikeTemperature;
    }

    public void setForecastDateTime(Instant forecastDateTime) {
        this.forecastDateTime = forecastDateTime;
    }

    public void setPrecipitationProbability(Float precipitationProbability) {
        this.precipitationProbability = precipitationProbability;
    }

    public void setPressure(Float pressure) {
        this.pressure = pressure;
    }

    public void setRelativeHumidity(Float relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public void setUv(Integer uv) {
        this.uv = uv;
    }

    public void setVisibility(Float visibility) {
        this.visibility = visibility;
    }

    /**
     * Passing null here replaces the UNKNOWN default, after which getWeather returns null.
     */
    public void setWeather(WeatherType weather) {
        this.weather = weather;
    }

    /**
     * As with weather, passing null replaces the UNKNOWN default.
     */
    public void setWindDirection(WindDirection windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(Float windGust) {
        this.windGust = windGust;
    }

    public void setWindSpeed(Float windSpeed) {
        this.windSpeed = windSpeed;
    }
}
