/*
 * Shows a "What's new?" dialog that lists every built-in feature whose id is above the last id
 * stored in shared preferences. Pressing OK stores the last list entry's id, so those features are
 * not shown again. "Show again later" only dismisses the dialog, so the same list returns on the
 * next call. A first install within the past 24 hours with nothing stored is marked as having seen
 * everything, and no dialog is shown.
 */
package com.zaldalix.weatherforecastuk.activity.helper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * New features are shown in order according to their id.
 */
public class WhatsNewHelper {
    /**
     * Shared-preferences key for the highest feature id the user has acknowledged; -1 is read when
     * nothing is stored.
     */
    private static final String LAST_NEW_FEATURE = "lastNewFeature";
    /**
     * updateLatestFeatureSeen stores the id of the last entry, so new features must be appended
     * with ids higher than every earlier one, or some would be skipped or repeated.
     */
    private List<NewFeature> newFeatureList = Arrays.asList(
            new NewFeature(1, LocalDate.of(2019, 9, 15), "Dark Theme",
                           "A new dark theme is now available. Find it in Settings -> General -> Theme"),
            new NewFeature(2, LocalDate.of(2019, 9, 15), "Observations",
                           "See actual weather observations recorded from Met Office observation stations across the UK for the last 24 hours"),
            new NewFeature(3, LocalDate.of(2019, 10, 1), "Weather Warning Notifications",
                           "Receive weather warning notifications for your area (or the entire UK if you prefer)"),
            new NewFeature(4, LocalDate.of(2019, 10, 9), "Location Search Improvements",
                           "Quickly access recently used locations or use the new autocomplete functionality when choosing a new location.  NOTE: Recent location history starts building from now."),
            new NewFeature(5, LocalDate.of(2019, 10, 19), "Summary -> Detail shortcut",
                           "At the top of forecast summary screen, tap any day summary (day name, weather or temperature range bar) and go straight to the forecast detail for that day")
    );

    /**
     * Returns without building a dialog when getNewFeatures finds nothing. That call may itself
     * record features as seen for a fresh install.
     */
    public void showNewFeaturesDialog(Activity currentActivity) {

        List<NewFeature> newFeatures = getNewFeatures();
        if (newFeatures.size() == 0) {
            Log.i(this, "No new features available to show to user");
            return;
        }

        LayoutInflater inflater = currentActivity.getLayoutInflater();

        AlertDialog.Builder scrollableDialogBuilder = new AlertDialog.Builder(currentActivity);
        // One dialog layout is inflated, and each feature's title and description row is appended
        // to its container in id order.
        final View dialogLayout = inflater.inflate(R.layout.new_features, null);

        // now add the new feature layouts into the dialog
        for (NewFeature feature : newFeatures) {
            LinearLayout newFeatureLayout = (LinearLayout) inflater.inflate(R.layout.new_feature, null);
            ((TextView) newFeatureLayout.findViewById(R.id.newFeatureTitle)).setText(feature.getTitle());
            ((TextView) newFeatureLayout.findViewById(R.id.newFeatureDescription)).setText(feature.getDescription());

            LinearLayout newFeaturesContainer = dialogLayout.findViewById(R.id.newFeatureContainer);
            newFeaturesContainer.addView(newFeatureLayout);
        }

        scrollableDialogBuilder.setView(dialogLayout);
        scrollableDialogBuilder.setTitle("What's new?");

        // The seen id is recorded even when the activity is finishing and the dismiss is skipped.
        scrollableDialogBuilder.setPositiveButton("OK", (dialog, which) -> {

                if (!currentActivity.isFinishing() &&
                        !currentActivity.isDestroyed())
                    dialog.dismiss();

                Log.recordEvent("NewFeatures_OK");
                updateLatestFeatureSeen();
            });

        // No preference is written here, which is what makes the features reappear later.
        scrollableDialogBuilder.setNeutralButton("Show again later", (dialog, which) -> {
                if (!currentActivity.isFinishing() &&
                        !currentActivity.isDestroyed()) {
                    dialog.dismiss();
                    Log.recordEvent("NewFeatures_ShowAgainLater");
                }
            });

        final AlertDialog dialog = scrollableDialogBuilder.create();

        // Showing is skipped for a finishing or destroyed activity, so no dialog is attached to a
        // window that is going away.
        if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            dialog.show();
            Log.i(this, newFeatures.size() + " new features shown to user");
        }
    }

    private List<NewFeature> getNewFeatures() {
        List<NewFeature> newFeatures = new ArrayList<>();

        // get latest feature already seen
        int lastFeatureSeen = WeatherForecastUKApplication.getSharedPreferences()
                                                          .getInt(LAST_NEW_FEATURE, -1);

        // Both conditions are needed. A user who installed more than a day ago but has no stored
        // id sees every feature. Example: with 3 stored, features 4 and 5 are returned.
        if (isInstalledWithinLast24Hours() && lastFeatureSeen == -1) {
            // install new user
            Log.i(this, "App was installed within last 24 hours and hasn't seen any new features yet");
            // Marking everything as seen keeps a brand-new user from getting a list of features
            // that were already present at install.
            updateLatestFeatureSeen();
            return new ArrayList<>();
        }

        for (NewFeature feature : newFeatureList) {
            // user hasn't seen this one yet
            if (feature.getId() > lastFeatureSeen)
                newFeatures.add(feature);
        }

        // sort new features based on id
        Collections.sort(newFeatures, (feature1, feature2) -> feature1.getId() - feature2.getId());

        return newFeatures;
    }

    /**
     * Writes the last entry's id with apply, which saves asynchronously and does not report
     * failure.
     */
    private void updateLatestFeatureSeen() {
        WeatherForecastUKApplication.getSharedPreferences()
                                    .edit()
                                    .putInt(LAST_NEW_FEATURE,
                                            newFeatureList.get(newFeatureList.size() - 1)
                                                          .getId())
                                    .apply();
    }

    private boolean isInstalledWithinLast24Hours() {

        try {
            PackageInfo packageInfo = WeatherForecastUKApplication.CONTEXT.getPackageManager()
                                                                          .getPackageInfo(WeatherForecastUKApplication.CONTEXT.getPackageName(),
                                                                                          0);
            // 1000 × 60 × 60 × 24 is 86,400,000 ms, one day. The install counts as recent when its
            // first-install time falls after now minus that amount.
            return packageInfo.firstInstallTime > System.currentTimeMillis() - (1000 * 60 * 60 * 24);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the install is treated as recent, so the
            // fresh-install rule can apply.
            return true;
        }
    }


    /**
     * A feature entry: its id orders the list and is compared with the stored value; its title and
     * description fill the dialog row.
     */
    private class NewFeature {
        private int id;
        private LocalDate dateAdded;
        private String title;
        private String description;

        NewFeature(int id, LocalDate dateAdded, String title, String description) {
            this.id = id;
            this.dateAdded = dateAdded;
            this.title = title;
            this.description = description;
        }

        String getDescription() {
            return description;
        }

        int getId() {
            return id;
        }

        String getTitle() {
            return title;
        }
    }
}
