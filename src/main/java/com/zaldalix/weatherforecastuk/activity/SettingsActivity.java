package com.zaldalix.weatherforecastuk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.AdConsent;
import com.zaldalix.weatherforecastuk.notification.WeatherWarningNotificationManager;
import com.zaldalix.weatherforecastuk.util.ConsentManager;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ThemeHelper;

/**
 * Settings screen (res/xml/preferences.xml). Every choice is stored in the default shared
 * preferences under the key its reading code looks up. Most are read again when the forecast is
 * redrawn, others at the next start; the theme, the warning-notification work and debug mode (which
 * shows the debug menu) are applied here as they change.
 */
public class SettingsActivity extends AppCompatActivity implements ConsentManager.IConsentReceivedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreate, such as a theme change, the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * ConsentManager keeps the new choice itself. Ads are loaded by the screens that show them.
     */
    @Override
    public void consentReceived(AdConsent consent) {
        Log.d(this, "Ad consent is now " + consent);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * The change listeners run before the new value is stored, so they use newValue.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            findPreference("themePref").setOnPreferenceChangeListener((preference, newValue) -> {
                ThemeHelper.applyTheme((String) newValue);
                return true;
            });

            findPreference("weather_warning_notifications_enabled").setOnPreferenceChangeListener((preference, newValue) -> {
                if ((Boolean) newValue) {
                    WeatherWarningNotificationManager.initialisePeriodicWorkRequestForWeatherWarningNotifications();
                } else {
                    WeatherWarningNotificationManager.stopPeriodicWorkRequestForWeatherWarningNotifications();
                }
                return true;
            });

            findPreference(WeatherForecastUKApplication.DEBUG_MODE_OVERRIDE).setOnPreferenceChangeListener((preference, newValue) -> {
                // As at start-up: logging stays on while e-mailing of debug logs is on.
                WeatherForecastUKApplication.DEBUG_MODE = (Boolean) newValue;
                Log.setWillLogForAllTo((Boolean) newValue || WeatherForecastUKApplication.getSharedPreferences()
                        .getBoolean(WeatherForecastUKApplication.EMAIL_DEBUG_LOGS, false));
                return true;
            });

            // Consent only matters while ads are shown.
            Preference adConsent = findPreference("ad_consent_preference");
            adConsent.setVisible(WeatherForecastUKApplication.SHOW_ADS);
            adConsent.setOnPreferenceClickListener(preference -> {
                new ConsentManager().resetConsent((SettingsActivity) getActivity());
                return true;
            });
        }
    }
}
