package com.zaldalix.weatherforecastuk.model.map.capabilities;

/**
 *
 * Models a single resource that can be displayed on the map
 */
public interface I_CapabilityService
{
    /**
     * The index is relative to this service's own timesteps, not the layer's.
     */
    String getBaseUrl(int serviceTimestepIndex);

    int numberOfTimesteps();
}
