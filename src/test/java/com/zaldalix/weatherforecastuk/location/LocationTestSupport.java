package com.zaldalix.weatherforecastuk.location;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the location tests share: the device's location and permission, waiting with the clock running. */
final class LocationTestSupport {

    private LocationTestSupport() {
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
