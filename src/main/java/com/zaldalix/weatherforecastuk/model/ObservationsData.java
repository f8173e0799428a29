/*
 * Collects the observation locations of one data set together with its timestamp. The list starts
 * empty and has no setter, so callers fill it through the list that getLocationsData returns.
 */
package com.zaldalix.weatherforecastuk.model;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

public class ObservationsData {
    private List<ObservationLocation> locationsData = new ArrayList<>();
    private Instant observationDataDate;

    public List<ObservationLocation> getLocationsData() {
        return locationsData;
    }

    public Instant getObservationDataDate() {
        return observationDataDate;
    }

    public void setObservationDataDate(Instant observationDataDate) {
        this.observationDataDate = observationDataDate;
    }
}
