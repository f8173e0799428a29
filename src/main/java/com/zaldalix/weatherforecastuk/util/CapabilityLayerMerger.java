package com.zaldalix.weatherforecastuk.util;

import com.zaldalix.weatherforecastuk.model.map.capabilities.CapabilityType;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.HybridCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.I_CapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ObservationsCapabilityLayer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for taking the forecast and observation capability layers and
 * merging them into the final list of layers to display in the map.
 * <strong>Please do not alter this logic lightly!</strong>
 */

public class CapabilityLayerMerger
{
    private CapabilityLayerMerger() {}

    /**
     * Output order is the forecast layers, plain or hybrid, in input order, followed by the
     * observation-only layers in input order. Empty inputs give an empty list.
     */
    public static List<I_CapabilityLayer> mergeCapabilityLayers(List<ForecastCapabilityLayer> forecastCapabilityLayers,
                                                                List<ObservationsCapabilityLayer> observationsCapabilityLayers)
    {
        // Final list of layers to show in the map
        List<I_CapabilityLayer> allCapabilityLayers = new ArrayList<>();

        // Map of the observation layer types, makes looking up easier
        Map<CapabilityType, ObservationsCapabilityLayer> observationsTypeMap = createObservationsTypeMap(observationsCapabilityLayers);

        // At this point we consider the forecast capabilities layers the most important
        Set<CapabilityType> hybridCapabilityTypes = addForecastAndHybridLayers(forecastCapabilityLayers, observationsTypeMap, allCapabilityLayers);

        // Now do the leftover observations, where we haven't done the forecast yet
        addObservationLayers(observationsCapabilityLayers, hybridCapabilityTypes, allCapabilityLayers);

        // Initialize the timesteps only once all the layers and their services are in place
        for (I_CapabilityLayer capabilityLayer : allCapabilityLayers)
        {
            // This has to run after merging, because a hybrid layer only holds both its forecast
            // and observation services once it is built.
            capabilityLayer.initializeTimesteps();
        }

        return allCapabilityLayers;
    }

    private static Map<CapabilityType, ObservationsCapabilityLayer> createObservationsTypeMap(List<ObservationsCapabilityLayer> observationsCapabilityLayers)
    {
        // If two observation layers share a type, the later one takes the map slot and is the only
        // one joined into a hybrid.
        Map<CapabilityType, ObservationsCapabilityLayer> typeMap = new EnumMap<>(CapabilityType.class);

        for (ObservationsCapabilityLayer capability : observationsCapabilityLayers)
        {
            typeMap.put(capability.getLayerType(), capability);
        }

        return typeMap;
    }

    /**
     * Loop through all the forecast capability layers and if there is a matching observation layer join them
     * together to form one hybrid capability layer.
     *
     * @return Returns a set which is a map of all the capability types which the loop above was able combine forecast layers and observation layers.
     */
    private static Set<CapabilityType> addForecastAndHybridLayers(List<ForecastCapabilityLayer> forecastCapabilityLayers, Map<CapabilityType, ObservationsCapabilityLayer> observationsTypeMap, List<I_CapabilityLayer> allCapabilityLayers)
    {
        // Holds the types that became hybrids, so their observation layers are left out later
        // rather than shown twice.
        Set<CapabilityType> hybridCapabilityTypes = new HashSet<>();

        // Add the forecast capabilities by looping through all the forecast capabilities
        // Join the ForecastCapabilityLayer and the (if a matching one exists) ObservationsCapabilityLayer to create a HybridCapabilityLayer
        for (ForecastCapabilityLayer forecastCapability : forecastCapabilityLayers)
        {
            // See if we have a matching observations map layer, i.e. one with the same type
            if (observationsTypeMap.containsKey(forecastCapability.getLayerType()))
            {
                // Create a Hybrid Capability layer and add the Forecast and Observation services
                HybridCapabilityLayer hybridCapabilityLayer = new HybridCapabilityLayer(forecastCapability.getLayerType());
                hybridCapabilityLayer.addForecastServices(forecastCapability.getServicesForLayer());
                hybridCapabilityLayer.addObservationServices(observationsTypeMap.get(forecastCapability.getLayerType()).getServicesForLayer());

                allCapabilityLayers.add(hybridCapabilityLayer);

                // Record that we found hybrid forecast and observation layers for the current capability layer.
                hybridCapabilityTypes.add(forecastCapability.getLayerType());
            }
            // It's a forecast only layer, no observations for this capability
            else
            {
                // The forecast layer object itself is added, not wrapped.
                allCapabilityLayers.add(forecastCapability);
            }
        }

        return hybridCapabilityTypes;
    }

    /**
     * Loop through all the observation capability layers creating a non hybrid layer if there wasn't a matching capability layer
     * found using both forecast and observation layers.
     */
    private static void addObservationLayers(List<ObservationsCapabilityLayer> observationsCapabilityLayers, Set<CapabilityType> hybridCapabilityTypes, List<I_CapabilityLayer> allCapabilityLayers)
    {
        // Loop through the observations layers
        for (ObservationsCapabilityLayer observationsCapability : observationsCapabilityLayers)
        {
            // If the hybrid map doesn't contain the Capability Type key then we have an observations only capbility layer
            if (!hybridCapabilityTypes.contains(observationsCapability.getLayerType()))
            {
                // Observation-only layers are always appended after every forecast and hybrid
                // layer.
                allCapabilityLayers.add(observationsCapability);
            }
        }
    }
}
