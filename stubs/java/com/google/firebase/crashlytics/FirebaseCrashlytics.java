package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics: nothing is sent anywhere. While collection is enabled,
 * recorded exceptions and custom keys are kept in memory and written to logcat.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    private final Map<String, String> customKeys = Collections.synchronizedMap(new HashMap<String, String>());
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
        exceptions.add(throwable);
        Log.w(TAG, "Non-fatal exception recorded", throwable);
    }

    public void setCustomKey(String key, String value) {
        if (!collectionEnabled) {
            Log.d(TAG, "Collection disabled, key dropped: " + key);
            return;
        }
        customKeys.put(key, value);
        Log.i(TAG, "Key: " + key + " = " + value);
    }

    /** The exceptions recorded so far. */
    public List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** The custom keys set so far. */
    public Map<String, String> getCustomKeys() {
        synchronized (customKeys) {
            return new HashMap<>(customKeys);
        }
    }
}
