package com.zaldalix.weatherforecastuk.warnings;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.WeatherWarningsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.WarningImpact;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WarningLikelihood;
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

import static com.zaldalix.weatherforecastuk.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UK weather-warnings screen, fed by the stand-in server's warnings file. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWarningsScreenTest {

    /** A yellow rain warning over London and an amber wind warning over the Highlands, today and tomorrow. */
    static final String WARNINGS = AppTestSupport.warningsGeoJson(
            AppTestSupport.warningFeature("london-rain", 1, "YELLOW", "Heavy rain over London", AppTestSupport.LONDON_WARNING_AREA, "RAIN"),
            AppTestSupport.warningFeature("highland-wind", 1, "AMBER", "Gales over the Highlands", AppTestSupport.HIGHLANDS_WARNING_AREA, "WIND"));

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

        // The scope toggle lists all of the UK, also when tapped again before the screen is next laid out.
        activity.findViewById(R.id.allOrPartUK).performClick();
        activity.findViewById(R.id.allOrPartUK).performClick();
        activity.findViewById(R.id.allOrPartUK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        // Each card (each followed by its spacer) shows its warning's level, types, likelihood, impact and area.
        View rain = cards.getChildAt(0);
        assertEquals(WarningLevel.YELLOW.getHeadlineGradient(), shadowOf(rain.findViewById(R.id.warningHeadlineContainer).getBackground()).getCreatedFromResId());
        assertTrue(text(rain, R.id.warningHeadline).startsWith("Rain "));
        assertEquals(WarningLikelihood.MEDIUM.asText(), text(rain, R.id.warningLikelihood));
        assertEquals(WarningImpact.LOW.asText(), text(rain, R.id.warningImpact));
        assertEquals(1, polygons(rain.findViewById(R.id.individualWarningMap)));
        View wind = cards.getChildAt(2);
        assertEquals(WarningLevel.AMBER.getHeadlineGradient(), shadowOf(wind.findViewById(R.id.warningHeadlineContainer).getBackground()).getCreatedFromResId());
        assertTrue(text(wind, R.id.warningHeadline).startsWith("Wind & Rain "));
        assertEquals(WarningLikelihood.LOW.asText(), text(wind, R.id.warningLikelihood));
        assertEquals(WarningImpact.MEDIUM.asText(), text(wind, R.id.warningImpact));
    }
}
