/*
 * Configuration screen for a 4x1 home-screen weather widget. A static preview filled with sample
 * forecasts is kept in step with the form: each click handler rewrites the matching part of the
 * preview. createWidget reads every control into a new WidgetConfig, and finishWidgetSetup stores
 * it in ObjectBox, schedules an immediate data load through the 4x1 receiver, returns RESULT_OK
 * with the widget id and closes the screen. onPostCreate sets a RESULT_CANCELED result first, so
 * leaving at any earlier point reports a cancelled setup. Current-location handling goes through
 * WidgetConfigurationBase, which this class extends with the switchToFixedLocation and
 * currentLocationChosenWithPermission overrides.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.dialog.UpgradeDialog;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetIconType;
import com.zaldalix.weatherforecastuk.model.WidgetShowWhat;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.model.WidgetType;
import com.zaldalix.weatherforecastuk.receiver.BaseWidgetReceiver;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X1;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import org.androidannotations.annotations.Click;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * The configuration screen for the 4x1 {@link WidgetReceiver_4X1} widget.
 */


public class WidgetConfiguration_4x1_Activity extends WidgetConfigurationBase {

    /**
     * Request code passed to SearchActivity in chooseLocation; onActivityResult only reacts when
     * the returned code equals this value.
     */
    public static final int SEARCH_RESULTS = 0;

    /**
     * Column headings of the preview, one per forecast slot: weekday names in the daily mode and
     * clock times in the hourly modes (see weatherForChosen).
     */
    TextView day0;
    TextView day1;
    TextView day2;
    TextView day3;
    TextView day4;
    /**
     * Preview temperatures: a pair such as "12°/5°" in the daily mode and a single value in the
     * hourly modes.
     */
    TextView temp0;
    TextView temp1;
    TextView temp2;
    TextView temp3;
    TextView temp4;
    ImageView icon0;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;
    ImageView icon4;
    TextView locationLabel;
    TextView location;
    TextView lastUpdateTime;
    RadioGroup showWhatRadioGroup;
    RadioButton specificLocationRadioButton;
    LinearLayout currentLocationPermissionWarningLayout;
    TextView currentLocationPermissionWarningText;
    Button chooseLocationButton;
    RadioGroup widgetTypeRadioGroup;  //Also contains location
    RadioGroup iconTypeRadioGroup;
    CheckBox transparentBackground;
    CheckBox removeLocation;
    CheckBox addRefresh;
    CheckBox slimline;
    FrameLayout withLocation;
    FrameLayout noLocationHasRefreshSpacer;

    ViewGroup widgetLayout; //example widget

    Button createWidgetButton;
    TextView widgetLocationName; //The name of the location

    /**
     * Id of the widget being configured; it goes into EXTRA_APPWIDGET_ID in both the cancel result
     * and the success result, and into the saved config.
     */
    int widgetId;

    /**
     * Null until createWidget builds it; finishWidgetSetup reads and persists it, so
     * finishWidgetSetup must only run after createWidget.
     */
    private WidgetConfig config;

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(this, "Entering configuration of 4x1 widget");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        DevicePhysicalLocation.instance(); //Get the lat/lon of where this device is physically located

        if (WeatherForecastUKApplication.SHOW_ADS) { //If ads are enabled, disable create widget button and show the upgrade dialog
            createWidgetButton.setVisibility(View.VISIBLE);
            createWidgetButton.setEnabled(false);
            UpgradeDialog.get(this).show();
        }

        //Create the widget example
        widgetLocationName.setText("");
        // Preview refresh time is the current instant shifted by the UK offset and printed as
        // 24-hour HH:mm, e.g. 14:05 rather than 2:05 PM.
        lastUpdateTime.setText(DateTimeFormatter.ofPattern("HH:mm").format(LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset())));
        // Starts the preview with the simple icon set, the same five drawables that iconTypeChosen
        // shows for R.id.simpleIcons.
        icon0.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.LIGHT_RAIN.getSimpleResourceId()));
        icon1.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getSimpleResourceId()));
        icon2.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY.getSimpleResourceId()));
        icon3.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.MEDIUM_LEVEL_CLOUD.getSimpleResourceId()));
        icon4.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.HEAVY_RAIN.getSimpleResourceId()));
        temp0.setText("12\u00b0/5\u00b0");
        temp1.setText("9\u00b0/4\u00b0");
        temp2.setText("15\u00b0/6\u00b0");
        temp3.setText("7\u00b0/2\u00b0");
        temp4.setText("8\u00b0/3\u00b0");
        day0.setText("Mon");
        day1.setText("Tue");
        day2.setText("Wed");
        day3.setText("Thu");
        day4.setText("Fri");

        //Set the result that will be used if the user cancels this activity without completing it
        Intent cancelResultValue = new Intent();
        // Set before any user choice so that Back, or any other way out before createWidget, hands
        // the host RESULT_CANCELED together with this widget id; finishWidgetSetup later replaces
        // it with RESULT_OK.
        cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, cancelResultValue);

        // Selects the specific-location option through a click rather than check(), so that click
        // handlers bound to this button run and the location controls start in the fixed-location
        // state.
        specificLocationRadioButton.performClick();
    }

    /**
     * Called when the 'Weather for' radio group changes
     */
    @Click
    public void weatherForChosen() {
        // Each branch rewrites all ten preview labels; if none of the three ids is checked, the
        // preview is left as it was.
        if(showWhatRadioGroup.getCheckedRadioButtonId() == R.id.todayAndNextFourDaysRadioButton) { //Selected weather for today and next four days
            temp0.setText("12\u00b0/5\u00b0");
            temp1.setText("9\u00b0/4\u00b0");
            temp2.setText("15\u00b0/6\u00b0");
            temp3.setText("7\u00b0/2\u00b0");
            temp4.setText("8\u00b0/3\u00b0");
            day0.setText("Mon");
            day1.setText("Tue");
            day2.setText("Wed");
            day3.setText("Thu");
            day4.setText("Fri");
        } else if(showWhatRadioGroup.getCheckedRadioButtonId() == R.id.nowAndNextFourHoursRadioButton) { //Chose weather for now and 4 hours forecast
            temp0.setText("12\u00b0");
            temp1.setText("9\u00b0");
            temp2.setText("15\u00b0");
            temp3.setText("7\u00b0");
            temp4.setText("8\u00b0");
            day0.setText("09:00");
            day1.setText("10:00");
            day2.setText("11:00");
            day3.setText("12:00");
            day4.setText("13:00");
        } else if(showWhatRadioGroup.getCheckedRadioButtonId() == R.id.nowAndNextTwelveHoursRadioButton) { //Chose weather now and 12 hours forecast
            temp0.setText("12\u00b0");
            temp1.setText("9\u00b0");
            temp2.setText("15\u00b0");
            temp3.setText("7\u00b0");
            temp4.setText("8\u00b0");
            day0.setText("09:00");
            day1.setText("12:00");
            day2.setText("15:00");
            day3.setText("18:00");
            day4.setText("21:00");
        }
    }

    /**
     * Called when the 'Location Type' radio group changes
     */
    @Click
    public void locationTypeChosen() {
        // Current location is handed to the base-class permission check, whose outcome arrives
        // through currentLocationChosenWithPermission or switchToFixedLocation.
        if(widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton)
        {
            //Check if have permission for current location
            checkPermissionsForCurrentLocation();
        } else {
            locationLabel.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);

            //Show the create widget button if a location is present
            createWidgetButton.setVisibility(location.getText().length() > 0 ? View.VISIBLE : View.GONE);

            chooseLocationButton.setVisibility(View.VISIBLE);
            // For example, an empty location shows "Choose Location", and after a search has
            // returned "Leeds" it shows "Change Location".
            chooseLocationButton.setText(location.getText().length() > 0 ? "Change Location" : "Choose Location"); //Show 'Choose location' if no location present
            currentLocationPermissionWarningLayout.setVisibility(View.GONE);
        }
    }

    @Override
    void switchToFixedLocation(){
        widgetTypeRadioGroup.check(R.id.specificLocationRadioButton);
    }

    @Override
    void currentLocationChosenWithPermission(){
        createWidgetButton.setVisibility(View.VISIBLE);
        locationLabel.setVisibility(View.GONE);
        location.setVisibility(View.GONE);
        chooseLocationButton.setVisibility(View.GONE);
        widgetLocationName.setText("My location");
    }


    /**
     * Called when the 'Icon Type' radio group changes
     */
    @Click
    public void iconTypeChosen() {
        // Any checked id other than R.id.simpleIcons, including none, selects the realistic
        // drawables for the same five weather types.
        if(iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons)
        {
            icon0.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.LIGHT_RAIN.getSimpleResourceId()));
            icon1.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getSimpleResourceId()));
            icon2.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY.getSimpleResourceId()));
            icon3.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.MEDIUM_LEVEL_CLOUD.getSimpleResourceId()));
            icon4.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.HEAVY_RAIN.getSimpleResourceId()));
        } else {
            icon0.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.LIGHT_RAIN.getRealisticResourceId()));
            icon1.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getRealisticResourceId()));
            icon2.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY.getRealisticResourceId()));
            icon3.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.MEDIUM_LEVEL_CLOUD.getRealisticResourceId()));
            icon4.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.HEAVY_RAIN.getRealisticResourceId()));
        }
    }

    /**
     * Called when the 'transparent background' checkbox changes
     */
    @Click
    public void updateExampleWidget() {
        // "#00ffffff" has an alpha of 00, so the preview background becomes fully transparent;
        // unchecking restores the widget_background drawable.
        if(transparentBackground.isChecked())
            widgetLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        else
            widgetLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.widget_background));
    }

    @Click
    public void removeLocation() {
        // Hides or shows three preview parts together. The highlight line is also switched by
        // slimLine, so whichever handler ran last decides whether it is visible.
        if(removeLocation.isChecked()) {
            widgetLayout.findViewById(R.id.locationLayout).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.withLocation).setVisibility(View.GONE);
        } else {
            widgetLayout.findViewById(R.id.locationLayout).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.withLocation).setVisibility(View.VISIBLE);
        }
    }

    @Click
    public void addRefresh() {
        // The refresh row and its spacer are switched together, so the preview keeps the same
        // spacing as the real widget when a refresh icon is present.
        if(addRefresh.isChecked()) {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.noLocationHasRefreshSpacer).setVisibility(View.VISIBLE);
        } else {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.noLocationHasRefreshSpacer).setVisibility(View.GONE);
        }
    }
    
    @Click
    public void slimLine() {
        // setTextSize(float) uses sp units: slim line shrinks the location name to 10sp and the
        // slot labels and temperatures to 9sp, and unchecking restores all of them to 12sp.
        if(slimline.isChecked()) {
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.GONE);
            ((TextView) widgetLayout.findViewById(R.id.location_name)).setTextSize(10);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_zero_name)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_one_name)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_two_name)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_three_name)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_four_name)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_zero_temperature)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_one_temperature)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_two_temperature)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_three_temperature)).setTextSize(9);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_four_temperature)).setTextSize(9);
        } else {
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.VISIBLE);
            ((TextView)widgetLayout.findViewById(R.id.location_name)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_zero_name)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_one_name)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_two_name)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_three_name)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_four_name)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_zero_temperature)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_one_temperature)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_two_temperature)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_three_temperature)).setTextSize(12);
            ((TextView)widgetLayout.findViewById(R.id.time_plus_four_temperature)).setTextSize(12);
        }
    }

    /**
     * Called if the 'Choose location' button pressed
     */
    @Click
    public void chooseLocation() {
        // The result comes back to onActivityResult under the SEARCH_RESULTS request code.
        SearchActivity_.intent(this).startForResult(SEARCH_RESULTS);
    }

    /**
     * Called if the 'Create Widget' button pressed
     */
    @Click
    public void createWidget() {

        // Both flags are read straight from the radio groups at the moment of creation, not from
        // the preview.
        final boolean currentLocation = widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton;
        // As in iconTypeChosen, any id other than R.id.simpleIcons is stored as REALISTIC.
        final boolean simpleIcons = iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons;

        //Save preferences
        config = new WidgetConfig();
        // A new WidgetConfig is built on every call, so each press of the create button produces a
        // fresh entity.
        config.setWidgetSize(WidgetSize.FOUR_BY_ONE);
        config.setWidgetId(widgetId);
        config.setTransparentBackground(transparentBackground.isChecked());
        config.setWidgetIconType(simpleIcons ? WidgetIconType.SIMPLE : WidgetIconType.REALISTIC);
        config.setHideLocation(removeLocation.isChecked());
        config.setAddRefreshIconAndTime(addRefresh.isChecked());
        if(slimline != null) //The slim line checkbox may be missing from the layout
            config.setFourXoneIncreaseIconSize(slimline.isChecked());

        // Runs before anything is saved, so if no forecast span is checked the exception is thrown
        // and nothing is stored or returned.
        switch (showWhatRadioGroup.getCheckedRadioButtonId()){
            case R.id.todayAndNextFourDaysRadioButton:
                config.setWidgetShowWhat(WidgetShowWhat.TODAY_AND_NEXT_4_DAYS);
                break;
            case R.id.nowAndNextFourHoursRadioButton:
                config.setWidgetShowWhat(WidgetShowWhat.NOW_AND_NEXT_4_HOURS);
                break;
            case R.id.nowAndNextTwelveHoursRadioButton:
                config.setWidgetShowWhat(WidgetShowWhat.NOW_AND_NEXT_12_HOURS);
                break;
            default:
                throw new IllegalStateException("Unknown show what radio group option");
        }

        if(currentLocation) {
            config.setWidgetType(WidgetType.CURRENT_LOCATION);
        } else {
            config.setWidgetType(WidgetType.SPECIFIC_LOCATION);

            //Set the object id for the specific location this widget belongs to
            config.getActualLocation().setTarget(LocationDataHelper.getCurrentSelectedLocation());
        }
        finishWidgetSetup();
    }

    /**
     * Called when search results are ready
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled searches and other request codes are ignored, so the previous location and
        // button state are kept.
        if(requestCode == SEARCH_RESULTS && resultCode == RESULT_OK)
        {
            //Show the location name
            String locationName = LocationDataHelper.getCurrentSelectedLocation().getLocationName();
            location.setText(locationName);
            chooseLocationButton.setText("Change Location");
            createWidgetButton.setVisibility(View.VISIBLE);
            // The preview's location name copies the form's location text so both show the same
            // place.
            widgetLocationName.setText(location.getText());
        }
    }

    private void finishWidgetSetup() {
        // Runs only after createWidget has filled config; the log prints the finished settings.
        Log.d(this, "Finished setup for config: " + config.toString());

        //Save config
        BoxStore store = ObjectBox.get();
        Box<WidgetConfig> widgetConfigBox = store.boxFor(WidgetConfig.class);
        // The config is stored before the data load is scheduled, so the settings already exist
        // when the load is queued.
        widgetConfigBox.put(config);

        BaseWidgetReceiver appWidgetProvider;
        // A 4x1 receiver instance tells the scheduler which widget provider to load data for.
        appWidgetProvider = new WidgetReceiver_4X1();

        //Schedule loading of data
        WidgetJobScheduler.scheduleNow(this, appWidgetProvider);

        //Result for the system. No need for later as widget created.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Replaces the RESULT_CANCELED set in onPostCreate, telling the host that this widget id
        // was set up successfully.
        setResult(RESULT_OK, resultValue);

        //Close config activity
        finish();
    }
}
