/*
 * Drives the forecast screen under Robolectric: each test launches ForecastActivity_ through
 * AppTestSupport, usually waits until a downloaded forecast is stored in ObjectBox, then taps
 * views and menu items and checks the views, toasts, started activities and stored rows that
 * result. The tests share process-wide state: the ObjectBox store, shared preferences, the
 * selected location in LocationDataHelper, the debug-logging flag in Log and static fields of
 * WidgetJobScheduler. Work posted to the main looper only runs when the looper is idled, which is
 * why the helpers at the end advance it and draw frames.
 */
package com.zaldalix.weatherforecastuk.forecast;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.FullscreenActivity;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.OutlookData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.TextStyle;

import static com.zaldalix.weatherforecastuk.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forecast screen's jobs, from the launcher screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {

    /**
     * Used to read the activities the screen starts and to reach system services such as the job
     * scheduler.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void debugLoggingOff() {
        // The debug-logging flag is static, so it is switched off after every test; otherwise the
        // debug-menu test would leave its flag on for the tests that follow in the same JVM.
        Log.setWillLogForAllTo(false);
    }

    /** A new user: London's summary, its day tables, a tap from a day to its table, and the outlook. */
    @Test
    public void launcherShowsSummaryDetailAndOutlook() {
        ForecastActivity_ activity = launchAndWaitForForecast();
        // After the first launch, the store holds exactly one forecast row, the one that was just
        // downloaded.
        WeatherForecastData stored = ObjectBox.get().boxFor(WeatherForecastData.class).getAll().get(0);

        View summary = activity.findViewById(R.id.summaryRoot);
        assertEquals("London", text(summary, R.id.fullAddress));
        assertFalse(text(summary, R.id.forecastIssuedAt).isEmpty());
        assertEquals("Chance of Rain", text(activity.findViewById(R.id.summary_bar_chart_precip_card), R.id.chartHeader));
        assertEquals(5, stored.getForecastDays().size());
        // One set of bars a day in the wind chart.
        BarChart wind = activity.findViewById(R.id.summary_stacked_wind_chart_card).findViewById(R.id.barChart);
        assertEquals(5, wind.getData().getDataSets().size());
        assertFalse(text(activity.findViewById(R.id.weather_summary_root), R.id.day5Name).isEmpty());

        // Only CardView children count as days, and there must be exactly one per stored forecast
        // day.
        List<CardView> days = dayCards(activity.findViewById(R.id.forecastTableContainer));
        assertEquals(stored.getForecastDays().size(), days.size());
        // Tomorrow's table: the default columns, and the night rows shaded.
        CardView tomorrow = days.get(1);
        // The header is the full weekday name in the default locale, so the expected text is built
        // the same way from the stored date.
        assertEquals(stored.getForecastDays().get(1).getForecastDay().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()),
                text(tomorrow, R.id.dayOfWeek));
        assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.temperatureHeader).getVisibility());
        assertEquals(View.GONE, tomorrow.findViewById(R.id.feelsLikeHeader).getVisibility());
        // Rows are matched by the text in the time column: the 03:00 row must carry the night
        // colour and the 12:00 row must not.
        int night = ContextCompat.getColor(activity, R.color.forecastTableRowNightTime);
        assertEquals(night, rowColour(tomorrow, "03:00"));
        assertNotEquals(night, rowColour(tomorrow, "12:00"));

        // Laid out, the data columns have room beside the time column; the summary links its days to their tables.
        frames(activity);
        // This only holds after frames has laid the window out; before that the width is still 0.
        assertTrue(((View) tomorrow.findViewById(R.id.forecastDataTable).getParent()).getWidth() > 0);
        View day3 = activity.findViewById(R.id.weather_summary_root).findViewById(R.id.day3Name);
        // Tapping a day's name in the summary switches the pager to page index 1 and scrolls the
        // detail view down to that day's table. The pager and scroll animations need the frames
        // that follow to finish.
        day3.performClick();
        frames(activity);
        ViewPager pager = activity.findViewById(R.id.forecastPager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((NestedScrollView) activity.findViewById(R.id.forecastDetailScrollView)).getScrollY() > 0);

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        frames(activity);
        ViewGroup outlook = activity.findViewById(R.id.outlookCardContainer);
        // The outlook arrives through its own download, so the test polls for up to 30000 ms until
        // the container has children.
        AppTestSupport.waitFor("the outlook", () -> outlook.getChildCount() > 0, 30000);
        assertEquals("Headline:", text(outlook.getChildAt(0), R.id.outlook_title));
        assertTrue(text(outlook.getChildAt(0), R.id.outlook_paragraph).contains("Celsius"));
        // The last child is a plain TextView, not an outlook card, and its text must mention the
        // Met Office.
        assertTrue(((TextView) outlook.getChildAt(outlook.getChildCount() - 1)).getText().toString().contains("Met Office"));
        // Exactly one outlook row is stored, and its region is checked as the literal "se".
        assertEquals("se", ObjectBox.get().boxFor(OutlookData.class).getAll().get(0).getRegion());
    }

    /** For a chosen location the star toggles its favourite flag, and Full screen shows its day tables. */
    @Test
    public void favouriteStarAndFullScreenForTheChosenLocation() {
        // As the search screen leaves a chosen place.
        LocationDataHelper.setCurrentSelectedLocation(
                new ForecastLocation(0, 1, -1.5491, 53.8008, "Leeds", "Leeds, West Yorkshire", false, false));
        // The screen opens on Leeds because it is set as the selected location before the launch.
        ForecastActivity_ activity = launchAndWaitForForecast();
        ImageView star = activity.findViewById(R.id.favouriteButton);

        // A first tap sets the flag, shows the "added" toast and swaps in the filled star. A
        // second tap reverses all three.
        activity.findViewById(R.id.toggleFavourite).performClick();
        assertEquals("Leeds added to favourite locations", ShadowToast.getTextOfLatestToast());
        assertTrue(LocationDataHelper.getCurrentSelectedLocation().isFavouriteLocation());
        assertEquals(R.drawable.ic_star_yellow_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.toggleFavourite).performClick();
        assertEquals("Leeds removed from favourite locations", ShadowToast.getTextOfLatestToast());
        assertFalse(LocationDataHelper.getCurrentSelectedLocation().isFavouriteLocation());
        assertEquals(R.drawable.ic_star_border_white_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.fullscreen).performClick();
        // The launch helper cleared earlier starts, so the next started activity is the one this
        // tap opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed into a real FullscreenActivity, and the looper is idled
        // so its posted work has run before its views are read.
        FullscreenActivity fullscreen = Robolectric.buildActivity(FullscreenActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Leeds", ((TextView) fullscreen.findViewById(R.id.fullscreenLocationName)).getText().toString());
        assertFalse(dayCards(fullscreen.findViewById(R.id.fullscreenTables)).isEmpty());
    }

    /** Refresh in the menu and a pull on the pages each download the forecast again, over the fresh one. */
    @Test
    public void refreshMenuAndPullDownloadAgain() throws Exception {
        ForecastActivity_ activity = launchAndWaitForForecast();
        // The id of the single stored forecast. A later download that replaces the row shows up as
        // a different id.
        long first = ObjectBox.get().boxFor(WeatherForecastData.class).getAll().get(0).getId();

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Polls for up to 30000 ms until the stored row's id changes, which happens only once the
        // menu's download has been stored.
        AppTestSupport.waitFor("the menu's download", () -> storedForecastId() != first, 30000);
        long second = storedForecastId();

        // The pull's end, as SwipeRefreshLayout calls it once its spinner has settled.
        SwipeRefreshLayout pull = activity.findViewById(R.id.swipeRefreshLayout);
        // The spinner is turned on first, so that isRefreshing being false afterwards shows the
        // activity turned it off.
        pull.setRefreshing(true);
        // The private listener is read by reflection so onRefresh can be called directly, since no
        // pull gesture is simulated here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        AppTestSupport.waitFor("the pull's download", () -> storedForecastId() != second, 30000);
        assertFalse(pull.isRefreshing());
        // A count of one shows each download replaced the stored forecast rather than adding a
        // second row.
        assertEquals(1, ObjectBox.get().boxFor(WeatherForecastData.class).count());

        // A pull whose download fails stops spinning too.
        pull.setRefreshing(true);
        // The failure callback is called directly on the activity, with no download in flight.
        activity.onForecastDataFailure();
        assertFalse(pull.isRefreshing());
    }

    /** The debug items show only with debug logging on, and do what they say. */
    @Test
    public void debugMenuItemsOnlyWithDebugLogging() throws Exception {
        // Launched without waiting for the forecast; idling the looper lets the toolbar menu be
        // built.
        ForecastActivity_ activity = AppTestSupport.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_refresh).isVisible());
        // With debug logging off, only the ordinary items such as refresh are visible.
        assertFalse(toolbar.getMenu().findItem(R.id.action_flush_warnings_cache).isVisible());

        Log.setWillLogForAllTo(true);
        // The menu is rebuilt after the flag changes, so each item's visibility is worked out
        // again under debug logging.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = toolbar.getMenu();
        for (int item : new int[]{R.id.action_show_logs, R.id.action_refresh_widgets,
                R.id.action_flush_warnings_cache, R.id.action_flush_location_cache}) {
            assertTrue(menu.findItem(item).isVisible());
        }

        // commit writes synchronously, so the key is present before the flush item runs.
        WeatherForecastUKApplication.getSharedPreferences().edit().putString("weatherWarnings", "{}").commit();
        menu.performIdentifierAction(R.id.action_flush_warnings_cache, 0);
        assertFalse(WeatherForecastUKApplication.getSharedPreferences().contains("weatherWarnings"));

        // Its ten-second guard is static; an earlier test in this JVM may have set it.
        Field lastRun = WidgetJobScheduler.class.getDeclaredField("lastNowRunTime");
        // The field is static, so setLong takes null as its target, and zeroing it keeps a time
        // left by an earlier test from affecting the refresh below.
        lastRun.setAccessible(true);
        lastRun.setLong(null, 0);
        menu.performIdentifierAction(R.id.action_refresh_widgets, 0);
        // After the widget refresh, the scheduler must hold exactly four pending jobs.
        assertEquals(4, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        DevicePhysicalLocation before = DevicePhysicalLocation.instance();
        menu.performIdentifierAction(R.id.action_flush_location_cache, 0);
        // Flushing the location cache must leave a different DevicePhysicalLocation instance in
        // place of the one read before.
        assertNotSame(before, DevicePhysicalLocation.instance());
    }

    /** Back closes an open drawer first, and only then leaves the screen. */
    @Test
    public void backClosesTheDrawerFirst() {
        ForecastActivity_ activity = AppTestSupport.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // Frames let the closing animation finish before the drawer's state is checked.
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the second finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Launches the screen and waits for its forecast through AppTestSupport, then drops the
     * activities started during launch.
     */
    private ForecastActivity_ launchAndWaitForForecast() {
        ForecastActivity_ activity = AppTestSupport.launchAndWaitForForecast();
        // Only what the test's taps start is looked at (not the first-run permission request).
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /**
     * Lets a second of frames pass, as a device draws them: Robolectric draws no frames itself, so the
     * pager's and the scroll view's animations would not end without this.
     */
    private static void frames(ForecastActivity_ activity) {
        // Each of the three rounds advances the main looper by 400 ms and draws the decor view
        // into a bitmap of its own size, 1200 ms in all. Bitmap.createBitmap rejects a zero size,
        // so the window must already have been laid out.
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // A final idle runs anything the last frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the first stored forecast's id; the callers expect exactly one row after each
     * download.
     */
    private static long storedForecastId() {
        return ObjectBox.get().boxFor(WeatherForecastData.class).getAll().get(0).getId();
    }

    /**
     * Keeps only the CardView children in their order and skips anything else the container holds.
     */
    private static List<CardView> dayCards(ViewGroup tables) {
        List<CardView> cards = new ArrayList<>();
        for (int i = 0; i < tables.getChildCount(); i++) {
            if (tables.getChildAt(i) instanceof CardView) {
                cards.add((CardView) tables.getChildAt(i));
            }
        }
        return cards;
    }

    /** The background colour of the day's data row beside that time, 0 for none. */
    private static int rowColour(CardView day, String time) {
        // The time column and the data table are separate layouts whose rows share indices, so the
        // matching time row's index picks the data row.
        TableLayout times = day.findViewById(R.id.fixedTimeColumnTable);
        TableLayout data = day.findViewById(R.id.forecastDataTable);
        for (int i = 0; i < times.getChildCount(); i++) {
            View row = times.getChildAt(i);
            // Rows without a time view, or that are not TableRows, are skipped.
            if (row instanceof TableRow && row.findViewById(R.id.time) != null && time.equals(text(row, R.id.time))) {
                View dataRow = data.getChildAt(i);
                // A background that is not a ColorDrawable, or no background at all, gives 0.
                return dataRow.getBackground() instanceof ColorDrawable ? ((ColorDrawable) dataRow.getBackground()).getColor() : 0;
            }
        }
        // No time row with that text fails the calling test with an AssertionError.
        throw new AssertionError("no row at " + time);
    }
}
