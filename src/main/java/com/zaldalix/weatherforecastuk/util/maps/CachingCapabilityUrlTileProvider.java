/*
 * Supplies map overlay tiles for one capability layer at one fixed timestep. getTile calls
 * getTileImage, which calls getTileUrl to build the URL, loads the image synchronously through
 * Universal Image Loader with memory and disk caching, and re-encodes it as PNG bytes. An atomic
 * counter goes up for each URL built and down for each finished tile. When it drops to zero the
 * listener is notified on the main thread. URLs for forecast timesteps are also passed to the
 * listener so they can later be removed from the cache.
 */
package com.zaldalix.weatherforecastuk.util.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.HybridCapabilityLayer;
import com.zaldalix.weatherforecastuk.model.map.capabilities.I_CapabilityLayer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tile Provider that supports capability definitions and caching of map images
 */
public class CachingCapabilityUrlTileProvider implements TileProvider {
    private final int tileWidth = 256;
    private final int tileHeight = 256;
    private final I_CapabilityLayer layer;
    private final int timestep;
    private final DisplayImageOptions imageOptions;
    private final I_TileLoadingCompleteListener listener;
    /**
     * Goes up for every tile URL built and down when its image comes back or fails to. Reaching
     * zero fires onTilesCompletedLoading.
     */
    private AtomicInteger loadingTileCount = new AtomicInteger(0);


    public CachingCapabilityUrlTileProvider(I_CapabilityLayer layer, int timestep, I_TileLoadingCompleteListener listener) {
        this.layer = layer;
        this.timestep = timestep;
        this.listener = listener;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Built once here and shared by every tile load of this provider.
        this.imageOptions = builder.cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public String getTileUrl(int x, int y, int zoom) {
        // The count rises before the URL is built; getTile lowers it again after the load, whether
        // the load succeeded or failed.
        loadingTileCount.incrementAndGet();
        String url = layer.getUrlForTimestep(timestep, Integer.toString(x), Integer.toString(y), Integer.toString(zoom));
        // Example: a hybrid layer with 6 observation timesteps treats timestep 6 and above as
        // forecast and records those URLs, while timesteps 0 to 5 are not recorded.
        if (layer instanceof ForecastCapabilityLayer
                || (layer instanceof HybridCapabilityLayer && timestep >= ((HybridCapabilityLayer) layer).numberOfObservationTimesteps())) {
            // Add the url to the list to be removed from cache on map destruction
            listener.addUrlToRemoveFromCache(url);
        }

        return url;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        byte[] image = getTileImage(x, y, zoom);
        synchronized (this) {
            if (loadingTileCount.decrementAndGet() == 0) {
                // getTile runs on the map's tile-loading thread, so the callback is posted to the
                // main looper to reach the listener on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        listener.onTilesCompletedLoading();
                    }
                });
            }
        }
        if (image != null) {
            // Width and height are given as 128 by 128, half of the 256 fields.
            return new Tile(tileWidth / 2, tileHeight / 2, image);
        }
        // Returned when the image fails to load.
        return NO_TILE;
    }

    private byte[] getTileImage(int x, int y, int zoom) {
        ImageLoader loader = ImageLoader.getInstance();
        // Blocks the calling thread until the image is loaded from cache or network; a failed load
        // yields null.
        Bitmap bmp = loader.loadImageSync(getTileUrl(x, y, zoom), imageOptions);
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Tile takes encoded image bytes, so the bitmap is compressed to PNG; PNG is lossless, so
        // the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }
}
