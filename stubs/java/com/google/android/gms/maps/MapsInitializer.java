package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Maps' MapsInitializer: nothing to load, so the callback is told on the main
 * thread that the preferred renderer is in use.
 */
public final class MapsInitializer {
    public enum Renderer {
        LEGACY, LATEST
    }

    public static void initialize(Context context, final Renderer preferredRenderer, final OnMapsSdkInitializedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapsSdkInitialized(preferredRenderer);
            }
        });
    }
}
