/*
 * Parses fixed forecast and observation capabilities XML with the two SAX parsers and merges the
 * layer lists with CapabilityLayerMerger. The first test then checks which layers remain, their
 * order, their merged time steps and the tile URLs built from each document's BaseUrl template.
 * The second test checks that a document that is not the expected XML gives empty lists and no
 * exception.
 */
package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.map.capabilities.CapabilityType;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.I_CapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ObservationsCapabilityLayer;
import com.zaldalix.weatherforecastuk.util.CapabilityLayerMerger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The two map capabilities parsers, joined by the merger as the capabilities handler joins them. */
@RunWith(RobolectricTestRunner.class)
public class CapabilitiesParserTest {

    /**
     * Forecast steps are hours added to defaultTime: Rainfall's steps 0, 1 and 2 from 09:00 give
     * 09:00, 10:00 and 11:00. Cloud's step "x" cannot be read as a number. The &amp; in the
     * template is XML escaping, and the parser turns it into the & seen in the built URLs.
     */
    private static final String FORECAST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Layers>"
            + "<BaseUrl forServiceTimeFormat=\"Timestep\">http://tiles.test/{Service}/{LayerName}/{Z}/{X}/{Y}.{ImageFormat}?RUN={DefaultTime}Z&amp;FORECAST={Timestep}</BaseUrl>"
            + "<Layer displayName=\"Rainfall\"><Service name=\"wxfcs\"><LayerName>Precipitation_Rate</LayerName><ImageFormat>png</ImageFormat>"
            + "<Timesteps defaultTime=\"2024-05-01T09:00:00\"><Timestep>0</Timestep><Timestep>1</Timestep><Timestep>2</Timestep></Timesteps></Service></Layer>"
            + "<Layer displayName=\"Cloud\"><Service name=\"wxfcs\"><LayerName>Total_Cloud_Cover</LayerName><ImageFormat>png</ImageFormat>"
            + "<Timesteps defaultTime=\"2024-05-01T09:00:00Z\"><Timestep>x</Timestep></Timesteps></Service></Layer>"
            + "<Layer displayName=\"Pressure\"><Service name=\"wxfcs\"><LayerName>Atlantic</LayerName><ImageFormat>png</ImageFormat>"
            + "<Timesteps defaultTime=\"2024-05-01T06:00:00\"><Timestep>0</Timestep><Timestep>12</Timestep></Timesteps></Service></Layer>"
            + "<Layer displayName=\"Snowfall\"><Service name=\"wxfcs\"><LayerName>Snow</LayerName><ImageFormat>png</ImageFormat>"
            + "<Timesteps defaultTime=\"2024-05-01T09:00:00\"><Timestep>0</Timestep></Timesteps></Service></Layer></Layers>";

    /**
     * Rainfall's times are listed newest first, and Temperature has an empty Times element. Only
     * Lightning has a Style; the expected URLs show that this style replaces "chosenstyle", and
     * that the styles parameter is dropped for a layer without a Style.
     */
    private static final String OBSERVATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Layers>"
            + "<BaseUrl forServiceTimeFormat=\"Time\">https://tiles.test/{Service}/{LayerName}/{Z}/{X}/{Y}.{ImageFormat}?TIME={Time}Z&amp;styles=chosenstyle</BaseUrl>"
            + "<Layer displayName=\"Rainfall\"><Service name=\"wxobs\"><LayerName>RADAR_UK_Composite_Highres</LayerName><ImageFormat>png</ImageFormat>"
            + "<Times><Time>2024-05-01T08:45:00</Time><Time>2024-05-01T08:30:00</Time></Times></Service></Layer>"
            + "<Layer displayName=\"Lightning\"><Service name=\"wxobs\"><LayerName>ATDNET_Sferics</LayerName><ImageFormat>png</ImageFormat><Style>Bitmap 1km Blue</Style>"
            + "<Times><Time>2024-05-01T08:00:00Z</Time></Times></Service></Layer>"
            + "<Layer displayName=\"Temperature\"><Service name=\"wxobs\"><LayerName>Temp</LayerName><ImageFormat>png</ImageFormat><Times/></Service></Layer></Layers>";

    @Test
    public void forecastAndObservationLayersMergeIntoTheMapLayers() {
        // Both parsers take the raw bytes of the document rather than a string.
        List<ForecastCapabilityLayer> forecast = new MetOfficeForecastCapabilitiesSaxParser().parse(FORECAST.getBytes(StandardCharsets.UTF_8));
        List<ObservationsCapabilityLayer> observations = new MetOfficeObservationsCapabilitiesSaxParser().parse(OBSERVATION.getBytes(StandardCharsets.UTF_8));

        // Cloud has an unreadable step, Snowfall is no map layer and Temperature has no times.
        List<I_CapabilityLayer> layers = CapabilityLayerMerger.mergeCapabilityLayers(forecast, observations);

        // The three layers are the merged Rainfall layer, Pressure and Lightning, in that order.
        assertEquals(3, layers.size());
        I_CapabilityLayer rainfall = layers.get(0);
        assertEquals(CapabilityType.RAINFALL, rainfall.getLayerType());
        // Observations oldest first, then the forecast without its first step.
        assertEquals(Arrays.asList(Instant.parse("2024-05-01T08:30:00Z"), Instant.parse("2024-05-01T08:45:00Z"),
                Instant.parse("2024-05-01T10:00:00Z"), Instant.parse("2024-05-01T11:00:00Z")), rainfall.getTimesteps());
        // The arguments after the index fill {X}, {Y} and {Z}, so "15", "10", "5" become the path
        // 5/15/10. Index 0 is the oldest observation, 08:30.
        assertEquals("https://tiles.test/wxobs/RADAR_UK_Composite_Highres/5/15/10.png?TIME=2024-05-01T08:30:00Z",
                rainfall.getUrlForTimestep(0, "15", "10", "5"));
        // Index 3 is 11:00, which is forecast step 2. RUN is defaultTime with Z added, and the &
        // comes from the decoded &amp;.
        assertEquals("https://tiles.test/wxfcs/Precipitation_Rate/5/15/10.png?RUN=2024-05-01T09:00:00Z&FORECAST=2",
                rainfall.getUrlForTimestep(3, "15", "10", "5"));

        assertEquals(CapabilityType.PRESSURE, layers.get(1).getLayerType());
        // Pressure's step 12 from its 06:00 default time gives 18:00 at index 1.
        assertEquals(Instant.parse("2024-05-01T18:00:00Z"), layers.get(1).getTimesteps().get(1));

        I_CapabilityLayer lightning = layers.get(2);
        assertEquals(CapabilityType.LIGHTNING, lightning.getLayerType());
        // The style text goes into the URL as given, with its spaces not encoded.
        assertEquals("https://tiles.test/wxobs/ATDNET_Sferics/5/15/10.png?TIME=2024-05-01T08:00:00Z&styles=Bitmap 1km Blue",
                lightning.getUrlForTimestep(0, "15", "10", "5"));
    }

    @Test
    public void unreadableDocumentsGiveNoLayers() {
        // The HTML is unclosed and is not a capabilities document, so neither parser can read any
        // layers from it.
        byte[] html = "<html><body>Service unavailable".getBytes(StandardCharsets.UTF_8);

        assertTrue(new MetOfficeForecastCapabilitiesSaxParser().parse(html).isEmpty());
        assertTrue(new MetOfficeObservationsCapabilitiesSaxParser().parse(html).isEmpty());
    }
}
