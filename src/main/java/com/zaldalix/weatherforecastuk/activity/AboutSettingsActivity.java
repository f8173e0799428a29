/*
 * Hosts a preference fragment as the activity's whole content, with an up button that closes the
 * screen; the fragment builds its entries from the XML and then puts the installed package's
 * versionName into the about_version entry's summary.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.util.Log;

/**
 * About screen (res/xml/about_preferences.xml): the app version, the data credits and the privacy
 * policy link.
 */
public class AboutSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation: after a recreate the fragment manager restores the fragment
        // itself, so no fresh one is swapped in.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AboutFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes, returning to the screen below on the back stack.
        finish();
        return true;
    }

    public static class AboutFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.about_preferences, rootKey);
            try {
                // This must follow setPreferencesFromResource, since findPreference looks the key
                // up among the entries it added.
                findPreference("about_version").setSummary(requireContext().getPackageManager()
                        .getPackageInfo(requireContext().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // The summary then keeps whatever the XML gave it.
                Log.e(this, "Unable to read the app version", e);
            }
        }
    }
}
