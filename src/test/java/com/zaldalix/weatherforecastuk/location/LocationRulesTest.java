package com.zaldalix.weatherforecastuk.location;

import com.zaldalix.weatherforecastuk.data.parser.LocationDataParser;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules the location jobs rest on: which places are kept and named how, which site a place takes its forecast from. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    private static ForecastLocation parse(String displayName, String address) throws Exception {
        return new LocationDataParser().parseNominatumLocation(new JSONObject(
                "{\"lat\":\"51.1\",\"lon\":-1.0,\"display_name\":\"" + displayName + "\",\"address\":{" + address + "}}"));
    }

    private static String name(String address) throws Exception {
        return parse("Alton, Hampshire, England", address + ",\"country_code\":\"gb\"").getLocationName();
    }

    /** Kept by UK country name or code (Crown dependencies included), else dropped. */
    @Test
    public void parserKeepsOnlyUkPlaces() throws Exception {
        assertNotNull(parse("Alton", "\"town\":\"Alton\",\"country\":\"United Kingdom\""));
        assertNotNull(parse("Douglas", "\"town\":\"Douglas\",\"country_code\":\"im\""));
        assertNotNull(parse("St Helier", "\"town\":\"St Helier\",\"country\":\"Jersey\""));
        assertNull(parse("Calais", "\"town\":\"Calais\",\"country\":\"France\",\"country_code\":\"fr\""));
    }

    /** The most specific part of the address names the place. */
    @Test
    public void parserNamesThePlaceByItsMostSpecificPart() throws Exception {
        assertEquals("Snowdon (Yr Wyddfa)", name("\"peak\":\"Yr Wyddfa\",\"village\":\"Llanberis\""));
        assertEquals("Cheriton", name("\"village\":\"Cheriton\",\"town\":\"Alton\""));
        assertEquals("Hove, Brighton", name("\"suburb\":\"Hove\",\"city\":\"Brighton\",\"town\":\"Portslade\""));
        assertEquals("Holybourne, Alton", name("\"suburb\":\"Holybourne\",\"town\":\"Alton\""));
        assertEquals("Alton", name("\"town\":\"Alton\",\"county\":\"Hampshire\""));
        assertEquals("Hampshire", name("\"county\":\"Hampshire\",\"district\":\"East Hampshire\""));
        assertEquals("Alton", name("\"state\":\"England\""));
        assertEquals("Snowdon (Yr Wyddfa), Gwynedd", parse("Yr Wyddfa, Gwynedd", "\"peak\":\"Yr Wyddfa\",\"country\":\"United Kingdom\"").getFullAddress());
    }

    /** The forecast site is the closest listed one not excluded (the next one when a site's forecast is unusable). */
    @Test
    public void nearestSiteIsTheClosestNotExcluded() {
        ForecastLocation nearStromness = LocationTestSupport.place("Near Stromness", 58.960, -3.290);
        MetOfficeLocationModel closest = LocationDataHelper.getClosestLocation(nearStromness);
        assertEquals("Stromness", closest.getLocationName());
        assertEquals("Kirkwall", LocationDataHelper.getClosestLocation(nearStromness, Collections.singleton(closest.getLocationId())).getLocationName());
    }
}
