package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the map's on-screen controls (kept, none drawn).
 */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
