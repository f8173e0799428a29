/*
 * Unlike Google Maps, where fadeIn decides whether new tiles fade in, here it is stored and never
 * read.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileOverlayOptions: what a new tile overlay is made of.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private float transparency;
    private boolean fadeIn = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getTransparency() {
        return transparency;
    }
}
