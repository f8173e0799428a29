/*
 * Drives the observations map screen. When the map is ready it places the device location and asks
 * ObservationsDataManager for data, which returns through onObservationsDataRetrieved or
 * onObservationsDataFailed. Retrieved data becomes a sorted set of observation instants, and
 * currentTimestep indexes into it. The seek bar, back and forward buttons and timestep text all
 * read or move that index, and updateLayer draws markers for the chosen instant and layer.
 * ObservationsActivity_ fills the view fields after onCreate, so they are first used in
 * onPostCreate, and drawer choices are queued and run once the drawer closes.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.konifar.fab_transformation.FabTransformation;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IObservationsDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.ObservationsDataManager;
import com.zaldalix.weatherforecastuk.dialog.UpgradeDialog;
import com.zaldalix.weatherforecastuk.model.AdConsent;
import com.zaldalix.weatherforecastuk.model.Observation;
import com.zaldalix.weatherforecastuk.model.ObservationLayer;
import com.zaldalix.weatherforecastuk.model.ObservationLocation;
import com.zaldalix.weatherforecastuk.model.ObservationsData;
import com.zaldalix.weatherforecastuk.util.AdManager;
import com.zaldalix.weatherforecastuk.util.ConsentManager;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.PreferredUnits;
import com.zaldalix.weatherforecastuk.util.PreferredValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.threeten.bp.Instant;

import static com.zaldalix.weatherforecastuk.util.Log.d;

public class ObservationsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, DevicePhysicalLocation.Listener,
                   OnMapReadyCallback, ConsentManager.IConsentReceivedListener, IObservationsDataCallback, OnMapsSdkInitializedCallback {
    /**
     * Layer whose values are drawn as markers. It is null until the first data arrives, is then
     * set to TEMPERATURE, and is changed by the layers popup.
     */
    private ObservationLayer currentLayer;
    /**
     * Distinct observation instants across all locations, kept in ascending order by the TreeSet;
     * currentTimestep is a position in this set. It is null until data is retrieved.
     */
    private Set<Instant> observationTimes;

    /**
     * The view fields below are package-private so ObservationsActivity_ can assign them in
     * onViewChanged; they are still null while onCreate runs.
     */
    DrawerLayout drawer;

    NavigationView navigationView;

    FloatingActionButton layersButton;

    FlexboxLayout layersPopup;

    Toolbar toolbar;

    SeekBar seekBar;

    TextView timestepText;

    FloatingActionButton myLocationButton;

    /**
     * Set once the user-location marker is on the map, so later location fixes or map callbacks do
     * not add a second one.
     */
    private boolean locationAdded;
    private Location location;
    private GoogleMap map;
    /**
     * Navigation action chosen in the drawer, run by onDrawerClosed and then cleared.
     */
    private Runnable pendingRunnable;
    /**
     * Created on the activity's thread, so posted runnables run there after the current drawer
     * callback returns.
     */
    final Handler handler                = new Handler();
    private ObservationsData observationsData;
    private PreferredUnits   pu;
    private PreferredValue   pv;
    /**
     * Index into observationTimes, from 0 (earliest) to size-1 (latest).
     */
    private int currentTimestep;
    /**
     * Only observation markers go in this list, so updateLayer can remove them without touching
     * the user-location marker.
     */
    private List<Marker> markers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d(this, "onCreate()");
        // Location fixes come back through onLocationFound, which may fire before or after the map
        // is ready.
        DevicePhysicalLocation.instance().registerLocationListener(this, 20000);
        pu = new PreferredUnits();
        pv = new PreferredValue(null);
        // The SDK reports the chosen renderer to onMapsSdkInitialized; the map itself is requested
        // later, in onPostCreate.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the Maps SDK picked; no behaviour depends on it.
        switch (renderer) {
            case LATEST:
                d(this, "The latest version of the renderer is used.");
                break;
            case LEGACY:
                d(this, "The legacy version of the renderer is used.");
                break;
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        d(this, "onPostCreate()");

        // Runs after ObservationsActivity_ has set the content view and bound toolbar, drawer and
        // navigationView, which is why this setup is here and not in onCreate.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Observations");

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle keeps the drawer icon in step with the drawer, and this activity also listens
        // so onDrawerClosed can run queued navigation.
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(this);

        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called asynchronously once the map exists.
        mapFragment.getMapAsync(this);

        // When ads are enabled, they load only after consent comes back through consentReceived.
        if (WeatherForecastUKApplication.SHOW_ADS) {
            //Check ad consent before loading an ad
            new ConsentManager().checkConsent(this);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A fresh PreferredUnits is built on each resume, so text drawn after returning to this
        // screen uses a new instance; markers already on the map are not redrawn here.
        pu = new PreferredUnits();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.observations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each option creates a new manager with this activity as callback. The two flags differ
        // per option, and results arrive in onObservationsDataRetrieved or
        // onObservationsDataFailed.
        if (id == R.id.action_stub_observations) {
            new ObservationsDataManager(this).retrieveObservationsData(false, true);
            return true;
        }
        else if (id == R.id.action_refresh_observations) {
            new ObservationsDataManager(this).retrieveObservationsData(true, false);
            return true;
        }
        else if (id == R.id.action_clear_cache) {
            // Writing null with putString removes the stored "observationsData" entry; the menu
            // event is still passed on to super.
            WeatherForecastUKApplication.getSharedPreferences().edit().putString("observationsData", null).apply();
            return super.onOptionsItemSelected(item);
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Screen changes are stored in pendingRunnable instead of being started now, so they start
        // only after the drawer has finished closing; help and upgrade act immediately.
        if (id == R.id.nav_warnings) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    WeatherWarningsActivity_.intent(ObservationsActivity.this).start();
                }
            };

        }
        else if (id == R.id.nav_forecast) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    ForecastActivity_.intent(ObservationsActivity.this).start();
                }
            };

        }
        else if (id == R.id.nav_maps) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    MapsActivity_.intent(ObservationsActivity.this).start();
                }
            };
        }
        else if (id == R.id.nav_mountains) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    MountainForecastActivity_.intent(ObservationsActivity.this).start();
                }
            };
        }

        else if (id == R.id.nav_settings) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ObservationsActivity.this, SettingsActivity.class);
                    ObservationsActivity.this.startActivity(intent);
                }
            };
        }
        else if (id == R.id.nav_about) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ObservationsActivity.this, AboutSettingsActivity.class);
                    ObservationsActivity.this.startActivity(intent);
                }
            };
        }
        else if (id == R.id.nav_help) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forecast-help.example/help.html"));
            this.startActivity(intent);
        }
        else if (id == R.id.nav_upgrade) {
            UpgradeDialog.get(this).show();
        }
        // Closing the drawer leads to onDrawerClosed, which runs any runnable queued above.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {
        // The runnable is posted rather than run inline, and it is cleared so a later close with
        // no selection starts nothing.
        invalidateOptionsMenu();
        if (this.pendingRunnable != null) {
            handler.post(pendingRunnable);
            this.pendingRunnable = null;
        }
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onLocationFound(Location location) {
        // Whichever of this and onMapReady happens last is the call that actually adds the marker.
        this.location = location;
        this.addUserLocation();
    }

    @Override
    public void onLocationTimeout(Location location) {}

    private void addUserLocation() {
        // Needs both a map and a location; if either is missing it only logs, and the other
        // callback tries again later.
        if (!this.locationAdded && this.map != null && this.location != null) {
            LatLng userLatLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            this.map.addMarker(new MarkerOptions().position(userLatLng));
            // The my-location button is shown only here, after map is set, which lets centerMap
            // use map directly.
            this.myLocationButton.setVisibility(View.VISIBLE);
            this.locationAdded = true;
            d(this, "User location added successfully");
        }
        else {
            d(this, "Unable to add user location at this time");
        }

    }

    public void centerMap() {
        if (this.location != null) {
            LatLng userLatLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            // Zoom level 8, closer than the starting 5.25, animated from the current view.
            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(userLatLng, 8);
            this.map.animateCamera(cameraPosition);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        d(this, "onMapReady()");
        this.map = googleMap;
        // Hides the map toolbar that otherwise appears when a marker is tapped.
        this.map.getUiSettings().setMapToolbarEnabled(false);

        // Add a fixed position when the app is launched.
        LatLng middleOfEngland = new LatLng(54.1108, -4.0);
        // Fixed starting view, applied without animation before any data or location arrives.
        CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(middleOfEngland, 5.25f);
        this.map.moveCamera(cameraPosition);

        // Adds the user marker if a location fix arrived before the map was ready.
        this.addUserLocation();

        //Retrieve Observations
        new ObservationsDataManager(this).retrieveObservationsData(false, false);
    }

    @Override
    public void consentReceived(AdConsent adConsent) {
        AdManager.loadAd(this, R.id.observationsLayout, adConsent);
    }

    @Override
    public void onObservationsDataRetrieved(ObservationsData observationsData) {
        // Each load rebuilds the time set and the layers popup from scratch, and currentLayer is
        // reset to TEMPERATURE at the end.
        this.observationsData = observationsData;

        LayoutInflater inflater = LayoutInflater.from(this);
        // Example: one location reporting 09:00 and 10:00 plus another reporting 10:00 gives a set
        // of two instants, so the seek bar max is 1 and currentTimestep starts at 1, the latest
        // time.
        this.observationTimes = new TreeSet<>();

        Iterator<ObservationLocation> locationIterator = observationsData.getLocationsData().iterator();
        Iterator<Observation> observationIterator;
        while (locationIterator.hasNext()) {
            ObservationLocation observationLocation = locationIterator.next();
            observationIterator = observationLocation.getObservations().iterator();
            while (observationIterator.hasNext()) {
                Observation observation = observationIterator.next();
                this.observationTimes.add(observation.getObservationDateTime());
            }
        }
        this.seekBar.setMax(observationTimes.size()-1);
        this.currentTimestep = this.observationTimes.size()-1;
        this.updateSeekBarProgress(this.currentTimestep);
        // The listener is attached after the initial progress has been set.
        this.setOnSeekBarChangeListener();

        // Cleared first so repeated loads do not add duplicate layer entries.
        this.layersPopup.removeAllViews();
        for (final ObservationLayer observationLayer : ObservationLayer.values()) {
            // WIND_DIRECTION gets no entry in the popup, so it can never become currentLayer from
            // here.
            if (observationLayer != ObservationLayer.WIND_DIRECTION) {
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.map_layer, null, false);
                ImageView image = linearLayout.findViewById(R.id.layerImage);
                image.setImageResource(observationLayer.getIcon());
                TextView text = linearLayout.findViewById(R.id.layerType);
                text.setText(observationLayer.getLabel());
                // Choosing a layer redraws the markers, refreshes the label, then collapses the
                // popup back into the layers button, reversing popUpLayers.
                linearLayout.setOnClickListener(view -> {
                    this.currentLayer = observationLayer;
                    d(this, "Observation layer changed to: " + this.currentLayer);
                    this.updateLayer();
                    this.updateTimestepText();
                    FabTransformation.with(this.layersButton)
                            .duration(30)
                            .transformFrom(this.layersPopup);
                });
                this.layersPopup.addView(linearLayout);
            }
        }
        //Set initial observation layer, this will also update map and timestep text
        this.currentLayer = ObservationLayer.TEMPERATURE;
        // On the first load currentLayer was still null when updateSeekBarProgress set the text,
        // so the text is rewritten here with the layer's label.
        this.updateTimestepText();
        this.updateLayer();
    }

    private void setOnSeekBarChangeListener() {
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                currentTimestep = value;
                updateTimestepText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                currentTimestep = seekBar.getProgress();
                updateTimestepText();
                updateLayer();
            }
        });
    }

    public void moveBackTimestep() {
        // Before any data there is no time set, so the buttons do nothing.
        if (this.observationTimes == null) {
            return;
        }
        // Clamped at 0; at the first instant a press just redraws the same step.
        if (this.currentTimestep > 0) {
            this.currentTimestep--;
        }
        this.updateSeekBarProgress(this.currentTimestep);
        this.updateLayer();
    }

    public void moveForwardTimestep() {
        if (this.observationTimes == null) {
            return;
        }
        // Clamped at the last index, size-1.
        if (this.currentTimestep < this.observationTimes.size()-1) {
            this.currentTimestep++;
        }

        this.updateSeekBarProgress(this.currentTimestep);
        this.updateLayer();
    }

    private void updateSeekBarProgress(int value) {
        // The animated setProgress overload exists only from API 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.seekBar.setProgress(value, true);
        } else {
            this.seekBar.setProgress(value);
        }
        this.updateTimestepText();
    }


    private void updateTimestepText() {
        // Data with no observations at all has no time to show.
        if (this.observationTimes.isEmpty()) {
            return;
        }
        // TreeSet has no index access, so it is copied to an array in ascending order, where index
        // 0 is the earliest instant.
        Instant timestep = this.observationTimes.toArray(new Instant[0])[this.currentTimestep];
        // The label prefix is empty while no layer is chosen, leaving a space followed by the
        // date.
        this.timestepText.setText((this.currentLayer == null ? "" : this.currentLayer.getLabelWithUnits(this.pu)) + " " + DateUtil.getReadableDate(timestep));
    }

    private void updateLayer() {
        //Clear any current markers
        for (Marker marker :markers) {
            marker.remove();
        }
        this.markers.clear();
        if (this.observationTimes.isEmpty()) {
            return;
        }
        // Only observations whose time equals this instant exactly are drawn.
        Instant window = this.observationTimes.toArray(new Instant[0])[this.currentTimestep];

        Iterator<ObservationLocation> locationIterator = this.observationsData.getLocationsData().iterator();
        Iterator<Observation> observationIterator;
        while (locationIterator.hasNext()) {
            final ObservationLocation observationLocation = locationIterator.next();
            observationIterator = observationLocation.getObservations().iterator();
            while (observationIterator.hasNext()) {
                Observation observation = observationIterator.next();
                // WIND_SPEED needs both speed and direction, while other layers only need a
                // non-null value for the layer; a location without one gets no marker.
                if (observation.getObservationDateTime().equals(window) &&
                        ((this.currentLayer == ObservationLayer.WIND_SPEED && observation.getWindSpeed() != null && observation.getWindDirection() != null) ||
                                (this.currentLayer != ObservationLayer.WIND_SPEED && observation.get(this.currentLayer) != null))) {
                    StringBuilder popupContent = buildMarkerPopupContent(this.pu, this.pv, observation);
                    // The marker is centred on the location (anchor 0.5, 0.5) and its icon is
                    // drawn from the layer's value. Its title and snippet feed the info window
                    // below.
                    Marker newMarker = this.map.addMarker(new MarkerOptions()
                            .position(new LatLng(observationLocation.getLatitude(), observationLocation.getLongitude()))
                            .anchor(0.5f, 0.5f)
                            .title(observationLocation.getLocationName())
                            .snippet(popupContent.toString())
                            .icon(currentLayer.getMarker().getMarkerBitmap(observation.get(this.currentLayer))));
                    markers.add(newMarker);
                }
            }
        }

        // Because getInfoWindow returns null, the map keeps its default frame and asks
        // getInfoContents for the body. The adapter is set again on every redraw.
        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Builds a bold, centred, underlined title above a grey multi-line snippet whose
                // text comes from buildMarkerPopupContent.
                LinearLayout info = new LinearLayout(ObservationsActivity.this);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(ObservationsActivity.this);
                title.setTextColor(Color.BLACK);
                title.setGravity(android.view.Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());
                title.setBackgroundResource(R.drawable.underline);

                TextView snippet = new TextView(ObservationsActivity.this);
                snippet.setTextColor(Color.parseColor("#444444"));
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });

    }

    private StringBuilder buildMarkerPopupContent(PreferredUnits pu, PreferredValue pv, Observation observation) {
        // Adds one line per non-null field, each ending in a newline. Unit labels have any
        // parentheses stripped, so a unit written as "(x)" shows as "x".
        StringBuilder popupContent = new StringBuilder();
        if (observation.getTemperature() != null) {
            popupContent.append("Temp: ");
            popupContent.append(pv.temperature(observation.getTemperature().floatValue()));
            popupContent.append(pu.getTemperatureUnit().replaceAll("[()]", ""));
            popupContent.append("\n");
        }
        if (observation.getWindSpeed() != null) {
            popupContent.append("Wind: ");
            popupContent.append(asInt(pv.wind(observation.getWindSpeed().floatValue() / 2.237f)));
            popupContent.append(pu.getWindUnit().replaceAll("[()]", ""));
        }
        // The direction goes on the speed line after a space, giving "Wind: 12<unit> <direction>".
        // With no direction, the else branch ends the speed line instead.
        if (observation.getWindDirection() != null) {
            popupContent.append(" ");
            popupContent.append(observation.getWindDirection().toString());
            popupContent.append("\n");
        } else if (observation.getWindSpeed() != null) {
            popupContent.append("\n");
        }
        if (observation.getWindGust() != null) {
            popupContent.append("Gust: ");
            popupContent.append(asInt(pv.wind(observation.getWindGust().floatValue() / 2.237f)));
            popupContent.append(pu.getWindUnit().replaceAll("[()]", ""));
            popupContent.append("\n");
        }
        if (observation.getDewPoint() != null) {
            popupContent.append("Dew Point: ");
            popupContent.append(pv.temperature(observation.getDewPoint().floatValue()));
            popupContent.append(pu.getTemperatureUnit().replaceAll("[()]", ""));
            popupContent.append("\n");
        }
        if (observation.getPressure() != null) {
            popupContent.append("Pressure: ");
            popupContent.append(pv.pressure(observation.getPressure().floatValue()));
            popupContent.append(pu.getPressureUnit().replaceAll("[()]", ""));
            popupContent.append("\n");
        }
        if (observation.getRelativeHumidity() != null) {
            popupContent.append("Humidity: ");
            // Humidity is shown as a rounded whole percentage; for example, 87.5 becomes "88%".
            popupContent.append(asInt(observation.getRelativeHumidity().floatValue()));
            popupContent.append("%\n");
        }
        if (observation.getVisibility() != null) {
            popupContent.append("Visibility: ");
            // Visibility is rounded half-up to a whole number before its unit is added.
            popupContent.append(pv.visibility(observation.getVisibility().floatValue()).setScale(0, RoundingMode.HALF_UP).toString());
            popupContent.append(pu.getVisibilityUnit().replaceAll("[()]", ""));
            popupContent.append("\n");
        }
        if (observation.getWeather() != null) {
            popupContent.append("Weather: ");
            popupContent.append(observation.getWeather().getDescription());
            popupContent.append("\n");
        }
        return popupContent;
    }

    private String asInt(float in) {
        // Rounds half away from zero: 12.5 gives "13", 12.4 gives "12", and -2.5 gives "-3".
        return BigDecimal.valueOf(in).setScale(0, RoundingMode.HALF_UP).toString();
    }

    public void popUpLayers() {
        // Expands layersButton into the layers popup over 30 ms; choosing a layer reverses it.
        FabTransformation.with(this.layersButton)
                .duration(30)
                .transformTo(this.layersPopup);
    }

    @Override
    public void onObservationsDataFailed() {
        // No toast is shown when the activity is already finishing.
        if (!this.isFinishing()) {
            Toast.makeText(this, "Unable to retrieve Observations data", Toast.LENGTH_LONG).show();
        }
    }

}
