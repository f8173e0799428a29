package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider: gives the image of tile x, y (from the top left) at a
 * zoom, called off the main thread; NO_TILE when there is none.
 */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
