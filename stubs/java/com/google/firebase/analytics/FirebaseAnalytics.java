package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: nothing is sent anywhere. While collection is enabled, each
 * logged event (name and parameters) is written to logcat.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Context context;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // A new instance for a new application (each Robolectric test has its own).
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new FirebaseAnalytics(context.getApplicationContext());
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "Collection disabled, event dropped: " + name);
            return;
        }
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet())
                event.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, "Event: " + event);
    }
}
