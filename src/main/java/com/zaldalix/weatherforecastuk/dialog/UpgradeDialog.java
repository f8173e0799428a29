/*
 * Builds the premium upgrade prompt, records which button was chosen and, on acceptance, sends the
 * user to the store listing.
 */
package com.zaldalix.weatherforecastuk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zaldalix.weatherforecastuk.util.Log;

public class UpgradeDialog {

    /**
     * The private constructor means the class serves only as a holder for the static factory.
     */
    private UpgradeDialog() {
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(). The Activity is kept
     * to start the store intent from the button handler.
     */
    public static AlertDialog get(@NonNull final Activity context) {
        return new AlertDialog.Builder(context)
                .setTitle("Upgrade to premium")
                .setMessage("Upgrade to the premium version of Weather Forecast UK and:\n\n" +
                        "\u2022 Remove all ads\n" +
                        "\u2022 Get mountain forecasts\n" +
                        "\u2022 Access maps animations\n" +
                        "\u2022 Access 4x1 and 4x2 widgets\n" +
                        "\u2022 Receive priority support")

                .setPositiveButton("Upgrade", (dialog, which) -> {
                    Log.d(UpgradeDialog.class.getName() + ": Upgrade selected.  Sending user to Play store");
                    Log.recordEvent("Upgrade_to_premium_UPGRADE");

                    // The market: URI opens the store app. Where no app handles it,
                    // ActivityNotFoundException is caught and the same listing opens as a web page
                    // instead.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zaldalix.weatherforecastuk")));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zaldalix.weatherforecastuk")));
                    }
                })

                .setNegativeButton("Not now", (dialog, which) -> {
                    // Only logging happens here, because AlertDialog closes itself after any
                    // button press.
                    Log.d(UpgradeDialog.class.getName() + ": Upgrade NOT chosen.  Cancelling dialog.");
                    Log.recordEvent("Upgrade_to_premium_NOT_NOW");
                })
                .create();
    }
}
