/*
 * Runs the forecast screen under Robolectric against a served warnings feed and checks the warning
 * marks it draws and where its icon leads. The test waits for the header icon to appear, compares
 * its drawable with the yellow level's icon, and reads the warning mark of each day card in order.
 * It then clicks the icon and checks that the warnings screen is the activity started.
 */
package com.zaldalix.weatherforecastuk.warnings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.WeatherWarningsActivity_;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;

import androidx.cardview.widget.CardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The warning icons of the forecast screen and the way from there to the warnings screen. */
@RunWith(RobolectricTestRunner.class)
public class ForecastWarningIconTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the feed this test served is replaced by the
        // null setting before the next test.
        AppTestSupport.serveWarnings(null);
    }

    @Test
    public void theForecastShowsTheLevelOfTheWarningOverItsLocationOnItsDays() {
        // London's yellow warning runs today and tomorrow; the Highlands' amber one is elsewhere.
        AppTestSupport.serveWarnings(WeatherWarningsScreenTest.WARNINGS);
        // Called before launch so the screen starts from the location helper's cleared state.
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        ForecastActivity_ activity = AppTestSupport.launch().get();
        ImageView icon = activity.findViewById(R.id.warningIcon);
        // The icon turns visible only once the warnings have arrived, so the test polls for it
        // instead of asserting straight after launch.
        AppTestSupport.waitFor("the warning icon", () -> icon.getVisibility() == View.VISIBLE, 60000);

        // Compares the resource the shown drawable was created from with the icon the yellow level
        // maps to.
        assertEquals(WarningLevel.YELLOW.getWarningIconId(), shadowOf(icon.getDrawable()).getCreatedFromResId());
        List<Integer> dayIcons = new ArrayList<>();
        ViewGroup tables = activity.findViewById(R.id.forecastTableContainer);
        for (int i = 0; i < tables.getChildCount(); i++) {
            if (tables.getChildAt(i) instanceof CardView) {
                // Only CardView children are read, so index 0 is the first day card even when
                // other views sit between the cards.
                dayIcons.add(tables.getChildAt(i).findViewById(R.id.dayWarningContainer).getVisibility());
            }
        }
        // Day cards 0 and 1 are today and tomorrow, the days London's warning covers; the third
        // card is past it.
        assertEquals(View.VISIBLE, (int) dayIcons.get(0));
        assertEquals(View.VISIBLE, (int) dayIcons.get(1));
        assertEquals(View.GONE, (int) dayIcons.get(2));

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drains every activity started during launch, so the next started activity
        // read after the click is the one the icon starts.
        icon.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherWarningsActivity_.class.getName(), started.getComponent().getClassName());
    }
}
