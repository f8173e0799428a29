/*
 * Runs once at process start to set up app-wide state before screens or workers use it. It stores
 * the application Context in a static field, reads debug, ad and consent flags from preferences
 * and resources into static fields, and applies the crash reporting, analytics and theme settings.
 * It then opens the ObjectBox store, optionally logs entry counts per box, and sets up weather
 * warning notification channels and periodic work. Last, it builds and migrates location data. The
 * static getters read CONTEXT, so they work only after onCreate has assigned it.
 */
package com.zaldalix.weatherforecastuk.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.OutlookData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.notification.WeatherWarningNotificationManager;
import com.zaldalix.weatherforecastuk.util.AdManager;
import com.zaldalix.weatherforecastuk.util.LegacyLocationConverter;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.ThemeHelper;

import io.objectbox.Box;
import io.objectbox.android.AndroidObjectBrowser;

public class WeatherForecastUKApplication extends Application implements Configuration.Provider {

    public static boolean SHOW_ADS;
    public static boolean DEBUG_MODE;
    public static boolean ANALYTICS_ENABLED = true;
    public static boolean CRASHLYTICS_ENABLED = true;
    public static final String APPLICATION_PREFERENCES = "applicationPreferences";
    public static final String DEBUG_MODE_OVERRIDE = "DEBUG_MODE_OVERRIDE";
    public static final String EMAIL_DEBUG_LOGS = "EMAIL_DEBUG_LOGS";
    public static final String APP_TAG = "WeatherForecastUK";
    public static boolean STUB_OBSERVATIONS;
    public static boolean STUB_WEATHER_WARNINGS;
    public static boolean dualAppScenarioChecked;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Holds the Application instance for the static helpers below; it is null until onCreate runs.
     */
    public static Context CONTEXT;
    public static boolean FIRST_FORECAST_SCREEN_LAUNCH = true;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: the static getSharedPreferences call a few lines below reads CONTEXT,
        // as do the other static getters.
        CONTEXT = this;

        // Initialise Timezone utility
        AndroidThreeTen.init(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved DEBUG_MODE_OVERRIDE setting takes precedence; without one, the build resource
        // R.bool.DEBUG decides.
        DEBUG_MODE = preferences.getBoolean(DEBUG_MODE_OVERRIDE, getResources().getBoolean(R.bool.DEBUG));
        // Logging for all is turned on by either the email-debug-logs flag in the
        // APPLICATION_PREFERENCES file or debug mode, and is set before the first Log.d call
        // below.
        Log.setWillLogForAllTo(getSharedPreferences().getBoolean(EMAIL_DEBUG_LOGS, false) || DEBUG_MODE);

        SHOW_ADS = getResources().getBoolean(R.bool.SHOW_ADS);

        // Both consent settings default to true when the user has never changed them, and they
        // come from the default preferences file, not APPLICATION_PREFERENCES.
        CRASHLYTICS_ENABLED = preferences.getBoolean("crash_reporting_collection_preference", true);
        ANALYTICS_ENABLED = preferences.getBoolean("analytics_collection_preference", true);

        ThemeHelper.applyTheme();

        Log.d("**** Starting application");
        Log.d("DEBUG_MODE: " + DEBUG_MODE);
        Log.d("SHOW_ADS: " + SHOW_ADS);
        Log.d("CRASHLYTICS_ENABLED: " + CRASHLYTICS_ENABLED);
        Log.d("ANALYTICS_ENABLED: " + ANALYTICS_ENABLED);

        // Crashlytics collection is set explicitly both on and off, whereas analytics below is
        // only switched off on opt-out and otherwise left at the SDK default.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(CRASHLYTICS_ENABLED);

        if (CRASHLYTICS_ENABLED) {
            Log.d("Enabling crash reporting");
        } else {
            Log.d("User has opted out of crash reporting");
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if(!ANALYTICS_ENABLED){
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

        // Initialise ObjectBox
        ObjectBox.init();

        // In debug mode the object browser starts on the store opened just above, and logcat is
        // run with -P and this process id. waitFor blocks startup until that command exits, and
        // any failure is only logged so startup continues.
        if (DEBUG_MODE) {
            new AndroidObjectBrowser(ObjectBox.get()).start(this);
            int myPid = android.os.Process.myPid();
            //tell the system to whitelist my process
            //noinspection SpellCheckingInspection
            String command = "logcat -P '" + myPid + "'";
            try {
                Runtime.getRuntime().exec(command).waitFor();
            } catch (Exception e) {
                Log.e("Failed to white list application from chatty logs");
            }
        }

        if(SHOW_ADS) AdManager.initialize();

        // Counts each stored entity type for the debug log; this runs only when debug logging is
        // on.
        if(Log.WILL_LOG_DEBUG) {
            Box<WidgetConfig> widgetConfigBox = ObjectBox.get().boxFor(WidgetConfig.class);
            Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);
            Box<MetOfficeLocationModel> metOfficeLocationBox = ObjectBox.get().boxFor(MetOfficeLocationModel.class);
            Box<WeatherForecastData> weatherForecastBox = ObjectBox.get().boxFor(WeatherForecastData.class);
            Box<OutlookData> outlookBox = ObjectBox.get().boxFor(OutlookData.class);
            Box<WeatherWarningNotification> weatherWarningBox = ObjectBox.get().boxFor(WeatherWarningNotification.class);
            Log.d("*********************");
            Log.d("** Config entries: " + widgetConfigBox.count());
            Log.d("** Forecast location entries: " + forecastLocationBox.count());
            Log.d("** Met Office location entries: " + metOfficeLocationBox.count());
            Log.d("** Weather forecast data entries: " + weatherForecastBox.count());
            Log.d("** Outlook data entries: " + outlookBox.count());
            Log.d("** Warning notif data entries: " + weatherWarningBox.count());
            Log.d("*********************");
        }

        // Channels are created on every start, before any periodic warning work is scheduled; the
        // periodic request is set up only when warning notifications are enabled.
        WeatherWarningNotificationManager.createNotificationChannels();
        if(WeatherWarningNotificationManager.isWeatherWarningNotificationsEnabled()) {
            WeatherWarningNotificationManager.initialisePeriodicWorkRequestForWeatherWarningNotifications();
        }else {
            Log.d("Skipping initialising of weather warning notifications as they are not enabled");
        }

        // Location work runs last, after ObjectBox is ready: the Met Office locations box is built
        // first, then legacy saved locations are converted.
        LocationDataHelper locationDataHelper = new LocationDataHelper(this);
        locationDataHelper.buildMetOfficeLocationsBoxStore();
        LegacyLocationConverter legacyLocationConverter = new LegacyLocationConverter();
        legacyLocationConverter.convertLegacyLocations(this);
    }

    public static SharedPreferences getSharedPreferences(){

        // Reads the private file named by APPLICATION_PREFERENCES, which is separate from the
        // default preferences returned by getPreferencePreferences.
        return CONTEXT.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencePreferences(){
        return PreferenceManager.getDefaultSharedPreferences(CONTEXT);
    }

    public static FirebaseAnalytics getAnalytics(){
        // Casts CONTEXT back to this class, so it depends on onCreate having set CONTEXT, and it
        // returns whatever firebaseAnalytics holds at that point.
        return ((WeatherForecastUKApplication)(CONTEXT)).firebaseAnalytics;
    }

    /** WorkManager initialises on demand from this, for the warning-notification work. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
