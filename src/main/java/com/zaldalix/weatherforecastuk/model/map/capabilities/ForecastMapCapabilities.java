/*
 * Holds the layers available to the map together with the time they were downloaded.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;

/**
 *
 * Set of capabilities for creating the map UI for FORECAST/OBSERVATION layers
 */
public class ForecastMapCapabilities
{
    /**
     * addLayers appends, so layers added twice appear twice.
     */
    private List<I_CapabilityLayer> layers = new ArrayList<>();
    private Instant downloaded;

    private static final long serialVersionUID = 1L;

    public void addLayers(List<I_CapabilityLayer> newLayers)
    {
        layers.addAll(newLayers);
    }

    public Instant getDownloadedAt()
    {
        return downloaded;
    }

    public List<I_CapabilityLayer> getLayers()
    {
        return layers;
    }

    public void setDownloadedAt(Instant downloaded)
    {
        this.downloaded = downloaded;
    }

}
