/*
 * Drives the observations activity under Robolectric and checks the map markers, the layer
 * buttons, the time-step seek bar with its label, the info window and the options menu. The first
 * test reaches the activity through the forecast screen's drawer and waits for data from the
 * network. The other tests go through openWithCache, which writes observationsJson into the shared
 * preferences under ObservationsDataManager.OBSERVATIONS_DATA before the activity opens. Expected
 * station names and times come from parsing that same cached string back with
 * MetOfficeObservationsDataJsonParser. The static STUB_OBSERVATIONS flag outlives a single test,
 * so stubOff sets it back after each one.
 */
package com.zaldalix.weatherforecastuk.observations;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.ObservationsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.manager.ObservationsDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOfficeObservationsDataJsonParser;
import com.zaldalix.weatherforecastuk.model.Observation;
import com.zaldalix.weatherforecastuk.model.ObservationLocation;
import com.zaldalix.weatherforecastuk.model.ObservationsData;
import com.zaldalix.weatherforecastuk.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The observations screen on the Google Maps stand-in: stations as markers, layers, time steps, menu. */
@RunWith(RobolectricTestRunner.class)
public class ObservationsScreenTest {

    /**
     * Runs after every test, passed or failed, so a static flag left on by one test cannot change
     * what the next test's screen loads.
     */
    @After
    public void stubOff() {
        WeatherForecastUKApplication.STUB_OBSERVATIONS = false;
    }

    /** From the drawer: the stand-in's stations at the newest time, then another layer and an earlier time. */
    @Test
    public void stationsFromTheServerFollowLayerAndTime() {
        // The forecast screen comes first; the observations screen is reached only through its
        // drawer, the way a user reaches it.
        ForecastActivity_ forecast = AppTestSupport.launch().get();
        ((DrawerLayout) forecast.findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
        // The drawer slides open and shut on animation frames, which need the clock to move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((NavigationView) forecast.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_observations, 0);
        // Lets the drawer finish closing and the chosen screen's start run before the recorded
        // intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric queues every intent the forecast screen starts, and other starts may come
        // before this one. The loop pops entries until it finds the one aimed at the observations
        // activity. An intent without a component is compared as null, so it is skipped.
        Intent started = shadowOf(forecast).getNextStartedActivity();
        while (started != null && !ObservationsActivity_.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            started = shadowOf(forecast).getNextStartedActivity();
        }
        // setup() takes the activity through create, start and resume with the intent the drawer
        // produced.
        ObservationsActivity_ activity = Robolectric.buildActivity(ObservationsActivity_.class, started).setup().get();
        GoogleMap map = AppTestSupport.googleMap(activity);
        // Stations arrive from a network request, so this polls for up to 30000 ms until at least
        // one marker exists.
        AppTestSupport.waitFor("the stations", () -> !map.getMarkers().isEmpty(), 30000);

        // What the stand-in sent, as the app cached it.
        ObservationsData data = new MetOfficeObservationsDataJsonParser().parseObservationsData(
                WeatherForecastUKApplication.getSharedPreferences().getString(ObservationsDataManager.OBSERVATIONS_DATA, null));
        // Starting from EPOCH means any real report time is later; the loop keeps the latest time
        // across every station's reports, which is the time the last seek-bar step should show.
        Instant newest = Instant.EPOCH;
        // Names are kept in parsed order, so the equality with titles(map) below checks both which
        // markers exist and the order they were added.
        List<String> stations = new ArrayList<>();
        for (ObservationLocation location : data.getLocationsData()) {
            stations.add(location.getLocationName());
            for (Observation observation : location.getObservations()) {
                newest = observation.getObservationDateTime().isAfter(newest) ? observation.getObservationDateTime() : newest;
            }
        }
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        TextView label = activity.findViewById(R.id.timestepText);
        // The bar covers 24 hourly steps, 0 to 23, and opens on 23, the newest hour; one step back
        // gives 22 and newest minus one hour.
        assertEquals(23, seekBar.getMax());
        assertEquals(23, seekBar.getProgress());
        assertEquals("Temperature (°C) " + DateUtil.getReadableDate(newest), label.getText().toString());
        assertEquals(stations, titles(map));

        // The info window is read as the visible text of the map view; its first line is the
        // marker's title and the next starts with the temperature.
        Marker station = map.getMarkers().get(0);
        station.showInfoWindow();
        String window = AppTestSupport.visibleText(activity.findViewById(R.id.map));
        assertTrue(window, window.startsWith(station.getTitle() + "\nTemp: ") && window.contains("\nWeather: "));

        // Every layer button draws its own markers for the same stations; Wind Speed is left chosen.
        for (String layer : new String[]{"Weather", "Wind Gust", "Pressure", "Dew Point", "Visibility", "Humidity", "Wind Speed"}) {
            // The icon is captured before each click and compared by reference below. Each layer
            // must therefore give the first marker a new icon object, not the one it already had.
            BitmapDescriptor before = map.getMarkers().get(0).getIcon();
            layerButton(activity, layer).performClick();
            assertTrue(label.getText().toString(), label.getText().toString().startsWith(layer));
            assertEquals(stations, titles(map));
            assertTrue(map.getMarkers().get(0).getIcon() != before);
        }
        // After the loop the label names the last layer with its default unit and still the newest
        // time, so changing layer keeps the chosen time step.
        assertEquals("Wind Speed (mph) " + DateUtil.getReadableDate(newest), label.getText().toString());

        // One tap backwards moves progress from 23 to 22, and the label's time moves back one
        // hour.
        activity.findViewById(R.id.backwards).performClick();
        assertEquals(22, seekBar.getProgress());
        assertEquals("Wind Speed (mph) " + DateUtil.getReadableDate(newest.minus(1, ChronoUnit.HOURS)), label.getText().toString());
        assertEquals(stations, titles(map));
    }

    /** A cache under an hour old is shown without a request; the info window gives the values in the user's units. */
    @Test
    public void infoWindowShowsTheValuesInTheUsersUnits() {
        // The units are saved as the display strings the settings list stores, and committed
        // synchronously before the activity opens so its first drawing already uses them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_temperature_unit", "Fahrenheit (°F)")
                .putString("pref_wind_speed_unit", "Kilometres per hour (km/h)")
                .putString("pref_pressure_unit", "Inches of mercury (inHg)")
                .putString("pref_visibility_unit", "Miles (miles)").commit();
        // Fifty minutes keeps the cache under an hour old. The label shows the single report that
        // observationsJson writes for 09:00 UTC on dataDate's day, not dataDate itself.
        Instant dataDate = Instant.now().minus(50, ChronoUnit.MINUTES);
        ObservationsActivity_ activity = openWithCache(dataDate).get();

        Marker station = AppTestSupport.googleMap(activity).getMarkers().get(0);
        station.showInfoWindow();
        // Every line, the last one included, ends in a newline. Each value is the single cached
        // report converted into the unit chosen above.
        assertEquals("TEST STATION\nTemp: 61.3°F\nWind: 13km/h SW\nGust: 34km/h\nDew Point: 55.2°F\n"
                        + "Pressure: 29.85inHg\nHumidity: 80%\nVisibility: 16miles\nWeather: Sunny\n",
                AppTestSupport.visibleText(activity.findViewById(R.id.map)));
        // The expected instant is rebuilt from dataDate's yyyy-MM-dd prefix plus T09:00:00Z, the
        // same day observationsJson writes.
        assertEquals("Temperature (°F) " + DateUtil.getReadableDate(Instant.parse(dataDate.toString().substring(0, 10) + "T09:00:00Z")),
                ((TextView) activity.findViewById(R.id.timestepText)).getText().toString());
    }

    /** Menu: the debug stub shows the bundled sample, Refresh fetches again, Clear cache empties it; one set of layer buttons throughout. */
    @Test
    public void menuStubRefreshAndClearCache() {
        // A cache dated now is fresh, so the screen draws from it without waiting for the network.
        ActivityController<ObservationsActivity_> controller = openWithCache(Instant.now());
        ObservationsActivity_ activity = controller.get();
        GoogleMap map = AppTestSupport.googleMap(activity);
        ViewGroup layers = activity.findViewById(R.id.layers_popup);
        // Eight buttons, temperature plus the seven tried in the first test; the count is checked
        // again after each data change to show the set is not added twice.
        assertEquals(8, layers.getChildCount());

        // The first click on the stub item replaces the cache with the bundled sample of exactly
        // three stations.
        shadowOf(activity).clickMenuItem(R.id.action_stub_observations);
        assertEquals(Arrays.asList("HEATHROW", "EDINBURGH/GOGARBANK", "BELFAST INTERNATIONAL AIRPORT"), titles(map));
        assertEquals(8, layers.getChildCount());
        // The sample's dates are moved to yesterday and today; each station keeps its three hours.
        ObservationsData sample = new MetOfficeObservationsDataJsonParser().parseObservationsData(
                WeatherForecastUKApplication.getSharedPreferences().getString(ObservationsDataManager.OBSERVATIONS_DATA, null));
        // The sample's data date is compared as a UTC calendar date with today's local date.
        assertEquals(LocalDate.now(), sample.getObservationDataDate().atZone(ZoneOffset.UTC).toLocalDate());
        for (ObservationLocation location : sample.getLocationsData()) {
            assertEquals(3, location.getObservations().size());
        }

        // The stub item is clicked a second time before Refresh; the wait below then needs more
        // than the sample's three markers, so it passes only on data fetched from the network.
        shadowOf(activity).clickMenuItem(R.id.action_stub_observations);
        shadowOf(activity).clickMenuItem(R.id.action_refresh_observations);
        AppTestSupport.waitFor("the stand-in's stations", () -> map.getMarkers().size() > 3, 30000);
        assertEquals(8, layers.getChildCount());

        // An answer with no observations at any station clears the map, and the time buttons do nothing.
        activity.onObservationsDataRetrieved(new ObservationsData());
        activity.findViewById(R.id.backwards).performClick();
        assertTrue(map.getMarkers().isEmpty());

        // Clear cache removes the key, so getString returns its default, null.
        shadowOf(activity).clickMenuItem(R.id.action_clear_cache);
        assertNull(WeatherForecastUKApplication.getSharedPreferences().getString(ObservationsDataManager.OBSERVATIONS_DATA, null));
    }

    /** One station with one hourly report at 09:00 UTC on the day of dataDate, as the service writes it. */
    static String observationsJson(Instant dataDate) {
        // The data date is cut to whole seconds so its ISO form has no fraction. The period value
        // is the date prefix with Z appended. The method is package-private, so other tests in
        // this package can build the same cache.
        return "{\"SiteRep\":{\"DV\":{\"dataDate\":\"" + dataDate.truncatedTo(ChronoUnit.SECONDS) + "\",\"type\":\"Obs\",\"Location\":"
                + "{\"i\":\"1\",\"lat\":\"51.5\",\"lon\":\"-0.1\",\"name\":\"TEST STATION\",\"Period\":{\"type\":\"Day\",\"value\":\""
                + dataDate.toString().substring(0, 10) + "Z\",\"Rep\":{\"D\":\"SW\",\"G\":\"21\",\"H\":\"80.1\",\"P\":\"1011\",\"S\":\"8\","
                + "\"T\":\"16.3\",\"V\":\"25000\",\"W\":\"1\",\"Pt\":\"F\",\"Dp\":\"12.9\",\"$\":\"540\"}}}}}}";
    }

    /**
     * Writes the cache with commit, which is synchronous, so the activity built next already finds
     * it.
     */
    private static ActivityController<ObservationsActivity_> openWithCache(Instant dataDate) {
        WeatherForecastUKApplication.getSharedPreferences().edit()
                .putString(ObservationsDataManager.OBSERVATIONS_DATA, observationsJson(dataDate)).commit();
        ActivityController<ObservationsActivity_> controller = Robolectric.buildActivity(ObservationsActivity_.class).setup();
        // The map arrives on the main looper; cached data needs no wait for the network.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Lists the titles in the order the map holds its markers, which the tests compare with the
     * parsed station order.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Looks a layer button up by the text of its layerType label. It throws an AssertionError
     * naming the label when none matches, so a missing button fails with a clear message.
     */
    private static View layerButton(ObservationsActivity_ activity, String label) {
        ViewGroup layers = activity.findViewById(R.id.layers_popup);
        for (int i = 0; i < layers.getChildCount(); i++) {
            View button = layers.getChildAt(i);
            if (label.equals(((TextView) button.findViewById(R.id.layerType)).getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("No layer button " + label);
    }
}
