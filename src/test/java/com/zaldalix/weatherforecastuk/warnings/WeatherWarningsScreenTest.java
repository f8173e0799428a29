package com.zaldalix.weatherforecastuk.warnings;

import android.Manifest;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.WeatherWarningsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UK weather-warnings screen, fed by the stand-in server's warnings file. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWarningsScreenTest {

    /** A yellow rain warning over London and an amber wind warning over the Highlands, today and tomorrow. */
    static final String WARNINGS = "{\"type\":\"FeatureCollection\",\"features\":["
            + feature("london-rain", "YELLOW", "RAIN", "Heavy rain over London",
                    "[[[[-0.6,51.2],[0.4,51.2],[0.4,51.8],[-0.6,51.8],[-0.6,51.2]]]]") + ","
            + feature("highland-wind", "AMBER", "WIND", "Gales over the Highlands",
                    "[[[[-6.0,56.5],[-3.5,56.5],[-3.5,58.5],[-6.0,58.5],[-6.0,56.5]]]]") + "]}";

    static String feature(String id, String level, String type, String headline, String coordinates) {
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":" + coordinates + "},"
                + "\"properties\":{\"issuedDate\":\"2024-01-10T00:00:00Z\",\"weatherType\":[\"" + type + "\"],"
                + "\"warningLikelihood\":3,\"warningImpact\":2,\"warningLevel\":\"" + level + "\","
                + "\"warningHeadline\":\"" + headline + "\",\"warningId\":\"" + id + "\","
                + "\"validFromDate\":\"2024-01-10T00:00:00Z\",\"validToDate\":\"2024-01-11T12:00:00Z\","
                + "\"affectedAreas\":[{\"regionName\":\"Region\"}],\"whatToExpect\":[\"Flooding\"]}}";
    }

    static int polygons(MapView map) {
        return (int) map.getOverlays().stream().filter(o -> o instanceof Polygon).count();
    }

    @After
    public void tearDown() {
        AppTestSupport.serveWarnings(null);
        WeatherForecastUKApplication.STUB_WEATHER_WARNINGS = false;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
    }

    @Test
    public void warningsShowOnTheDayMapsAndAsCardsForTheDeviceLocation() {
        AppTestSupport.serveWarnings(WARNINGS);
        AppTestSupport.allowLocation();
        AppTestSupport.deviceAt(51.5074, -0.1278);

        ActivityController<WeatherWarningsActivity_> controller = Robolectric.buildActivity(WeatherWarningsActivity_.class,
                WeatherWarningsActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        WeatherWarningsActivity_ activity = controller.get();
        LinearLayout cards = activity.findViewById(R.id.warningsList);
        AppTestSupport.waitFor("the warnings", () -> cards.getChildCount() > 0, 30000);

        // Both warnings on today's and tomorrow's maps, none later; only London's as a card.
        assertEquals(2, polygons(activity.findViewById(R.id.warningDay1)));
        assertEquals(2, polygons(activity.findViewById(R.id.warningDay2)));
        assertEquals(0, polygons(activity.findViewById(R.id.warningDay3)));
        String text = AppTestSupport.visibleText(activity.findViewById(R.id.warningContainer));
        assertTrue(text, text.contains("Heavy rain over London"));
        assertFalse(text, text.contains("Gales over the Highlands"));
        assertTrue(text, text.contains("Weather warnings for your location"));

        // Coming back to the screen draws the same warnings again, from the cache, without adding to them.
        controller.pause().resume();
        assertEquals(2, polygons(activity.findViewById(R.id.warningDay1)));
        assertEquals(2, cards.getChildCount()); // one card and its spacer

        // The scope toggle lists all of the UK.
        activity.findViewById(R.id.allOrPartUK).performClick();
        text = AppTestSupport.visibleText(cards);
        assertTrue(text, text.contains("Gales over the Highlands"));
        assertEquals("Weather warnings for all of the UK", ((TextView) activity.findViewById(R.id.weatherWarningsScope)).getText().toString());

        // A card opens the larger map with its polygon and the device's position.
        cards.getChildAt(0).performClick();
        MapView dialogMap = ShadowDialog.getLatestDialog().findViewById(R.id.overlayWarningMap);
        assertEquals(1, polygons(dialogMap));
        assertEquals(2, dialogMap.getOverlays().size());
    }

    /** The debug item swaps the server's answer for the sample that ships with the app, its dates moved to today. */
    @Test
    public void theStubItemShowsTheBundledSampleWarnings() {
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        WeatherWarningsActivity_ activity = Robolectric.buildActivity(WeatherWarningsActivity_.class,
                WeatherWarningsActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_stub_weather_warnings);
        LinearLayout cards = activity.findViewById(R.id.warningsList);
        AppTestSupport.waitFor("the sample warnings", () -> cards.getChildCount() == 4, 30000);

        String text = AppTestSupport.visibleText(cards);
        assertTrue(text, text.contains("Heavy rain may cause some flooding and travel disruption in South West England"));
        assertTrue(text, text.contains("Very strong winds and heavy rain are expected over north-west Scotland"));
    }
}
