package com.zaldalix.weatherforecastuk.model.map.capabilities;

import java.util.List;

import org.threeten.bp.Instant;

/**
 *
 * Models a single layer that can be displayed on the map. It has one or more capability services
 * that provide the URL of the layer resource(s) to display
 */
public interface I_CapabilityLayer
{
    /**
     * Empty until initializeTimesteps runs. Its indices are the ones getUrlForTimestep accepts and
     * getDefaultTimestepIndex returns.
     */
    List<Instant> getTimesteps();
    void initializeTimesteps();
    String getUrlForTimestep(int timestepIndex, String x, String y, String z);
    int getDefaultTimestepIndex();
    CapabilityType getLayerType();
}
