/*
 * Unlike Crashlytics, which keeps custom keys to attach to later reports, setCustomKey here only
 * logs the pair.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics: nothing is sent anywhere. While collection is enabled,
 * recorded exceptions and custom keys are written to logcat.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (!collectionEnabled) {
            Log.d(TAG, "Collection disabled, exception dropped: " + throwable);
            return;
        }
        Log.w(TAG, "Non-fatal exception recorded", throwable);
    }

    public void setCustomKey(String key, String value) {
        if (!collectionEnabled) {
            Log.d(TAG, "Collection disabled, key dropped: " + key);
            return;
        }
        Log.i(TAG, "Key: " + key + " = " + value);
    }
}
