/*
 * Decides which ad consent (personalised, non-personalised or unknown) to report to a listener. It
 * first asks the consent SDK for stored consent, and uses that answer when it is definite.
 * Otherwise it uses a launch counter and a saved choice in shared preferences, shows the consent
 * form, or assumes personalised ads outside the EEA. The static status field is shared by every
 * instance and callback, and every answer read through getConsentStatus reflects its latest value.
 * Listeners must be Activities, because they are cast to Context and Activity.
 */
package com.zaldalix.weatherforecastuk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.AdConsent;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    /**
     * Last known SDK status, written by the update callbacks, the saved-preference fallback and
     * the form's close callback. It is static, so all ConsentManager instances see the same value.
     */
    private static ConsentStatus status = ConsentStatus.UNKNOWN;


    /**
     * Preference key counting how many times the SDK update returned a status that was not
     * definite.
     */
    private static final String CHECK_CONSENT_COUNT = "checkConsentCount";
    /**
     * Preference key holding the ConsentStatus enum name chosen in the form, so it can be restored
     * by valueOf later.
     */
    private static final String CONSENT_STATUS = "consentStatus";

    /**
     * Kept as a field because the load callback must reach the built form to call show() once
     * loading finishes asynchronously.
     */
    private ConsentForm form;

    /**
     * Maps the SDK enum to the app's AdConsent. Any status other than the two definite ones,
     * including UNKNOWN, becomes AdConsent.UNKNOWN.
     */
    private static AdConsent getConsentStatus() {
        if (status == ConsentStatus.PERSONALIZED)
            return AdConsent.PERSONALISED;
        if (status == ConsentStatus.NON_PERSONALIZED)
            return AdConsent.NON_PERSONALISED;
        return AdConsent.UNKNOWN;
    }

    public void checkConsent(IConsentReceivedListener listener) {
        // Precondition: the listener must also be a Context, or this cast throws
        // ClassCastException.
        Context context = (Context) listener;
        Log.d(this, "Requesting persisted consent info from Google");
        //Update to latest consent info provided by google
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Set before branching, so a later failed valueOf restore leaves status at this
                // SDK value rather than an older one.
                status = consentStatus;

                if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    //no need to ask again
                    Log.d(this, "Consent status on file (no need to ask): " + (consentStatus == ConsentStatus.PERSONALIZED ? "Personalised" : "Non-personalised"));

                    listener.consentReceived(getConsentStatus());


                } else {
                    //currently unknown.  Request consent status from user if within the EU (or we have no idea where they are)

                    Log.d(this, "Consent is unknown (" + consentStatus + ").  Request consent status from user if within the EU (or we have no idea where they are)");

                    // Example: on first launch the count is 0, so the form is shown and the count
                    // becomes 1. If the SDK still says UNKNOWN on the next launch, the saved
                    // choice is used instead.
                    int checkCount = WeatherForecastUKApplication.getSharedPreferences().getInt(CHECK_CONSENT_COUNT, 0);
                    //We've done this once before and got UNKNOWN, in the EEA (or we have no idea where they are)
                    if (checkCount >= 1 && consentStatus == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                        try {
                            // Restores the choice persisted by onConsentFormClosed. When nothing
                            // was saved, the default UNKNOWN name yields UNKNOWN.
                            status = ConsentStatus.valueOf(WeatherForecastUKApplication.getSharedPreferences().getString(CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
                        } catch (IllegalArgumentException e) {
                            Log.e(this, "Unexpected ConsentStatus: " + WeatherForecastUKApplication.getSharedPreferences().getString(CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
                        }
                        Log.unexpectedScenario(new IllegalStateException("User has been here " + checkCount + " times before but consent from Google is UNKNOWN which shouldn't happen.  Using shared pref value of " + getConsentStatus() + " instead."));
                        listener.consentReceived(getConsentStatus());

                    } else {
                        //determine if we are in the EEA
                        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                            // The form's callbacks report to the listener later, so checkConsent
                            // returns before consent is known on this path.
                            getUsersConsent(listener);
                        } else {
                            //If we are outside the EEA and we can't tell what consent has been given, assume we have consent for personalised ads
                            listener.consentReceived(AdConsent.PERSONALISED);
                        }
                    }

                    //Update checked count
                    WeatherForecastUKApplication.getSharedPreferences().edit().putInt(CHECK_CONSENT_COUNT, checkCount + 1).apply();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(this, "Failed to request persistent consent info: " + errorDescription);
                // Any earlier value is discarded, so the listener always receives
                // AdConsent.UNKNOWN after a failed update.
                status = ConsentStatus.UNKNOWN;
                listener.consentReceived(getConsentStatus());

            }


        });
    }

    /**
     * Clears both the counter and the saved choice, so the next checkConsent does not reuse the
     * old answer. It then shows the form without checking location.
     */
    public void resetConsent(IConsentReceivedListener listener) {
        WeatherForecastUKApplication.getSharedPreferences().edit().putInt(CHECK_CONSENT_COUNT, 0).putString(CONSENT_STATUS, ConsentStatus.UNKNOWN.name()).apply();
        getUsersConsent(listener);

    }

    /**
     * Shows the consent form and passes the user's choice on to the listener
     */
    private void getUsersConsent(IConsentReceivedListener listener) {
        Context context = (Context) listener;
        // Left null if the URL cannot be built. Any exception from the builder is then handled by
        // the catch below.
        URL privacyUrl = null;
        try {
            //Get the privacy url
            privacyUrl = new URL("https://app-publisher.example/privacy_policy.html");
        } catch (MalformedURLException e) {
            Log.e(this, "Failed to build privacy URL");
        }
        if (WeatherForecastUKApplication.DEBUG_MODE) {
            // In debug builds the SDK is told to behave as if the device is in the EEA, so the
            // form can be tested from anywhere.
            ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        try {
            form = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            Log.d(ConsentManager.this, "onConsentFormLoaded()");
                            // Showing a dialog on a finishing or destroyed Activity fails with a
                            // window error, so the form is skipped in that case.
                            if (!((Activity) listener).isFinishing() && !((Activity) listener).isDestroyed())
                                form.show();

                        }

                        @Override
                        public void onConsentFormOpened() {
                            Log.d(ConsentManager.this, "onConsentFormOpened()");

                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Log.d(ConsentManager.this, "onConsentFormClosed()");
                            // Persisted before status is updated so that checkConsent's fallback
                            // can read this choice on a later launch.
                            WeatherForecastUKApplication.getSharedPreferences().edit().putString(CONSENT_STATUS, consentStatus.name()).apply();
                            status = consentStatus;
                            if (userPrefersAdFree) {
                                Log.d(ConsentManager.this, "User prefers ad free.  Taking user to paid ad-free version page in Play Store");
                                try {
                                    // The market: URI opens the store app. If no activity can
                                    // handle it, the web store page is opened instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zaldalix.weatherforecastuk")));
                                } catch (ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zaldalix.weatherforecastuk")));
                                }
                                Log.recordEvent("onConsentFormClosed_userPrefersAdFree");

                            } else {

                                // Reads the status just set from the form, so the listener gets
                                // the user's choice.
                                listener.consentReceived(getConsentStatus());
                                Log.recordEvent("onConsentFormClosed_" + getConsentStatus().toString());
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            Log.w(ConsentManager.this, "Error opening consent form: " + errorDescription);
                            // Reports whatever status was last known, which is UNKNOWN unless the
                            // SDK or a saved choice set it earlier.
                            listener.consentReceived(getConsentStatus());

                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            // Loading is asynchronous: form must be assigned before this call so that
            // onConsentFormLoaded can show it.
            form.load();
        } catch (Exception e) {
            //Should never get here but if we do, just fall back on non-personalised ads
            Log.unexpectedScenario(new IllegalStateException("Unable to construct consent form.  Falling back on non-personalised ads.", e));
            listener.consentReceived(AdConsent.NON_PERSONALISED);
        }


    }

    /**
     * Callback for the consent decision; implementers must be Activities, since getUsersConsent
     * casts the listener to Activity.
     */
    public interface IConsentReceivedListener {
        void consentReceived(AdConsent consent);
    }
}
