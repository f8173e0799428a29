package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapsSdkInitializedCallback: told which renderer the maps use.
 */
public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
