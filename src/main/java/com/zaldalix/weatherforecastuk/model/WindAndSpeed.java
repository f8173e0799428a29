/*
 * Pairs a wind direction with a speed; it has no setters, and the boxed Double speed may be null.
 */
package com.zaldalix.weatherforecastuk.model;

public class WindAndSpeed {
    private WindDirection direction;
    private Double speed;

    public WindAndSpeed(WindDirection direction, Double speed) {
        this.direction = direction;
        this.speed = speed;
    }

    public WindDirection getDirection() {
        return direction;
    }

    public Double getSpeed() {
        return speed;
    }
}
