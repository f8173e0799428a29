/*
 * Robolectric tests of the forecast screen's change-location dialog. Each test stores or selects
 * places, launches the forecast activity and opens the dialog. It then clicks a row found by its
 * text and waits until the location button shows the chosen place's name. The device location is
 * reset before and after each test, so a fix from one test cannot answer another.
 */
package com.zaldalix.weatherforecastuk.location;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.zaldalix.weatherforecastuk.location.LocationTestSupport.forecastShown;
import static com.zaldalix.weatherforecastuk.location.LocationTestSupport.openLocationDialog;
import static com.zaldalix.weatherforecastuk.location.LocationTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The change-location dialog, opened from the location button of the forecast screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationTest {

    @Before
    @After
    public void resetDeviceLocation() {
        AppTestSupport.resetDeviceLocation();
    }

    /** Favourites are listed (no current-location row without the permission); choosing one shows its forecast. */
    @Test
    public void choosingAFavouriteShowsItsForecast() {
        // Kirkwall is put in the store as a favourite, while Lerwick is only set as the selection,
        // so the Kirkwall row can only come from the stored favourites.
        ForecastLocation kirkwall = LocationTestSupport.place("Kirkwall", 58.981, -2.960);
        kirkwall.setFavouriteLocation(true);
        ObjectBox.get().boxFor(ForecastLocation.class).put(kirkwall);
        LocationDataHelper.setCurrentSelectedLocation(LocationTestSupport.place("Lerwick", 60.155, -1.145));
        ForecastActivity_ activity = AppTestSupport.launch().get();
        forecastShown(activity, "Lerwick");

        View dialog = openLocationDialog(activity);
        // This test never grants the location permission, so the current-location row must be
        // absent, while "New location" is still offered.
        assertNull(row(dialog, "Current location"));
        assertNotNull(row(dialog, "New location"));
        row(dialog, "Kirkwall").performClick();

        forecastShown(activity, "Kirkwall");
        // Checks the stored selection as well as the label, so a screen that only relabels would
        // fail.
        assertEquals("Kirkwall", LocationDataHelper.getCurrentSelectedLocation().getLocationName());
    }

    /**
     * With the permission, "Current location" names the device's place by reverse geocoding and shows its
     * forecast, with the star of that place, not the favourite's shown before. Later, with no new fix within
     * its 5 s, it uses the fix the device took earlier (under 12 hours old).
     */
    @Test
    public void currentLocationShowsTheForecastWhereTheDeviceIs() {
        ForecastActivity_ activity = launchAtFavouriteLerwick();

        // The row is clicked before any fix exists, so the dialog's request is still waiting when
        // deviceAt supplies 58.990, -3.000, which must be named Kirkwall.
        row(openLocationDialog(activity), "Current location").performClick();
        AppTestSupport.deviceAt(58.990, -3.000);

        forecastShown(activity, "Kirkwall");
        assertEquals("Kirkwall", LocationDataHelper.getCurrentSelectedLocation().getLocationName());
        ImageView star = activity.findViewById(R.id.favouriteButton);
        // Kirkwall found this way is not stored as a favourite, so the star must be the outline
        // drawable; its resource id is read through the shadow.
        assertEquals(R.drawable.ic_star_border_white_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Moving back to Lerwick means the next current-location pick has to change the label
        // again to pass.
        row(openLocationDialog(activity), "Lerwick").performClick();
        forecastShown(activity, "Lerwick");

        AppTestSupport.resetDeviceLocation();
        row(openLocationDialog(activity), "Current location").performClick();
        // After the reset no new fix arrives, so the looper is run for 6 s, one more than the
        // wait, to reach the timeout that falls back on the earlier Kirkwall fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        forecastShown(activity, "Kirkwall");
    }

    /**
     * Grants the permission before launch, then stores Lerwick as a favourite and selects it. It
     * returns only once Lerwick's forecast is shown, so callers start from a known screen.
     */
    private static ForecastActivity_ launchAtFavouriteLerwick() {
        AppTestSupport.allowLocation();
        ForecastLocation lerwick = LocationTestSupport.place("Lerwick", 60.155, -1.145);
        lerwick.setFavouriteLocation(true);
        ObjectBox.get().boxFor(ForecastLocation.class).put(lerwick);
        LocationDataHelper.setCurrentSelectedLocation(lerwick);
        ForecastActivity_ activity = AppTestSupport.launch().get();
        forecastShown(activity, "Lerwick");
        return activity;
    }
}
