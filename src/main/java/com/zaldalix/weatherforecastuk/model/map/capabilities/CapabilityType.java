/*
 * Lists every layer the map can show, each with a capabilities name, a display label, an alpha
 * value and an icon resource. Layers are looked up by either name, and the display labels are
 * exported as an array whose order follows the declaration order of the constants.
 */
package com.zaldalix.weatherforecastuk.model.map.capabilities;

import com.zaldalix.weatherforecastuk.R;

/**
 *
 * All the layers that are available for display in the map
 */
public enum CapabilityType
{
    /**
     * Arguments are capability name, map display label, alpha and icon resource; the alpha values
     * given here range from 160 to 255.
     */
    RAINFALL("Rainfall", "Rainfall", 160, R.drawable.maps_rain),

    CLOUD_AND_RAIN("CloudAndRain", "Cloud and Rain", 180, R.drawable.maps_cloud_rain),

    CLOUD("Cloud", "Cloud", 200, R.drawable.maps_cloud),

    TEMPERATURE("Temperature", "Temperature", 180, R.drawable.maps_temperature),
    PRESSURE("Pressure", "Pressure", 255, R.drawable.maps_pressure),

    SATELLITE_IR("SatelliteIR", "Sat IR", 180, R.drawable.maps_sat_ir),
    SATELLITE_VIS("SatelliteVis", "Sat Visible", 180, R.drawable.maps_sat_visible),

    SATELLITE_IR_AND_RADAR("SatelliteIRAndRADAR", "Sat IR + Radar", 180, R.drawable.maps_sat_ir_radar),
    LIGHTNING("Lightning", "Lightning", 180, R.drawable.maps_lightning),

    SATELLITE_VIS_GLOBAL_COMPOSITE("SatelliteVisibleGlobalComposite", "Sat Global Vis", 180, R.drawable.maps_sat_global),
    SATELLITE_IR_GLOBAL_COMPOSITE("SatelliteIRGlobalComposite", "Sat Global IR", 180, R.drawable.maps_sat_global_ir),
    SEA_SURFACE_TEMPERATURE("OstiaSeaSurfaceTemperature", "Sea Surf Temp", 180, R.drawable.maps_see_surf_temperature);

    private String capabilityName;
    private String mapName;
    private int layerAlpha;
    private int iconResId;

    CapabilityType(String capabilityName, String mapName, int layerAlpha, int iconResId)
    {
        this.capabilityName = capabilityName;
        this.mapName = mapName;
        this.layerAlpha = layerAlpha;
        this.iconResId = iconResId;
    }

    /**
     * Compares against the capability name with an exact, case-sensitive match and returns null
     * when nothing matches, including when name is null.
     */
    public static CapabilityType fromCapabilityName(String name)
    {
        for(CapabilityType layer : CapabilityType.values())
        {
            if(layer.capabilityName.equals(name))
            {
                return layer;
            }
        }
        return null;
    }

    /**
     * Same search as fromCapabilityName but against the display label, so "Sat IR" finds
     * SATELLITE_IR while "SatelliteIR" does not.
     */
    public static CapabilityType fromMapName(String name)
    {
        for(CapabilityType layer : CapabilityType.values())
        {
            if(layer.mapName.equals(name))
            {
                return layer;
            }
        }
        return null;
    }

    /**
     * Entry i of the returned array is the label of values()[i], so a position chosen from this
     * array maps straight back to the constant at that position.
     */
    public static CharSequence[] createForecastCapabilityTypes()
    {
        int capabilityCount = CapabilityType.values().length;
        CharSequence[] capabilityMapNames = new CharSequence[capabilityCount];
        for(int i=0; i < capabilityCount; i++)
        {
            capabilityMapNames[i] = CapabilityType.values()[i].getMapDisplayName();
        }

        return capabilityMapNames;
    }

    public String getCapabilityDisplayName()
    {
        return capabilityName;
    }

    public int getIconResId() { return iconResId; }

    public String getMapDisplayName() { return mapName; }

    public int layerAlpha()
    {
        return layerAlpha;
    }

}
