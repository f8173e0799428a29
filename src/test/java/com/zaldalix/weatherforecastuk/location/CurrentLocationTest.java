package com.zaldalix.weatherforecastuk.location;

import android.location.Location;
import android.os.Looper;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.data.IReverseGeocodeLocationDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.ReverseGeocodeLocationDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the location permission and nothing selected, the forecast is for where the device is. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

    @Before
    public void allowLocation() {
        AppTestSupport.allowLocation();
    }

    @After
    public void resetDeviceLocation() {
        AppTestSupport.resetDeviceLocation();
    }

    /** The device's fix is reverse-geocoded to the nearest named place; the request's auth code stays out of the log. */
    @Test
    public void deviceLocationIsNamedAndItsForecastShown() {
        Log.WILL_LOG_DEBUG = true;
        try {
            ForecastActivity_ activity = AppTestSupport.launch().get();
            AppTestSupport.deviceAt(58.990, -3.000);
            LocationTestSupport.forecastShown(activity, "Kirkwall");
            assertEquals("Kirkwall", LocationDataHelper.getCurrentSelectedLocation().getLocationName());
            assertTrue(Log.getHtmlLogs().stream().anyMatch(line -> line.contains("/rest/reverse/geocode?lat=58.99")));
            assertFalse(Log.getHtmlLogs().stream().anyMatch(line -> line.contains("authCode")));
        } finally {
            Log.WILL_LOG_DEBUG = false;
        }
    }

    /** A fix no place can be named for (at sea): the lookup fails, the user is told, and London is shown. */
    @Test
    public void aFixThatCannotBeNamedFallsBackToLondon() {
        ForecastActivity_ activity = AppTestSupport.launch().get();
        AppTestSupport.deviceAt(55.600, 3.400);
        LocationTestSupport.forecastShown(activity, "London");
        assertEquals("Unable to use current location", ShadowToast.getTextOfLatestToast());
    }

    /** Clearing the location answers a waiting listener once; its timeout then calls it no more. */
    @Test
    public void clearingTheLocationAnswersAWaitingListenerOnce() {
        List<String> calls = new ArrayList<>();
        DevicePhysicalLocation.instance().registerLocationListener(new DevicePhysicalLocation.Listener() {
            @Override
            public void onLocationFound(Location lastLocation) {
                calls.add("found");
            }

            @Override
            public void onLocationTimeout(Location lastPersistedLocation) {
                calls.add("timeout");
            }
        }, 1000);
        assertTrue(calls.isEmpty());
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("found"), calls);
    }

    /** No fix comes (none ever stored): London. */
    @Test
    public void withoutAFixLondonIsShown() {
        ForecastActivity_ activity = AppTestSupport.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        LocationTestSupport.forecastShown(activity, "London");
    }

    /** A stored location less than 1 km away is answered at once, without a request; one farther away is asked of the service. */
    @Test
    public void storedLocationWithin1kmIsReused() {
        ObjectBox.get().boxFor(ForecastLocation.class).put(LocationTestSupport.place("Home", 58.000, -3.000));
        List<ForecastLocation> found = new ArrayList<>();
        IReverseGeocodeLocationDataCallback callback = new IReverseGeocodeLocationDataCallback() {
            @Override
            public void onReverseGeocodeLocationFound(ForecastLocation location) {
                found.add(location);
            }

            @Override
            public void onReverseGeocodeLocationFailed() {
            }
        };

        new ReverseGeocodeLocationDataManager(callback).findLocation(58.008, -3.000);
        assertEquals("Home", found.get(0).getLocationName());
        new ReverseGeocodeLocationDataManager(callback).findLocation(58.010, -3.000);
        assertEquals(1, found.size());
        AppTestSupport.waitFor("the reverse geocode", () -> found.size() == 2, 60000);
        assertEquals("Elgin", found.get(1).getLocationName());
    }
}
