/*
 * Checks that the converter turns the old preference string into stored favourites. Entries are
 * separated by "##" and fields by "::". The test writes the string, runs the converter directly,
 * then checks the store, the selection and the removed key. Only after that does it launch the
 * forecast screen.
 */
package com.zaldalix.weatherforecastuk.location;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.LegacyLocationConverter;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Locations the app's older version kept in its preferences become favourites at start. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLocationsTest {

    @Before
    public void resetDeviceLocation() {
        AppTestSupport.resetDeviceLocation();
    }

    @Test
    public void legacyLocationsBecomeFavouritesAndTheFirstIsShown() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes the value synchronously, so the converter called next is sure to read
        // it.
        preferences.edit().putString(LegacyLocationConverter.USER_PREFERRED_LOCATIONS_PREFERENCE,
                "Kirkwall::Orkney::20::58.981::-2.960##Lerwick::Shetland::30::60.155::-1.145##"
                        + "Newport::Gwent::10::51.588::-2.998##Newport::Isle of Wight::10::50.701::-1.290##").commit();
        // What the application does at start (its onCreate ran before the old preference was written here).
        new LegacyLocationConverter().convertLegacyLocations(RuntimeEnvironment.getApplication());

        List<ForecastLocation> favourites = LocationDataHelper.getFavouriteLocations();
        // Two places of one name in different regions stay two.
        assertEquals(4, favourites.size());
        // Kirkwall is the first entry in the string; its fourth and fifth fields are the latitude
        // and longitude checked below.
        ForecastLocation kirkwall = LocationDataHelper.getCurrentSelectedLocation();
        assertEquals("Kirkwall", kirkwall.getLocationName());
        assertEquals(58.981, kirkwall.getLatitude(), 1e-9);
        assertEquals(-2.960, kirkwall.getLongitude(), 1e-9);
        // After reading, the converter must delete the old key.
        assertFalse(preferences.contains(LegacyLocationConverter.USER_PREFERRED_LOCATIONS_PREFERENCE));

        // The launch comes after the conversion, so the screen starts from the converted
        // selection.
        LocationTestSupport.forecastShown(AppTestSupport.launch().get(), "Kirkwall");
    }
}
