/*
 * Exercises the screens reached from the forecast screen under Robolectric, mostly by tapping what
 * a user taps and reading the results from Robolectric's shadows. Every activity opened through
 * launch or open is added to opened, and closeScreens tears it down after the test and resets the
 * global night mode. Drawer items go through chooseInDrawer, which calls onDrawerClosed itself
 * instead of animating the drawer. Started intents are read from either the application's queue or
 * the activity's for-result queue, depending on how the screen starts them. Dialogs are found
 * through ShadowDialog and ShadowAlertDialog, and several tests set static fields of
 * WeatherForecastUKApplication directly before launching.
 */
package com.zaldalix.weatherforecastuk.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.AboutSettingsActivity;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.HelpActivity_;
import com.zaldalix.weatherforecastuk.activity.LogsActivity_;
import com.zaldalix.weatherforecastuk.activity.MountainForecastActivity_;
import com.zaldalix.weatherforecastuk.activity.SettingsActivity;
import com.zaldalix.weatherforecastuk.activity.helper.WhatsNewHelper;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.util.ThemeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens around the forecast: settings, about, help, logs, mountain forecast, upgrade, ads and
 * consent, What's New, the first-run permission flow and the theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application under test, whose shadow holds the started-activity queue and the granted
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Destroyed after each test, so a night-mode change in a later test recreates none of them. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Screens already destroyed are skipped, so only live ones are taken through pause, stop
        // and destroy.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The default night mode is static and global, so it is put back to following the system
        // after every test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** A unit chosen in Settings (from the drawer) shows on the forecast once the screen returns. */
    @Test
    public void settingsChoiceShowsOnTheForecast() {
        // The forecast first shows °C, the unit used before any choice, so the later check shows a
        // real change.
        ForecastActivity_ forecast = launch();
        AppTestSupport.waitForForecast(forecast);
        ViewPager pager = forecast.findViewById(R.id.forecastPager);
        assertTrue(AppTestSupport.visibleText(pager).contains("(°C)"));

        chooseInDrawer(forecast, R.id.nav_settings);
        // Settings is started for a result, so its intent is read from the activity's for-result
        // queue, not the application's.
        ShadowActivity.IntentForResult settingsIntent = shadowOf(forecast).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.intent.getComponent().getClassName());
        SettingsActivity settings = open(SettingsActivity.class, settingsIntent.intent);
        choose(settings, "pref_temperature_unit", "Fahrenheit (°F)");
        settings.finish();

        // Delivering even a cancelled result with no data is enough for the forecast to redraw in
        // the newly chosen unit.
        shadowOf(forecast).receiveResult(settingsIntent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppTestSupport.visibleText(pager).contains("(°F)"));
        assertFalse(AppTestSupport.visibleText(pager).contains("(°C)"));
    }

    /** Dark in Settings turns the app's theme dark at once. */
    @Test
    public void darkThemeChoiceTurnsTheScreensDark() throws Exception {
        // AppCompat recreates every started screen on a night-mode change, also those earlier tests in
        // this JVM left started under their own application; this test's screen joins the list as it starts.
        Field started = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        // The field is private to AppCompat, so reflection has to make it readable before it is
        // cleared.
        started.setAccessible(true);
        ((Collection<?>) started.get(null)).clear();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        opened.add(controller);
        assertTrue(isLightTheme(controller.get()));

        choose(controller.get(), "themePref", "dark");
        // Idling lets AppCompat carry out the recreation that the new night mode schedules.
        shadowOf(Looper.getMainLooper()).idle();

        // The controller is asked again after the idle, so the checks see the instance it now
        // holds.
        SettingsActivity recreated = controller.get();
        // Masking uiMode keeps only the night bits before they are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertFalse(isLightTheme(recreated));
        assertTrue(ThemeHelper.isNightMode());
    }

    /** About and Help open from the drawer with their content. */
    @Test
    public void aboutAndHelpOpenFromTheDrawer() {
        ForecastActivity_ forecast = launch();

        chooseInDrawer(forecast, R.id.nav_about);
        // About is started for a result and so is read from the forecast's for-result queue; Help,
        // below, comes from the application's queue.
        Intent aboutIntent = shadowOf(forecast).getNextStartedActivityForResult().intent;
        AboutSettingsActivity about = open(AboutSettingsActivity.class, aboutIntent);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) about.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("1.0", fragment.findPreference("about_version").getSummary());

        chooseInDrawer(forecast, R.id.nav_help);
        Intent helpIntent = shadowOf(app).getNextStartedActivity();
        HelpActivity_ help = open(HelpActivity_.class, helpIntent);
        assertEquals("Help", help.getSupportActionBar().getTitle());
        assertTrue(AppTestSupport.visibleText(help.findViewById(android.R.id.content)).contains("Weather warnings"));
    }

    /** With debug mode on in Settings, the forecast menu's Show logs opens the log, which can be e-mailed. */
    @Test
    public void logsFromTheDebugMenuAndEmailed() {
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // A single click on the debug preference is enough here to make Show logs visible in a
        // forecast launched afterwards.
        fragment(settings).findPreference(WeatherForecastUKApplication.DEBUG_MODE_OVERRIDE).performClick();
        settings.finish();

        // The forecast is launched only after the setting is saved, so its toolbar menu is built
        // with debug mode on.
        ForecastActivity_ forecast = launch();
        Toolbar toolbar = forecast.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_show_logs).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_show_logs, 0);
        Intent logsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LogsActivity_.class.getName(), logsIntent.getComponent().getClassName());

        LogsActivity_ logs = open(LogsActivity_.class, logsIntent);
        TextView logText = logs.findViewById(R.id.logText);
        // The log holds entries written while the forecast screen started, which is why this text
        // must appear.
        assertTrue(logText.getText().toString().contains("onPostCreate() start"));

        shadowOf(logs).clickMenuItem(R.id.action_email_logs);
        // The started intent is a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@weather.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("onPostCreate() start"));
    }

    /** Mountain forecast (drawer): the area cards by region; a card shows the upgrade dialog, or its forecast without ads. */
    @Test
    public void mountainCardsAreGatedByTheUpgradeDialog() {
        ForecastActivity_ forecast = launch();
        chooseInDrawer(forecast, R.id.nav_mountains);
        Intent mountainIntent = shadowOf(app).getNextStartedActivity();
        MountainForecastActivity_ mountains = open(MountainForecastActivity_.class, mountainIntent);

        ViewGroup scotland = mountains.findViewById(R.id.scotlandMetOfficeLayout);
        // The cards are counted per region layout: 4, 5 and 1.
        assertEquals(4, scotland.getChildCount());
        assertEquals(5, ((ViewGroup) mountains.findViewById(R.id.scotlandMWISLayout)).getChildCount());
        assertEquals(1, ((ViewGroup) mountains.findViewById(R.id.northernIrelandMountainLayout)).getChildCount());
        assertEquals("Northwest Highlands", ((TextView) scotland.getChildAt(0).findViewById(R.id.mountainForecast)).getText().toString());

        scotland.getChildAt(0).performClick();
        // With ads on, the default, a tap only shows the upgrade dialog, and nothing is started.
        assertEquals("Upgrade to premium", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With SHOW_ADS off the same card opens its PDF through ACTION_VIEW.
        WeatherForecastUKApplication.SHOW_ADS = false;
        scotland.getChildAt(0).performClick();
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getDataString().endsWith("/northwest_highlands.pdf"));
    }

    /** Upgrade in the drawer: the dialog's Upgrade opens the paid app's store page. */
    @Test
    public void upgradeOpensTheStorePage() {
        ForecastActivity_ forecast = launch();
        chooseInDrawer(forecast, R.id.nav_upgrade);
        android.app.AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade to premium", shadowOf(upgrade).getTitle().toString());

        // The positive button's handler runs through the main looper, so the looper is idled
        // before the started intent is read.
        upgrade.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zaldalix.weatherforecastuk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * With the paid app installed too, the free one offers to uninstall itself; "don't ask again" is kept,
     * then the consent form's choice brings the ad banner.
     */
    @Test
    public void bothVersionsInstalledThenConsentThenBanner() {
        // A package under the paid app's name is registered in the shadow package manager, so the
        // launch below finds both versions installed.
        PackageInfo paid = new PackageInfo();
        paid.packageName = "com.zaldalix.weatherforecastuk";
        paid.applicationInfo = new ApplicationInfo();
        paid.applicationInfo.packageName = paid.packageName;
        shadowOf(app.getPackageManager()).installPackage(paid);
        // The static flag is reset so the launch below runs the two-versions check again.
        WeatherForecastUKApplication.dualAppScenarioChecked = false;

        ForecastActivity_ forecast = launch();
        AlertDialog both = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(both.isShowing());
        // The neutral button stores isPackageExistsIsOK, and the test then reads it back as true.
        click(both, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(WeatherForecastUKApplication.getSharedPreferences().getBoolean("isPackageExistsIsOK", false));

        // The consent dialog follows the first one. Before any choice, forecastLayout's first
        // child is not an AdView; choosing item 0 and idling puts the banner in that slot.
        android.app.AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ads in this app", shadowOf(consent).getTitle().toString());
        LinearLayout adContainer = forecast.findViewById(R.id.forecastLayout);
        assertFalse(adContainer.getChildAt(0) instanceof AdView);
        shadowOf(consent).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }

    /** What's New on a later start shows only the features not yet seen; OK marks them all seen. */
    @Test
    public void whatsNewShowsUnseenFeatures() {
        // With the permission flag set, the launch counts as a later start. lastNewFeature 3
        // leaves features 4 and 5 unseen, which is 5 − 3 = 2 rows.
        WeatherForecastUKApplication.getSharedPreferences().edit()
                .putBoolean("alreadyPresentedWithPermissions", true).putInt("lastNewFeature", 3).commit();
        launch();

        AlertDialog whatsNew = whatsNewDialog();
        ViewGroup features = whatsNew.findViewById(R.id.newFeatureContainer);
        assertEquals(2, features.getChildCount());
        assertEquals("Location Search Improvements", ((TextView) features.getChildAt(0).findViewById(R.id.newFeatureTitle)).getText());
        click(whatsNew, AlertDialog.BUTTON_POSITIVE);
        // OK stores 5, the highest feature number, so every feature is marked as seen.
        assertEquals(5, WeatherForecastUKApplication.getSharedPreferences().getInt("lastNewFeature", -1));
    }

    /** "Show again later" keeps the features for next time; a fresh install sees none and marks them seen. */
    @Test
    public void whatsNewLaterAndFreshInstall() throws Exception {
        // A plain AppCompatActivity hosts the dialog, so the helper runs without the forecast
        // screen's own start-up flow.
        AppCompatActivity host = open(AppCompatActivity.class, new Intent());
        new WhatsNewHelper().showNewFeaturesDialog(host);
        AlertDialog first = whatsNewDialog();
        // Nothing is stored yet, so all five features are shown.
        assertEquals(5, ((ViewGroup) first.findViewById(R.id.newFeatureContainer)).getChildCount());
        // Neutral ("Show again later") leaves the key unwritten, so reading it with default -1
        // returns -1.
        click(first, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(-1, WeatherForecastUKApplication.getSharedPreferences().getInt("lastNewFeature", -1));

        PackageManager packageManager = app.getPackageManager();
        // Setting firstInstallTime to the current moment makes the app look freshly installed to
        // the helper.
        shadowOf(packageManager).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        // Reset drops the earlier dialog, so a null latest dialog below proves that no new one was
        // shown.
        ShadowDialog.reset();
        new WhatsNewHelper().showNewFeaturesDialog(host);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, WeatherForecastUKApplication.getSharedPreferences().getInt("lastNewFeature", -1));
    }

    /** First run asks for location; once granted, the warnings choice "on" asks for notifications, then background location. */
    @Test
    public void firstRunPermissionThenWarningNotificationsOn() {
        ForecastActivity_ forecast = launch();
        // The first-run request uses code 0 and asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, grant(forecast, 0));
        assertTrue(WeatherForecastUKApplication.getSharedPreferences().getBoolean("alreadyPresentedWithPermissions", false));

        // Once location is granted, the warnings choice dialog is the latest dialog shown.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.turnOnButton).performClick();
        assertFalse(choice.isShowing());
        // Notifications use request code 2. After they are granted, background location is
        // requested with code 1; that request is checked but left unanswered.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, grant(forecast, 2));
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(forecast).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(forecast).getLastRequestedPermission().requestCode);
    }

    /** The warnings choice "off" turns warning notifications off. */
    @Test
    public void warningNotificationsTurnedOff() {
        ForecastActivity_ forecast = launch();
        grant(forecast, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.turnOffButton).performClick();
        // The default true makes this check fail if the off choice wrote nothing.
        assertFalse(WeatherForecastUKApplication.getPreferencePreferences().getBoolean("weather_warning_notifications_enabled", true));
    }

    /** The default forecast view from Settings picks the page the forecast opens on. */
    @Test
    public void preferredDefaultPage() {
        // "Detail" is the stored value that should make the pager open on index 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_forecast_view", "Detail").commit();
        ForecastActivity_ forecast = launch();
        assertEquals(1, ((ViewPager) forecast.findViewById(R.id.forecastPager)).getCurrentItem());
    }

    private ForecastActivity_ launch() {
        ActivityController<ForecastActivity_> controller = AppTestSupport.launch();
        opened.add(controller);
        // Idling runs the work posted during start-up before the queue of started activities is
        // cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // Only what the test's taps start is looked at (not the first-run permission request).
        shadowOf(app).clearNextStartedActivities();
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, and the controller is recorded for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps the drawer item; the drawer then tells the screen it has closed, which starts what was chosen. */
    private static void chooseInDrawer(ForecastActivity_ forecast, int itemId) {
        NavigationView navigation = forecast.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Calling onDrawerClosed directly stands in for the closing animation; the screen acts on
        // the chosen item only at that point.
        forecast.onDrawerClosed(navigation);
        // Idling lets the start or dialog triggered by the drawer item run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a list setting and picks the entry with that value in its dialog. */
    private static void choose(AppCompatActivity settings, String key, String value) {
        ListPreference preference = fragment(settings).findPreference(key);
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The stored value is mapped to its entry's position, and that row of the dialog's list is
        // clicked.
        int index = preference.findIndexOfValue(value);
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the value back checks that the click really saved the choice.
        assertEquals(value, PreferenceManager.getDefaultSharedPreferences(settings).getString(key, null));
    }

    /** Taps a dialog button; the dialog answers through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the dialog's answer, which is handled on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isLightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // Resolving the boolean attribute leaves a non-zero data field when it is true.
        return value.data != 0;
    }

    private static AlertDialog whatsNewDialog() {
        // Every dialog shown so far is searched, not just the latest one, so What's New is found
        // even if another dialog was shown after it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.newFeatureContainer) != null) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no What's New dialog shown");
    }

    /** Answers the screen's latest permission request, which must have that request code, as granted. */
    private String grant(ForecastActivity_ forecast, int requestCode) {
        // The request code is checked before answering. The shadow application is granted the
        // permissions, and then the screen's callback is called directly with a single GRANTED
        // result. The method returns the first requested permission.
        ShadowActivity.PermissionsRequest request = shadowOf(forecast).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(requestCode, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        forecast.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return request.requestedPermissions[0];
    }
}
