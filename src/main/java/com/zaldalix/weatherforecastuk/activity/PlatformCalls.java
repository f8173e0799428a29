package com.zaldalix.weatherforecastuk.activity;

import android.app.NotificationChannel;

/**
 * Static helpers that only forward their arguments to the matching platform call.
 */
public final class PlatformCalls {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void doNothing() {
    }

    public static boolean shouldShowRequestPermissionRationale(WidgetConfigurationBase activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
