/*
 * Callbacks a tile provider uses to report finished loading and cacheable URLs.
 */
package com.zaldalix.weatherforecastuk.util.maps;

public interface I_TileLoadingCompleteListener {
    public void onTilesCompletedLoading();
    public void addUrlToRemoveFromCache(String url);
}
