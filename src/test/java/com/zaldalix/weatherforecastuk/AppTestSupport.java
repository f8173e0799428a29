package com.zaldalix.weatherforecastuk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers the tests share: the app's launcher start, waiting on the stand-in server's replies, reading
 * views, the warnings the stand-in server serves, the device's location.
 */
public final class AppTestSupport {

    /** A warning area over London, as the MultiPolygon coordinates of the warnings service's GeoJSON. */
    public static final String LONDON_WARNING_AREA = "[[[[-0.6,51.2],[0.4,51.2],[0.4,51.8],[-0.6,51.8],[-0.6,51.2]]]]";
    /** A warning area over the Highlands, as the MultiPolygon coordinates of the warnings service's GeoJSON. */
    public static final String HIGHLANDS_WARNING_AREA = "[[[[-6.0,56.5],[-3.5,56.5],[-3.5,58.5],[-6.0,58.5],[-6.0,56.5]]]]";

    private AppTestSupport() {
    }

    /** Opens the launcher activity from the launcher intent, through its lifecycle, as a user's tap does. */
    public static ActivityController<ForecastActivity_> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ForecastActivity_.class.getName());
        return Robolectric.buildActivity(ForecastActivity_.class, intent).setup();
    }

    /** Opens the launcher activity as {@link #launch()} does and waits until it shows the forecast. */
    public static ForecastActivity_ launchAndWaitForForecast() {
        ForecastActivity_ activity = launch().get();
        waitForForecast(activity);
        return activity;
    }

    /** Waits until the forecast screen shows a forecast: its location button names the place. */
    public static void waitForForecast(ForecastActivity_ activity) {
        TextView location = activity.findViewById(R.id.forecastLocationButton);
        waitFor("the forecast", () -> location.getText().length() > 0, 60000);
    }

    /** Runs the main looper (where the app's network callbacks arrive) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView under the view, one per line, in layout order. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value != null && value.toString().trim().length() > 0) {
                text.append(value.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    /** The text of the TextView with this id under the parent view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The map of the screen's map fragment (R.id.map), once the fragment has handed it over. */
    public static GoogleMap googleMap(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        waitFor("the map", () -> map[0] != null, 10000);
        return map[0];
    }

    /** The warnings service's GeoJSON answer holding these warnings (each from {@link #warningFeature}). */
    public static String warningsGeoJson(String... features) {
        return "{\"type\":\"FeatureCollection\",\"features\":[" + String.join(",", features) + "]}";
    }

    /**
     * One warning as a feature of the warnings service's GeoJSON, over the area's MultiPolygon coordinates, for
     * the weather types given (e.g. "RAIN"); issued on 10 January 2024, in force to noon the next day
     * (the stand-in server moves the dates to today).
     */
    public static String warningFeature(String id, int version, String level, String headline, String coordinates, String... weatherTypes) {
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":" + coordinates + "},"
                + "\"properties\":{\"issuedDate\":\"2024-01-10T00:00:00Z\",\"weatherType\":[\"" + String.join("\",\"", weatherTypes) + "\"],"
                + "\"warningLikelihood\":3,\"warningImpact\":2,\"warningLevel\":\"" + level + "\","
                + "\"warningHeadline\":\"" + headline + "\",\"warningId\":\"" + id + "\",\"warningVersion\":" + version + ","
                + "\"validFromDate\":\"2024-01-10T00:00:00Z\",\"validToDate\":\"2024-01-11T12:00:00Z\","
                + "\"affectedAreas\":[{\"regionName\":\"Region\"}],\"whatToExpect\":[\"Flooding\"]}}";
    }

    /**
     * Hands the stand-in server the warnings it serves (GeoJSON as the warnings service gives it; its
     * times are moved to today by the server); null removes them.
     */
    public static void serveWarnings(String geoJson) {
        File file = new File(System.getProperty("standin.warnings"));
        try {
            if (geoJson == null) {
                Files.deleteIfExists(file.toPath());
            } else {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), geoJson.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new device location search, for this test's application (the app keeps one across tests). */
    public static void resetDeviceLocation() {
        DevicePhysicalLocation.instance().clearListeners();
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
    }

    /** The user allows the app the device location. */
    public static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        resetDeviceLocation();
    }

    /** The device gets a GPS fix here. */
    public static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
