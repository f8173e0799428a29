package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's ConsentFormListener: told as the consent form loads, opens,
 * closes with the user's choice, or fails.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
