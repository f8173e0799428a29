package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.map.capabilities.CapabilityType;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastService;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.Safe;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for the Met Office forecast map layer capabilities xml:
 * <pre>
 * &lt;Layers&gt;
 *   &lt;BaseUrl forServiceTimeFormat="Timestep"&gt;https://.../{Service}/{LayerName}/{Z}/{X}/{Y}.{ImageFormat}?RUN={DefaultTime}Z&amp;amp;FORECAST={Timestep}&lt;/BaseUrl&gt;
 *   &lt;Layer displayName="Rainfall"&gt;
 *     &lt;Service name="wxfcs"&gt;
 *       &lt;LayerName&gt;Precipitation_Rate&lt;/LayerName&gt;
 *       &lt;ImageFormat&gt;png&lt;/ImageFormat&gt;
 *       &lt;Timesteps defaultTime="2024-05-01T09:00:00"&gt;&lt;Timestep&gt;0&lt;/Timestep&gt;...&lt;/Timesteps&gt;
 *     &lt;/Service&gt;
 *   &lt;/Layer&gt;
 * &lt;/Layers&gt;
 * </pre>
 * Layers whose name is no CapabilityType and services that can't make a valid url are left out.
 */
public class MetOfficeForecastCapabilitiesSaxParser extends DefaultHandler {
    private StringBuilder builder = new StringBuilder();
    private String baseUrl;
    private String layerName;
    private ForecastService service;
    private List<Integer> timesteps;
    /**
     * Services in document order, by layer name. Layers sharing a name share one entry, so their
     * services are laid end to end.
     */
    private Map<String, List<ForecastService>> servicesByLayer = new LinkedHashMap<>();

    public MetOfficeForecastCapabilitiesSaxParser() {
    }

    /**
     * Never returns null and never throws: a document that fails to parse gives an empty list.
     */
    public List<ForecastCapabilityLayer> parse(byte[] xml) {
        List<ForecastCapabilityLayer> layers = new ArrayList<>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), this);
        } catch (Exception e) {
            Log.e(this, "Failed to parse Met Office forecast capabilities", e);
            return layers;
        }

        for (Map.Entry<String, List<ForecastService>> entry : servicesByLayer.entrySet()) {
            if (CapabilityType.fromCapabilityName(entry.getKey()) == null) {
                Log.w(this, "Ignoring unknown forecast layer " + entry.getKey());
                continue;
            }
            ForecastCapabilityLayer layer = new ForecastCapabilityLayer(entry.getKey());
            for (ForecastService forecastService : entry.getValue()) {
                // The base url is shared by every service; the merger initialises the timesteps.
                forecastService.setBaseUrl(baseUrl);
                if (forecastService.canConstructValidUrl()) {
                    forecastService.substitueBaseUrl();
                    layer.addServiceForLayer(forecastService);
                }
            }
            if (!layer.getServicesForLayer().isEmpty()) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /**
     * External entities are never fetched; they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        builder.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (nodeIs("Layer", qName, localName)) {
            layerName = attributes.getValue("displayName");
        } else if (nodeIs("Service", qName, localName)) {
            service = new ForecastService();
            service.setServiceName(attributes.getValue("name"));
            timesteps = new ArrayList<>();
            service.setTimesteps(timesteps);
        } else if (nodeIs("Timesteps", qName, localName) && service != null) {
            String defaultTime = attributes.getValue("defaultTime");
            try {
                if (defaultTime != null) {
                    service.setDefaultTimestamp(defaultTime);
                }
            } catch (Exception e) {
                // The service is then left out by canConstructValidUrl.
                Log.e(this, "Failed to parse default time " + defaultTime, e);
            }
        }
        builder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String text = builder.toString().trim();
        if (nodeIs("BaseUrl", qName, localName)) {
            baseUrl = text;
        } else if (service == null) {
            return;
        } else if (nodeIs("LayerName", qName, localName)) {
            service.setLayerName(text);
        } else if (nodeIs("ImageFormat", qName, localName)) {
            service.setImageFormat(text);
        } else if (nodeIs("Timestep", qName, localName)) {
            // An unreadable step is kept as null, which makes canConstructValidUrl reject the
            // service.
            timesteps.add(Safe.safeInt(text));
        } else if (nodeIs("Service", qName, localName)) {
            List<ForecastService> services = servicesByLayer.get(layerName);
            if (services == null) {
                services = new ArrayList<>();
                servicesByLayer.put(layerName, services);
            }
            services.add(service);
            service = null;
        }
    }

    private boolean nodeIs(String nodeName, String qName, String localName) {
        return nodeName.equals(qName) || nodeName.equals(localName);
    }
}
