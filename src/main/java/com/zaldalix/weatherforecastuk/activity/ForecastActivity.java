/*
 * Runs the app's main forecast screen. It picks a location from several sources: a widget-supplied
 * id, the shared current selection, the device position turned into a place by reverse geocoding,
 * or London as the fallback. It then asks data managers for forecast, outlook and warning data and
 * renders them on a three-page swiper of summary, detail and outlook. Results come back through
 * this activity's callback methods, and each forecast render ends by requesting warnings, whose
 * display reads the stored forecastData. onCreate may hand off to the map screen. onPostCreate
 * builds the toolbar, drawer, pager and permission flow, and onResume and onPause start and stop
 * retrieval and the minute clock.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.helper.ForecastSummaryPageHelper;
import com.zaldalix.weatherforecastuk.activity.helper.WeatherForecastTableGenerator;
import com.zaldalix.weatherforecastuk.activity.helper.WhatsNewHelper;
import com.zaldalix.weatherforecastuk.adapter.ForecastPagerAdapter;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.component.SunArcView;
import com.zaldalix.weatherforecastuk.data.IForecastDataCallback;
import com.zaldalix.weatherforecastuk.data.IForecastOutlookDataCallback;
import com.zaldalix.weatherforecastuk.data.IReverseGeocodeLocationDataCallback;
import com.zaldalix.weatherforecastuk.data.IWeatherWarningDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.ForecastOutlookDataManager;
import com.zaldalix.weatherforecastuk.data.manager.ReverseGeocodeLocationDataManager;
import com.zaldalix.weatherforecastuk.data.manager.WeatherForecastDataManager;
import com.zaldalix.weatherforecastuk.data.manager.WeatherWarningDataManager;
import com.zaldalix.weatherforecastuk.dialog.INewLocationSelectedListener;
import com.zaldalix.weatherforecastuk.dialog.LocationSelectionDialog;
import com.zaldalix.weatherforecastuk.dialog.UpgradeDialog;
import com.zaldalix.weatherforecastuk.model.AdConsent;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.OutlookData;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.notification.WeatherWarningNotificationManager;
import com.zaldalix.weatherforecastuk.util.AdManager;
import com.zaldalix.weatherforecastuk.util.ConsentManager;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.MetOfficeDataCopyrightGenerator;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WeatherWarningIconHelper;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.objectbox.Box;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

@EActivity(R.layout.activity_forecast)
public class ForecastActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, IForecastDataCallback,
        INewLocationSelectedListener, SwipeRefreshLayout.OnRefreshListener, IForecastOutlookDataCallback,
        DrawerLayout.DrawerListener, IReverseGeocodeLocationDataCallback, IWeatherWarningDataCallback,
        ConsentManager.IConsentReceivedListener {

    @ViewById
    DrawerLayout drawer;

    @ViewById
    NavigationView navigationView;

    @ViewById
    TextView forecastLocationButton;

    @ViewById
    ViewPager forecastPager;

    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TabLayout tabLayout;

    @ViewById
    ImageView warningIcon;

    @ViewById
    ImageView warningIconBackground;

    @ViewById
    ImageView favouriteButton;

    /**
     * Key in the application's preference store, set true once the first location permission
     * request has returned. onPostCreate reads it to decide whether to prompt again and whether
     * the what's-new dialog may appear.
     */
    public static final String ALREADY_PRESENTED_WITH_PERMISSIONS = "alreadyPresentedWithPermissions";

    /**
     * Last forecast delivered by onForecastDataRetrieved. It stays null until the first success,
     * and loadForecastData, the sun panel and warning rendering all read it.
     */
    private WeatherForecastData forecastData;
    /**
     * Non-null only between registerClockUpdates in onResume and the unregister in onPause.
     */
    private BroadcastReceiver clockBroadcastReceiver;
    private ViewGroup forecastSummaryPage;
    private ViewGroup forecastDetailPage;
    private boolean initialLaunch;
    /**
     * Container inside the detail page that receives both forecast tables and warning tables. It
     * is looked up in onPostCreate right after configureForecastPager inflates that page.
     */
    private LinearLayout tablesRoot;
    private SharedPreferences sharedPref;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted through it
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Navigation chosen in the drawer is held here until onDrawerClosed posts it, so the next
     * screen starts only once the drawer has finished closing. It is cleared after posting so it
     * runs once.
     */
    private Runnable pendingRunnable;
    private ForecastSummaryPageHelper summaryPageHelper;
    /**
     * Set when the paid-version dialog is shown; onPostCreate then skips the what's-new dialog for
     * this instance.
     */
    private boolean dualInstallationDialogShown;
    private ViewGroup forecastOutlookPage;
    private ViewPager.OnPageChangeListener forecastPagerListener;
    /**
     * Pager index of the outlook page, set to 2 in configureForecastPager. Integer.MIN_VALUE
     * before that can never equal a pager position.
     */
    private int outlookPage = Integer.MIN_VALUE;

    /**
     * Bundle key for the pager index saved in onSaveInstanceState and restored in onPostCreate.
     */
    public static final String CURRENT_PAGE = "CurrentPage";
    /**
     * Preference key set by the "don't ask again" button, after which the paid-version dialog is
     * never offered again.
     */
    public static final String IS_PACKAGE_EXISTS_IS_OK = "isPackageExistsIsOK";

    /**
     * Activity request codes. SEARCH_RESULTS_REQUEST_CODE shares the value 0 with
     * RESULT_LOCATION_PERMISSIONS, but the two arrive through different callbacks
     * (onActivityResult versus onRequestPermissionsResult), so they do not collide.
     */
    public static final int SEARCH_RESULTS_REQUEST_CODE = 0;
    private static final int SETTINGS_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Permission request codes routed by onRequestPermissionsResult. The notification codes record
     * which choice the background-location dialog offered, and only code 2 goes on to request
     * background location.
     */
    private static final int RESULT_LOCATION_PERMISSIONS = 0;
    private static final int RESULT_BACKGROUND_LOCATION_PERMISSIONS = 1;
    private static final int RESULT_NOTIFICATIONS_BACKGROUND_PERMISSIONS = 2;
    private static final int RESULT_NOTIFICATIONS_LAST_LOCATION_PERMISSIONS = 3;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the visible page so a recreated activity restores it instead of jumping to the
        // preferred default view.
        outState.putInt(CURRENT_PAGE, forecastPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // osmdroid is given the app cache directory and the default preferences here, before the
        // map screen can be started a few lines below.
        super.onCreate(savedInstanceState);
        //setup map cache
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(this.getCacheDir());
        //Load/initialize the osmdroid configuration
        final Context context = getApplicationContext();
        org.osmdroid.config.Configuration.getInstance()
                .load(context, PreferenceManager.getDefaultSharedPreferences(context));

        // Cleared again by the first populateWeatherForecastDetail.
        initialLaunch = true;
        // handle entry point...
        Intent launchingIntent = getIntent();
        // && binds tighter than ||, so this is true for a launcher start with categories, or for
        // any intent that carries the widget location id extra.
        if (launchingIntent.getCategories() != null && launchingIntent.getCategories()
                .contains(Intent.CATEGORY_LAUNCHER) || launchingIntent.hasExtra("com.zaldalix.weatherforecastuk.free.forecastLocationId")) {
            // if the user has configured the map as the preferred entry point, launch the map activity instead
            if (mapIsPreferredEntryPoint(launchingIntent)) {
                launchMapActivityAsPreferredEntryPoint(launchingIntent);
            }
            // This static flag lives for the whole process, so after the first launcher or widget
            // entry only a widget launch can redirect to the map.
            WeatherForecastUKApplication.FIRST_FORECAST_SCREEN_LAUNCH = false;
        }
        logUIMode();
    }

    /**
     * Returns true only when the default_forecast_view preference equals "Map" and either this is
     * the first forecast screen launch in the process or the intent carries a widget location id.
     * For example, a second launcher start in the same process with Map preferred returns false.
     */
    private boolean mapIsPreferredEntryPoint(Intent launchingIntent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);
        boolean isMapPreferredView = "Map".equals(prefs.getString("default_forecast_view", ""));
        if (WeatherForecastUKApplication.FIRST_FORECAST_SCREEN_LAUNCH && isMapPreferredView) {
            Log.d(this, "Initial launch and Map is preferred screen");
            return true;
        } else if (launchingIntent.hasExtra("com.zaldalix.weatherforecastuk.free.forecastLocationId") && isMapPreferredView) {
            Log.d(this, "Launching from widget and Map is preferred screen");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The widget location is stored as the current selection before the extra is stripped, and
     * this activity then finishes so the map is left on top. Without a widget extra,
     * setLocationFromWidgetLaunch only logs a warning.
     */
    private void launchMapActivityAsPreferredEntryPoint(Intent launchingIntent) {
        MapsActivity_.intent(this).start();
        setLocationFromWidgetLaunch(launchingIntent);
        getIntent().removeExtra("com.zaldalix.weatherforecastuk.free.forecastLocationId");
        finish();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Runs after the generated subclass has injected the views. Order matters here:
     * configureForecastPager must run before tablesRoot is looked up in the detail page and before
     * setForecastPagerPage uses forecastPagerListener.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d(this, "onPostCreate() start");
        super.onPostCreate(savedInstanceState);
        // Default preference store, used later by updateTime for clock_format.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);

        setSupportActionBar(toolbar);
        // With the title hidden, loadForecastData shows the place name in forecastLocationButton
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The toggle drives the drawer icon and this activity listens too, so onDrawerClosed can
        // run deferred navigation; syncState aligns the icon with the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(this);
        toggle.syncState();

        Intent intent = getIntent();
        // Applied before the pager is set up and before onResume fetches data, so the first
        // retrieval uses the widget's location.
        if (intent.hasExtra("com.zaldalix.weatherforecastuk.free.forecastLocationId")) {
            setLocationFromWidgetLaunch(intent);
        }

        navigationView.setNavigationItemSelectedListener(this);

        configureForecastPager();

        tablesRoot = forecastDetailPage.findViewById(R.id.forecastTableContainer);

        // This local shadows the field and reads the application's own preference store, which is
        // where the permission flag and IS_PACKAGE_EXISTS_IS_OK are kept, not the default
        // preferences.
        SharedPreferences sharedPref = WeatherForecastUKApplication.getSharedPreferences();
        if (sharedPref.getBoolean(ALREADY_PRESENTED_WITH_PERMISSIONS, false)) {
            // the user has already been asked for location permission, so start using the device location
            DevicePhysicalLocation.instance(".onPostCreate()... ALREADY_PRESENTED_WITH_PERMISSIONS");
        } else {
            // The answer arrives in onRequestPermissionsResult under RESULT_LOCATION_PERMISSIONS,
            // which records the flag and starts forecast retrieval.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    RESULT_LOCATION_PERMISSIONS);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        // A fresh start opens the preferred page, while a recreation restores the page saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            goToPreferredForecastView();
        } else {
            setForecastPagerPage(savedInstanceState.getInt(CURRENT_PAGE));
        }

        handleFreeAppAdsAndBothVersionsInstalled();
        // On the very first run the flag is still false while the permission prompt is pending, so
        // the what's-new dialog waits for a later launch.
        if (!dualInstallationDialogShown && sharedPref.getBoolean(ALREADY_PRESENTED_WITH_PERMISSIONS, false)) {
            new WhatsNewHelper().showNewFeaturesDialog(this);
        }
        Log.d(this, "onPostCreate() end");
    }

    /**
     * Acts only in the ad-supported build. If the paid package is installed, this process has not
     * checked yet and the user has not opted out, it shows the uninstall dialog, whose buttons
     * start the consent check themselves. Otherwise it starts the consent check directly, and the
     * result arrives in consentReceived. dualAppScenarioChecked is static, so the dialog appears
     * at most once per process.
     */
    private void handleFreeAppAdsAndBothVersionsInstalled() {
        if (WeatherForecastUKApplication.SHOW_ADS && !WeatherForecastUKApplication.dualAppScenarioChecked &&
                isPackageExists(this, "com.zaldalix.weatherforecastuk") &&
                !WeatherForecastUKApplication.getSharedPreferences().getBoolean(IS_PACKAGE_EXISTS_IS_OK, false)) {
            showPaidVersionFoundDialog();
            WeatherForecastUKApplication.dualAppScenarioChecked = true;
        } else if (WeatherForecastUKApplication.SHOW_ADS && !isFinishing()) {
            new ConsentManager().checkConsent(this);
        }
    }

    /**
     * OK opens the system details page for this package so the user can uninstall it, and does not
     * start the consent check. "Not now" and the neutral button continue to the consent check, and
     * the neutral button also stores IS_PACKAGE_EXISTS_IS_OK so later launches skip the dialog.
     * Each button records two analytics events in different forms.
     */
    private void showPaidVersionFoundDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Uninstall free version?");
        b.setMessage("Looks like you have the paid version installed, but this is the free ad-supported version.  " +
                "It is recommended you uninstall the free version to avoid confusion.  Would you like to do this now?");
        b.setPositiveButton("OK", (dialog, which) -> {
            // open the system app details screen for this app
            Intent intentForActivity = new Intent();

            intentForActivity.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            // ACTION_APPLICATION_DETAILS_SETTINGS expects a package: URI naming the app whose
            // details to show.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intentForActivity.setData(uri);
            startActivity(intentForActivity);

            dialog.dismiss();
            Log.recordEvent("UninstallFreeVersion_OK");
            Log.recordEvent("UninstallFreeVersion", "item_name", "OK");
        });
        b.setNegativeButton("Not now", (dialog, which) -> {
            dialog.dismiss();
            // The consent check is skipped if the activity is already finishing by the time the
            // button is pressed.
            if (!isFinishing()) {
                new ConsentManager().checkConsent(this);
            }
            Log.recordEvent("UninstallFreeVersion_NotNow");
            Log.recordEvent("UninstallFreeVersion", "item_name", "NotNow");
        });
        b.setNeutralButton("No, and don't ask again", (dialog, which) -> {
            WeatherForecastUKApplication.getSharedPreferences().edit().putBoolean(IS_PACKAGE_EXISTS_IS_OK, true).apply();
            dialog.dismiss();
            if (!isFinishing()) {
                new ConsentManager().checkConsent(this);
            }
            Log.recordEvent("UninstallFreeVersion_NoAndDoNotAskAgain");
            Log.recordEvent("UninstallFreeVersion", "item_name", "NoAndDoNotAskAgain");
        });
        b.create().show();
        dualInstallationDialogShown = true;
    }

    /**
     * Maps default_forecast_view to a pager index by its position in
     * pref_default_forecast_screen_values. For example, a stored value equal to the array's second
     * entry selects page 1. "Map", and any value not in the array, falls through to page 0.
     */
    private void goToPreferredForecastView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WeatherForecastUKApplication.CONTEXT);
        String[] values = getResources().getStringArray(R.array.pref_default_forecast_screen_values);
        String defaultView = prefs.getString("default_forecast_view", values[0]);

        for (int i = 0; i < values.length; i++) {
            if (!"Map".equals(defaultView) && values[i].equals(defaultView)) {
                setForecastPagerPage(i);
                return;
            }
        }
        setForecastPagerPage(0);
    }

    /**
     * ViewPager calls onPageSelected only when the index actually changes, so the posted direct
     * call makes sure forecastPagerListener records the current page even when it was already
     * selected, such as page 0 at startup.
     */
    public void setForecastPagerPage(int position) {
        forecastPager.setCurrentItem(position);
        forecastPager.post(new Runnable() {
            @Override
            public void run() {
                forecastPagerListener.onPageSelected(forecastPager.getCurrentItem());
            }
        });
    }

    /**
     * Pages are inflated here rather than from fragments. Their list order fixes the indices (0
     * summary, 1 detail, 2 outlook), which must stay in step with tabTitles and outlookPage.
     */
    private void configureForecastPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        forecastSummaryPage = (ViewGroup) inflater.inflate(R.layout.page_forecast_summary, null, false);
        forecastDetailPage = (ViewGroup) inflater.inflate(R.layout.page_forecast_detail, null, false);
        forecastOutlookPage = (ViewGroup) inflater.inflate(R.layout.page_forecast_outlook, null, false);

        List<ViewGroup> pages = new ArrayList<>();
        pages.add(forecastSummaryPage);
        pages.add(forecastDetailPage);
        pages.add(forecastOutlookPage);

        // Must match the outlook page's position in the pages list above.
        outlookPage = 2;

        List<String> tabTitles = Arrays.asList("Summary", "Detail", "Outlook");
        for (String s : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tab_normal),
                ContextCompat.getColor(this, R.color.tab_highlight));

        // Pager swipes move the tab indicator, and the tab listener below moves the pager when a
        // tab is tapped, keeping both in sync.
        forecastPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                forecastPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ForecastPagerAdapter pagerAdapter = new ForecastPagerAdapter(pages, tabTitles);
        forecastPager.setAdapter(pagerAdapter);

        // Records the selected index but acts only when scrolling settles to idle. Page 0
        // re-renders the cached forecast and the outlook page requests outlook data without
        // forcing a download; the detail page triggers nothing here.
        forecastPagerListener = new ViewPager.OnPageChangeListener() {
            // Stays 0 until the first onPageSelected, so an idle event before any selection is
            // treated as the summary page.
            int position;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                this.position = position;
                Log.d(this, "ViewPager.onPageSelected() position: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(this, "ViewPager.onPageScrollStateChanged() state: " + state);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (position == 0) {
                        // Re-renders from the stored forecast, which also re-requests warnings,
                        // and does nothing if no forecast has arrived yet.
                        loadForecastData();
                    } else if (position == outlookPage) {
                        // retrieve outlook data for the current location, or London as the forecast does
                        ForecastLocation outlookLocation = LocationDataHelper.getCurrentSelectedLocation();
                        new ForecastOutlookDataManager(ForecastActivity.this)
                                .retrieveOutlookForecastData(outlookLocation != null ? outlookLocation : LocationDataHelper.LONDON, false);
                    }
                }

            }
        };
        forecastPager.addOnPageChangeListener(forecastPagerListener);

        // Must come after the summary page is inflated, because the helper is given that view
        // group.
        summaryPageHelper = new ForecastSummaryPageHelper(this, forecastSummaryPage);

        // add onclick for full screen daily forecast button
        forecastDetailPage.findViewById(R.id.fullscreen).setOnClickListener((view) -> {
            // Passes only the location's id, and shows a toast instead of launching when nothing
            // is selected.
            Intent intent = new Intent(ForecastActivity.this, FullscreenActivity.class);
            if (LocationDataHelper.getCurrentSelectedLocation() == null) {
                Toast.makeText(ForecastActivity.this, "No location available", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("forecast_location", LocationDataHelper.getCurrentSelectedLocation().getId());
            startActivity(intent);
        });
    }

    /**
     * Reads the widget's location id, or Long.MIN_VALUE when the extra is absent, looks it up in
     * the ObjectBox store and makes it the current selection. ObjectBox ids start at 1, so ids of
     * 0 or below are only logged, and an id with no stored entity is logged without changing the
     * selection.
     */
    private void setLocationFromWidgetLaunch(Intent intent) {
        long forecastLocationId = intent
                .getLongExtra("com.zaldalix.weatherforecastuk.free.forecastLocationId", Long.MIN_VALUE);
        if (forecastLocationId > 0) {
            Box<ForecastLocation> forecastLocations = ObjectBox.get().boxFor(ForecastLocation.class);
            ForecastLocation storedLocationFromId = forecastLocations.get(forecastLocationId);
            if (storedLocationFromId == null) {
                Log.e(this, "Launched from widget with id " + forecastLocationId
                        + " but no such location found in box store");
            } else {
                Log.d(this, "Launching " + this.getClass().getName() + " with widget location: " + storedLocationFromId
                        .toAddressString());
                LocationDataHelper.setCurrentSelectedLocation(storedLocationFromId);
            }
        } else {
            Log.w(this, "Unrecognized forecast location id (must be > 0): " + forecastLocationId);
        }
    }

    private boolean isLocationPermissionGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each case reads only grantResults[0], and an empty array, as from a cancelled request, falls
     * through both branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(this, "onRequestPermissionsResult requestCode: " + requestCode + " permissions: " +
                Arrays.toString(permissions) + " grantResults: " + Arrays.toString(grantResults));
        switch (requestCode) {
            case RESULT_LOCATION_PERMISSIONS:
                // Any answer, even an empty one, marks the prompt as presented, so onPostCreate
                // will not ask again and will start device location on later launches.
                WeatherForecastUKApplication.getSharedPreferences().edit().putBoolean(ALREADY_PRESENTED_WITH_PERMISSIONS, true).apply();

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(this, "User granted FINE location permission");
                    DevicePhysicalLocation.instance("onRequestPermissionsResult()");
                    // Background location is a separate permission from Android 10 (Q) on, so the
                    // explanatory dialog is shown only there and only after fine location was
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestBackgroundPermissions();
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(this, "User denied FINE location permission");
                }
                // Runs whatever the answer: with permission and no selection it waits for the
                // device position, otherwise it falls back to the selection or London.
                initiateForecastRetrieval(false);
                break;
            case RESULT_BACKGROUND_LOCATION_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(this, "User granted BACKGROUND location permission");
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(this, "User denied BACKGROUND location permission");
                }
                break;
            case RESULT_NOTIFICATIONS_BACKGROUND_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(this, "User granted POST_NOTIFICATION permission, with current location");
                    // The "current location" choice chains into the background location request,
                    // whose result is only logged under RESULT_BACKGROUND_LOCATION_PERMISSIONS.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, RESULT_BACKGROUND_LOCATION_PERMISSIONS);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(this, "User denied POST_NOTIFICATION permission, with current location");
                }
                break;
            case RESULT_NOTIFICATIONS_LAST_LOCATION_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(this, "User granted POST_NOTIFICATION permission, with last location");
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.i(this, "User denied POST_NOTIFICATION permission, with last location");
                }
                break;
            default:
                Log.w(this, "Unrecognised permission request code: " + requestCode);
        }
    }

    /**
     * Offers three choices in a full-screen dialog. Turning off stops the periodic
     * warning-notification work and disables the preference. Last location asks only for
     * notifications. Turning on asks for notifications and then, via onRequestPermissionsResult,
     * for background location.
     */
    private void requestBackgroundPermissions() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_FullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_background_location_weather_warning);
        dialog.show();

        dialog.findViewById(R.id.turnOffButton).setOnClickListener(v -> {
            WeatherWarningNotificationManager.stopPeriodicWorkRequestForWeatherWarningNotifications();
            WeatherForecastUKApplication.getPreferencePreferences().edit()
                    .putBoolean("weather_warning_notifications_enabled", false).apply();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.lastLocationButton).setOnClickListener(v -> {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    RESULT_NOTIFICATIONS_LAST_LOCATION_PERMISSIONS);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.turnOnButton).setOnClickListener(v -> {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    RESULT_NOTIFICATIONS_BACKGROUND_PERMISSIONS);
            dialog.dismiss();
        });
    }

    private void handleBackgroundPermissionGrant(int[] grantResults) {
        if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.i(this, "User granted Background location permission");
        } else if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
            Log.i(this, "User denied Background location permission");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    initiateForecastRetrieval(false);
                }
            });
            builder.setMessage(
                        "Without access to location all the time, current location homescreen widgets will not work and " +
                            "you may not get weather warning notificationsfor your current location. Should you change your mind, " +
                                "you can re-request the location permission in this app via Settings -> Privacy " +
                                "or in the Android system settings.").setTitle("Did you know?");

            AlertDialog dialog = builder.create();
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Takes one of three paths. With a selected location, it requests that location's forecast,
     * passing forceDownload through. With no selection but fine-location permission, it waits for
     * the device position with a 15000 timeout, then reverse geocodes it, and the result continues
     * in onReverseGeocodeLocationFound. With neither, it requests London's forecast.
     */
    private void initiateForecastRetrieval(boolean forceDownload) {
        Log.i(this, "initiating forecast retrieval");
        ForecastLocation location = LocationDataHelper.getCurrentSelectedLocation();
        if (location == null && isLocationPermissionGranted()) {
            Log.i(this, "No current location exists and we have user's permission to use their location");
            DevicePhysicalLocation.instance("initiateForecastRetrieval()").registerLocationListener(new DevicePhysicalLocation.Listener() {
                @Override
                public void onLocationFound(Location currentLocation) {
                    // A null position skips geocoding and goes straight to the London fallback
                    // path.
                    if (currentLocation == null) {
                        Log.w(ForecastActivity.this, "No location available. Defaulting to London as no current " +
                                    "location exists either :(");
                        onReverseGeocodeLocationFound(LocationDataHelper.LONDON);
                    } else {
                        Log.i(ForecastActivity.this, "Working with current location on initial setup");
                        ReverseGeocodeLocationDataManager lookupManager = new ReverseGeocodeLocationDataManager(ForecastActivity.this);
                        lookupManager.findLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                    }
                }

                @Override
                public void onLocationTimeout(Location currentLocation) {
                    // On timeout with no position, London's coordinates are reverse geocoded
                    // rather than using the constant directly. With a usable position, the timeout
                    // is handled the same as a successful find.
                    if (currentLocation == null) {
                        Log.w(ForecastActivity.this, "Location search timed out. Defaulting to London :(");
                        ReverseGeocodeLocationDataManager lookupManager = new ReverseGeocodeLocationDataManager(ForecastActivity.this);
                        lookupManager.findLocation(LocationDataHelper.LONDON.getLatitude(),
                                LocationDataHelper.LONDON.getLongitude());
                    } else {
                        Log.w(ForecastActivity.this, "Location search timed out, however we have a valid shared prefs location.  Using that.");
                        this.onLocationFound(currentLocation);
                    }
                }
            }, 15000);
        } else {
            if (location == null) {
                // no current location exists, but we don't have user's permission to get their location so default to london
                Log.i(this, "No current location exists, but we don't have user's permission to get their location so default to London");
                location = LocationDataHelper.LONDON;
            }
            WeatherForecastDataManager weatherForecastDataManager = new WeatherForecastDataManager(this);
            weatherForecastDataManager.retrieveWeatherForecastData(location, forceDownload);
        }
    }

    /**
     * Also reached with null from onReverseGeocodeLocationFailed. The early return keeps late
     * callbacks from touching a finishing activity.
     */
    @Override
    public void onReverseGeocodeLocationFound(ForecastLocation reversedForecastLocation) {
        if (isFinishing()) {
            return;
        }
        // With null and no existing selection, London is used. With null and an existing
        // selection, the variable stays null, so the block below is skipped and no new forecast is
        // requested.
        if (reversedForecastLocation == null) {
            Toast.makeText(ForecastActivity.this, "Unable to use current location", Toast.LENGTH_SHORT).show();
            if (LocationDataHelper.getCurrentSelectedLocation() == null) {
                Log.w(ForecastActivity.this, "ReverseGeocodeLocation was null and no other location set.  Falling back to " +
                        "default of London.");
                reversedForecastLocation = LocationDataHelper.LONDON;
            } else {
                Log.w(ForecastActivity.this, "ReverseGeocodeLocation was null.  Discarding this request " +
                        "and falling back to the existing forecast location.");
            }
        }
        if (reversedForecastLocation != null) {
            // The location is flagged as the device's current location before it becomes the
            // shared selection, and the star is then redrawn for it.
            reversedForecastLocation.setCurrentLocation(true);
            LocationDataHelper.setCurrentSelectedLocation(reversedForecastLocation);
            setFavouriteDrawable();

            WeatherForecastDataManager weatherForecastDataManager = new WeatherForecastDataManager(ForecastActivity.this);
            weatherForecastDataManager.retrieveWeatherForecastData(reversedForecastLocation, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forecast, menu);
        // make debug menu options visible
        if (Log.WILL_LOG_DEBUG) {
            menu.findItem(R.id.action_show_logs).setVisible(true);
            menu.findItem(R.id.action_refresh_widgets).setVisible(true);
            menu.findItem(R.id.action_flush_warnings_cache).setVisible(true);
            menu.findItem(R.id.action_flush_location_cache).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // The toolbar refresh forces a download, while resume and location changes do not.
            initiateForecastRetrieval(true);
        } else if (id == R.id.action_show_logs) {
            LogsActivity_.intent(this).start();
        } else if (id == R.id.action_refresh_widgets) {
            WidgetJobScheduler.scheduleAllWidgetUpdatesNow(this);
        } else if (id == R.id.action_flush_warnings_cache) {
            // Removes cached warnings from the application's preference store, not from the
            // default preferences.
            SharedPreferences.Editor editor = WeatherForecastUKApplication.getSharedPreferences().edit();
            editor.remove("weatherWarnings");
            editor.apply();
        } else if (id == R.id.action_flush_location_cache) {
            // Resets the device-location helper's cached state without touching the current
            // selected location.
            DevicePhysicalLocation.instance("onOptionsItemSelected() -> R.id.action_flush_location_cache")
                    .clearCacheAndResetToBlankSlate();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Most items only store pendingRunnable, which onDrawerClosed posts once the drawer has
        // closed; the upgrade item shows its dialog immediately. An unmatched id leaves
        // pendingRunnable unchanged.
        if (id == R.id.nav_warnings) {
            pendingRunnable = () -> WeatherWarningsActivity_.intent(ForecastActivity.this).start();
        } else if (id == R.id.nav_maps) {
            pendingRunnable = () -> MapsActivity_.intent(ForecastActivity.this).start();
        } else if (id == R.id.nav_mountains) {
            pendingRunnable = () -> MountainForecastActivity_.intent(ForecastActivity.this).start();
        } else if (id == R.id.nav_observations) {
            pendingRunnable = () -> ObservationsActivity_.intent(ForecastActivity.this).start();
        } else if (id == R.id.nav_settings) {
            // Settings and About both use SETTINGS_ACTIVITY_REQUEST_CODE, so returning from either
            // re-renders the cached forecast in onActivityResult.
            pendingRunnable = () -> startActivityForResult(new Intent(ForecastActivity.this, SettingsActivity.class),
                    SETTINGS_ACTIVITY_REQUEST_CODE);
        } else if (id == R.id.nav_about) {
            pendingRunnable = () -> startActivityForResult(new Intent(ForecastActivity.this, AboutSettingsActivity.class),
                    SETTINGS_ACTIVITY_REQUEST_CODE);
        } else if (id == R.id.nav_help) {
            pendingRunnable = () -> HelpActivity_.intent(ForecastActivity.this).start();
        } else if (id == R.id.nav_upgrade) {
            UpgradeDialog.get(this).show();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Click
    public void toggleFavourite(View view) {
        ForecastLocation location = LocationDataHelper.getCurrentSelectedLocation();
        if (location != null) {
            // update the favourite status of the location if we actually have one stored
            boolean newFavouriteStatus = !location.isFavouriteLocation();
            LocationDataHelper.updateFavouriteStatus(newFavouriteStatus);
            String addedRemovedString = newFavouriteStatus ? " added to " : " removed from ";
            Toast.makeText(this, location.getLocationName() + addedRemovedString + "favourite locations",
                    Toast.LENGTH_SHORT).show();
        }
        setFavouriteDrawable();
    }

    /**
     * Shows the filled yellow star for a favourite and the outline star otherwise, leaving the
     * icon unchanged when nothing is selected.
     */
    private void setFavouriteDrawable() {
        if (LocationDataHelper.getCurrentSelectedLocation() == null) {
            Log.i(this, "No current selected location, so not updating favourite location drawable");
            return;
        }
        if (LocationDataHelper.getCurrentSelectedLocation().isFavouriteLocation()) {
            favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_yellow_24dp));
        } else {
            favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_white_24dp));
        }
    }

    @Click
    public void changeLocation() {
        LocationSelectionDialog locationSelectionDialog = new LocationSelectionDialog();
        locationSelectionDialog.show(getSupportFragmentManager(), "changeLocationDialog");
    }

    @Override
    protected void onResume() {
        Log.d(this, "onResume() start");
        super.onResume();
        // Every resume refetches without forcing a download, so returning from another screen
        // picks up a changed selection. onPostCreate has already run by now, so sharedPref and the
        // pages exist for the clock.
        initiateForecastRetrieval(false);
        setFavouriteDrawable();
        registerClockUpdates();
    }

    @Override
    public void onPause() {
        Log.d(this, "onPause()");
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, hence the null check
            // and the catch. Nulling the field keeps a second pause from unregistering again.
            if (clockBroadcastReceiver != null) {
                unregisterReceiver(clockBroadcastReceiver);
                clockBroadcastReceiver = null;
            }
        } catch (Exception e) {
            Log.e("Failed to unregister clock broadcast receiver", e);
        }
    }

    @Override
    public void onForecastDataRetrieved(WeatherForecastData forecastData) {
        Log.i(this, "Weather forecast data successfully retrieved");
        // The forecast is stored before rendering because the tab listener, the settings return
        // and the warning callback all re-read it later.
        this.forecastData = forecastData;
        loadForecastData();
    }

    /**
     * Renders the location label, detail tables, sun panel, summary data and charts, then stops
     * the swipe spinner. Warnings are requested last, after forecastData and the tables are in
     * place, because the warning callback draws into tablesRoot and checks the forecast location.
     */
    private void loadForecastData() {
        if (forecastData == null) {
            Log.i(this, "Unable to update forecast UI as we have no data");
            return;
        }
        Log.i(this, "Refreshing forecast data on UI");
        forecastLocationButton.setText(forecastData.getForecastLocation().getLocationName());
        populateWeatherForecastDetail();
        updateSunriseSunsetPanel();

        summaryPageHelper.addCharts();
        swipeRefreshLayout.setRefreshing(false);

        // now get warnings
        WeatherWarningDataManager weatherWarningDataManager = new WeatherWarningDataManager(ForecastActivity.this);
        weatherWarningDataManager.retrieveWeatherWarningData(false);
    }

    /**
     * Also runs on every minute tick, so it returns quietly before the first forecast. invalidate
     * forces the sun arc to redraw with the new time.
     */
    private void updateSunriseSunsetPanel() {
        if (forecastData ==null) {
            return;
        }
        SunArcView sunArcView = forecastSummaryPage.findViewById(R.id.sunArcView);
        sunArcView.setForecastInfo(forecastData.getForecastLocation());
        sunArcView.invalidate();

        summaryPageHelper.updateForecastData(forecastData);
    }

    @Override
    public void onForecastDataFailure() {
        Log.i(this, "Failed to retrieve weather forecast data");
        // A pull to refresh ends here too.
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Receive call from after location search activity
     *
     * @param requestCode identifier returned from activity for request (allows us to associate the response with
     *                    specific activity)
     * @param resultCode  identifier of result code
     * @param data        data resulting from action
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A location search returning RESULT_OK refetches for the new selection. A return from
        // Settings or About re-renders from cached data so changed display preferences apply
        // without a download.
        if (requestCode == SEARCH_RESULTS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                initiateForecastRetrieval(false);
            }
        } else if (requestCode == SETTINGS_ACTIVITY_REQUEST_CODE) {
            // basically trigger a refresh of the data, without actually invalidating the current Intent
            loadForecastData();
        }
    }

    @Override
    public void onStart() {
        Log.d(this, "onStart()");
        super.onStart();

    }

    @Override
    public void onStop() {
        Log.d(this, "onEnd()");
        super.onStop();
    }

    /**
     * Updates the clock at once so it is not stale until the next tick. ACTION_TIME_TICK arrives
     * each minute and only to receivers registered at runtime, which is why this is registered
     * here instead of in the manifest.
     */
    private void registerClockUpdates() {
        Log.d(this, "Registering clock updates");
        updateTime();
        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_TIME_TICK);
        clockBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // compareTo returning 0 means the action string equals ACTION_TIME_TICK.
                if (intent.getAction().compareTo(android.content.Intent.ACTION_TIME_TICK) == 0) {
                    updateTime();
                    updateSunriseSunsetPanel();
                }
            }
        };
        registerReceiver(clockBroadcastReceiver, filter);
    }

    /**
     * Converts now to UK local time using DateUtil's offset. A clock_format of "24-hour", which is
     * also the default, gives HH:mm such as 14:05; any other value gives hh:mm a, such as 02:05
     * PM.
     */
    private void updateTime() {
        Instant instant = Instant.now();
        LocalDateTime localTime = LocalDateTime.ofInstant(instant, DateUtil.getUKTimezoneOffset(instant));
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(
                "24-hour".equals(sharedPref.getString("clock_format", "24-hour")) ? "HH:mm" : "hh:mm a");
        TextView time = forecastSummaryPage.findViewById(R.id.time);
        time.setText(localTime.format(timeFormatter));
    }

    @Override
    public void onNewLocationSelected() {
        Log.d(ForecastActivity.this, "onNewLocationSelected() start");
        initiateForecastRetrieval(false);
        setFavouriteDrawable();
        Log.d(ForecastActivity.this, "onNewLocationSelected() end");
    }

    @Override
    public void onRefresh() {
        initiateForecastRetrieval(true);
    }

    /**
     * Clears old cards and adds one per title. Titles and texts are read by the same index, so the
     * text list needs at least as many entries as the title list. Card colours cycle through the
     * six pastels by i % 6; for example, the seventh card (i = 6) gets pastel_blue again. The data
     * credit is appended after all the cards.
     */
    @Override
    public void onOutlookDataRetrieved(OutlookData outlookData) {
        Log.d(this, "Adding outlook data to outlook page");
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this, R.color.pastel_blue));
        colors.add(ContextCompat.getColor(this, R.color.pastel_green));
        colors.add(ContextCompat.getColor(this, R.color.pastel_pink));
        colors.add(ContextCompat.getColor(this, R.color.pastel_purple));
        colors.add(ContextCompat.getColor(this, R.color.pastel_red));
        colors.add(ContextCompat.getColor(this, R.color.pastel_yellow));

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup outlookCards = forecastOutlookPage.findViewById(R.id.outlookCardContainer);
        outlookCards.removeAllViews();
        for (int i = 0; i < outlookData.getOutlookTitles().size(); i++) {
            View outlookCard = inflater.inflate(R.layout.outlook_card, null, false);
            TextView titleTextView = outlookCard.findViewById(R.id.outlook_title);
            titleTextView.setText(outlookData.getOutlookTitles().get(i));
            outlookCard.findViewById(R.id.colorLine).setBackgroundColor(colors.get(i % colors.size()));
            TextView paragraphTextView = outlookCard.findViewById(R.id.outlook_paragraph);
            paragraphTextView.setText(outlookData.getOutlookText().get(i));
            outlookCards.addView(outlookCard);
        }

        // now add the Met Office data credit
        outlookCards.addView(MetOfficeDataCopyrightGenerator.generateCreditToMetOffice(this));
    }

    @Override
    public void onOutlookDataFailed() {

    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    /**
     * Rebuilds the options menu, then posts any navigation chosen while the drawer was open and
     * clears it so it runs once.
     */
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        invalidateOptionsMenu();
        if (pendingRunnable != null) {
            handler.post(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        Log.d(this, "onDrawerStateChanged");
    }

    /**
     * Failure reuses the null path of onReverseGeocodeLocationFound: London if nothing is
     * selected, otherwise the current selection is kept.
     */
    @Override
    public void onReverseGeocodeLocationFailed() {
        onReverseGeocodeLocationFound(null);
    }

    /**
     * With no warnings, the icon and its background are hidden. Otherwise the helper picks a level
     * for the forecast location, and UNKNOWN hides the icon just as no warnings do, while any
     * other level shows that level's drawable. Either way, the warnings are then passed to the
     * detail tables.
     */
    @Override
    public void onWeatherWarningsRetrieved(WeatherWarnings warnings) {
        if (warnings.getWarnings().isEmpty()) {
            Log.i(this, "No weather warnings in effect");
            warningIcon.setVisibility(View.GONE);
            warningIconBackground.setVisibility(View.GONE);
        } else {
            Log.i(this, "Found " + warnings.getWarnings().size() + " active weather warnings");
            WeatherWarningIconHelper weatherWarningIconHelper = new WeatherWarningIconHelper();
            WarningLevel weatherWarningIconForForecast = weatherWarningIconHelper.getWeatherWarningIconForForecast(
                    warnings, forecastData, forecastData.getForecastLocation());
            if (weatherWarningIconForForecast == WarningLevel.UNKNOWN) {
                warningIcon.setVisibility(View.GONE);
                warningIconBackground.setVisibility(View.GONE);
            } else {
                warningIcon.setImageDrawable(ContextCompat.getDrawable(this, weatherWarningIconForForecast.getWarningIconId()));
                warningIcon.setVisibility(View.VISIBLE);
                warningIconBackground.setVisibility(View.VISIBLE);
            }
        }

        // Adds the warnings to tablesRoot, which populateWeatherForecastDetail has filled with
        // forecast tables earlier in the same render.
        WeatherForecastTableGenerator tableGenerator = new WeatherForecastTableGenerator(this);
        tableGenerator.addWeatherWarnings(warnings, forecastData, tablesRoot);
    }

    @Override
    public void onWeatherWarningFailure() {

    }

    /**
     * Builds the forecast tables into tablesRoot. Once data exists, it shows the fullscreen button
     * and hides the top spacer of the detail page.
     */
    private void populateWeatherForecastDetail() {
        WeatherForecastTableGenerator tableGenerator = new WeatherForecastTableGenerator(this);
        tableGenerator.generateTables(forecastData, tablesRoot);
        Log.d(this, "Forecast table generation complete");

        forecastDetailPage.findViewById(R.id.fullscreen).setVisibility(View.VISIBLE);
        forecastDetailPage.findViewById(R.id.forecastLayoutTopSpace).setVisibility(View.GONE);

        if (initialLaunch) {

            initialLaunch = false;
        }
    }

    /**
     * The id is given explicitly because the method name does not match the view id warningIcon.
     */
    @Click(R.id.warningIcon)
    public void launchWeatherWarningPage() {
        WeatherWarningsActivity_.intent(this).start();

    }

    /**
     * Called with the consent outcome from ConsentManager; the ad is placed in the forecastLayout
     * view using that consent.
     */
    @Override
    public void consentReceived(AdConsent adConsent) {
        AdManager.loadAd(this, R.id.forecastLayout, adConsent);
    }

    /**
     * Scans the installed-applications list for an exact package name match and returns false when
     * none is found.
     */
    public boolean isPackageExists(Context context, String packageName) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageName.equals(packageInfo.packageName)) return true;
        }
        return false;
    }

    /**
     * Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, so an undefined night mode
     * lands in the default branch.
     */
    private void logUIMode() {
        switch (getResources().getConfiguration().uiMode &
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
            case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                Log.d(this, "Application UI mode: NIGHT");
                break;
            case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                Log.d(this, "Application UI mode: DAY");
                break;
            default:
                Log.d(this, "Application UI moce: UNKNOWN");
                break;
        }
    }
}
