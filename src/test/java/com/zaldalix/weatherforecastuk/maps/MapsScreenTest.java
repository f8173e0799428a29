package com.zaldalix.weatherforecastuk.maps;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.MapsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.map.capabilities.CapabilityType;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastMapCapabilities;
import com.zaldalix.weatherforecastuk.model.map.capabilities.I_CapabilityLayer;
import com.zaldalix.weatherforecastuk.util.URLSubstituter;
import com.zaldalix.weatherforecastuk.util.maps.CachingCapabilityUrlTileProvider;
import com.zaldalix.weatherforecastuk.util.maps.I_TileLoadingCompleteListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maps screen on the Google Maps stand-in, with capabilities and tiles from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapsScreenTest {

    /** The Rainfall radar tile under the starting camera (zoom 5.25 over the UK asks for zoom 5 tiles). */
    private static final Pattern RADAR_TILE = Pattern.compile("/wxobs/RADAR_UK_Composite_Highres/5/15/10\\.png\\?TIME=([^Z]+)Z");

    private GoogleMap map;

    @Before
    public void setUp() {
        // The image loader is process-wide; its memory cache shows which tile urls this test fetched.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /** With Map as the default view the launcher opens the maps screen: Rainfall from the server, stepped back in time. */
    @Test
    public void launcherOpensTheMapWithTheRainfallOverlayAndStepsItsTime() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_forecast_view", "Map").commit();
        WeatherForecastUKApplication.FIRST_FORECAST_SCREEN_LAUNCH = true;
        AppTestSupport.launch();
        // The launcher asks for the location permission first, then opens the map in its place.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(MapsActivity_.class.getName(), next.getComponent().getClassName());

        MapsActivity_ activity = open(next);
        ViewGroup picker = activity.findViewById(R.id.layers_popup);
        // One picker entry per layer of the two capabilities documents, hybrid Rainfall first.
        assertEquals(12, picker.getChildCount());
        assertEquals("Rainfall", layerName(picker, 0));
        assertEquals("Sea Surf Temp", layerName(picker, 11));
        assertEquals(5.25f, map.getCameraPosition().zoom, 0.001);

        // Rainfall opens at its newest radar time, with the tiles of that time from the server.
        TileOverlay overlay = map.getTileOverlays().get(0);
        AppTestSupport.waitFor("the centre tile", () -> overlay.getTile(15, 10, 5) != null, 30000);
        List<String> times = radarTileTimes();
        assertEquals(1, times.size());
        Instant newest = Instant.parse(times.get(0) + "Z");
        assertTrue(newest.isAfter(Instant.now().minus(20, ChronoUnit.MINUTES)));
        TextView time = activity.findViewById(R.id.timestepText);
        String newestLabel = time.getText().toString();

        activity.findViewById(R.id.backwards).performClick();
        TileOverlay earlier = waitForOverlayShown("the earlier tiles", overlay);
        AppTestSupport.waitFor("the earlier centre tile", () -> earlier.getTile(15, 10, 5) != null, 30000);

        assertTrue(radarTileTimes().contains(newest.minus(15, ChronoUnit.MINUTES).toString().replace("Z", "")));
        assertFalse(newestLabel.equals(time.getText().toString()));
    }

    /** A picked layer opens at its own first time; Refresh rebuilds the picker without repeats; my-location zooms in. */
    @Test
    public void pickedLayerOpensAtItsOwnTimeAndRefreshKeepsOneEntryPerLayer() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.allowLocation();
        AppTestSupport.deviceAt(53.48, -2.24);

        MapsActivity_ activity = open(MapsActivity_.intent(app).get());
        ViewGroup picker = activity.findViewById(R.id.layers_popup);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertTrue(seekBar.getProgress() > 0);

        activity.findViewById(R.id.layers).performClick();
        assertEquals("Temperature", layerName(picker, 3));
        picker.getChildAt(3).performClick();
        assertEquals(0, seekBar.getProgress());
        assertEquals(12, seekBar.getMax());
        assertEquals("Temperature", WeatherForecastUKApplication.getSharedPreferences().getString("lastMapLayer", null));
        TileOverlay temperature = waitForOverlayShown("the temperature tiles", map.getTileOverlays().get(0));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitForOverlayShown("the refreshed layers", temperature);
        assertEquals(12, picker.getChildCount());
        assertEquals(0, seekBar.getProgress());

        activity.findViewById(R.id.myLocation).performClick();
        assertEquals(53.48, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(9f, map.getCameraPosition().zoom, 0.001);

        // An answer with no layers that lands as the screen finishes changes nothing.
        activity.finish();
        activity.onForecastMapCapabilitiesRetrieved(new ForecastMapCapabilities());
        assertEquals(12, picker.getChildCount());
    }

    /** Play shows the upgrade dialog in the free build; without ads it steps through the times by itself. */
    @Test
    public void playIsGatedInTheFreeBuild() {
        MapsActivity_ activity = open(MapsActivity_.intent(RuntimeEnvironment.getApplication()).get());
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        int start = seekBar.getProgress();

        activity.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog upgrade = upgradeDialog();
        assertNotNull(upgrade);
        assertEquals(start, seekBar.getProgress());
        upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        WeatherForecastUKApplication.SHOW_ADS = false;
        activity.findViewById(R.id.play).performClick();
        AppTestSupport.waitFor("three steps played", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return seekBar.getProgress() >= start + 3;
        }, 30000);
        assertEquals(R.drawable.ic_stop_24dp, shadowOf(((ImageView) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
        assertNull(upgradeDialog());
    }

    /** The tile url template: {X}, {Y} and {Z} take the tile's coordinates, other placeholders stay. */
    @Test
    public void tileUrlTemplateTakesTheTileCoordinates() {
        assertEquals("https://tiles.test/10/1023/7.png?TIME={Time}&z={z}",
                URLSubstituter.urlFromXYZ("https://tiles.test/{Z}/{X}/{Y}.png?TIME={Time}&z={z}", "1023", "7", "10"));
    }

    /** A tile the server hasn't got counts as loaded too, so the screen still hears that the tiles are done. */
    @Test
    public void aTileThatFailsToLoadStillCountsAsLoaded() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        I_CapabilityLayer missingLayer = new I_CapabilityLayer() {
            public List<Instant> getTimesteps() { return null; }
            public void initializeTimesteps() { }
            public String getUrlForTimestep(int timestepIndex, String x, String y, String z) {
                return "https://www.metoffice.gov.uk/public/data/LayerCache/wxobs/NO_SUCH_LAYER/" + z + "/" + x + "/" + y + ".png";
            }
            public int getDefaultTimestepIndex() { return 0; }
            public CapabilityType getLayerType() { return CapabilityType.RAINFALL; }
        };
        List<String> completed = new ArrayList<>();
        TileProvider provider = new CachingCapabilityUrlTileProvider(missingLayer, 0, new I_TileLoadingCompleteListener() {
            public void onTilesCompletedLoading() { completed.add("done"); }
            public void addUrlToRemoveFromCache(String url) { }
        });
        assertSame(TileProvider.NO_TILE, provider.getTile(1, 1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.size());
    }

    /** Starts the maps screen and waits until its starting layer's overlay is shown. */
    private MapsActivity_ open(Intent intent) {
        MapsActivity_ activity = Robolectric.buildActivity(MapsActivity_.class, intent).setup().get();
        map = AppTestSupport.googleMap(activity);
        AppTestSupport.waitFor("the first overlay", () -> !map.getTileOverlays().isEmpty(), 30000);
        waitForOverlayShown("the first tiles", null);
        return activity;
    }

    /** Waits until one overlay, other than the one given, is left and shown (the screen shows a loaded overlay at 0.37). */
    private TileOverlay waitForOverlayShown(String what, TileOverlay previous) {
        AppTestSupport.waitFor(what, () -> {
            List<TileOverlay> overlays = map.getTileOverlays();
            return overlays.size() == 1 && overlays.get(0) != previous && overlays.get(0).getTransparency() < 0.5f;
        }, 30000);
        return map.getTileOverlays().get(0);
    }

    private static String layerName(ViewGroup picker, int index) {
        return ((TextView) picker.getChildAt(index).findViewById(R.id.layerType)).getText().toString();
    }

    /** The distinct times of the radar tiles the screen fetched, from the image loader's memory cache keys. */
    private static List<String> radarTileTimes() {
        TreeSet<String> times = new TreeSet<>();
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            Matcher matcher = RADAR_TILE.matcher(key);
            if (matcher.find()) {
                times.add(matcher.group(1));
            }
        }
        return new ArrayList<>(times);
    }

    /** The upgrade dialog, if it is showing. */
    private static AlertDialog upgradeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "Upgrade to premium".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
