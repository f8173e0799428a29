package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Stand-in for Google Maps' TileOverlay: tiles from a TileProvider over a stand-in GoogleMap. It
 * keeps the tiles its provider gave, asking for each tile once, on the map's worker threads.
 */
public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private final Set<String> requested = ConcurrentHashMap.newKeySet();
    private volatile float transparency;
    private volatile boolean removed;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        this.tileProvider = options.getTileProvider();
        this.transparency = options.getTransparency();
    }

    /** Called by the map: asks the provider for each "zoom/x/y" tile not asked for before. */
    public void requestTiles(Set<String> tileKeys, Executor executor) {
        for (final String key : tileKeys) {
            if (removed || !requested.add(key))
                continue;
            final String[] zxy = key.split("/");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (removed)
                        return;
                    Tile tile = tileProvider.getTile(Integer.parseInt(zxy[1]), Integer.parseInt(zxy[2]), Integer.parseInt(zxy[0]));
                    if (tile != null && tile != TileProvider.NO_TILE)
                        tiles.put(key, tile);
                }
            });
        }
    }

    /** The tile kept for x, y at zoom, or null (stand-in accessor). */
    public Tile getTile(int x, int y, int zoom) {
        return tiles.get(zoom + "/" + x + "/" + y);
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    public void remove() {
        removed = true;
        map.removeTileOverlay(this);
    }
}
