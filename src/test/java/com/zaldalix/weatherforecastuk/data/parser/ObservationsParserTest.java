/*
 * Checks that the Met Office observations JSON parser turns one site report into stations with
 * dated, typed readings, and that it throws on a body that is not JSON or that lists no locations.
 * One fixed JSON string is parsed, and each field is read back through the model getters.
 */
package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.Observation;
import com.zaldalix.weatherforecastuk.model.ObservationLocation;
import com.zaldalix.weatherforecastuk.model.ObservationsData;
import com.zaldalix.weatherforecastuk.model.PressureTendency;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WindDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The observations json parser. */
@RunWith(RobolectricTestRunner.class)
public class ObservationsParserTest {

    /**
     * Holds both shapes the parser has to accept: BALTASOUND has Period and its first Rep as
     * arrays, but its second Rep and HEATHROW's Period are single objects. BALTASOUND's second
     * reading carries only T and the time.
     */
    private static final String JSON = "{\"SiteRep\":{\"Wx\":{\"Param\":[]},\"DV\":{\"dataDate\":\"2024-05-01T09:00:00Z\",\"type\":\"Obs\",\"Location\":["
            + "{\"i\":\"3002\",\"lat\":\"60.749\",\"lon\":\"-0.854\",\"name\":\"BALTASOUND\",\"Period\":["
            + "{\"type\":\"Day\",\"value\":\"2024-04-30Z\",\"Rep\":[{\"D\":\"SE\",\"G\":\"28\",\"H\":\"85.3\",\"P\":\"1003\",\"S\":\"18\",\"T\":\"8.1\",\"V\":\"25000\",\"W\":\"7\",\"Pt\":\"F\",\"Dp\":\"5.8\",\"$\":\"1380\"}]},"
            + "{\"type\":\"Day\",\"value\":\"2024-05-01Z\",\"Rep\":{\"T\":\"7.5\",\"$\":\"540\"}}]},"
            + "{\"i\":\"3772\",\"lat\":\"51.479\",\"lon\":\"-0.449\",\"name\":\"HEATHROW\",\"Period\":"
            + "{\"type\":\"Day\",\"value\":\"2024-05-01Z\",\"Rep\":[{\"T\":\"12.0\",\"$\":\"540\"}]}}]}}}";

    @Test
    public void stationsAndTheirHourlyObservationsAreRead() {
        ObservationsData data = new MetOfficeObservationsDataJsonParser().parseObservationsData(JSON);

        assertEquals(Instant.parse("2024-05-01T09:00:00Z"), data.getObservationDataDate());
        // HEATHROW still counts as a station even though its Period is a single object rather than
        // a list.
        assertEquals(2, data.getLocationsData().size());
        ObservationLocation baltasound = data.getLocationsData().get(0);
        assertEquals("BALTASOUND", baltasound.getLocationName());
        assertEquals(60.749, baltasound.getLatitude(), 0);
        assertEquals(-0.854, baltasound.getLongitude(), 0);
        // There are two readings because BALTASOUND has two periods with one Rep each.
        assertEquals(2, baltasound.getObservations().size());

        Observation full = baltasound.getObservations().get(0);
        // "$" is read as minutes past midnight of the period's UTC date: 1380 / 60 = 23, so
        // 2024-04-30Z gives 2024-04-30T23:00Z.
        assertEquals(Instant.parse("2024-04-30T23:00:00Z"), full.getObservationDateTime());
        assertEquals(8.1, full.getTemperature(), 0);
        assertEquals(5.8, full.getDewPoint(), 0);
        assertEquals(18.0, full.getWindSpeed(), 0);
        assertEquals(28.0, full.getWindGust(), 0);
        assertEquals(1003.0, full.getPressure(), 0);
        assertEquals(85.3, full.getRelativeHumidity(), 0);
        assertEquals(25000.0, full.getVisibility(), 0);
        // The codes map to enums: D "SE" to SE, W "7" to MEDIUM_LEVEL_CLOUD and Pt "F" to FALLING.
        assertEquals(WindDirection.SE, full.getWindDirection());
        assertEquals(WeatherType.MEDIUM_LEVEL_CLOUD, full.getWeather());
        assertEquals(PressureTendency.FALLING, full.getPressureTendency());

        // For the second reading, 540 / 60 = 9, so it falls at 2024-05-01T09:00Z, the same instant
        // as HEATHROW's only reading, which is compared below.
        Observation sparse = baltasound.getObservations().get(1);
        // Missing numeric fields read back as null. Missing D and W instead fall back to the
        // UNKNOWN enum values.
        assertNull(sparse.getWindSpeed());
        assertNull(sparse.getPressureTendency());
        assertEquals(WindDirection.UNKNOWN, sparse.getWindDirection());
        assertEquals(WeatherType.UNKNOWN, sparse.getWeather());
        // The screen matches stations' observations by equal instants.
        assertEquals(sparse.getObservationDateTime(), data.getLocationsData().get(1).getObservations().get(0).getObservationDateTime());
    }

    @Test
    public void unreadableOrEmptyBodiesFail() {
        // The first body is not JSON. The second is JSON but has no Wx block and an empty Location
        // list. The parser must throw on each of them.
        for (String body : new String[]{"<html>Bad gateway</html>",
                "{\"SiteRep\":{\"DV\":{\"dataDate\":\"2024-05-01T09:00:00Z\",\"Location\":[]}}}"}) {
            try {
                new MetOfficeObservationsDataJsonParser().parseObservationsData(body);
                // fail throws an AssertionError, which is an Error rather than a RuntimeException,
                // so it escapes the catch below and fails the test. Only a RuntimeException thrown
                // by the parser lets the loop go on.
                fail("Parsed " + body);
            } catch (RuntimeException expected) {
            }
        }
    }
}
