/*
 * Lets the user set up a 1x1 forecast widget. The user picks a fixed or current location, an icon
 * style, the background, and whether to show the location name, wind and refresh elements, and
 * each choice is mirrored at once on an example widget on screen. The click handlers only update
 * that preview. createWidget reads every control into a new WidgetConfig, stores it through
 * ObjectBox, schedules an immediate widget update and returns RESULT_OK with the widget id. The
 * view fields and widgetId are filled in by the subclass before onPostCreate runs. A chosen fixed
 * location reaches this class through LocationDataHelper, not through the search result intent.
 */
package com.zaldalix.weatherforecastuk.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WidgetConfig;
import com.zaldalix.weatherforecastuk.model.WidgetIconType;
import com.zaldalix.weatherforecastuk.model.WidgetShowWhat;
import com.zaldalix.weatherforecastuk.model.WidgetSize;
import com.zaldalix.weatherforecastuk.model.WidgetType;
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_1X1;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

public class WidgetConfiguration_1x1_Activity extends WidgetConfigurationBase {

    /**
     * Request code passed to the search screen and matched again in onActivityResult.
     */
    public static final int SEARCH_RESULTS = 0;

    /**
     * Built fresh on each createWidget call and persisted by finishWidgetSetup.
     */
    private WidgetConfig config;

    RadioGroup widgetTypeRadioGroup;
    RadioGroup iconTypeRadioGroup;
    Button createWidgetButton;
    Button chooseLocationButton;
    TextView locationLabel;
    TextView location;
    CheckBox transparentBackground;
    TextView widgetLocationName;
    TextView widgetTemperature;
    TextView windSpeed;
    TextView windSpeedUnit;
    ImageView widgetCurrentWeather;
    ViewGroup widgetLayout;
    CheckBox removeLocation;
    CheckBox addWindInfo;
    CheckBox addRefresh;
    RadioButton specificLocationRadioButton;

    LinearLayout currentLocationPermissionWarningLayout;
    TextView currentLocationPermissionWarningText;


    /**
     * App widget id this screen configures; it keeps its default of 0 when the launching intent
     * carries no id extra.
     */
    int widgetId;

    /**
     * Runs after the subclass's onCreate has set the layout, bound the view fields and read
     * widgetId, so the preview and the initial result can be prepared here.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        Log.d(this, "Entering configuration of 1x1 widget");

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Init current location class
        DevicePhysicalLocation.instance();

        // Show sample values in the example widget
        widgetLocationName.setText("");
        widgetCurrentWeather.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pg3_sunny_intervals));
        widgetTemperature.setText("12°");
        windSpeed.setText("8");
        windSpeedUnit.setText("mph");

        // Below API 24 the wind option is hidden, so the user cannot toggle it there, and
        // createWidget saves whatever state the checkbox holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            addWindInfo.setVisibility(View.GONE);
        }

        // Report a cancelled result until the widget has been created
        Intent resultValue = new Intent();
        // The extra echoes the widget id so the host can tell which widget the cancelled result
        // belongs to if the user leaves before creating it.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, resultValue);

        // performClick checks the specific-location button and fires its click listener, so
        // locationTypeChosen runs once on entry and lays out the fixed-location controls.
        specificLocationRadioButton.performClick();
    }

    /**
     * Shared click handler for both location radio buttons; it reads the group's checked id rather
     * than which button was tapped. Current location defers to the base class's permission check,
     * and any other choice shows the fixed-location controls.
     */
    public void locationTypeChosen() {
        if (widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton){
            checkPermissionsForCurrentLocation();
        } else {
            locationLabel.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);
            // Create is offered only once a location name is shown: on first entry the text is
            // empty, so the button is hidden and the chooser reads "Choose Location"; after a
            // search fills the field, both change.
            createWidgetButton.setVisibility(location.getText().length() > 0 ? View.VISIBLE : View.GONE);
            chooseLocationButton.setVisibility(View.VISIBLE);
            chooseLocationButton.setText(location.getText().length()  > 0 ? "Change Location" : "Choose Location");
            currentLocationPermissionWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Base-class hook that reselects the fixed-location option by checking its radio button in the
     * group.
     */
    @Override
    void switchToFixedLocation() {
        widgetTypeRadioGroup.check(R.id.specificLocationRadioButton);
    }

    /**
     * Base-class hook for the current-location case with permission; no location has to be picked,
     * so create is shown straight away and the preview shows a placeholder name.
     */
    @Override
    void currentLocationChosenWithPermission(){
        createWidgetButton.setVisibility(View.VISIBLE);
        locationLabel.setVisibility(View.GONE);
        location.setVisibility(View.GONE);
        chooseLocationButton.setVisibility(View.GONE);
        widgetLocationName.setText("My location");
    }

    /**
     * Previews the sunny intervals icon in whichever style is checked, simple or realistic.
     */
    public void iconTypeChosen() {
        if (iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons){
            widgetCurrentWeather.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getSimpleResourceId()));
        } else {
            widgetCurrentWeather.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getRealisticResourceId()));
        }
    }

    public void chooseLocation() {
        // The outcome is handled in onActivityResult under SEARCH_RESULTS.
        SearchActivity_.intent(this).startForResult(SEARCH_RESULTS);
    }

    public void updateExampleWidget() {
        // Affects only the preview; createWidget reads the checkbox itself when saving.
        if (transparentBackground.isChecked()) {
            // Alpha 00 makes the preview background fully transparent instead of using the widget
            // background drawable.
            widgetLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        } else {
            widgetLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.widget_background));
        }
    }

    public void removeLocation() {
        if (removeLocation.isChecked()) {
            // location_name is the same view bound as widgetLocationName, so hiding it also hides
            // any name set by a search.
            widgetLayout.findViewById(R.id.location_name).setVisibility(View.GONE);
        } else {
            widgetLayout.findViewById(R.id.location_name).setVisibility(View.VISIBLE);
        }
    }

    public void addWindInfo() {
        if (addWindInfo.isChecked()) {
            // Wind info spans two views, and both are always toggled together.
            widgetLayout.findViewById(R.id.windParent).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.windSpeedLayout).setVisibility(View.VISIBLE);
        } else {
            widgetLayout.findViewById(R.id.windParent).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.windSpeedLayout).setVisibility(View.GONE);
        }
    }

    public void addRefresh() {
        if (addRefresh.isChecked()) {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
        } else {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Reads every control at the moment of the tap into a new WidgetConfig; the size and
     * what-to-show values are fixed for this screen.
     */
    public void createWidget() {
        boolean isCurrentLocationForecast = (widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton);
        boolean isSimpleIcon = (iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons);

        config = new WidgetConfig();

        config.setWidgetSize(WidgetSize.ONE_BY_ONE);
        config.setWidgetShowWhat(WidgetShowWhat.NOW_ONLY);
        config.setWidgetId(widgetId);
        config.setTransparentBackground(transparentBackground.isChecked());
        config.setWidgetIconType(isSimpleIcon ? WidgetIconType.SIMPLE : WidgetIconType.REALISTIC);
        config.setHideLocation(removeLocation.isChecked());
        config.setAddWindInfo(addWindInfo.isChecked());
        config.setAddRefreshIconAndTime(addRefresh.isChecked());

        if(isCurrentLocationForecast) {
            config.setWidgetType(WidgetType.CURRENT_LOCATION);
        } else {
            config.setWidgetType(WidgetType.SPECIFIC_LOCATION);
            // Only fixed-location widgets are linked to a location, taken from the selection
            // LocationDataHelper holds after a successful search.
            config.getActualLocation().setTarget(LocationDataHelper.getCurrentSelectedLocation());
        }

        // Do the final wiring up
        finishWidgetSetup();
    }

    /**
     * Handles only an OK result from the search screen. The name is read from LocationDataHelper
     * rather than from the returned intent, then shown in the location field and the preview, and
     * the create button is revealed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEARCH_RESULTS) {
            if (resultCode == RESULT_OK) {
                // Display the chosen location and enable the button
                location.setText(LocationDataHelper.getCurrentSelectedLocation().getLocationName());
                chooseLocationButton.setText("Change Location");
                createWidgetButton.setVisibility(View.VISIBLE);
                widgetLocationName.setText(location.getText());
            }
        }
    }

    /**
     * Stores the config, schedules an immediate update through WidgetReceiver_1X1, then replaces
     * the cancelled result set in onPostCreate with RESULT_OK for the same widget id and closes
     * the screen.
     */
    private void finishWidgetSetup() {

        // Add WidgetConfig instance to the database
        ObjectBox.get().boxFor(WidgetConfig.class).put(config);

        // Schedule a job to update the widget.
        WidgetJobScheduler.scheduleNow(this, new WidgetReceiver_1X1());

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
