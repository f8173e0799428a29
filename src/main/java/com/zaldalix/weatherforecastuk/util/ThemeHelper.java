package com.zaldalix.weatherforecastuk.util;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;

public class ThemeHelper {

    /**
     * Cached night-mode flag; null means it must be read again from the current configuration.
     */
    private static Boolean nightMode;
    private static final String DARK_MODE = "dark";
    private static final String DEFAULT_MODE = "default";
    private static final String LIGHT_MODE = "light";
    private static final String THEME_PREF = "themePref";

    /**
     * Check if the app is currently in night mode
     * @return true if the app is in night mode
     */
    public static boolean isNightMode() {
        // Read lazily, so later configuration changes are not seen until the cache is reset.
        if (nightMode == null) {
            //Check if the device is in night mode
            int currentNightMode = WeatherForecastUKApplication.CONTEXT.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            nightMode = Configuration.UI_MODE_NIGHT_YES == currentNightMode;
        }
        return nightMode;
    }

    /**
     * Any value other than "light" or "dark", including "default", takes the default branch. A
     * null theme throws NullPointerException from the string switch.
     */
    public static void applyTheme(String theme) {
        switch (theme) {
            default:
                Log.e(ThemeHelper.class.getName() + "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
                //If the system is Android Q or above, set the theme to Follow System
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.i(ThemeHelper.class.getName() + ": Setting application to 'Follow System' theme, android Q+");
                    //If Android Q
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    //If anything less than Android Q, set it to Auto (Battery Saver)
                    Log.i(ThemeHelper.class.getName() + ": Setting application to 'Auto battery' theme, android P-");
                    // With this mode AppCompat turns dark when battery saver is on.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                //Changing mode doesn't actually re-check night mode config, so set it to null and recalc
                nightMode = null;
                isNightMode();
                break;
            case LIGHT_MODE:
                Log.i(ThemeHelper.class.getName() + ": Setting application to Light theme");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                // Light and dark set the cache directly instead of reading the configuration.
                nightMode = false;
                break;
            case DARK_MODE:
                Log.i(ThemeHelper.class.getName() + ": Setting application to Dark theme");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = true;
                break;
        }
    }

    public static void applyTheme() {
        //Get the theme choice from the preferences
        SharedPreferences preferences = WeatherForecastUKApplication.getPreferencePreferences();
        // A missing preference falls back to "default": follow system on Android Q and above,
        // battery saver based below.
        String theme = preferences.getString(THEME_PREF, DEFAULT_MODE);
        ThemeHelper.applyTheme(theme);
    }
}
