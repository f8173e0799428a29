package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.map.capabilities.CapabilityType;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ObservationsCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ObservationsService;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.threeten.bp.Instant;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for the Met Office observation map layer capabilities xml:
 * <pre>
 * &lt;Layers&gt;
 *   &lt;BaseUrl forServiceTimeFormat="Time"&gt;https://.../{Service}/{LayerName}/{Z}/{X}/{Y}.{ImageFormat}?TIME={Time}Z&amp;amp;styles=chosenstyle&lt;/BaseUrl&gt;
 *   &lt;Layer displayName="Rainfall"&gt;
 *     &lt;Service name="wxobs"&gt;
 *       &lt;LayerName&gt;RADAR_UK_Composite_Highres&lt;/LayerName&gt;
 *       &lt;ImageFormat&gt;png&lt;/ImageFormat&gt;
 *       &lt;Style&gt;...&lt;/Style&gt; (optional)
 *       &lt;Times&gt;&lt;Time&gt;2024-05-01T09:00:00&lt;/Time&gt;&lt;Time&gt;2024-05-01T08:45:00&lt;/Time&gt;...&lt;/Times&gt; (newest first)
 *     &lt;/Service&gt;
 *   &lt;/Layer&gt;
 * &lt;/Layers&gt;
 * </pre>
 * Layers whose name is no CapabilityType and services without a name, layer name, image format,
 * base url or any time are left out.
 */
public class MetOfficeObservationsCapabilitiesSaxParser extends DefaultHandler {
    private StringBuilder builder = new StringBuilder();
    private String baseUrl;
    private String layerName;
    private ObservationsService service;
    /**
     * Services in document order, by layer name. Layers sharing a name share one entry.
     */
    private Map<String, List<ObservationsService>> servicesByLayer = new LinkedHashMap<>();

    public MetOfficeObservationsCapabilitiesSaxParser() {
    }

    /**
     * Never returns null and never throws: a document that fails to parse gives an empty list.
     */
    public List<ObservationsCapabilityLayer> parse(byte[] xml) {
        List<ObservationsCapabilityLayer> layers = new ArrayList<>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), this);
        } catch (Exception e) {
            Log.e(this, "Failed to parse Met Office observation capabilities", e);
            return layers;
        }

        for (Map.Entry<String, List<ObservationsService>> entry : servicesByLayer.entrySet()) {
            if (CapabilityType.fromCapabilityName(entry.getKey()) == null) {
                Log.w(this, "Ignoring unknown observation layer " + entry.getKey());
                continue;
            }
            ObservationsCapabilityLayer layer = new ObservationsCapabilityLayer(entry.getKey());
            for (ObservationsService observationsService : entry.getValue()) {
                observationsService.setBaseUrl(baseUrl);
                if (baseUrl != null && observationsService.getServiceName() != null && observationsService.getLayerName() != null
                        && observationsService.getImageFormat() != null && observationsService.numberOfTimesteps() > 0) {
                    // Only after all times are added: the urls are made for the times held now.
                    observationsService.substitueBaseUrl();
                    layer.addServiceForLayer(observationsService);
                } else {
                    Log.e(this, "Observation service for layer " + entry.getKey() + " is incomplete");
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
            service = new ObservationsService();
            service.setServiceName(attributes.getValue("name"));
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
        } else if (nodeIs("Style", qName, localName)) {
            service.setStyle(text);
        } else if (nodeIs("Time", qName, localName)) {
            // addTimestep prepends, so the newest-first document order becomes oldest first.
            Instant time = null;
            try {
                time = DateUtil.getInstantFor(text, null);
            } catch (Exception e) {
                Log.e(this, "Failed to parse observation time " + text, e);
            }
            if (time != null) {
                service.addTimestep(time);
            }
        } else if (nodeIs("Service", qName, localName)) {
            List<ObservationsService> services = servicesByLayer.get(layerName);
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
