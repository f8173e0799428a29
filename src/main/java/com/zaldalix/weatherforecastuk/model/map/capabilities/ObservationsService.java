/*
 * Describes one observation map resource with a URL template and a list of observation times.
 * substitueBaseUrl fills in the service, layer, format and style. It then stores one finished URL
 * per time, and getBaseUrl looks these up by list position.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

/**
 *
 * Information for retrieving a single observation resource to display in the map
 */
public class ObservationsService implements I_CapabilityService
{
    private String baseUrl;
    private String imageFormat;
    private String layerName;
    private String serviceName;
    private String style;
    private List<Instant> timesteps = new ArrayList<>();
    private Map<Instant, String> baseUrlMap = new HashMap<>();

    @Override
    public String getBaseUrl(int serviceTimestepIndex)
    {
        Instant instant = getTimesteps().get(serviceTimestepIndex);

        // Looks up the URL built by substitueBaseUrl and returns null for a time added after that
        // ran.
        return baseUrlMap.get(instant);
    }

    public void substitueBaseUrl()
    {
        baseUrl = baseUrl.replace("{Service}", serviceName);
        baseUrl = baseUrl.replace("{LayerName}", layerName);
        baseUrl = baseUrl.replace("{ImageFormat}", imageFormat);
        baseUrl = baseUrl.replace("http:", "https:");

        // With a style set, "chosenstyle" is replaced by it; without one, the whole
        // "&styles=chosenstyle" parameter is removed.
        if(style != null)
        {
            baseUrl = baseUrl.replace("chosenstyle", style);
        }
        else
        {
            baseUrl = baseUrl.replace("&styles=chosenstyle", "");
        }
        for(Instant instant : timesteps)
        {
            String timestepUrl = baseUrl.replace("{Time}", DateUtil.formatInstantUTC(instant, "yyyy-MM-dd'T'HH:mm:ss"));
            baseUrlMap.put(instant, timestepUrl);
        }
    }

    public void addTimestep(Instant timestep)
    {
        // Inserts at the front, so adding t1, t2, then t3 leaves the list as t3, t2, t1.
        timesteps.add(0, timestep);
    }

    @Override
    public int numberOfTimesteps()
    {
        return timesteps.size();
    }

    public String getBaseUrl() { return baseUrl; }

    public String getImageFormat() { return imageFormat; }

    public String getLayerName() { return layerName; }

    public String getServiceName() { return serviceName; }

    public String getStyle() { return style; }

    public List<Instant> getTimesteps() { return timesteps; }
    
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


    public void setStyle(String style)
    {
        this.style = style;
    }

}
