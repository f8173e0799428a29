package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the map's on-screen controls (none drawn, so none kept).
 */
public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
