/*
 * Joins observation and forecast services into one timeline, with all observation steps first and
 * then the forecast steps. A layer index below the observation total goes to the observation
 * services. Any higher index is shifted down by that total and goes to the forecast services. The
 * default position is the last observation step.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

/**
 * CapabilityLayer that contains services that return both OBSERVATION and FORECAST urls
 *
 */
public class HybridCapabilityLayer extends BaseCapabilityLayer
{
    private List<ForecastService> forecastServices = new ArrayList<>();
    private List<ObservationsService> observationServices = new ArrayList<>();
    /**
     * Summed when observation services are added, so timesteps added to those services later are
     * not counted.
     */
    private int totalObservationTimesteps;

    public HybridCapabilityLayer(CapabilityType displayName)
    {
        this.displayName = displayName;
    }

    public void addForecastServices(List<ForecastService> forecastServices)
    {
        // Drop the first timestep of the first forecast service
        if(forecastServices.size() > 0)
        {
            // Removes the step from the first service's own list, so that service's count also
            // drops by one; an empty timestep list here throws IndexOutOfBoundsException.
            forecastServices.get(0).getTimesteps().remove(0);
        }
        this.forecastServices.addAll(forecastServices);
    }

    public void addObservationServices(List<ObservationsService> observationServices)
    {
        this.observationServices.addAll(observationServices);
        for(ObservationsService service : observationServices)
        {
            totalObservationTimesteps += service.getTimesteps().size();
        }
    }

    @Override
    public synchronized List<Instant> getTimesteps()
    {
        return timesteps;
    }

    @Override
    public void initializeTimesteps()
    {
        if(timesteps.isEmpty())
        {
            // Observations go first so list positions line up with the split used in
            // getUrlForTimestep.
            addObservationsTimesteps(observationServices, timesteps);
            addForecastTimesteps(forecastServices, timesteps);
        }
    }

    @Override
    public String getUrlForTimestep(int timestepIndex, String x, String y, String z)
    {
        if(timestepIndex >= totalObservationTimesteps)
        {
            // With 4 observation steps, layer index 6 becomes forecast index 2.
            return getUrlForTimestep(forecastServices, timestepIndex - totalObservationTimesteps, x, y, z);
        }
        else
        {
            return getUrlForTimestep(observationServices, timestepIndex, x, y, z);
        }
    }

    @Override
    public int getDefaultTimestepIndex()
    {
        // With no observation steps the default falls back to the first step, and the case is
        // logged.
        if(numberOfObservationTimesteps() == 0)
        {
            Log.unexpectedScenario(new IllegalStateException("Found Hybrid layer (" + getLayerType().getMapDisplayName() + ") with 0 observation timesteps (" + timesteps.size() + " total steps)"));
            return 0;
        }
        return numberOfObservationTimesteps() - 1;
    }

    public List<ForecastService> getForecastServices()
    {
        return forecastServices;
    }
    public List<ObservationsService> getObservationServices() { return observationServices; }

    public int numberOfObservationTimesteps()
    {
        return totalObservationTimesteps;
    }
}
