package com.zaldalix.weatherforecastuk.activity;

import android.app.NotificationChannel;

/**
 * Static helpers whose overloads of m only forward their arguments to the matching platform call.
 */
public final class PlatformCalls {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int importance) {
        return new NotificationChannel(str, charSequence, importance);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ boolean m(WidgetConfigurationBase o, String str) {
        return o.shouldShowRequestPermissionRationale(str);
    }
}
