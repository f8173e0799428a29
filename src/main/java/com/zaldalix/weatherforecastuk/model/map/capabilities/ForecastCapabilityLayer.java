/*
 * Shows forecast data only, built from forecast services added one at a time. Its timesteps are
 * worked out once from each service's default time plus hour offsets. Tile URLs are resolved
 * through the base class, and the first forecast step is the default.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

/**
 *
 * Layer that only shows forecast data
 */
public class ForecastCapabilityLayer extends BaseCapabilityLayer
{
    private List<ForecastService> servicesForLayer = new ArrayList<>();
    private static final long serialVersionUID = 1L;

    public ForecastCapabilityLayer(String serviceLayerName)
    {
        // Stays null when the name matches no capability name.
        this.displayName = CapabilityType.fromCapabilityName(serviceLayerName);
    }

    public void addServiceForLayer(ForecastService service)
    {
        servicesForLayer.add(service);
    }

    @Override
    public synchronized List<Instant> getTimesteps()
    {
        return timesteps;
    }

    @Override
    public void initializeTimesteps()
    {
        // Fills the list only while it is empty, so calling this again does not add duplicates;
        // services added afterwards are not counted.
        if(timesteps.isEmpty())
        {
            addForecastTimesteps(servicesForLayer, timesteps);
        }
    }

    @Override
    public String getUrlForTimestep(int timestepIndex, String x, String y, String z)
    {
        // Builds the URL once for the log and again for the return value.
        Log.d(this, "x: " +  x + ", y: " + y + ", z: " + z + ", url: " + getUrlForTimestep(servicesForLayer, timestepIndex, x, y, z));
        return getUrlForTimestep(servicesForLayer, timestepIndex, x, y, z);
    }

    /**
     * Same running-total lookup as the base class, counting each service's timestep list; returns
     * null past the last step.
     */
    public ForecastService getServiceForLayerTimestepIndex(int timestepIndex)
    {
        int timestepCount = 0;
        for (ForecastService service : servicesForLayer)
        {
            timestepCount += service.getTimesteps().size();
            if(timestepIndex < timestepCount)
            {
                return service;
            }
        }
        return null;
    }

    @Override
    public int getDefaultTimestepIndex()
    {
        return 0;
    }
    public List<ForecastService> getServicesForLayer() { return servicesForLayer; }
}
