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

/** Helpers the tests share: the app's launcher start, waiting on the stand-in server's replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Opens the launcher activity from the launcher intent, through its lifecycle, as a user's tap does. */
    public static ActivityController<ForecastActivity_> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ForecastActivity_.class.getName());
        return Robolectric.buildActivity(ForecastActivity_.class, intent).setup();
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
