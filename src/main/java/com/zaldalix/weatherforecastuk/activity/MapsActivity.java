/*
 * Shows an animated weather map: when the Google map is ready it centres on a fixed point, adds a
 * marker for the device location once a fix also exists, and requests map capability data whose
 * layers become a picker of tappable tiles. Choosing a layer saves its name in shared preferences,
 * resets the seek bar to that layer's default timestep and adds a new tile overlay. The previous
 * overlay stays visible until the tile provider reports that loading is complete, and that report
 * also drives playback by queuing the next timestep on a shared Handler. Drawer navigation is
 * stored as a pending runnable that runs after the drawer closes, and tile URLs reported for
 * caching are purged from the image loader in onStop.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.konifar.fab_transformation.FabTransformation;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IForecastMapCapabilitiesDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.ForecastMapCapabilitiesDataManager;
import com.zaldalix.weatherforecastuk.dialog.UpgradeDialog;
import com.zaldalix.weatherforecastuk.model.AdConsent;
import com.zaldalix.weatherforecastuk.model.map.capabilities.CapabilityType;
import com.zaldalix.weatherforecastuk.model.map.capabilities.ForecastMapCapabilities;
import com.zaldalix.weatherforecastuk.model.map.capabilities.I_CapabilityLayer;
import com.zaldalix.weatherforecastuk.util.AdManager;
import com.zaldalix.weatherforecastuk.util.ConsentManager;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.maps.CachingCapabilityUrlTileProvider;
import com.zaldalix.weatherforecastuk.util.maps.I_TileLoadingCompleteListener;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.threeten.bp.Instant;

@EActivity(R.layout.activity_maps)
public class MapsActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener,
        DevicePhysicalLocation.Listener,
        IForecastMapCapabilitiesDataCallback,
        OnMapReadyCallback,
        I_TileLoadingCompleteListener,
        ConsentManager.IConsentReceivedListener
{
    /**
     * Null until onMapReady; addUserLocation waits for it before drawing the marker.
     */
    private GoogleMap map;
    /**
     * Ensures the location marker is added at most once, however many fixes arrive.
     */
    private boolean locationAdded;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.timestepText)
    TextView timestepText;

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawer;

    @ViewById(R.id.nav_view)
    NavigationView navigationView;

    @ViewById(R.id.playButton)
    FloatingActionButton playButton;

    @ViewById(R.id.layersButton)
    FloatingActionButton layersButton;

    @ViewById(R.id.myLocationButton)
    FloatingActionButton myLocationButton;

    @ViewById(R.id.layersPopup)
    FlexboxLayout layersPopup;

    @ViewById(R.id.seekBar)
    SeekBar seekBar;

    /**
     * The picker tile currently drawn with the dark fill; the click handler resets this tile's
     * background before highlighting the tapped one.
     */
    private LinearLayout currentSelectedLayer;

    /**
     * Latest fix from onLocationFound, used for the marker and by centerMap.
     */
    private Location location;

    /**
     * Navigation chosen in the drawer; onDrawerClosed posts it and clears it, so the next screen
     * starts only after the drawer has closed.
     */
    private Runnable pendingRunnable;

    private TileOverlayOptions tileOverlayOptions;
    /**
     * Overlay for the current timestep; it is added fully transparent and made visible in
     * onTilesCompletedLoading.
     */
    private TileOverlay currentTileOverlay;

    /**
     * Time in milliseconds when the current step began; onTilesCompletedLoading subtracts the
     * elapsed time from the minimum frame delay.
     */
    private long lastLoadTime;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the disk cache limit given to ImageLoader.
     */
    public final static int MAX_CACHE_SIZE_5MB = 5 * 1024 * 1024;

    /**
     * Shared preference key that holds the capability display name of the last layer chosen.
     */
    public final static String LAST_MAP_LAYER = "lastMapLayer";

    private ForecastMapCapabilities capabilitiesData;

    private I_CapabilityLayer currentLayer;

    /**
     * Index into currentLayer's timestep list, kept within 0 to size - 1 by the seek bar maximum
     * and the step methods.
     */
    private int currentTimestep;

    private boolean playing;

    /**
     * Used as a concurrent set: the keys are URLs and every value is an empty string. It is filled
     * by addUrlToRemoveFromCache and drained in onStop.
     */
    private ConcurrentMap<String,String> urlsToRemoveFromCache = new ConcurrentHashMap<>();

    /**
     * Overlays that have been replaced but are kept on screen until the next frame finishes
     * loading; several can pile up if steps change faster than tiles load.
     */
    private List<TileOverlay> oldTileOverlays = new ArrayList<>();

    /**
     * Created with the thread that constructs the activity, and carries both drawer runnables and
     * delayed playback steps; stopPlaying clears every callback queued on it.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(this, "onCreate()");

        // Location listening starts before the map exists; a fix that arrives early is kept in
        // location and drawn by the addUserLocation call in onMapReady.
        DevicePhysicalLocation.instance().registerLocationListener(this, 20000);

        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // instance of this screen is created.
        if (!ImageLoader.getInstance().isInited())
        {
            Log.d(this, "Initializing ImageLoader library");

            // Create global configuration and initialize ImageLoader with this configuration
            ImageLoaderConfiguration imgConfig = new ImageLoaderConfiguration.Builder(WeatherForecastUKApplication.CONTEXT)
                    .diskCacheSize(MAX_CACHE_SIZE_5MB)
                    .build();

            ImageLoader.getInstance().init(imgConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        Log.d(this, "onPostCreate()");

        // Toolbar, drawer and map wiring happens here, after onCreate has completed.
        setSupportActionBar(toolbar);

        // Hides the overall activity title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Maps");

        // The toggle animates the toolbar's drawer icon, and this activity is also registered so
        // that onDrawerClosed can run pending navigation.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(this);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup is asynchronous; onMapReady receives the map and is what first requests
        // capability data.
        mapFragment.getMapAsync(this);

        // The consent check runs only when ads are shown; its result arrives in consentReceived,
        // which loads the ad.
        if (WeatherForecastUKApplication.SHOW_ADS) {
            new ConsentManager().checkConsent(this);
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset)
    {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView)
    {
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView)
    {
        // Rebuilds the action bar menu now that the drawer no longer covers it.
        invalidateOptionsMenu();

        if (pendingRunnable != null)
        {
            // Posting rather than calling directly lets the close callback return first, and
            // clearing the field stops the same screen from starting again on the next close.
            handler.post(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
    }

    /**
     * Most items only record a pending runnable that starts its screen after the drawer closes;
     * help and upgrade act straight away. Every branch closes the drawer and returns true, marking
     * the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Navigation drawer...handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_warnings)
        {
            pendingRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    WeatherWarningsActivity_.intent(MapsActivity.this).start();
                }
            };
        }
        else if (id == R.id.nav_forecast)
        {
            pendingRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    ForecastActivity_.intent(MapsActivity.this).start();
                }
            };
        }
        else if (id == R.id.nav_mountains)
        {
            pendingRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    MountainForecastActivity_.intent(MapsActivity.this).start();
                }
            };
        }
        else if (id == R.id.nav_observations)
        {
            pendingRunnable = () -> ObservationsActivity_.intent(MapsActivity.this).start();
        }
        else if (id == R.id.nav_settings)
        {
            pendingRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    startActivity(new Intent(MapsActivity.this, SettingsActivity.class));
                }
            };
        }
        else if (id == R.id.nav_about)
        {
            pendingRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    startActivity(new Intent(MapsActivity.this, AboutSettingsActivity.class));
                }
            };
        }
        else if (id == R.id.nav_help)
        {
            // Opens the help page in whatever app handles ACTION_VIEW for a web address.
            Intent httpIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://developer.example/help.html"));
            startActivity(httpIntent);
        }
        else if (id == R.id.nav_upgrade)
        {
            UpgradeDialog.get(this).show();
        }

        // Closing the drawer leads to onDrawerClosed, which runs any runnable stored above.
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    @Override
    protected void onResume()
    {
        Log.d(this, "onResume()");

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.maps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Flushes the cached device location; the refresh item instead fetches capability data
        // again, passing true where onMapReady passes false. The result returns through
        // onForecastMapCapabilitiesRetrieved, which rebuilds the layer picker.
        if (id == R.id.action_flush_location_cache)
        {
            DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        }
        else if (id == R.id.action_refresh)
        {
            new ForecastMapCapabilitiesDataManager(this).retrieveForecastMapCapabilitiesData(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the activity itself is left only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onLocationFound(Location location)
    {
        // Each new fix replaces the stored one, so centerMap uses the latest, while the marker
        // keeps the first position it was drawn at.
        this.location = location;

        addUserLocation();
    }

    @Override
    public void onLocationTimeout(Location oldLocation)
    {
    }

    @Override
    public void onForecastMapCapabilitiesRetrieved(ForecastMapCapabilities capabilitiesData)
    {
        Log.d(this, "Successfully retrieved map capability data");

        // Runs for the first fetch and for each refresh; the picker below is rebuilt from scratch
        // every time.
        this.capabilitiesData = capabilitiesData;

        // An empty layer list shows a toast, unless the screen is finishing, instead of building
        // the layer picker.
        if (capabilitiesData.getLayers().isEmpty())
        {
            if (!isFinishing())
            {
                Toast.makeText(this, "Unable to retrieve map data", Toast.LENGTH_LONG).show();
            }

            Log.unexpectedScenario(new IllegalStateException("There are no capability layers"));
        }
        else
        {
            // The starting layer is chosen before the tiles are built so that the identity check
            // below can highlight it.
            setStartingLayerBasedOnLastLayerUsed();

            LayoutInflater inflater = LayoutInflater.from(this);
            // Clears tiles from an earlier fetch so that a refresh does not duplicate them.
            layersPopup.removeAllViews();
            for (final I_CapabilityLayer layer : this.capabilitiesData.getLayers())
            {
                LinearLayout l = (LinearLayout) inflater.inflate(R.layout.map_layer, null, false);

                ImageView icon = l.findViewById(R.id.layerImage);

                icon.setImageResource(layer.getLayerType().getIconResId());

                TextView type = l.findViewById(R.id.layerType);

                type.setText(layer.getLayerType().getMapDisplayName());

                // Identity comparison is enough because currentLayer was just picked from this
                // same list.
                if (layer == currentLayer)
                {
                    l.setBackground(ContextCompat.getDrawable(this, R.drawable.border_dark_fill));

                    currentSelectedLayer = l;
                }

                // A tap moves the highlight, switches layer, then collapses the popup back into
                // the layers button with a 30 ms transformation.
                l.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        currentSelectedLayer.setBackground(ContextCompat.getDrawable(MapsActivity.this, R.drawable.border));
                        view.setBackground(ContextCompat.getDrawable(MapsActivity.this, R.drawable.border_dark_fill));

                        currentSelectedLayer = (LinearLayout) view;

                        layerChanged(layer);

                        FabTransformation.with(layersButton)
                                .duration(30)
                                .transformFrom(layersPopup);
                    }
                });

                layersPopup.addView(l);
            }

            // Attached after the first layer is set, so that first layerChanged call sets the seek
            // bar before any listener is attached.
            setOnSeekBarChangeListener();
        }
    }

    /**
     * Chooses the layer in this order: the one whose name matches the saved preference, otherwise
     * a rainfall layer, otherwise the first in the list. The preference defaults to rainfall's
     * name, so on first run rainfall matches by name. For example, with a saved name absent from
     * [Cloud, Rainfall] the result is Rainfall, and with [Cloud, Temperature] it is Cloud. If
     * several layers match, the last one wins. It is only called when the list is non-empty, so
     * get(0) has an element.
     */
    private void setStartingLayerBasedOnLastLayerUsed()
    {
        String lastMapLayerName = WeatherForecastUKApplication.getSharedPreferences().getString(LAST_MAP_LAYER, CapabilityType.RAINFALL.getCapabilityDisplayName());
        I_CapabilityLayer lastLayerUsed = null;
        I_CapabilityLayer defaultLayer = null;

        for (I_CapabilityLayer l : capabilitiesData.getLayers())
        {
            if (l.getLayerType().getCapabilityDisplayName().equals(lastMapLayerName))
            {
                lastLayerUsed = l;
            }
            else if (l.getLayerType() == CapabilityType.RAINFALL)
            {
                defaultLayer = l;
            }
        }

        if (lastLayerUsed != null)
        {
            layerChanged(lastLayerUsed);
        }
        else if (defaultLayer != null)
        {
            layerChanged(defaultLayer);
        }
        else
        {
            layerChanged(capabilitiesData.getLayers().get(0));
        }
    }

    @Override
    public void onForecastMapCapabilitiesFailure()
    {
        Log.e(this, "Failed to retrieve map capabilities data");
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        Log.d(this, "onMapReady()");

        map = googleMap;

        LatLng point = new LatLng(54.1108, -4.00);

        // Moves the camera instantly to a fixed centre at zoom 5.25 as the starting view.
        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(point, (float) 5.25);
        map.moveCamera(zoom);

        // The map may become ready after the location fix, so the marker is tried here as well as
        // in onLocationFound.
        addUserLocation();

        ForecastMapCapabilitiesDataManager manager = new ForecastMapCapabilitiesDataManager(this);

        manager.retrieveForecastMapCapabilitiesData(false);
    }

    /**
     * Draws the marker only when the map and a fix are both present and none has been drawn yet,
     * so whichever of the two arrives second draws it. It also reveals the my-location button.
     */
    private void addUserLocation()
    {
        if (!locationAdded && map != null && location != null)
        {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            map.addMarker(new MarkerOptions().position(point));

            myLocationButton.setVisibility(View.VISIBLE);

            locationAdded = true;

            Log.d(this, "User location added successfully");
        }
        else
        {
            Log.d(this, "Unable to add user location at this time");
        }
    }

    private void changeMapTileOverlay()
    {
        // Returns early until capability data and a layer exist, so overlays are never built for a
        // missing layer.
        if (capabilitiesData == null || currentLayer == null || currentLayer.getTimesteps().size() < currentTimestep)
        {
            // Wait until the layers are available
            return;
        }

        // The provider fetches tiles for one layer at one timestep and is given this activity,
        // whose onTilesCompletedLoading later shows the overlay.
        CachingCapabilityUrlTileProvider tileProvider = new CachingCapabilityUrlTileProvider(currentLayer, currentTimestep, this);

        // Save any old tile overlays, as we will remove them once the next set of images are loaded, so the user
        // always sees something, and has a smoother transition between images
        if (currentTileOverlay != null)
        {
            oldTileOverlays.add(currentTileOverlay);
        }

        // Transparency 1 keeps the new overlay invisible while its tiles load, and fadeIn(false)
        // means it appears at once when onTilesCompletedLoading lowers its transparency.
        tileOverlayOptions = new TileOverlayOptions().tileProvider(tileProvider).transparency(1).fadeIn(false);
        currentTileOverlay = map.addTileOverlay(tileOverlayOptions);
    }

    /**
     * Removes every stacked old overlay in one pass, then empties the list so the overlays are not
     * removed twice.
     */
    private void removeExistingTileOverlay()
    {
        if (!oldTileOverlays.isEmpty())
        {
            for (TileOverlay tileOverlay : oldTileOverlays)
            {
                tileOverlay.remove();
            }

            oldTileOverlays.clear();
        }
    }

    /**
     * Saves the layer name so the next visit starts on it, records trace data, and makes the layer
     * current. With 12 timesteps the seek bar maximum becomes 11.
     */
    private void layerChanged(I_CapabilityLayer newLayer)
    {
        Log.d(this, "Changing map layer to " + newLayer.getLayerType());

        WeatherForecastUKApplication.getSharedPreferences().edit()
                .putString(LAST_MAP_LAYER, newLayer.getLayerType().getCapabilityDisplayName())
                .apply();

        Log.recordTraceData(this, "New map layer", newLayer.getLayerType().getMapDisplayName());
        Log.recordTraceData(this, "Layer steps", "" + newLayer.getTimesteps().size());
        Log.recordTraceData(this, "Default timestep index", "" + newLayer.getDefaultTimestepIndex());

        currentLayer = newLayer;

        seekBar.setMax(currentLayer.getTimesteps().size() - 1);

        // Each layer change resets to that layer's default timestep rather than keeping the
        // previous index. Set after setMax, whose progress refresh reaches the seek bar listener.
        currentTimestep = currentLayer.getDefaultTimestepIndex();

        updateSeekBarProgress(currentTimestep);

        // Cloud layers are drawn over hybrid satellite imagery; all other layers use the normal
        // road map.
        if (newLayer.getLayerType() == CapabilityType.CLOUD || newLayer.getLayerType() == CapabilityType.CLOUD_AND_RAIN)
        {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else
        {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        changeMapTileOverlay();
    }

    @SuppressWarnings("unused")
    public void popUpLayers()
    {
        // Expands the layers button into the popup with a 30 ms transformation; the tile click
        // handler reverses it.
        FabTransformation.with(layersButton)
                .duration(30)
                .transformTo(layersPopup);
    }

    @SuppressWarnings("unused")
    public void centerMap()
    {
        // Does nothing without a fix; otherwise it animates to the device position at zoom 9.
        if (location != null)
        {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 9);

            map.animateCamera(zoom);
        }
    }

    @SuppressWarnings("unused")
    public void moveBackTimestep()
    {
        if (currentLayer == null)
        {
            return;
        }

        // Stops at the first timestep rather than wrapping, unlike moveForwardTimestep.
        if (currentTimestep > 0)
        {
            --currentTimestep;

            updateSeekBarProgress(currentTimestep);

            changeMapTileOverlay();
        }
    }

    @SuppressWarnings("unused")
    public void moveForwardTimestep()
    {
        if (currentLayer == null)
        {
            return;
        }

        // Marks the start of this step's load so that playback timing in onTilesCompletedLoading
        // measures from here.
        lastLoadTime = System.currentTimeMillis();

        // Wraps around at the end: with 10 timesteps, index 9 moves to 0, so playback loops.
        if (currentTimestep < currentLayer.getTimesteps().size() - 1)
        {
            ++currentTimestep;
        }
        else
        {
            currentTimestep = 0;
        }

        Log.d(this, "Setting currentTimestep to " + currentTimestep);

        updateSeekBarProgress(currentTimestep);

        changeMapTileOverlay();
    }

    @SuppressWarnings("unused")
    public void playPauseAnimation()
    {
        Log.d("Play/pause animation");

        // While ads are shown, the play button offers the upgrade dialog instead of animating.
        if (WeatherForecastUKApplication.SHOW_ADS)
        {
            UpgradeDialog.get(MapsActivity.this).show();
        }
        else
        {
            if (playing)
            {
                stopPlaying();
            }
            else
            {
                startPlaying();
                // Advances one step immediately; each later step is chained from
                // onTilesCompletedLoading while playing stays true.
                moveForwardTimestep();
            }
        }
    }

    private void setOnSeekBarChangeListener()
    {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Fires for programmatic changes too, from setMax and updateSeekBarProgress, so
                // the index and label always follow the bar.
                currentTimestep = progress;

                updateTimestepText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Touching the bar stops playback so that the automatic step does not fight the
                // user's drag.
                stopPlaying();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                currentTimestep = seekBar.getProgress();

                updateTimestepText();

                // The overlay is rebuilt only when the drag ends, so intermediate positions update
                // the label without loading tiles.
                changeMapTileOverlay();
            }
        });
    }

    private void stopPlaying()
    {
        // Clearing the flag stops onTilesCompletedLoading from queuing another step.
        playing = false;

        // A step still waiting from onTilesCompletedLoading is dropped with the playback.
        handler.removeCallbacksAndMessages(null);

        playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_24dp));
    }

    private void startPlaying()
    {
        playing = true;

        // Starts the timing used by the first frame's delay calculation.
        lastLoadTime = System.currentTimeMillis();

        playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop_24dp));
    }

    private void updateTimestepText()
    {
        // Requires a current layer and an index within its timestep list.
        Instant instant = currentLayer.getTimesteps().get(currentTimestep);

        timestepText.setText(DateUtil.getReadableDate(instant));
    }

    private void updateSeekBarProgress(int progress)
    {
        // Animated progress is only available from API 24 onwards; older versions jump to the
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            seekBar.setProgress(progress, true);
        }
        else
        {
            seekBar.setProgress(progress);
        }

        // Refreshed explicitly because setting the progress to its current value does not reach
        // the listener.
        updateTimestepText();
    }

    @Override
    public void onTilesCompletedLoading()
    {
        // The new frame is ready, so the frames it replaced can go.
        removeExistingTileOverlay();

        // Makes the loaded overlay visible at 0.37 transparency, leaving the base map partly
        // visible beneath it.
        currentTileOverlay.setTransparency(0.37f);

        // Only play on if we are already in play mode
        if (playing)
        {
            // The wait before the next step is the minimum delay minus the load time so far. For a
            // rainfall layer whose tiles took 320 ms, the next step is posted after 180 ms; if
            // they took 700 ms, it runs at once.
            long minimumDelay = getMinimumDelayTime();
            long currentLoadTimeLapsed = System.currentTimeMillis() - lastLoadTime;

            long delayRequiredBeforeNextStep = minimumDelay - currentLoadTimeLapsed;

            if (delayRequiredBeforeNextStep > 0)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        moveForwardTimestep();
                    }
                }, delayRequiredBeforeNextStep);
            }
            else
            {
                // The load time was greater than the minimum required delay, therefore there is no need to wait.
                // Show the next image immediately to help with the perceived speed of actually loading the images
                moveForwardTimestep();
            }
        }
    }

    /**
     * Minimum time each frame stays on screen during playback: 500 ms for rainfall and 1000 ms for
     * any other layer.
     */
    private int getMinimumDelayTime()
    {
        if (currentLayer.getLayerType() == CapabilityType.RAINFALL)
        {
            return 500;
        }
        else
        {
            return 1000;
        }
    }

    @Override
    public void addUrlToRemoveFromCache(String url)
    {
        // Keys collapse duplicates, so a URL reported many times is removed from the disk cache
        // only once.
        urlsToRemoveFromCache.put(url, "");
    }

    @Override
    protected void onStop()
    {
        // Removes every recorded URL from the disk cache and clears the whole memory cache, then
        // empties the set so that only tiles loaded after this point are recorded for the next
        // stop.
        synchronized (urlsToRemoveFromCache)
        {
            // To stop UniversalImageLoader caching images for any longer than necessary, remove them here
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();

            Log.d(this, "Removing " + urlsToRemoveFromCache.size() + " URLs from image cache");

            for (String url : urlsToRemoveFromCache.keySet())
            {
                diskCache.remove(url);
            }

            ImageLoader.getInstance().clearMemoryCache();

            urlsToRemoveFromCache.clear();
        }

        super.onStop();
    }

    @Override
    public void consentReceived(AdConsent consent)
    {
        // Loads an ad into the map layout container using the consent result.
        AdManager.loadAd(this, R.id.mapLayout, consent);
    }
}
