/*
 * Drives the periodic warning check by hand and inspects what it leaves behind: posted
 * notifications in Robolectric's shadow notification manager and WeatherWarningNotification rows
 * in ObjectBox. Each test sets the served GeoJSON feed, then either a device position or a
 * selected location, and sometimes preference switches, then calls runWork once or more. Rows from
 * earlier runs decide what is posted next, so tests seed rows with stored or depend on the order
 * of runs. After each test, WorkManager's static instances are dropped. That lets the next
 * application start create and enqueue into its own instance, which runWork then fetches. Intents
 * from the posted notifications are sent to cover the tap path and the dismiss path.
 */
package com.zaldalix.weatherforecastuk.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.LinearLayout;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.common.util.concurrent.ListenableFuture;
import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.WeatherWarningsActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.manager.WeatherWarningDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.NotificationStatus;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WarningType;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification;
import com.zaldalix.weatherforecastuk.notification.worker.WeatherWarningNotificationWorker;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.zaldalix.weatherforecastuk.AppTestSupport.HIGHLANDS_WARNING_AREA;
import static com.zaldalix.weatherforecastuk.AppTestSupport.LONDON_WARNING_AREA;
import static com.zaldalix.weatherforecastuk.AppTestSupport.warningsGeoJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weather-warning notifications: the periodic check, its notifications, their tap and dismissal. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWarningNotificationTest {

    /**
     * The application made for the current test, whose services and WorkManager instance every
     * helper uses.
     */
    Application app;
    /**
     * Rows are shared with the code under test; the assertions read notification status and counts
     * from here.
     */
    Box<WeatherWarningNotification> box;

    /** A rain and wind warning headed "Heavy rain". */
    static String feature(String id, int version, String level, String coordinates) {
        // Every feature built here carries the headline "Heavy rain" and the types RAIN and WIND,
        // which is where the "rain and wind" text in the expected strings comes from.
        return AppTestSupport.warningFeature(id, version, level, "Heavy rain", coordinates, "RAIN", "WIND");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the same box the worker writes to, because both go through ObjectBox.get().
        box = ObjectBox.get().boxFor(WeatherWarningNotification.class);
        // The location singleton outlives the Application of an earlier test.
        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.serveWarnings(null);
        // The same step also runs once before the class, so the first test does not inherit an
        // instance from another test class.
        forgetWorkManager();
    }

    /**
     * WorkManager keeps the instance made for an earlier test's Application in static fields; dropped so that
     * the next test's start makes its own and enqueues into it.
     */
    @BeforeClass
    public static void forgetWorkManager() throws Exception {
        // Both static fields are nulled by reflection; if either name is absent, getDeclaredField
        // throws and the test fails.
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** One run of the periodic work: the worker built by WorkManager's factory, started, waited on. */
    ListenableWorker.Result runWork() throws Exception {
        // This is the instance created at the current application's start, after the statics were
        // cleared.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // Random id, empty input data, no tags and attempt count 0; the executors and factory come
        // from the same configuration the app set up.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, workManager.getConfiguration().getExecutor(),
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(), null, null);
        // The worker is created by class name through the configured factory. With the default
        // fallback, WorkManager builds it by reflection if that factory returns null.
        ListenableWorker worker = workManager.getConfiguration().getWorkerFactory().createWorkerWithDefaultFallback(
                app, WeatherWarningNotificationWorker.class.getName(), parameters);
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        // Polls for up to 30000 ms; get then returns the worker's Result or rethrows its failure.
        AppTestSupport.waitFor("the warning check", result::isDone, 30000);
        return result.get();
    }

    ShadowNotificationManager notificationManager() {
        // The cast picks the shadowOf overload for NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Seeds a yellow RAIN row with the given id, version, status and end time; the returned row
     * carries the id that put assigned.
     */
    WeatherWarningNotification stored(String warningId, float version, NotificationStatus status, Instant validTo) {
        WeatherWarningNotification row = new WeatherWarningNotification();
        row.setWarningId(warningId);
        row.setVersionFloat(version);
        row.setWarningLevel(WarningLevel.YELLOW);
        row.setWarningTypes(List.of(WarningType.RAIN));
        row.setNotificationStatus(status);
        row.setValidTo(validTo);
        box.put(row);
        return row;
    }

    @Test
    public void warningOverTheDeviceIsNotifiedOnceInItsLevelsChannel() throws Exception {
        // The start made the three channels and queued the unique periodic check.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The yellow channel has default importance, while the amber and red channels have high
        // importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("weather_warnings_yellow").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("weather_warnings_amber").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("weather_warnings_red").getImportance());
        // Exactly one unique periodic work item, still enqueued and tagged, shows that the start
        // queued the check once.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("weatherWarningNotificationCheck").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains("weatherWarningNotificationTag"));

        // The amber feature covers London and the red one covers the Highlands. The device is
        // placed in London (latitude first here), so only the amber warning should be posted.
        AppTestSupport.serveWarnings(warningsGeoJson(feature("london-rain", 1, "AMBER", LONDON_WARNING_AREA),
                feature("highland-rain", 1, "RED", HIGHLANDS_WARNING_AREA)));
        AppTestSupport.allowLocation();
        AppTestSupport.deviceAt(51.5074, -0.1278);

        assertEquals(ListenableWorker.Result.success(), runWork());
        List<Notification> shown = notificationManager().getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("weather_warnings_amber", notification.getChannelId());
        // The level is capitalised in the title and lowercase in the body, and the body names
        // "your location" because a device position was used.
        assertEquals("Amber warning for rain and wind issued", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Met Office have issued a amber weather warning for rain and wind for your location.  Heavy rain",
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Posting marks the row PRESENTED; the second run relies on this status.
        assertEquals(NotificationStatus.PRESENTED, box.getAll().get(0).getNotificationStatus());

        // The next check finds it still shown and posts nothing.
        assertEquals(ListenableWorker.Result.success(), runWork());
        assertEquals(1, notificationManager().getAllNotifications().size());
        // assertSame shows that the second run did not repost, not even an equal copy.
        assertSame(notification, notificationManager().getAllNotifications().get(0));
        // The second run adds no row for a warning it has already stored.
        assertEquals(1, box.count());
    }

    @Test
    public void tappingTheNotificationOpensTheWarningsScreenWhichMarksItViewed() throws Exception {
        AppTestSupport.serveWarnings(warningsGeoJson(feature("london-rain", 1, "YELLOW", LONDON_WARNING_AREA)));
        AppTestSupport.allowLocation();
        AppTestSupport.deviceAt(51.5074, -0.1278);
        runWork();
        WeatherWarningNotification row = box.getAll().get(0);

        // Sending the content intent records the activity start on the shadow application instead
        // of launching anything.
        notificationManager().getAllNotifications().get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherWarningsActivity_.class.getName(), opened.getComponent().getClassName());
        // The screen is built from the same intent, so it gets whatever extras the notification
        // carried.
        WeatherWarningsActivity_ activity = Robolectric.buildActivity(WeatherWarningsActivity_.class, opened).setup().get();
        // Without this wait, the screen's own download could finish during the next test.
        waitForTheScreensWarnings(activity);

        // The row's status is changed only by opening the screen, which is what this assertion
        // proves.
        assertEquals(NotificationStatus.VIEWED, box.get(row.getId()).getNotificationStatus());
    }

    @Test
    public void dismissingTheNotificationMarksItDismissedAndRemovesWarningsEndedOverAFortnightAgo() throws Exception {
        // Fifteen days and thirteen days fall on either side of the fortnight limit on how long
        // ended warnings are kept.
        long endedLongAgo = stored("old", 1, NotificationStatus.VIEWED, Instant.now().minus(15, ChronoUnit.DAYS)).getId();
        long endedRecently = stored("recent", 1, NotificationStatus.VIEWED, Instant.now().minus(13, ChronoUnit.DAYS)).getId();
        AppTestSupport.serveWarnings(warningsGeoJson(feature("london-rain", 1, "YELLOW", LONDON_WARNING_AREA)));
        AppTestSupport.allowLocation();
        AppTestSupport.deviceAt(51.5074, -0.1278);
        runWork();
        WeatherWarningNotification row = box.getAll().stream()
                .filter(n -> "london-rain".equals(n.getWarningId())).findFirst().get();

        // The delete intent is what the system sends when the user swipes the notification away.
        notificationManager().getAllNotifications().get(0).deleteIntent.send();
        // The main looper is run until idle so that the broadcast handling finishes before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NotificationStatus.DISMISSED, box.get(row.getId()).getNotificationStatus());
        // Only the warning that ended over a fortnight ago is deleted; the one that ended recently
        // stays.
        assertNull(box.get(endedLongAgo));
        assertNotNull(box.get(endedRecently));
    }

    @Test
    public void theWarningsScreensDebugItemSendsATestNotification() {
        WeatherWarningsActivity_ activity = Robolectric.buildActivity(WeatherWarningsActivity_.class,
                WeatherWarningsActivity_.intent(app).get()).setup().get();

        // The click is simulated on the shadow activity without any real menu being shown.
        shadowOf(activity).clickMenuItem(R.id.action_send_notification);

        // The test notification uses the fixed id 987654321 and its own channel, not one of the
        // level channels.
        Notification notification = notificationManager().getNotification(987654321);
        assertEquals("myTestChannel", notification.getChannelId());
        assertEquals("Amber warning for heavy rain", notification.extras.getString(Notification.EXTRA_TITLE));
        waitForTheScreensWarnings(activity);
    }

    /**
     * Waits for the warnings screen's own download, which would otherwise land in the next test and fill its
     * warnings cache.
     */
    static void waitForTheScreensWarnings(WeatherWarningsActivity_ activity) {
        // Either a warning card or the scope banner showing counts as the download having
        // finished; the wait gives up after 30000 ms.
        LinearLayout cards = activity.findViewById(R.id.warningsList);
        View banner = activity.findViewById(R.id.scopeBanner);
        AppTestSupport.waitFor("the screen's warnings", () -> cards.getChildCount() > 0 || banner.getVisibility() == View.VISIBLE, 30000);
    }

    /** New warnings and warnings whose notification was lost are shown; an update only while updates are on. */
    @Test
    public void eachWarningIsShownWhenNewUpdatedOrLostAndNotOnceSeen() throws Exception {
        // An end time one day ahead keeps all seeded rows in force throughout the test.
        Instant later = Instant.now().plus(1, ChronoUnit.DAYS);
        // Stored at version 1 and already viewed; the feed serves version 2, which counts as an
        // update.
        long updatedFrom = stored("updated", 1, NotificationStatus.VIEWED, later).getId();
        // Same version and already dismissed, so it is never posted again.
        long seen = stored("seen", 1, NotificationStatus.DISMISSED, later).getId();
        // Still marked presented, but its notification went with a reboot.
        long lost = stored("lost", 1, NotificationStatus.PRESENTED, later).getId();
        // All four features cover London, so location alone keeps none of them out.
        AppTestSupport.serveWarnings(warningsGeoJson(feature("new", 1, "YELLOW", LONDON_WARNING_AREA), feature("updated", 2, "YELLOW", LONDON_WARNING_AREA),
                feature("seen", 1, "YELLOW", LONDON_WARNING_AREA), feature("lost", 1, "YELLOW", LONDON_WARNING_AREA)));
        // No device location: the app's selected location is used.
        LocationDataHelper.setCurrentSelectedLocation(new ForecastLocation(0, 1, -0.1278, 51.5074, "London", "London", false, false));
        // With updates off, the first run must skip "updated".
        WeatherForecastUKApplication.getPreferencePreferences().edit().putBoolean("weather_warning_notification_updates_enabled", false).commit();

        runWork();
        long added = box.getAll().stream().filter(n -> "new".equals(n.getWarningId())).findFirst().get().getId();
        // Notification ids are the row ids cast to int: the new warning is posted, and the lost
        // one is posted again.
        assertEquals(Set.of((int) added, (int) lost), shownIds());
        // The body names the selected location "London" instead of "your location".
        assertEquals("The Met Office have issued a yellow weather warning for rain and wind for London.  Heavy rain",
                notificationManager().getNotification((int) added).extras.getString(Notification.EXTRA_TEXT));
        // Four rows: the three seeded ones plus "new". No version 2 row is stored while updates
        // are off.
        assertEquals(4, box.count());

        // With updates on, the next run stores a version 2 row for "updated" and posts it.
        WeatherForecastUKApplication.getPreferencePreferences().edit().putBoolean("weather_warning_notification_updates_enabled", true).commit();
        runWork();
        WeatherWarningNotification update = box.getAll().stream()
                .filter(n -> "updated".equals(n.getWarningId()) && n.getVersionFloat() == 2).findFirst().get();
        assertEquals(Set.of((int) added, (int) lost, (int) update.getId()), shownIds());
        // The title ends in "updated", not "issued", for a version above the stored one.
        assertEquals("Yellow warning for rain and wind updated",
                notificationManager().getNotification((int) update.getId()).extras.getString(Notification.EXTRA_TITLE));
        // The version 1 row keeps its status, and so does the dismissed one.
        assertEquals(NotificationStatus.VIEWED, box.get(updatedFrom).getNotificationStatus());
        assertEquals(NotificationStatus.DISMISSED, box.get(seen).getNotificationStatus());
    }

    @Test
    public void warningsAwayFromTheLocationAreShownOnlyWithTheAllUkSwitchOn() throws Exception {
        // This is a red warning in the Highlands, while the device is in London.
        AppTestSupport.serveWarnings(warningsGeoJson(feature("highland-rain", 1, "RED", HIGHLANDS_WARNING_AREA)));
        AppTestSupport.allowLocation();
        AppTestSupport.deviceAt(51.5074, -0.1278);

        runWork();
        // With the all-UK switch off, a warning outside the location area posts nothing.
        assertEquals(0, notificationManager().size());

        WeatherForecastUKApplication.getPreferencePreferences().edit().putBoolean("weather_warning_notification_all_uk_enabled", true).commit();
        runWork();
        Notification notification = notificationManager().getAllNotifications().get(0);
        assertEquals("weather_warnings_red", notification.getChannelId());
        // Without a location match, the body drops the "for your location" wording.
        assertEquals("The Met Office have issued a red weather warning for rain and wind.  Heavy rain",
                notification.extras.getString(Notification.EXTRA_TEXT));

        // A warning that names no weather type.
        AppTestSupport.serveWarnings(warningsGeoJson(AppTestSupport.warningFeature("untyped", 1, "YELLOW", "Take care", LONDON_WARNING_AREA)
                .replace("\"weatherType\":[\"\"]", "\"weatherType\":[]")));
        // The stored warnings from earlier runs are removed so that this run does not reuse them
        // in place of the newly served feature.
        WeatherForecastUKApplication.getSharedPreferences().edit().remove(WeatherWarningDataManager.WEATHER_WARNINGS).commit();
        assertEquals(ListenableWorker.Result.success(), runWork());
        long untyped = box.getAll().stream().filter(n -> "untyped".equals(n.getWarningId())).findFirst().get().getId();
        notification = notificationManager().getNotification((int) untyped);
        // With no types, the title and body fall back to the level alone.
        assertEquals("Yellow weather warning issued", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Met Office have issued a yellow weather warning.  Take care", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    Set<Integer> shownIds() {
        // Reads the ids through the platform's active-notification list, for comparison against
        // row ids.
        return Arrays.stream(app.getSystemService(NotificationManager.class).getActiveNotifications())
                .map(StatusBarNotification::getId).collect(Collectors.toSet());
    }
}
