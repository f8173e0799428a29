/*
 * Shows historical observations only, taken from observation services added one at a time. Its
 * timesteps are the services' timesteps joined together, tile URLs are resolved through the base
 * class, and the default is the latest step.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

/**
 *
 * Layer that only shows historical data
 */
public class ObservationsCapabilityLayer extends BaseCapabilityLayer
{
    private List<ObservationsService> servicesForLayer = new ArrayList<>();

    public ObservationsCapabilityLayer(String serviceLayerName)
    {
        this.displayName = CapabilityType.fromCapabilityName(serviceLayerName);
    }

    public void addServiceForLayer(ObservationsService service)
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
        // Fills the list only while it is empty, so repeated calls do not duplicate timesteps.
        if(timesteps.isEmpty())
        {
            addObservationsTimesteps(servicesForLayer, timesteps);
        }
    }

    @Override
    public String getUrlForTimestep(int timestepIndex, String x, String y, String z)
    {
        Log.d(this, "x: " +  x + ", y: " + y + ", z: " + z + ", url: " + getUrlForTimestep(servicesForLayer, timestepIndex, x, y, z));
        return getUrlForTimestep(servicesForLayer, timestepIndex, x, y, z);
    }

    @Override
    public int getDefaultTimestepIndex()
    {
        // The last position in the list; it is -1 if initializeTimesteps has not filled it yet.
        return getTimesteps().size() - 1;
    }

    public List<ObservationsService> getServicesForLayer() { return servicesForLayer; }
}
