/*
 * Shows weather warnings as five small day-by-day overview maps plus a list of detailed warning
 * cards, each card with its own map, and opens a larger map dialog when a map or card is tapped.
 * Control starts in onResume, which registers for a device location; onLocationFound or
 * onLocationTimeout stores the location and asks WeatherWarningDataManager for data, passing this
 * activity as the callback. onWeatherWarningsRetrieved then sorts warnings into days, draws their
 * polygons and builds the card list. The stored location and the isLocationSpecific flag decide
 * which cards appear and what the scope banner says, and drawer navigation waits until the drawer
 * has closed.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.CornerPathEffect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.widget.Space;

import com.google.android.material.navigation.NavigationView;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IWeatherWarningDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherWarningDataManager;
import com.zaldalix.weatherforecastuk.dialog.UpgradeDialog;
import com.zaldalix.weatherforecastuk.model.NotificationStatus;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarningNotification;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.notification.WeatherWarningNotificationManager;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.MapUtils;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WeatherWarningHeadlineResolver;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

@EActivity(R.layout.activity_weather_warnings)
public class WeatherWarningsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IWeatherWarningDataCallback, DevicePhysicalLocation.Listener, DrawerLayout.DrawerListener {

    /**
     * Bundle key under which onSaveInstanceState stores isLocationSpecific and onPostCreate reads
     * it back.
     */
    public static final String IS_LOCATION_SPECIFIC = "isLocationSpecific";
    /**
     * When true and a location is known, buildDetailedWarningsList keeps only the cards whose
     * polygons contain that location; with no location, every card is shown whatever this holds.
     */
    private boolean isLocationSpecific = true;

    @ViewById(R.id.warningsList) LinearLayout warningsList;
    @ViewById(R.id.toolbar) Toolbar toolbar;
    @ViewById(R.id.drawer_layout) DrawerLayout drawer;
    @ViewById(R.id.nav_view) NavigationView navigationView;
    @ViewById(R.id.warningsOverviewContainer) LinearLayout warningsOverviewContainer;
    @ViewById(R.id.warningDay1) MapView warningsDay1Map;
    @ViewById(R.id.warningDay2) MapView warningsDay2Map;
    @ViewById(R.id.warningDay3) MapView warningsDay3Map;
    @ViewById(R.id.warningDay4) MapView warningsDay4Map;
    @ViewById(R.id.warningDay5) MapView warningsDay5Map;
    @ViewById(R.id.warningDay1Text) TextView overviewDay1;
    @ViewById(R.id.warningDay2Text) TextView overviewDay2;
    @ViewById(R.id.warningDay3Text) TextView overviewDay3;
    @ViewById(R.id.warningDay4Text) TextView overviewDay4;
    @ViewById(R.id.warningDay5Text) TextView overviewDay5;
    @ViewById(R.id.allOrPartUK) TextView allOrPartUK;
    @ViewById(R.id.weatherWarningsScope) TextView weatherWarningsScope;
    @ViewById(R.id.scopeBanner) FrameLayout scopeBanner;
    @ViewById(R.id.warningContainer) LinearLayout warningContainer;

    /**
     * Stays null until the first retrieval, and switchUkWideOrLocationSpecificWarningsList does
     * nothing while it is null; the toggle rebuilds its cards from this cached list.
     */
    private List<WeatherWarning> allWarnings;
    /**
     * The five overview maps, refilled on each retrieval, so that onResume and onPause can forward
     * lifecycle calls to them.
     */
    private List<MapView> overviewMaps = new ArrayList<>();
    /**
     * One map per card currently in the list; buildDetailedWarningsList clears it whenever it
     * removes the cards.
     */
    private List<MapView> detailMaps = new ArrayList<>();

    /**
     * Navigation chosen in the drawer, held until onDrawerClosed posts it and resets it to null.
     */
    private Runnable pendingRunnable;

    /**
     * Null until onLocationFound runs; while it is null, no card is filtered out and the dialog
     * shows no location marker.
     */
    private Location location;

    /**
     * The five day lists are reused: they are cleared and refilled on each retrieval, and the
     * overview map touch listeners keep references to them.
     */
    private List<WeatherWarning> day1Warnings = new ArrayList<>();
    private List<WeatherWarning> day2Warnings = new ArrayList<>();
    private List<WeatherWarning> day3Warnings = new ArrayList<>();
    private List<WeatherWarning> day4Warnings = new ArrayList<>();
    private List<WeatherWarning> day5Warnings = new ArrayList<>();

    /**
     * Built while the activity is constructed, so it posts to the main thread's queue.
     */
    private Handler handler = new Handler();

    /**
     * Counts the warnings whose polygons contain the current location, across all warnings rather
     * than only the cards shown; it is reset at each rebuild.
     */
    private int warningsForLocation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time for the elapsed time that Log.performance reports.
        long start = System.currentTimeMillis();

        // Load/initialize osmdroid configuration
        Configuration.getInstance().setOsmdroidTileCache(this.getCacheDir());
        // osmdroid sends this value as the user agent on its tile requests; both settings are made
        // before super.onCreate.
        Configuration.getInstance().setUserAgentValue("com.zaldalix.weatherforecastuk.free");

        super.onCreate(savedInstanceState);

        Log.performance(this, "onCreate", start);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        long start = System.currentTimeMillis();

        super.onPostCreate(savedInstanceState);

        // The toolbar field is used here, in onPostCreate, rather than in onCreate.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("UK Weather Warnings");

        // Ties the drawer to the toolbar's navigation button, using the two string resources as
        // accessibility descriptions for opening and closing it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // The activity also listens to the drawer itself so that onDrawerClosed can run pending
        // navigation.
        drawer.addDrawerListener(this);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Only a recreated activity restores the flag; the label text matters because
        // setWeatherScopeText chooses its message from the label, not from the flag.
        if (savedInstanceState != null) {
            isLocationSpecific = savedInstanceState.getBoolean(IS_LOCATION_SPECIFIC);

            if (isLocationSpecific) {
                allOrPartUK.setText("Show all UK warnings");
            } else {
                allOrPartUK.setText("Show only your location warnings");
            }
        }

        Log.performance(this, "onPostCreate", start);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the user's all-or-local choice across recreation, for example on a rotation.
        outState.putBoolean(IS_LOCATION_SPECIFIC, this.isLocationSpecific);

        super.onSaveInstanceState(outState);
    }

    /**
     * Resets a small, fixed map: clears its overlays, picks a tile source, frames a fixed bounding
     * box and turns off touch zooming and panning.
     */
    private void initializeMap(final MapView map) {
        // Each retrieval sets the overview maps up again, so the polygons drawn before go first.
        map.getOverlays().clear();
        map.setTileSource(TileSourceFactory.OpenTopo);
        // osmdroid's BoundingBox takes north, east, south, west in that order.
        zoomToBounds(map, new BoundingBox(60.9369, 1.93136, 47.789859, -9.0549676));
        map.setMultiTouchControls(false);
        map.setBuiltInZoomControls(false);
        // Returning true consumes every touch, so the map cannot be dragged; on the overview maps,
        // setDialogTriggersForOverviewMap later replaces this listener.
        map.setOnTouchListener((v, event) -> {
            Log.d(this, "onTouch");
            return true;
        });
    }

    /**
     * A warning can have several polygons; each becomes its own overlay, all with the warning
     * level's fill colour.
     */
    private void addWarningPolygons(MapView map, WeatherWarning w) {
        for (List<GeoPoint> polygon: w.getPolygons()) {
            addWarningPolygon(map, polygon, w);
        }
    }

    private void addWarningPolygon(MapView map, List<GeoPoint> polygon, WeatherWarning w) {

        // Copies the points so that the closing point added below does not change the warning's
        // own list; an empty polygon would make get(0) throw.
        List<GeoPoint> closedPolygon = new ArrayList<>(polygon);

        Polygon warningPolygon = new Polygon();

        warningPolygon.setFillColor(w.getWarningLevel().getPolygonColor());

        // Disable the border
        warningPolygon.setStrokeWidth(0);

        closedPolygon.add(closedPolygon.get(0)); // Need to add the first point to the end of the shape to get it to complete.

        warningPolygon.setPoints(closedPolygon);
        warningPolygon.setTitle("A sample polygon");

        // A CornerPathEffect with a 50 px radius rounds the corners of the outline and the fill.
        float radius = 50f;

        warningPolygon.getOutlinePaint().setPathEffect(new CornerPathEffect(radius));
        warningPolygon.getFillPaint().setPathEffect(new CornerPathEffect(radius));

        // Overlays are drawn in the order they are added, which applyWeatherWarnings relies on.
        map.getOverlayManager().add(warningPolygon);
    }

    /**
     * zoomToBoundingBox needs a measured view, so when the height is still 0 the zoom is deferred
     * to the first layout pass that gives the map a height.
     */
    private void zoomToBounds(final MapView map, final BoundingBox boundingBox) {
        if (map.getHeight() > 0) {
            Log.d(this, "zoomToBounds immediate");
            // false means no animation, and 5 is the border in pixels kept around the box.
            map.zoomToBoundingBox(boundingBox, false, 5);
        } else {
            map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(WeatherWarningsActivity.this, "zoomToBounds ViewTreeObserver");
                    // A card removed by a rebuild before its first layout still gets this call,
                    // with no size, and a zoom to no size never returns.
                    if (map.getHeight() > 0) {
                        map.zoomToBoundingBox(boundingBox, false, 5);
                        // The listener stays registered through layout passes with no height and
                        // removes itself after the first successful zoom, so later layouts do not
                        // zoom again.
                        map.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Opening from a notification puts the warning id in the intent; the notification is
        // marked viewed on every resume while the intent carries that extra.
        if (this.getIntent().hasExtra("com.zaldalix.weatherforecastuk.warning_id")) {
            updateWeatherWarningNotificationToViewed();
        }

        // Registration leads to onLocationFound or onLocationTimeout, which trigger the data
        // retrieval; onPause clears the listeners, so each resume starts a new retrieval.
        DevicePhysicalLocation.instance().registerLocationListener(this, 5000);

        for (MapView map: overviewMaps) {
            map.onResume();
        }

        for (MapView map: detailMaps) {
            map.onPause(); // Detail maps are intentionally left paused
        }
    }

    private void updateWeatherWarningNotificationToViewed() {
        // -1 is the default, so a missing or non-long extra comes back as -1 and is reported
        // below.
        long warningId = this.getIntent().getLongExtra("com.zaldalix.weatherforecastuk.warning_id", -1);

        if (warningId != -1) {
            Box<WeatherWarningNotification> box = ObjectBox.get().boxFor(WeatherWarningNotification.class);

            WeatherWarningNotification weatherWarningNotification = box.get(warningId);

            if (weatherWarningNotification == null) {
                Log.e(this, "No warning found in Object store for id " + warningId);
                return;
            }

            // Reads the stored notification by id, marks it VIEWED and writes it back to the same
            // ObjectBox box.
            weatherWarningNotification.setNotificationStatus(NotificationStatus.VIEWED);
            box.put(weatherWarningNotification);
        } else {
            Log.e(this, "Warning extra was -1??");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        for (MapView map: overviewMaps) {
            map.onPause();
        }

        for (MapView map: detailMaps) {
            map.onPause();
        }

        // Clears every location listener, not only this activity's one, so a location that arrives
        // while the activity is paused does not start a retrieval.
        DevicePhysicalLocation.instance().clearListeners();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.weather_warnings, menu);
         return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Flips the global stub flag and retrieves again at once, passing true to the manager.
        if (id == R.id.action_stub_weather_warnings) {
            WeatherForecastUKApplication.STUB_WEATHER_WARNINGS = !WeatherForecastUKApplication.STUB_WEATHER_WARNINGS;
            new WeatherWarningDataManager(this).retrieveWeatherWarningData(true);
        } else if (id == R.id.action_flush_location_cache) {
            DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        } else if (id == R.id.action_send_notification) {
            WeatherWarningNotificationManager.raiseTestNotification();
        }

        // Every item also goes to super, so standard items such as Home are still handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Activity changes are stored and run from onDrawerClosed, so the new screen starts after
        // the close animation finishes.
        if (id == R.id.nav_maps) {
            pendingRunnable = () -> MapsActivity_.intent(WeatherWarningsActivity.this).start();
        } else if (id == R.id.nav_forecast) {
            pendingRunnable = () -> ForecastActivity_.intent(WeatherWarningsActivity.this).start();
        } else if (id == R.id.nav_mountains) {
            pendingRunnable = () -> MountainForecastActivity_.intent(WeatherWarningsActivity.this).start();
        } else if (id == R.id.nav_observations) {
            pendingRunnable = () -> ObservationsActivity_.intent(WeatherWarningsActivity.this).start();
        } else if (id == R.id.nav_settings) {
            pendingRunnable = () -> startActivity(new Intent(WeatherWarningsActivity.this,
                    SettingsActivity.class));
        } else if (id == R.id.nav_about) {
            pendingRunnable = () -> startActivity(new Intent(WeatherWarningsActivity.this,
                    AboutSettingsActivity.class));
        } else if (id == R.id.nav_help) {
            // Help and upgrade act at once instead of waiting for the drawer to close.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-maker.example/help.html")));
        } else if (id == R.id.nav_upgrade) {
            UpgradeDialog.get(this).show();
        }

        // Closing the drawer here is what leads to onDrawerClosed and so to any pending
        // navigation.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Runs any pending navigation once the drawer has fully closed
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        // Rebuilds the options menu now that the drawer no longer covers it.
        invalidateOptionsMenu();

        if (pendingRunnable != null) {
            // Posting runs the navigation after this callback returns; clearing the field stops a
            // later close from starting it again.
            handler.post(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onWeatherWarningsRetrieved(WeatherWarnings warnings) {
        // Cached for the list toggle; the overview maps are rebuilt only here.
        allWarnings = warnings.getWarnings();

        long start = System.currentTimeMillis();

        LayoutInflater inflater = LayoutInflater.from(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Divide by 5 as there are 5 rows
        float overallPixelHeight = (metrics.widthPixels * 1.5f) / 5;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)overallPixelHeight);
        warningsOverviewContainer.setLayoutParams(params);

        LocalDate today = DateUtil.getLocalDate(Instant.now());

        // Labels the five columns with short UK day names starting from today, for example Mon to
        // Fri when today is Monday.
        overviewDay1.setText(today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
        overviewDay2.setText(today.plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
        overviewDay3.setText(today.plusDays(2).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
        overviewDay4.setText(today.plusDays(3).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));
        overviewDay5.setText(today.plusDays(4).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.UK));

        // Clearing the overlays in initializeMap keeps the polygons from an earlier retrieval from
        // piling up on the same map.
        initializeMap(warningsDay1Map);
        initializeMap(warningsDay2Map);
        initializeMap(warningsDay3Map);
        initializeMap(warningsDay4Map);
        initializeMap(warningsDay5Map);

        overviewMaps.clear();
        overviewMaps.addAll(Arrays.asList(warningsDay1Map, warningsDay2Map, warningsDay3Map, warningsDay4Map, warningsDay5Map));

        day1Warnings.clear();
        day2Warnings.clear();
        day3Warnings.clear();
        day4Warnings.clear();
        day5Warnings.clear();

        // A warning goes into every day from today to today plus four whose date lies between its
        // local validFrom and validTo dates, both ends included. For example, a warning from today
        // to today plus two goes into days 1, 2 and 3, and one that ended yesterday goes into
        // none.
        for (WeatherWarning w: warnings.getWarnings()) {

            // todayLoop moves forward one day after each check, so the five checks use consecutive
            // dates.
            LocalDate todayLoop = DateUtil.getLocalDate(Instant.now());
            LocalDate validFrom = DateUtil.getLocalDate(w.getValidFrom());
            LocalDate validTo = DateUtil.getLocalDate(w.getValidTo());

            // Day 1
            if ((validFrom.isBefore(todayLoop) || validFrom.isEqual(todayLoop)) && (validTo.isAfter(todayLoop) || validTo.isEqual(todayLoop))) {
                day1Warnings.add(w);
            }

            todayLoop = todayLoop.plusDays(1);

            // Day 2
            if ((validFrom.isBefore(todayLoop) || validFrom.isEqual(todayLoop)) && (validTo.isAfter(todayLoop) || validTo.isEqual(todayLoop))) {
                day2Warnings.add(w);
            }

            todayLoop = todayLoop.plusDays(1);

            // Day 3
            if ((validFrom.isBefore(todayLoop) || validFrom.isEqual(todayLoop)) && (validTo.isAfter(todayLoop) || validTo.isEqual(todayLoop))) {
                day3Warnings.add(w);
            }

            todayLoop = todayLoop.plusDays(1);

            // Day 4
            if ((validFrom.isBefore(todayLoop) || validFrom.isEqual(todayLoop)) && (validTo.isAfter(todayLoop) || validTo.isEqual(todayLoop))) {
                day4Warnings.add(w);
            }

            todayLoop = todayLoop.plusDays(1);

            // Day 5
            if ((validFrom.isBefore(todayLoop) || validFrom.isEqual(todayLoop)) && (validTo.isAfter(todayLoop) || validTo.isEqual(todayLoop))) {
                day5Warnings.add(w);
            }
        }

        // Draws each day's polygons on its own overview map, red on top.
        applyWeatherWarnings(warningsDay1Map, day1Warnings);
        applyWeatherWarnings(warningsDay2Map, day2Warnings);
        applyWeatherWarnings(warningsDay3Map, day3Warnings);
        applyWeatherWarnings(warningsDay4Map, day4Warnings);
        applyWeatherWarnings(warningsDay5Map, day5Warnings);

        // Each overview map's tap opens a dialog with every warning for that day.
        setDialogTriggersForOverviewMap(warningsDay1Map, day1Warnings);
        setDialogTriggersForOverviewMap(warningsDay2Map, day2Warnings);
        setDialogTriggersForOverviewMap(warningsDay3Map, day3Warnings);
        setDialogTriggersForOverviewMap(warningsDay4Map, day4Warnings);
        setDialogTriggersForOverviewMap(warningsDay5Map, day5Warnings);

        // The card list uses every warning, not only the five-day ones, and is filtered by
        // location inside.
        buildDetailedWarningsList(warnings.getWarnings(), inflater);

        Log.performance(this, "onWeatherWarningsRetrieved", start);
    }

    private void buildDetailedWarningsList(List<WeatherWarning> warnings, LayoutInflater inflater) {
        // Removing the cards and clearing detailMaps together keeps lifecycle forwarding limited
        // to maps that are still on screen.
        warningsList.removeAllViews();
        // The maps of the removed cards go with them.
        detailMaps.clear();

        int numberOfWarnings = warnings.size();

        warningsForLocation = 0;

        for (WeatherWarning w: warnings) {

            // A warning counts as local only when a location is known and lies inside one of its
            // polygons.
            boolean isWithinPolygon = location != null
                    && MapUtils.isWithinPolygons(w.getPolygons(), new GeoPoint(location.getLatitude(), location.getLongitude()));

            if (isWithinPolygon) {
                warningsForLocation++;
            }

            // Cards are skipped only when a location is known and the local-only view is on; with
            // no location, every warning gets a card.
            if (location != null && isLocationSpecific) {
                if (!isWithinPolygon) continue;
            }

            FrameLayout warningLayout = (FrameLayout)inflater.inflate(R.layout.weather_warning_layout, null, false);

            warningLayout.findViewById(R.id.warningHeadlineContainer)
                    .setBackground(ContextCompat.getDrawable(this, w.getWarningLevel().getHeadlineGradient()));

            warningLayout.findViewById(R.id.warningHeadlineHighlight)
                    .setBackgroundColor(w.getWarningLevel().getHeadlineAccent());

            ((ImageView)warningLayout.findViewById(R.id.warningImage)).setImageResource(w.getWarningTypeResId());
            ((TextView)warningLayout.findViewById(R.id.warningHeadline)).setText(WeatherWarningHeadlineResolver.getHeadline(w));
            ((TextView)warningLayout.findViewById(R.id.validFrom)).setText(DateUtil.getReadableDate(w.getValidFrom()));
            ((TextView)warningLayout.findViewById(R.id.validTo)).setText(DateUtil.getReadableDate(w.getValidTo()));

            // Each expectation line becomes its own bullet TextView in the card's whatToExpect
            // container.
            for (String whatToExpectLine : w.getWhatToExpect()) {
                TextView expectText = new TextView(this);
                expectText.setText("\u25CF  " +whatToExpectLine);
                ((LinearLayout)warningLayout.findViewById(R.id.whatToExpect)).addView(expectText);
            }

            //warningHeadlineDescription
            ((TextView)warningLayout.findViewById(R.id.warningHeadlineDescription)).setText(w.getWarningHeadline());
            ((TextView)warningLayout.findViewById(R.id.forecasterText)).setText(w.getForecasterText());

            ((TextView)warningLayout.findViewById(R.id.warningIssuedAt)).setText(DateUtil.getReadableDate(w.getCreated()));

            // The updated-at row appears only when a last-modified time exists and differs from
            // the created time; otherwise the whole row is hidden.
            if (w.getLastModified() != null && !w.getCreated().equals(w.getLastModified())) {
                ((TextView)warningLayout.findViewById(R.id.warningUpdatedAt)).setText(DateUtil.getReadableDate(w.getLastModified()));
            } else {
                warningLayout.findViewById(R.id.warningUpdatedAtRow).setVisibility(View.GONE);
            }

            //warningUpdateLayout
            if (w.getWarningUpdateText() != null && !"".equals(w.getWarningUpdateText())) {
                ((TextView)warningLayout.findViewById(R.id.warningUpdateText)).setText(w.getWarningUpdateText());
            } else {
                warningLayout.findViewById(R.id.warningUpdateLayout).setVisibility(View.GONE);
            }

            ((TextView)warningLayout.findViewById(R.id.warningLikelihood)).setText(w.getWarningLikelihood().asText());
            ((TextView)warningLayout.findViewById(R.id.warningLikelihood)).setBackgroundColor(w.getWarningLikelihood().color());

            ((TextView)warningLayout.findViewById(R.id.warningImpact)).setText(w.getWarningImpact().asText());
            ((TextView)warningLayout.findViewById(R.id.warningImpact)).setBackgroundColor(w.getWarningImpact().color());

            // The card's own map is reset and framed like an overview map, then shows only this
            // warning's polygons.
            MapView map = warningLayout.findViewById(R.id.individualWarningMap);

            initializeMap(map);

            // Tracked so that onResume and onPause can reach it; onResume keeps these maps paused.
            detailMaps.add(map);

            // A 10 dp tall gap added after each card to separate the cards.
            Space space = new Space(this);
            space.setLayoutParams(new LinearLayout.LayoutParams(0, Dp.dpToPixels(this, 10)));

            addWarningPolygons(map, w);

            // When they click a warning anywhere on the warning card, show a dialog with a larger map of the warning
            warningLayout.setOnClickListener(v -> {
                Log.d(WeatherWarningsActivity.this, "warning view onclick() - showWarningDialog");

                showWarningDialog(w);
            });

            warningsList.addView(warningLayout);
            warningsList.addView(space);
        }

        // Three outcomes: no warnings shows a message without the toggle; some warnings outside a
        // known location shows the banner with the toggle; otherwise the banner is hidden. For
        // example, 3 warnings with 1 covering the location shows the toggle, while 2 of 2 covering
        // it hides the banner.
        if (numberOfWarnings == 0) {
            scopeBanner.setVisibility(View.VISIBLE);
            allOrPartUK.setVisibility(View.GONE);
            weatherWarningsScope.setText("No weather warnings in effect");
        } else if (numberOfWarnings != warningsForLocation && location != null) {
            // Only show the banner if there are warnings for parts of the UK outside your location
            if (numberOfWarnings > warningsForLocation && location != null) {
                scopeBanner.setVisibility(View.VISIBLE);
                allOrPartUK.setVisibility(View.VISIBLE);
                setWeatherScopeText();
            }
        } else {
            scopeBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the scope message from the toggle's current label, which reads "Show all UK
     * warnings" while the list is local-only; in that state it also says whether any warning
     * covers the location.
     */
    private void setWeatherScopeText() {
        if (allOrPartUK.getText().toString().contains("Show all UK warnings")) {
            if (warningsForLocation == 0) {
                weatherWarningsScope.setText("There are no weather warnings for your location");
            } else {
                weatherWarningsScope.setText("Weather warnings for your location");
            }
        } else {
            weatherWarningsScope.setText("Weather warnings for all of the UK");
        }
    }

    /**
     * Replaces the touch listener that initializeMap set on the map and still consumes every
     * touch.
     */
    private void setDialogTriggersForOverviewMap(MapView map, final List<WeatherWarning> warnings) {
        map.setOnTouchListener((v, event) -> {
            // Acting only on ACTION_UP opens one dialog per tap, not one for each event of the
            // gesture; performClick keeps the view's normal click handling.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d(this, "Map - "  +event.toString()+ ": onTouch()");

                // The list is a day list field that is refilled on each retrieval, so a tap always
                // shows that day's current warnings.
                showWarningDialog(warnings);
                v.performClick();
            }
            return true;
        });
    }

    /**
     * Three passes over the same list add yellow, then amber, then red polygons; for a list [red,
     * yellow], yellow is added first and red is drawn over it. Warnings of any other level are not
     * drawn.
     */
    private void applyWeatherWarnings(MapView map, List<WeatherWarning> warnings) {
        // Draw order is yellow, amber, then red so higher levels are drawn on top

        // Yellow first
        for (WeatherWarning w : warnings) {
            if (w.getWarningLevel() == WarningLevel.YELLOW) {
                addWarningPolygons(map, w);
            }
        }

        // Amber second
        for (WeatherWarning w : warnings) {
            if (w.getWarningLevel() == WarningLevel.AMBER) {
                addWarningPolygons(map, w);
            }
        }

        // Red last
        for (WeatherWarning w : warnings) {
            if (w.getWarningLevel() == WarningLevel.RED) {
                addWarningPolygons(map, w);
            }
        }
    }

    @Override
    public void onWeatherWarningFailure() {
        // On failure only a log entry is written, and the screen keeps whatever it showed before.
        Log.e(this, "onWeatherWarningFailure()");
    }

    private void showWarningDialog(WeatherWarning warning) {
        // A card tap shows the same dialog as a day tap, but with one warning.
        showWarningDialog(Collections.singletonList(warning));
    }

    /**
     * Builds a cancelable dialog with a larger, pannable map that shows the given warnings and the
     * user's location when one is known.
     */
    private void showWarningDialog(final List<WeatherWarning> warnings) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.overlay_warning_map);


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final MapView overlayWarningMap = dialog.findViewById(R.id.overlayWarningMap);
        overlayWarningMap.setTileSource(TileSourceFactory.MAPNIK);
        overlayWarningMap.setMultiTouchControls(true);

        // The box is the same as in initializeMap except that its north edge is one degree further
        // north.
        zoomToBounds(overlayWarningMap, new BoundingBox(61.9369, 1.93136, 47.789859, -9.0549676));

        applyWeatherWarnings(overlayWarningMap, warnings);

        addUserLocation(overlayWarningMap);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The dialog takes 85% of each screen dimension; a 1080 x 2400 screen gives 918 x 2040.
        int width = (int)(metrics.widthPixels * 0.85);
        int height = (int)(metrics.heightPixels * 0.85);

        dialog.getWindow().setLayout(width, height);

        // Cancel is the single exit point: touching outside, Back and the close button all lead
        // here, where the map is detached.
        dialog.setOnCancelListener(dialog1 -> {
            Log.d(WeatherWarningsActivity.this, "Closing warning dialog");
            overlayWarningMap.onDetach();
        });

        dialog.findViewById(R.id.close_button).setOnClickListener(v -> {
            Log.d(WeatherWarningsActivity.this, "overlayWarningMap.onClick()");
            dialog.cancel();
        });

        // A dialog is not shown for an activity that is finishing, for example when a slow
        // retrieval is followed by a tap as the screen closes.
        if (!isFinishing()) {
            dialog.show();
            Log.d(this, "Showing warning dialog");
        }
    }

    /**
     * Adds a marker at the stored location and redraws the map; with no location, nothing is
     * added.
     */
    private void addUserLocation(MapView map) {
        if (location != null) {
            Marker startMarker = new Marker(map);
            startMarker.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_location_on_map_24dp));
            startMarker.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));

            map.getOverlays().add(startMarker);

            // Redraws so that the new marker appears at once.
            map.invalidate();
        }
    }

    /**
     * Refreshes either the whole list of UK warnings or those specifically for the users current location
     */
    @Click(R.id.allOrPartUK)
    public void switchUkWideOrLocationSpecificWarningsList() {
        // Before the first retrieval there is nothing to rebuild, so the toggle does nothing and
        // the flag stays as it is.
        if (allWarnings == null) {
            return;
        }

        // Flips the flag and its label together; the label must change before the rebuild because
        // setWeatherScopeText reads it.
        isLocationSpecific = !isLocationSpecific;

        if (isLocationSpecific) {
            allOrPartUK.setText("Show all UK warnings");
        } else {
            allOrPartUK.setText("Show only your location warnings");
        }

        warningsList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        // Rebuilds only the cards from the cached warnings; the overview maps and the day lists
        // are left unchanged.
        buildDetailedWarningsList(allWarnings, inflater);
    }

    @Override
    public void onLocationFound(Location location) {
        // The location is stored before retrieving because buildDetailedWarningsList filters cards
        // with it.
        this.location = location;

        // Each location update starts a fresh retrieval with false; the results come back to this
        // activity as the callback.
        new WeatherWarningDataManager(this).retrieveWeatherWarningData(false);
    }

    @Override
    public void onLocationTimeout(Location lastKnownLocation) {
        // A last known location is used as if it were fresh; without one, warnings are retrieved
        // with no location, so every card is shown and no marker is drawn.
        if (lastKnownLocation != null) {
            Log.w(this, "Location taken from shared preferences, may be stale.");
            onLocationFound(lastKnownLocation);
        } else {
            Log.w(this, "No location to work with");
            new WeatherWarningDataManager(this).retrieveWeatherWarningData(false);
        }
    }
}
