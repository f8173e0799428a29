/*
 * Builds a layer's timestep list and tile URLs from several services laid end to end. Subclasses
 * fill the shared timesteps list in service order, and a layer-wide timestep index is resolved to
 * one service and an index inside it. That service's URL then gets the x, y and z tile values. The
 * service list passed in must be in the same order used to add the timesteps.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.util.URLSubstituter;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * A Capability layer is an aggregation of one or more services. It provides any functionality common to all services
 * the aggregate types.
 *
 */
public abstract class BaseCapabilityLayer implements I_CapabilityLayer
{
    protected CapabilityType displayName;
    /**
     * Filled by subclasses' initializeTimesteps with the timesteps of every service, one after
     * another in service order.
     */
    protected List<Instant> timesteps = new ArrayList<>();

    protected void addObservationsTimesteps(List<ObservationsService> servicesForLayer, List<Instant> timesteps)
    {
        for(ObservationsService service : servicesForLayer)
        {
            List<Instant> serviceTimesteps = service.getTimesteps();
            timesteps.addAll(serviceTimesteps);
        }
    }

    /**
     * Each forecast timestep is an hour offset from the service's default timestamp, so offsets 0,
     * 3 and 6 give the default time, three hours later and six hours later.
     */
    protected void addForecastTimesteps(List<ForecastService> servicesForLayer, List<Instant> timesteps)
    {
        for(ForecastService service : servicesForLayer)
        {
            for(int i = 0; i < service.getTimesteps().size(); i++)
            {
                Integer serviceTimestep = service.getTimesteps().get(i);
                timesteps.add(service.getDefaultTimestamp().plus(serviceTimestep, ChronoUnit.HOURS));
            }
        }
    }

    protected String getUrlForTimestep(List<? extends I_CapabilityService> servicesForLayer, int timestepIndex, String x, String y, String z)
    {
        I_CapabilityService service = getServiceForLayerTimestepIndex(servicesForLayer, timestepIndex);
        String baseUrl = service.getBaseUrl(getServiceTimestepIndexFromLayerTimestepIndex(servicesForLayer, timestepIndex));
        return URLSubstituter.urlFromXYZ(baseUrl, x, y, z);
    }

    /**
     * Keeps a running total over the services: with services of 3 and 5 timesteps, layer index 4
     * lands in the second service at index 4 - 3 = 1, while index 8 is past the total and yields
     * 0.
     */
    protected int getServiceTimestepIndexFromLayerTimestepIndex(List<? extends I_CapabilityService> servicesForLayer, int timestepIndex)
    {
        int timestepCount = 0;
        for (I_CapabilityService service : servicesForLayer)
        {
            int serviceTimesteps = service.numberOfTimesteps();
            if(timestepIndex < (timestepCount + serviceTimesteps))
            {
                return timestepIndex - timestepCount;
            }
            timestepCount += serviceTimesteps;
        }

        // Index lies beyond all services
        return 0;
    }

    /**
     * Uses the same running total, so index 4 with services of 3 and 5 steps returns the second
     * service, and an index past the total returns null.
     */
    private I_CapabilityService getServiceForLayerTimestepIndex(List<? extends I_CapabilityService> servicesForLayer, int timestepIndex)
    {
        int timestepCount = 0;
        for (I_CapabilityService service : servicesForLayer)
        {
            timestepCount += service.numberOfTimesteps();
            if(timestepIndex < timestepCount)
            {
                return service;
            }
        }
        // Index lies beyond all services
        return null;
    }

    @Override
    public CapabilityType getLayerType()
    {
        return displayName;
    }
}
