/*
 * Lets the user set up a 2x1 home-screen weather widget, with a sample widget preview on the same
 * screen that follows each choice. The subclass in the next file binds the views and sends clicks
 * to the public handlers here. After that, onPostCreate fills the preview with fixed sample values
 * and presets a cancelled result. A fixed location is picked through the search screen and comes
 * back in onActivityResult. createWidget then copies the checkbox and radio states into a new
 * WidgetConfig, and finishWidgetSetup stores it, schedules a widget update and returns the widget
 * id with RESULT_OK.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetIconType;
import com.zaldalix.weatherforecastuk.model.WidgetShowWhat;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.model.WidgetType;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_2X1;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import io.objectbox.Box;

public class WidgetConfiguration_2x1_Activity extends WidgetConfigurationBase {

    /**
     * Rebuilt from scratch on every createWidget call, so no value from an earlier attempt carries
     * into the saved config.
     */
    private WidgetConfig config;

    /**
     * Request code passed to the search screen; onActivityResult ignores any result that does not
     * carry it.
     */
    public static final int SEARCH_RESULTS = 0;

    RadioGroup widgetTypeRadioGroup;

    Button createWidgetButton;

    Button chooseLocationButton;

    TextView locationLabel, location;

    CheckBox transparentBackground;

    RadioGroup iconTypeRadioGroup;

    TextView widgetLocationName, widgetTemperature, windSpeed, windSpeedUnit, lastUpdateTime;

    ImageView widgetCurrentWeather;

    RelativeLayout widgetLayout;

    CheckBox removeLocation, addWindInfo, addRefresh;

    RadioButton specificLocationRadioButton;

    LinearLayout currentLocationPermissionWarningLayout;

    TextView currentLocationPermissionWarningText;

    /**
     * Id of the widget being configured, read by the subclass from the launching intent's
     * "appWidgetId" extra; it stays 0 if that extra is absent.
     */
    int widgetId;


    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        Log.d(this, "Entering configuration of 2x1 widget");

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //Leave widget location as empty for now
        DevicePhysicalLocation.instance();
        // The preview shows fixed sample values only. The location name stays blank until a
        // location is chosen, and the update time stays hidden until the refresh box is ticked.
        widgetLocationName.setText("");
        widgetCurrentWeather.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pg3_sunny_intervals));
        widgetTemperature.setText("12\u00B0");
        windSpeed.setText("8");
        windSpeedUnit.setText("mph");

        lastUpdateTime.setText("22:05");
        lastUpdateTime.setVisibility(View.GONE);

        //"Add wind option" is only available on API > 23
        if (android.os.Build.VERSION.SDK_INT  < android.os.Build.VERSION_CODES.N) {
            addWindInfo.setVisibility(View.GONE);
        }

        // To cancel we need to return this
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Presetting RESULT_CANCELED with the id means that leaving the screen any way other than
        // through createWidget reports the setup as cancelled.
        setResult(RESULT_CANCELED, resultValue);

        // A real click both checks the button and fires its click listener, so locationTypeChosen
        // runs once and lays out the specific-location controls.
        specificLocationRadioButton.performClick();

    }

    /**
     * Runs on a click of either location radio button. For current location the work goes to the
     * base class's checkPermissionsForCurrentLocation; otherwise the location picker controls are
     * shown.
     */
    public void locationTypeChosen() {
        if (widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton) {
            checkPermissionsForCurrentLocation();
        }
        else {
            locationLabel.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);

            // Create is offered only once a location name has been filled in; for example, an
            // empty label hides the button and labels the picker "Choose Location".
            createWidgetButton.setVisibility(location.getText().length() > 0 ? View.VISIBLE : View.GONE);

            chooseLocationButton.setVisibility(View.VISIBLE);
            chooseLocationButton.setText(location.getText().length() > 0 ? "Change Location" : "Choose Location");

            currentLocationPermissionWarningLayout.setVisibility(View.GONE);
        }
    }

    @Override
    void switchToFixedLocation() {
        // check() does not fire the click listener, so this call does not run locationTypeChosen.
        widgetTypeRadioGroup.check(R.id.specificLocationRadioButton);
    }

    @Override
    void currentLocationChosenWithPermission() {
        // Current location needs no picked place, so create is offered at once and the picker
        // controls are hidden.
        createWidgetButton.setVisibility(View.VISIBLE);
        locationLabel.setVisibility(View.GONE);
        location.setVisibility(View.GONE);
        chooseLocationButton.setVisibility(View.GONE);
        widgetLocationName.setText("My location");
    }

    /**
     * The wind and refresh blocks share the spacer. It stays visible while either box is ticked
     * and is hidden only when both are clear; for example, unticking wind while refresh is still
     * ticked keeps it.
     */
    public void addWindInfo() {
        if (addWindInfo.isChecked()) {
            widgetLayout.findViewById(R.id.windParent).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
        }
        else {
            widgetLayout.findViewById(R.id.windParent).setVisibility(View.GONE);
            if (!addRefresh.isChecked())
                widgetLayout.findViewById(R.id.spacer).setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors addWindInfo for the refresh icon and update time, with the same shared-spacer rule.
     */
    public void addRefresh() {
        if (addRefresh.isChecked()) {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.lastUpdateTime).setVisibility(View.VISIBLE);
        }
        else {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
            if (!addWindInfo.isChecked())
                widgetLayout.findViewById(R.id.spacer).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.lastUpdateTime).setVisibility(View.GONE);
        }
    }

    public void iconTypeChosen() {
        // The preview always shows the sunny-intervals icon, taken from the simple or realistic
        // set to match the chosen radio button.
        if (iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons)
            widgetCurrentWeather.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getSimpleResourceId()));
        else
            widgetCurrentWeather.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getRealisticResourceId()));
    }

    public void updateExampleWidget() {
        // The zero alpha in "#00ffffff" makes the preview background fully transparent.
        if (transparentBackground.isChecked())
            widgetLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        else
            widgetLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.widget_background));
    }

    public void removeLocation() {
        if (removeLocation.isChecked()) {
            // The name and its highlight line are hidden and shown together.
            widgetLayout.findViewById(R.id.location_name).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.GONE);
        }
        else {
            widgetLayout.findViewById(R.id.location_name).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.VISIBLE);
        }
    }

    public void chooseLocation() {
        // The picked location is not returned in the intent; onActivityResult reads it back from
        // LocationDataHelper.
        SearchActivity_.intent(this).startForResult(SEARCH_RESULTS);
    }

    public void createWidget() {
        // Both flags are read from the radio groups at click time rather than tracked between
        // events.
        boolean currentLocation = (widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton);
        boolean simpleIcons = (iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons);

        config = new WidgetConfig();

        //Build the config
        config.setWidgetSize(WidgetSize.TWO_BY_ONE);
        // The size is fixed at 2x1 showing current conditions only, and the flags below copy the
        // checkboxes one to one.
        config.setWidgetShowWhat(WidgetShowWhat.NOW_ONLY);
        config.setWidgetId(widgetId);
        config.setTransparentBackground(transparentBackground.isChecked());
        config.setWidgetIconType(simpleIcons ? WidgetIconType.SIMPLE : WidgetIconType.REALISTIC);
        config.setHideLocation(removeLocation.isChecked());
        config.setAddRefreshIconAndTime(addRefresh.isChecked());
        config.setAddWindInfo(addWindInfo.isChecked());

        if (currentLocation) {
            // No location target is stored for current location; only the fixed-location branch
            // links the location chosen through search.
            config.setWidgetType(WidgetType.CURRENT_LOCATION);
        }
        else {
            config.setWidgetType(WidgetType.SPECIFIC_LOCATION);
            config.getActualLocation().setTarget(LocationDataHelper.getCurrentSelectedLocation());
        }

        finishWidgetSetup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCH_RESULTS && resultCode == RESULT_OK) {
            // A cancelled search leaves the label, button text and preview unchanged. On success,
            // the same name fills both the form and the preview.
            location.setText(LocationDataHelper.getCurrentSelectedLocation().getLocationName());
            chooseLocationButton.setText("Change Location");
            createWidgetButton.setVisibility(View.VISIBLE);
            widgetLocationName.setText(location.getText());
        }
    }

    private void finishWidgetSetup() {
        //Save the config
        Box<WidgetConfig> configStore = ObjectBox.get().boxFor(WidgetConfig.class);
        configStore.put(config);

        //Update the widget and also alarms, etc.
        WidgetJobScheduler.scheduleNow(this, new WidgetReceiver_2X1());

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        finish();
    }
}
