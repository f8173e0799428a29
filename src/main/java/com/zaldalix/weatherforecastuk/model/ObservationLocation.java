/*
 * Pairs a station's name and coordinates, which are fixed when it is built, with the observations
 * read for it; the observations parser appends each Rep to this list and then sums the list sizes
 * to check that the feed held any observation.
 */
package com.zaldalix.weatherforecastuk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An observing station with its observations. The list starts empty and is filled in place.
 */
public class ObservationLocation {

    private final String locationName;
    private final double latitude;
    private final double longitude;
    private final List<Observation> observations = new ArrayList<>();

    public ObservationLocation(String locationName, double latitude, double longitude) {
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the live list, not a copy, so a caller's adds change this station.
     */
    public List<Observation> getObservations() {
        return observations;
    }
}
