package com.zaldalix.weatherforecastuk.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the location tests share: the device's location and permission, waiting with the clock running. */
final class LocationTests {

    private LocationTests() {
    }

    /** A new device location search, for this test's application (the app keeps one across tests). */
    static void resetDeviceLocation() {
        DevicePhysicalLocation.instance().clearListeners();
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
    }

    /** The user allows the app the device location. */
    static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        resetDeviceLocation();
    }

    /** The device gets a GPS fix here. */
    static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ForecastLocation place(String name, double latitude, double longitude) {
        return new ForecastLocation(0, 1, longitude, latitude, name, name, false, false);
    }

    /** Runs the main looper with its clock moving (animations, timeouts) until the condition holds. */
    static void until(String what, BooleanSupplier condition) {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step > 2400) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits until the forecast screen shows the forecast of the named place. */
    static void forecastShown(ForecastActivity_ activity, String name) {
        TextView location = activity.findViewById(R.id.forecastLocationButton);
        AppTestSupport.waitFor(name + "'s forecast", () -> name.equals(location.getText().toString()), 60000);
    }

    /** Taps the location button of the forecast screen; returns the change-location dialog's view. */
    static View openLocationDialog(ForecastActivity_ activity) {
        activity.findViewById(R.id.changeLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("changeLocationDialog");
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The row of the change-location dialog (or any list of location_selection_row) showing this text. */
    static View row(View root, String text) {
        if (root instanceof TextView && root.getId() == R.id.locationText && text.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
