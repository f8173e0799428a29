package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Maps' GoogleMap: a plain map that draws no map. It keeps its camera, map
 * type (as its view's background colour), markers (with their icons, titles and snippets),
 * info-window adapter and tile overlays. As
 * a map does, it asks each tile overlay's TileProvider, on worker threads, for the tiles (256 dp
 * web-mercator tiles, at the camera zoom rounded) that cover the map view around the camera, again
 * whenever the camera moves. Marker.showInfoWindow() puts the marker's info window (from the
 * adapter, or its title and snippet) on the map view.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int TILE_SIZE_DP = 256;

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final Executor tileThreads;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "map-tiles");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
        this.tileThreads = executor;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        for (TileOverlay overlay : tileOverlays)
            overlay.requestTiles(visibleTiles(), tileThreads);
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        ViewGroup view = mapView();
        if (view != null)
            view.setBackgroundColor(type == MAP_TYPE_HYBRID ? Color.rgb(60, 80, 60) : Color.rgb(235, 230, 215));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map (stand-in accessor). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        tileOverlays.add(overlay);
        overlay.requestTiles(visibleTiles(), tileThreads);
        return overlay;
    }

    /** The tile overlays on the map (stand-in accessor). */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.remove(). */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindow != null && infoWindow.getTag() == marker)
            hideInfoWindow();
    }

    /** Called by TileOverlay.remove(). */
    public void removeTileOverlay(TileOverlay overlay) {
        tileOverlays.remove(overlay);
    }

    /** Called by Marker.showInfoWindow(): the adapter's window, else its contents, else title and snippet. */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        ViewGroup view = mapView();
        if (view == null)
            return;
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                LinearLayout plain = new LinearLayout(view.getContext());
                plain.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                plain.addView(title);
                if (marker.getSnippet() != null) {
                    TextView snippet = new TextView(view.getContext());
                    snippet.setText(marker.getSnippet());
                    plain.addView(snippet);
                }
                contents = plain;
            }
            window = contents;
            window.setBackgroundColor(Color.WHITE);
        }
        window.setTag(marker);
        infoWindow = window;
        view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() instanceof ViewGroup)
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        infoWindow = null;
    }

    private ViewGroup mapView() {
        return (ViewGroup) fragment.getView();
    }

    /** "zoom/x/y" of each tile covering the map view around the camera, at the camera zoom rounded. */
    private Set<String> visibleTiles() {
        View view = mapView();
        DisplayMetrics metrics = view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;

        int zoom = Math.max(0, Math.round(cameraPosition.zoom));
        int tilesAcross = 1 << zoom;
        double tilePixels = TILE_SIZE_DP * metrics.density * Math.pow(2, cameraPosition.zoom - zoom);
        // The camera target in tile units at that zoom (web mercator, y from the top).
        double centreX = (cameraPosition.target.longitude + 180) / 360 * tilesAcross;
        double sinLatitude = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(cameraPosition.target.latitude))));
        double centreY = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * tilesAcross;
        double halfWidth = width / 2.0 / tilePixels;
        double halfHeight = height / 2.0 / tilePixels;

        Set<String> tiles = new LinkedHashSet<>();
        int minY = Math.max(0, (int) Math.floor(centreY - halfHeight));
        int maxY = Math.min(tilesAcross - 1, (int) Math.floor(centreY + halfHeight));
        for (int y = minY; y <= maxY; y++) {
            for (int x = (int) Math.floor(centreX - halfWidth); x <= (int) Math.floor(centreX + halfWidth); x++) {
                // The world repeats east and west.
                tiles.add(zoom + "/" + ((x % tilesAcross + tilesAcross) % tilesAcross) + "/" + y);
            }
        }
        return tiles;
    }
}
