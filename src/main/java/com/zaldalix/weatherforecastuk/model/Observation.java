/*
 * Holds one weather observation: a time, several optional numeric readings, wind direction,
 * pressure tendency and weather type. get returns the value that belongs to one ObservationLayer,
 * so a single observation can feed any layer.
 */
package com.zaldalix.weatherforecastuk.model;

import org.threeten.bp.Instant;

public class Observation {

    private Instant observationDateTime;
    /**
     * These are boxed Doubles, so a missing reading stays null instead of becoming 0.
     */
    private Double temperature, windSpeed, windGust, dewPoint, relativeHumidity, pressure, visibility;
    /**
     * Direction and weather start as UNKNOWN rather than null; pressureTendency has no default and
     * stays null until it is set.
     */
    private WindDirection windDirection = WindDirection.UNKNOWN;
    private PressureTendency pressureTendency;
    private WeatherType weather = WeatherType.UNKNOWN;

    /**
     * Returns a Double, a WeatherType or a WindAndSpeed depending on the layer, so callers cast by
     * layer. A null layer throws NullPointerException at the switch. A layer with no case here,
     * which among the shown constants is WIND_DIRECTION, gets null.
     */
    public Object get(ObservationLayer layer) {
        switch (layer) {
            case HUMIDITY:
                return relativeHumidity;
            case PRESSURE:
                return pressure;
            case DEW_POINT:
                return dewPoint;
            case WIND_GUST:
                return windGust;
            case WIND_SPEED:
                // A new object is built on each call from the current direction and speed; speed
                // may be null while direction is still UNKNOWN.
                return new WindAndSpeed(windDirection, windSpeed);
            case TEMPERATURE:
                return temperature;
            case WEATHER_TYPE:
                return weather;
            case VISIBILITY:
                return visibility;
        }
        return null;
    }

    public Double getDewPoint() {
        return dewPoint;
    }

    public Instant getObservationDateTime() {
        return observationDateTime;
    }

    public Double getPressure() {
        return pressure;
    }

    public PressureTendency getPressureTendency() {
        return pressureTendency;
    }

    public Double getRelativeHumidity() {
        return relativeHumidity;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getVisibility() {
        return visibility;
    }

    public WeatherType getWeather() {
        return weather;
    }

    public WindDirection getWindDirection() {
        return windDirection;
    }

    public Double getWindGust() {
        return windGust;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public void setDewPoint(Double dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setObservationDateTime(Instant observationDateTime) {
        this.observationDateTime = observationDateTime;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setPressureTendency(PressureTendency pressureTendency) {
        this.pressureTendency = pressureTendency;
    }

    public void setRelativeHumidity(Double relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public void setVisibility(Double visibility) {
        this.visibility = visibility;
    }

    public void setWeather(WeatherType weather) {
        this.weather = weather;
    }

    public void setWindDirection(WindDirection windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(Double windGust) {
        this.windGust = windGust;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

}
