/*
 * Describes one forecast map resource whose URL is a template. Setters supply the service name,
 * layer name, image format, default time and hour-offset timesteps. substitueBaseUrl fills in the
 * fixed placeholders and switches to https. Each timestep's URL is then made by replacing the
 * timestep placeholder with that offset.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

/**
 *
 * Information for retrieving a single forecast resource to display in the map
 */
public class ForecastService implements I_CapabilityService
{
    private String baseUrl;
    private Instant defaultTimestamp;
    private String imageFormat;
    private String layerName;
    private String serviceName;
    /**
     * Hour offsets from defaultTimestamp, not absolute times.
     */
    private List<Integer> timesteps = new ArrayList<>();
    private Map<Integer, String> baseUrlMap = new HashMap<>();

    @Override
    public String getBaseUrl(int serviceTimestepIndex)
    {
        // Relies on substitueBaseUrl having already filled the other placeholders; for an offset
        // of 3, "{Timestep}" becomes "3".
        Integer timestep = getTimesteps().get(serviceTimestepIndex);
        return baseUrl.replace("{Timestep}", Integer.toString(timestep));
    }

    /**
     * Reports false when a required field is null or there are no timesteps. It also reports false
     * when formatting the default time or converting a timestep to text throws, which includes a
     * null entry in the list, and logs the exception.
     */
    public boolean canConstructValidUrl()
    {
        try
        {
            // Each check logs which field is null, and evaluation stops at the first one missing.
            if(!isNotNull(serviceName, "serviceName") ||
                    !isNotNull(layerName, "layerName") ||
                    !isNotNull(imageFormat, "imageFormat") ||
                    !isNotNull(baseUrl, "baseUrl") ||
                    !isNotNull(defaultTimestamp, "defaultTimestamp") ||
                    timesteps.size() <= 0)
            {
                return false;
            }
            // Formatting throws if any of the values can't be used in a url
            DateUtil.formatInstantUTC(defaultTimestamp, "yyyy-MM-dd'T'HH:mm:ss");
            for(Integer timestep : timesteps)
            {
                Integer.toString(timestep);
            }
        }
        catch (Exception e)
        {
            Log.e(this, "Map Layer is invalid", e);
            return false;
        }


        return true;
    }

    private boolean isNotNull(Object field, String fieldName)
    {
        if(field == null)
        {
            Log.e(this, "Service layer field '" + fieldName + "' must not be null");
            return false;
        }
        return true;
    }

    /**
     * Must run after every setter it reads, since a null serviceName, layerName, imageFormat or
     * defaultTimestamp makes the replacement throw.
     */
    public void substitueBaseUrl()
    {
        baseUrl = baseUrl.replace("{Service}", serviceName);
        baseUrl = baseUrl.replace("{LayerName}", layerName);
        baseUrl = baseUrl.replace("{ImageFormat}", imageFormat);
        baseUrl = baseUrl.replace("{DefaultTime}", DateUtil.formatInstantUTC(defaultTimestamp, "yyyy-MM-dd'T'HH:mm:ss"));
        // Replaces the first step and every later one too, so each http: in the template becomes
        // https:.
        baseUrl = baseUrl.replace("http:", "https:");

        Log.d(this, "Base url: " + baseUrl);
        for(Integer timestep : timesteps)
        {
            // Only "{Timestep}" remains to replace here, so each offset gets its own finished URL
            // keyed by the offset.
            String timestepUrl = baseUrl.replace("{Timestep}", Integer.toString(timestep));
            baseUrlMap.put(timestep, timestepUrl);
        }
    }

    public void setDefaultTimestamp(String defaultTimestamp)
    {
        // A value that does not end in Z, after trimming, gets one appended so Instant.parse reads
        // it as UTC; a null value reaches Instant.parse unchanged.
        if(defaultTimestamp != null && !defaultTimestamp.trim().endsWith("Z"))
        {
            defaultTimestamp += "Z";
        }
        this.defaultTimestamp = Instant.parse(defaultTimestamp);
    }

    @Override
    public int numberOfTimesteps()
    {
        return timesteps.size();
    }

    public Instant getDefaultTimestamp() { return defaultTimestamp; }

    public String getImageFormat() { return imageFormat; }

    public String getLayerName() { return layerName; }

    public String getServiceName() { return serviceName; }

    public List<Integer> getTimesteps() { return timesteps; }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public void setImageFormat(String imageFormat)
    {
        this.imageFormat = imageFormat;
    }

    public void setLayerName(String layerName)
    {
        this.layerName = layerName;
    }


    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setTimesteps(List<Integer> timesteps)
    {
        this.timesteps = timesteps;
    }

}
