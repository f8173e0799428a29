/*
 * Drives the home-screen widgets end to end under Robolectric. The shadow AppWidgetManager stands
 * as the home screen, the configuration activities are opened with the configure intent, and each
 * update job is taken from JobScheduler and its service started by hand. Most tests follow the
 * same order: configure binds and opens a screen, chooseLocation picks from the search history
 * that setUp seeds, create confirms, then runJob or systemUpdate draws the widget read back
 * through getViewFor. In these tests job ids 999991 to 999994 belong to the 1x1, 2x1, 4x1 and 4x2
 * widgets in turn.
 */
package com.zaldalix.weatherforecastuk.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.SearchActivity_;
import com.zaldalix.weatherforecastuk.activity.WidgetConfiguration_1x1_Activity_;
import com.zaldalix.weatherforecastuk.activity.WidgetConfiguration_2x1_Activity_;
import com.zaldalix.weatherforecastuk.activity.WidgetConfiguration_4x1_Activity_;
import com.zaldalix.weatherforecastuk.activity.WidgetConfiguration_4x2_Activity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_1X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_2X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X1;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X2;
import com.zaldalix.weatherforecastuk.service.WidgetUpdateServiceBase;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import static com.zaldalix.weatherforecastuk.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widgets as the home screen and the system drive them: the widget is placed and
 * configured, the system runs the update job, the user taps or refreshes it, the widget is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** A yellow warning over Leeds, in the warnings service's GeoJSON. */
    private static final String LEEDS_WARNING = AppTestSupport.warningsGeoJson(AppTestSupport.warningFeature("leeds-rain", 1, "YELLOW",
            "Rain over Leeds", "[[[[-2.0,53.5],[-1.0,53.5],[-1.0,54.1],[-2.0,54.1],[-2.0,53.5]]]]", "RAIN"));

    /** The extras of the system's permission request and its answer. */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Read together with PERMISSION_NAMES in the answer that answerPermissionRequest delivers to
     * the screen.
     */
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Set again in setUp before every test.
     */
    private Application app;
    private AppWidgetManager widgets;
    /** The home screen, holding the widgets and their views. */
    private ShadowAppWidgetManager home;
    private JobScheduler jobs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        // Robolectric's shadow of the manager keeps the bound widget ids and the views each update
        // produced.
        home = shadowOf(widgets);
        // The home screen draws each widget afresh from the views it is sent.
        home.setAlwaysRecreateViewsDuringUpdate(true);
        // Used to read a scheduled job by id and to cancel it once it is started by hand.
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The user has looked at Leeds, then London, in the app: both are in the search history.
        LocationDataHelper.setCurrentSelectedLocation(new ForecastLocation(0, 0, -1.5491, 53.8008, "Leeds", "Leeds", false, false));
        LocationDataHelper.setCurrentSelectedLocation(new ForecastLocation(0, 0, -0.1278, 51.5074, "London", "London", false, false));
        // Clears listeners and the cached position so no position from an earlier test reaches
        // this one.
        DevicePhysicalLocation.instance().clearListeners();
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
    }

    @Test
    public void oneByOneWidgetShowsTheChosenLocationsWeather() {
        // Each test uses its own widget id so the bound widgets and their views stay apart.
        Activity screen = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 11);
        chooseLocation(screen, "Leeds");
        // Turns on the wind and refresh options that the assertions below read from the widget.
        screen.findViewById(R.id.addWindInfo).performClick();
        screen.findViewById(R.id.addRefresh).performClick();
        create(screen, 11);
        AppTestSupport.serveWarnings(LEEDS_WARNING);
        // This first run happens while the Leeds feed is served; the later systemUpdate run gets
        // no feed.
        runJob(999991);
        AppTestSupport.serveWarnings(null); // the app keeps the warnings it fetched for an hour

        systemUpdate(WidgetReceiver_1X1.class, 999991);
        View widget = home.getViewFor(11);
        assertEquals("Leeds", text(widget, R.id.location_name));
        // One or more digits with an optional minus and a degree sign, such as "-3°" or "12°".
        assertTrue(text(widget, R.id.temperature).matches("-?\\d+°"));
        assertTrue(text(widget, R.id.windSpeed).matches("\\d+"));
        assertEquals("mph", text(widget, R.id.windSpeedUnit));
        // Two-digit hours and minutes, such as "09:45".
        assertTrue(text(widget, R.id.lastUpdateTime).matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.refreshButton).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_warning_icon).getVisibility());
    }

    /** The current location needs fine and background location; a refusal goes back to a chosen location. */
    @Test
    public void twoByOneWidgetFollowsTheDevicesLocation() {
        Activity screen = configure(WidgetConfiguration_2x1_Activity_.class, WidgetReceiver_2X1.class, 21);
        screen.findViewById(R.id.currentLocationRadioButton).performClick();
        // A refused fine-location request shows the warning and puts the radio group back on a
        // specific location.
        answerPermissionRequest(screen, Manifest.permission.ACCESS_FINE_LOCATION, false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.currentLocationPermissionWarning).getVisibility());
        assertEquals(R.id.specificLocationRadioButton, ((RadioGroup) screen.findViewById(R.id.widgetTypeRadioGroup)).getCheckedRadioButtonId());

        screen.findViewById(R.id.currentLocationRadioButton).performClick();
        // Each answer checks the first permission named in its request, so the screen must ask for
        // fine location before background location.
        answerPermissionRequest(screen, Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerPermissionRequest(screen, Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        assertEquals(View.GONE, screen.findViewById(R.id.chooseLocation).getVisibility());
        create(screen, 21);
        // The job is started before the device has a position, and deviceAt supplies one while it
        // runs. The name the widget shows is checked below.
        WidgetUpdateServiceBase job = startJob(999992);
        AppTestSupport.deviceAt(53.48, -2.24);
        finish(job);

        systemUpdate(WidgetReceiver_2X1.class, 999992);
        View widget = home.getViewFor(21);
        assertEquals("Manchester", text(widget, R.id.location_name));
        assertTrue(text(widget, R.id.temperature).matches("-?\\d+°"));
    }

    @Test
    public void fourByOneWidgetShowsTheNextHoursWhenPaid() {
        // Turned off before configuring so the screen treats this as the paid build and lets the
        // 4x1 widget be created.
        WeatherForecastUKApplication.SHOW_ADS = false;
        Activity screen = configure(WidgetConfiguration_4x1_Activity_.class, WidgetReceiver_4X1.class, 41);
        chooseLocation(screen, "Leeds");
        // Picks the hourly layout, whose first slot shows a time of day.
        screen.findViewById(R.id.nowAndNextFourHoursRadioButton).performClick();
        create(screen, 41);
        runJob(999993);

        systemUpdate(WidgetReceiver_4X1.class, 999993);
        View widget = home.getViewFor(41);
        assertEquals("Leeds", text(widget, R.id.location_name));
        assertTrue(text(widget, R.id.time_plus_zero_name).matches("\\d\\d:\\d\\d"));
        assertTrue(text(widget, R.id.time_plus_four_temperature).matches("-?\\d+°"));
    }

    @Test
    public void fourByTwoWidgetShowsTheNextDaysWhenPaid() {
        WeatherForecastUKApplication.SHOW_ADS = false;
        Activity screen = configure(WidgetConfiguration_4x2_Activity_.class, WidgetReceiver_4X2.class, 42);
        chooseLocation(screen, "Leeds");
        create(screen, 42);
        runJob(999994);

        systemUpdate(WidgetReceiver_4X2.class, 999994);
        View widget = home.getViewFor(42);
        assertEquals("Leeds", text(widget, R.id.location_name));
        // A three-letter day name with a capital first letter, such as "Mon".
        assertTrue(text(widget, R.id.time_plus_zero_name).matches("[A-Z][a-z]{2}"));
        // Two temperatures joined by a slash, such as "14°/7°".
        assertTrue(text(widget, R.id.time_plus_four_temperature).matches("-?\\d+°/-?\\d+°"));
    }

    /** The free build offers the upgrade instead of creating 4x1 and 4x2 widgets. */
    @Test
    public void freeBuildKeepsTheLargeWidgetsBehindTheUpgrade() {
        // Without SHOW_ADS turned off, opening the screen shows an alert dialog. Choosing a place
        // still leaves the create button disabled.
        Activity screen = configure(WidgetConfiguration_4x1_Activity_.class, WidgetReceiver_4X1.class, 43);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        chooseLocation(screen, "Leeds");
        assertFalse(screen.findViewById(R.id.createWidget).isEnabled());

        screen = configure(WidgetConfiguration_4x2_Activity_.class, WidgetReceiver_4X2.class, 44);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        chooseLocation(screen, "London");
        assertFalse(screen.findViewById(R.id.createWidget).isEnabled());
    }

    /** The refresh button shows the spinner at once and runs the update now. */
    @Test
    public void refreshButtonUpdatesTheWidgetNow() {
        Activity screen = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 12);
        chooseLocation(screen, "Leeds");
        screen.findViewById(R.id.addRefresh).performClick();
        create(screen, 12);
        runJob(999991);

        home.getViewFor(12).findViewById(R.id.refreshButton).performClick();
        // Lets the refresh click's work posted to the main looper run before the widget is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        View widget = home.getViewFor(12);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.indeterminateIcon).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.refreshButton).getVisibility());
        // The click schedules job 999991 again with a minimum latency of 1 ms. The earlier run
        // cancelled its own pending entry, so the job read here must come from this click.
        assertEquals(1, jobs.getPendingJob(999991).getMinLatencyMillis());

        // Running the rescheduled job swaps the spinner back for the refresh button.
        runJob(999991);
        widget = home.getViewFor(12);
        assertEquals(View.GONE, widget.findViewById(R.id.indeterminateIcon).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.refreshButton).getVisibility());
    }

    /** A tap opens the forecast screen on the widget's location. */
    @Test
    public void tapOpensTheForecastForTheWidgetsLocation() {
        Activity screen = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 13);
        chooseLocation(screen, "Leeds");
        create(screen, 13);
        // The app's own location moves on to London; the widget stays on Leeds.
        LocationDataHelper.setCurrentSelectedLocation(new ForecastLocation(0, 0, -0.1278, 51.5074, "London", "London", false, false));
        runJob(999991);

        // The click starts the widget's activity from the application, so its intent is read from
        // the application's shadow, not from an activity.
        home.getViewFor(13).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ForecastActivity_.class.getName(), opened.getComponent().getClassName());
        // Builds the forecast screen from exactly the intent the widget sent, so the location it
        // opens on comes from that intent.
        ForecastActivity_ forecast = Robolectric.buildActivity(ForecastActivity_.class, opened).setup().get();
        AppTestSupport.waitForForecast(forecast);
        assertEquals("Leeds", text(forecast.getWindow().getDecorView(), R.id.forecastLocationButton));
    }

    @Test
    public void removingAWidgetDeletesItsConfiguration() {
        Activity screen = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 14);
        chooseLocation(screen, "Leeds");
        create(screen, 14);

        // Sent to the 1x1 receiver as the system does when a widget is removed. Widget 14's
        // configuration is the only one this test created.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, WidgetReceiver_1X1.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 14));
        // Delivers the broadcast before the box is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ObjectBox.get().boxFor(WidgetConfig.class).count());
    }

    /**
     * A job updates its own size's configured widgets; a widget left unconfigured (its configuration
     * backed out of) is skipped, and the job still finishes.
     */
    @Test
    public void jobUpdatesOnlyItsSizesConfiguredWidgets() {
        Activity screen = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 15);
        chooseLocation(screen, "Leeds");
        create(screen, 15);
        // The second 1x1 widget has its screen closed without create, so it reports
        // RESULT_CANCELED and gets no configuration.
        Activity backedOut = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 16);
        backedOut.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).getResultCode());
        screen = configure(WidgetConfiguration_2x1_Activity_.class, WidgetReceiver_2X1.class, 22);
        chooseLocation(screen, "London");
        create(screen, 22);
        // Only the 1x1 job runs. Widget 16 has no configuration and widget 22 belongs to the 2x1
        // job, so neither gets a view.
        runJob(999991);

        assertEquals("Leeds", text(home.getViewFor(15), R.id.location_name));
        assertNull(home.getViewFor(16));
        assertNull(home.getViewFor(22));

        // A job whose widgets are all unconfigured finishes at once.
        ObjectBox.get().boxFor(WidgetConfig.class).removeAll();
        systemUpdate(WidgetReceiver_1X1.class, 999991);
    }

    /**
     * A current-location widget falls back on the app's location when the position search times out
     * with nothing, and keeps its last place when the device's new position cannot be named.
     */
    @Test
    public void currentLocationWidgetFallsBackWhenItsLocationCannotBeFound() {
        // Granted up front so choosing the current location raises no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity screen = configure(WidgetConfiguration_1x1_Activity_.class, WidgetReceiver_1X1.class, 17);
        screen.findViewById(R.id.currentLocationRadioButton).performClick();
        create(screen, 17);
        WidgetUpdateServiceBase job = startJob(999991);
        // Advances the main looper 61 seconds with no position set, so the position search ends
        // empty. The widget then shows London, the last location setUp selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        finish(job);
        assertEquals("London", text(home.getViewFor(17), R.id.location_name));

        // Each round clears the position, sends the update broadcast that schedules the job, then
        // supplies a new position while the job runs.
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        app.sendBroadcast(updateIntent(WidgetReceiver_1X1.class));
        job = startJob(999991);
        AppTestSupport.deviceAt(53.80, -1.55);
        finish(job);
        assertEquals("Leeds", text(home.getViewFor(17), R.id.location_name));

        // Out at sea the position has no name: the widget stays on Leeds.
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        app.sendBroadcast(updateIntent(WidgetReceiver_1X1.class));
        job = startJob(999991);
        // A position at sea, at latitude 48 and longitude -15.
        AppTestSupport.deviceAt(48.0, -15.0);
        finish(job);
        assertEquals("Leeds", text(home.getViewFor(17), R.id.location_name));
    }

    /** The home screen places a widget and opens its configuration screen, as on a device. */
    private Activity configure(Class<? extends Activity> screen, Class<? extends AppWidgetProvider> receiver, int widgetId) {
        // Registers the id with the receiver's provider, so getAppWidgetIds and getViewFor know
        // the widget.
        home.bindAppWidgetId(widgetId, new ComponentName(app, receiver));
        // The configure intent a home screen sends, naming the screen class directly and carrying
        // the widget id.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, screen.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the search screen from the configuration screen and picks a place from its history. */
    private void chooseLocation(Activity screen, String name) {
        screen.findViewById(R.id.chooseLocation).performClick();
        // The configuration screen starts the search for a result. Its intent builds the search
        // screen and goes back into receiveResult, so the result matches that request.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class, intent).setup().get();
        // Clicks the first history entry whose text equals the name.
        findText(search.getWindow().getDecorView(), name).performClick();
        assertTrue(search.isFinishing());
        // Hands the search screen's result code and intent to the configuration screen, as its
        // activity result.
        shadowOf(screen).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(name, text(screen.getWindow().getDecorView(), R.id.location));
    }

    private static View findText(View view, String text) {
        // contentEquals compares characters with any CharSequence text, styled or not. The search
        // is depth first, returns the first match in child order, and returns null when no view
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A configuration screen must finish with RESULT_OK and the widget id in its result for the
     * home screen to keep the widget; all three are asserted.
     */
    private void create(Activity screen, int widgetId) {
        screen.findViewById(R.id.createWidget).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /** The system's permission dialog, answered by the user. */
    private void answerPermissionRequest(Activity screen, String permission, boolean grant) {
        // The permission request is an activity started for a result; its extras name the
        // permissions asked for.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(permission, request.getStringArrayExtra(PERMISSION_NAMES)[0]);
        if (grant) {
            // Granted on the application before the answer arrives, so a permission check made
            // while handling the answer agrees with it.
            shadowOf(app).grantPermissions(permission);
        }
        // Answers as the system permission screen does, with the permission names and their grant
        // results under the two extra keys.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, new String[]{permission})
                .putExtra(PERMISSION_RESULTS, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    private Intent updateIntent(Class<? extends AppWidgetProvider> receiver) {
        ComponentName provider = new ComponentName(app, receiver);
        // Carries every id currently bound to the receiver, as the system's update broadcast does.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgets.getAppWidgetIds(provider));
    }

    /** The system's periodic update broadcast, and the job it schedules. */
    private void systemUpdate(Class<? extends AppWidgetProvider> receiver, int jobId) {
        app.sendBroadcast(updateIntent(receiver));
        // Lets the receiver run and schedule its job before the job is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        runJob(jobId);
    }

    /** The system starts the scheduled job: its service is created and started. */
    private WidgetUpdateServiceBase startJob(int jobId) {
        // Runs any scheduling still posted to the main looper, so a job scheduled by a click or
        // broadcast is pending by now.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = jobs.getPendingJob(jobId);
        assertNotNull("job " + jobId + " scheduled", job);
        // The job is cancelled once it is taken, so a later lookup of the same id finds only a job
        // scheduled after this point.
        jobs.cancel(jobId);
        try {
            // The service class comes from the JobInfo and must subclass WidgetUpdateServiceBase.
            // create runs its onCreate, and the job is then started with null parameters.
            WidgetUpdateServiceBase service = Robolectric.buildService(
                    Class.forName(job.getService().getClassName()).asSubclass(WidgetUpdateServiceBase.class)).create().get();
            service.onStartJob(null);
            return service;
        } catch (ClassNotFoundException e) {
            // A service class named in the JobInfo that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private void finish(WidgetUpdateServiceBase service) {
        // Polls for up to 30000 until the shadow records that the service reported its job
        // finished.
        AppTestSupport.waitFor("the widget job to finish", () -> shadowOf(service).getIsJobFinished(), 30000);
    }

    private void runJob(int jobId) {
        // Used when nothing has to change while the job runs; tests that move the device mid-job
        // call startJob and finish separately.
        finish(startJob(jobId));
    }
}
