/*
 * Shows cards for regional mountain forecasts grouped by nation and source, plus the device's
 * current coordinates, on a screen with a navigation drawer. The view fields are bound during
 * onCreate, before onPostCreate sets up the toolbar and drawer toggle and inflates one card per
 * forecast into its section; tapping a card either shows an upgrade dialog or opens the forecast
 * outside the app. Drawer choices that change screen are stored in pendingRunnable and only run
 * once onDrawerClosed fires. Location updates arrive through the DevicePhysicalLocation listener,
 * registered in onPostCreate and removed in onDestroy.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.dialog.UpgradeDialog;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.Log;

public class MountainForecastActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener, DevicePhysicalLocation.Listener {

    /**
     * Navigation action chosen in the drawer, held until the drawer has closed; null when nothing
     * is waiting.
     */
    private Runnable pendingRunnable;
    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper, which for an activity is the main thread.
     */
    private Handler handler = new Handler();

    // Views are bound by the generated MountainForecastActivity_ subclass
    Toolbar toolbar;

    DrawerLayout drawer;

    NavigationView navigationView;

    /**
     * Each section layout receives the cards added for it in onPostCreate, in the order of those
     * calls.
     */
    LinearLayout scotlandMetOfficeLayout;

    LinearLayout scotlandMWISLayout;

    LinearLayout englandMetOfficeLayout;

    LinearLayout englandMWISLayout;

    LinearLayout walesMetOfficeLayout;

    LinearLayout walesMWISLayout;

    LinearLayout northernIrelandMountainLayout;

    LinearLayout contentRoot;

    /**
     * Made visible only from onLocationFound, once a non-null location arrives.
     */
    LinearLayout locationLayout;

    TextView latitude;

    TextView longitude;

    TextView accuracy;

    /**
     * Set in onPostCreate before any card is added; both add methods inflate through it and need
     * it non-null.
     */
    private LayoutInflater inflater;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        DevicePhysicalLocation.instance().clearCacheAndResetToBlankSlate();
        // The second argument is 2*60*1000, which is 120000; the same listener is removed again in
        // onDestroy.
        DevicePhysicalLocation.instance().registerLocationListener(this, 2*60*1000);

        // setSupportActionBar must come before getSupportActionBar, which returns null while no
        // action bar has been set.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Mountain Forecast");

        // The toggle links the toolbar's drawer button to the drawer; it is added as a listener
        // next to this activity, which handles onDrawerClosed itself, and syncState then matches
        // the button icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(this);
        toggle.syncState();

        // Must be set before the card calls below, which all inflate through it.
        inflater = LayoutInflater.from(this);

        // Cards appear in each section in the order of these calls; the two helpers share one card
        // layout and differ only in how a tap opens the link.
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/northwest_highlands.pdf",
                "Northwest Highlands", scotlandMetOfficeLayout);
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/south_grampian_and_southeast_highlands.pdf",
                "South Grampian and Southeast Highlands", scotlandMetOfficeLayout);
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/north_grampian.pdf",
                "North Grampian", scotlandMetOfficeLayout);
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/southwest_highlands.pdf",
                "Southwest Highlands", scotlandMetOfficeLayout);

        addMWISMountainForecast("http://www.mwis.org.uk/text/NW",
                "Northwest Highlands", scotlandMWISLayout);
        addMWISMountainForecast("http://www.mwis.org.uk/text/WH",
                "West Highlands", scotlandMWISLayout);
        addMWISMountainForecast("http://www.mwis.org.uk/text/EH",
                "Cairngorms NP and Monadhliath", scotlandMWISLayout);
        addMWISMountainForecast("http://www.mwis.org.uk/text/SH",
                "Southeastern Highlands", scotlandMWISLayout);
        addMWISMountainForecast("http://www.mwis.org.uk/text/SU",
                "Southern Uplands", scotlandMWISLayout);

        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/lake_district.pdf",
                "Lake District", englandMetOfficeLayout);
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/yorkshire_dales.pdf",
                "Yorkshire Dales", englandMetOfficeLayout);
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/peak_district.pdf",
                "Peak District", englandMetOfficeLayout);

        addMWISMountainForecast("http://www.mwis.org.uk/text/LD",
                "Lake District", englandMWISLayout);
        addMWISMountainForecast("http://www.mwis.org.uk/text/PD",
                "Peak District and Yorkshire Dales", englandMWISLayout);

        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/snowdonia.pdf",
                "Snowdonia", walesMetOfficeLayout);
        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/brecon_beacons.pdf",
                "Brecon Beacons", walesMetOfficeLayout);

        addMWISMountainForecast("http://www.mwis.org.uk/text/SD",
                "Snowdonia", walesMWISLayout);
        addMWISMountainForecast("http://www.mwis.org.uk/text/BB",
                "Brecon Beacons", walesMWISLayout);

        addMetOfficeMountainForecast("https://www.metoffice.gov.uk/public/data/services/mountain-forecast/v2/report/mourne_mountains.pdf",
                "Mourne Mountains", northernIrelandMountainLayout);

        // Set after all cards are in place; drawer item taps go to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void addMWISMountainForecast(final String url, String mountainForecastText, LinearLayout layoutToAddTo) {
        // With a null root the card's own layout_ attributes are not applied, so addView below
        // gives it the LinearLayout's default layout parameters.
        ConstraintLayout mountainForecastView = (ConstraintLayout) inflater.inflate(R.layout.mountain_forecast_card, null, false);

        TextView mountainForecast = mountainForecastView.findViewById(R.id.mountainForecast);
        mountainForecast.setText(mountainForecastText);

        // When SHOW_ADS is true a tap only shows the upgrade dialog; otherwise the page opens
        // through a plain view intent with no fallback if nothing can handle it.
        mountainForecastView.setOnClickListener((View view) -> {
            if (WeatherForecastUKApplication.SHOW_ADS) {
                UpgradeDialog.get(this).show();
            }
            else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        layoutToAddTo.addView(mountainForecastView);
    }

    private void addMetOfficeMountainForecast(final String url, String mountainForecastText, LinearLayout layoutToAddTo) {
        ConstraintLayout mountainForecastView = (ConstraintLayout) inflater.inflate(R.layout.mountain_forecast_card, null, false);

        TextView mountainForecast = mountainForecastView.findViewById(R.id.mountainForecast);
        mountainForecast.setText(mountainForecastText);

        mountainForecastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WeatherForecastUKApplication.SHOW_ADS) {
                    UpgradeDialog.get(MountainForecastActivity.this).show();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Setting the PDF type lets the system choose a PDF-capable app; when none
                    // exists startActivity throws ActivityNotFoundException and the catch below
                    // runs.
                    browserIntent.setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        startActivity(browserIntent);
                    }
                    catch(ActivityNotFoundException e) {
                        Log.d(this, "No PDF viewer found");
                        // Try and open in browser instead
                        Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=" + url));
                        // The fallback opens an online document viewer with the original address
                        // appended as its url parameter, so a browser can show the same file.
                        startActivity(browserIntent2);
                    }
                    }
                }
            });

        layoutToAddTo.addView(mountainForecastView);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer already closed does it leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mountain_forecast, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here; every choice goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Screen changes are stored rather than started, so they run after the drawer finishes
        // closing; help and upgrade act at once instead.
        if (id == R.id.nav_maps) {
            pendingRunnable = () -> MapsActivity_.intent(this).start();
        } else if (id == R.id.nav_forecast) {
            pendingRunnable = () -> ForecastActivity_.intent(this).start();
        } else if (id == R.id.nav_warnings) {
            pendingRunnable = () -> WeatherWarningsActivity_.intent(this).start();
        } else if (id == R.id.nav_observations) {
            pendingRunnable = () -> ObservationsActivity_.intent(this).start();
        } else if (id == R.id.nav_settings) {
            pendingRunnable = () -> startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_about) {
            pendingRunnable = () -> startActivity(new Intent(this, AboutSettingsActivity.class));
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://weather-app.example/help.html")));
        } else if (id == R.id.nav_upgrade) {
            UpgradeDialog.get(this).show();
        }

        // Every path closes the drawer, which leads to onDrawerClosed running any stored choice;
        // an unknown id stores nothing, and two choices before the drawer closes keep only the
        // later one.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the NavigationView.
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Rebuilds the options menu now that the drawer is closed.
        invalidateOptionsMenu();
        if(pendingRunnable != null) {
            // Posting defers the start until after this callback returns, and clearing the field
            // stops the same choice from running again on the next close.
            handler.post(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onPostCreate.
        DevicePhysicalLocation.instance().deregisterLocationListener(this);
    }

    @Override
    public void onLocationFound(Location newLocation) {
        // A null location is ignored, leaving the location views as they were.
        if (newLocation != null) {
            locationLayout.setVisibility(View.VISIBLE);

            // Concatenation writes the full double value, so a latitude of 51.5 shows as "51.5".
            latitude.setText("" + newLocation.getLatitude());
            longitude.setText("" + newLocation.getLongitude());
            // The int cast truncates, so an accuracy of 12.7 shows as "12m"; with no accuracy data
            // the text is "Unknown".
            accuracy.setText(newLocation.hasAccuracy() ? ((int) newLocation.getAccuracy()) + "m" : "Unknown");
        }
    }

    @Override
    public void onLocationTimeout(Location lastLocation) {
        // A timeout only logs; the location views are neither changed nor hidden.
        Log.w(this, "Mountain Forecast location fix failed");
    }
}
