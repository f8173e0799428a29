/*
 * Drives the configuration screen for a 4x2 home-screen weather widget. It shows a preview filled
 * with fixed sample forecasts, updates that preview as the user changes options, and on
 * confirmation saves a WidgetConfig and returns the widget id to the launcher. onPostCreate marks
 * the result as cancelled up front and starts with a specific location selected. The location
 * comes either from a search screen launched with SEARCH_RESULTS, whose result fills the location
 * text, or from the device position after the base class's permission check. createWidget reads
 * the option controls into a new WidgetConfig, and finishWidgetSetup stores it, schedules an
 * immediate widget update and sets RESULT_OK.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.zaldalix.weatherforecastuk.receiver.WidgetReceiver_4X2;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;
import com.zaldalix.weatherforecastuk.util.WidgetJobScheduler;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class WidgetConfiguration_4x2_Activity extends WidgetConfigurationBase {

    /**
     * Request code for the location search. onActivityResult reacts only to this code.
     */
    public static final int SEARCH_RESULTS = 0;
    /**
     * View fields stay null until assigned from the layout. onPostCreate and the handlers
     * dereference them without null checks, so they must be bound before onPostCreate runs.
     */
    RadioGroup widgetTypeRadioGroup;
    RadioGroup showWhatRadioGroup;
    Button createWidgetButton;
    Button chooseLocationButton;
    TextView locationLabel;
    TextView location;
    CheckBox transparentBackground;
    CheckBox removeLocation;
    CheckBox addRefresh;
    RadioGroup iconTypeRadioGroup;
    ViewGroup widgetLayout;
    TextView widgetLocationName;
    TextView day0;
    TextView day1;
    TextView day2;
    TextView day3;
    TextView day4;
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
    LinearLayout currentLocationPermissionWarningLayout;
    TextView currentLocationPermissionWarningText;
    TextView lastUpdateTime;
    RadioButton specificLocationRadioButton;

    /**
     * Id of the widget being configured. It is echoed back in both the cancelled and the OK result
     * intents, and stored in the config.
     */
    int widgetId;

    /**
     * createWidget builds a new one on every call, and finishWidgetSetup persists it.
     */
    private WidgetConfig config;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(this, "Entering configuration of 4x2 widget");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        DevicePhysicalLocation.instance();

        // With SHOW_ADS set, the create button is shown but disabled and the upgrade dialog opens.
        if (WeatherForecastUKApplication.SHOW_ADS) {
            createWidgetButton.setVisibility(View.VISIBLE);
            createWidgetButton.setEnabled(false);

            UpgradeDialog.get(this).show();
        }

        widgetLocationName.setText("");

        // Preview time as hours and minutes at the UK offset from DateUtil. For example, 13:05 UTC
        // with a +01:00 offset shows 14:05.
        lastUpdateTime.setText(DateTimeFormatter.ofPattern("HH:mm").format(LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset())));

        // The preview starts with simple icons and the day-based sample data. These match what
        // iconTypeChosen and weatherForChosen set for those options.
        icon0.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.LIGHT_RAIN.getSimpleResourceId()));
        icon1.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY_INTERVALS.getSimpleResourceId()));
        icon2.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.SUNNY.getSimpleResourceId()));
        icon3.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.MEDIUM_LEVEL_CLOUD.getSimpleResourceId()));
        icon4.setImageDrawable(ContextCompat.getDrawable(this, WeatherType.HEAVY_RAIN.getSimpleResourceId()));

        temp0.setText("12°/5°");
        temp1.setText("9°/4°");
        temp2.setText("15°/6°");
        temp3.setText("7°/2°");
        temp4.setText("8°/3°");

        day0.setText("Mon");
        day1.setText("Tue");
        day2.setText("Wed");
        day3.setText("Thu");
        day4.setText("Fri");

        // RESULT_CANCELED is set first, so leaving the screen any way other than through
        // finishWidgetSetup reports a cancelled configuration for widgetId to the launcher.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, resultValue);

        // performClick checks the specific-location button and runs its click listener.
        // locationTypeChosen then sets up the location controls for this default choice.
        specificLocationRadioButton.performClick();
    }

    /**
     * Rewrites the preview labels for the checked show-what option. If no branch matches, the
     * preview is left unchanged.
     */
    public void weatherForChosen() {
        if (showWhatRadioGroup.getCheckedRadioButtonId() == R.id.todayAndNextFourDaysRadioButton) {
            temp0.setText("12°/5°");
            temp1.setText("9°/4°");
            temp2.setText("15°/6°");
            temp3.setText("7°/2°");
            temp4.setText("8°/3°");

            day0.setText("Mon");
            day1.setText("Tue");
            day2.setText("Wed");
            day3.setText("Thu");
            day4.setText("Fri");
        } else if (showWhatRadioGroup.getCheckedRadioButtonId() == R.id.nowAndNextFourHoursRadioButton) {
            temp0.setText("12°");
            temp1.setText("9°");
            temp2.setText("15°");
            temp3.setText("7°");
            temp4.setText("8°");

            day0.setText("09:00");
            day1.setText("10:00");
            day2.setText("11:00");
            day3.setText("12:00");
            day4.setText("13:00");
        } else if (showWhatRadioGroup.getCheckedRadioButtonId() == R.id.nowAndNextTwelveHoursRadioButton) {
            temp0.setText("12°");
            temp1.setText("9°");
            temp2.setText("15°");
            temp3.setText("7°");
            temp4.setText("8°");

            day0.setText("09:00");
            day1.setText("12:00");
            day2.setText("15:00");
            day3.setText("18:00");
            day4.setText("21:00");
        }
    }

    /**
     * Any checked id other than current location, including none, is treated as a specific
     * location.
     */
    public void locationTypeChosen() {
        if (widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton) {
            // Delegates to the base class's permission check for the current location.
            checkPermissionsForCurrentLocation();
        } else {
            locationLabel.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);

            // The create button appears only once a location name is present. onActivityResult
            // fills location and shows the button.
            createWidgetButton.setVisibility(location.getText().length() > 0 ? View.VISIBLE : View.GONE);

            chooseLocationButton.setVisibility(View.VISIBLE);
            chooseLocationButton.setText(location.getText().length() > 0 ? "Change Location" : "Choose Location");

            currentLocationPermissionWarningLayout.setVisibility(View.GONE);
        }
    }

    @Override
    void switchToFixedLocation() {
        // RadioGroup.check changes the selection but fires no OnClickListener, so this call does
        // not run locationTypeChosen.
        widgetTypeRadioGroup.check(R.id.specificLocationRadioButton);
    }

    @Override
    void currentLocationChosenWithPermission() {
        // Current location needs no search result. The create button is shown and the location
        // picker controls are hidden.
        createWidgetButton.setVisibility(View.VISIBLE);

        locationLabel.setVisibility(View.GONE);
        location.setVisibility(View.GONE);

        chooseLocationButton.setVisibility(View.GONE);

        // The preview shows a fixed label instead of a place name.
        widgetLocationName.setText("My location");
    }

    public void iconTypeChosen() {
        // Any state other than simple, including no checked button, shows the realistic icon set.
        if (iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons) {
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

    public void updateExampleWidget() {
        if (transparentBackground.isChecked()) {
            // Alpha 00 makes the preview background fully transparent.
            widgetLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        } else {
            // Unchecking restores the drawable background rather than a plain color.
            widgetLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.widget_background));
        }
    }

    public void removeLocation() {
        // GONE is used so the name and highlight line give up their space in the preview.
        if (removeLocation.isChecked()) {
            widgetLayout.findViewById(R.id.location_name).setVisibility(View.GONE);
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.GONE);
        } else {
            widgetLayout.findViewById(R.id.location_name).setVisibility(View.VISIBLE);
            widgetLayout.findViewById(R.id.highlightLine).setVisibility(View.VISIBLE);
        }
    }

    public void addRefresh() {
        if (addRefresh.isChecked()) {
            // The refresh row is visible only while the box is checked.
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.VISIBLE);
        } else {
            widgetLayout.findViewById(R.id.refreshLayout).setVisibility(View.GONE);
        }
    }

    public void chooseLocation() {
        // The search result returns to onActivityResult with SEARCH_RESULTS.
        SearchActivity_.intent(this).startForResult(SEARCH_RESULTS);
    }

    public void createWidget() {
        // Radio state is read once, so the config reflects the controls at the moment of the
        // click.
        boolean currentLocationChosen = widgetTypeRadioGroup.getCheckedRadioButtonId() == R.id.currentLocationRadioButton;
        boolean simpleIcons = iconTypeRadioGroup.getCheckedRadioButtonId() == R.id.simpleIcons;

        // A new config is built on each click, so nothing from an earlier attempt carries over.
        config = new WidgetConfig();

        config.setWidgetSize(WidgetSize.FOUR_BY_TWO);
        config.setWidgetId(widgetId);

        config.setTransparentBackground(transparentBackground.isChecked());

        config.setWidgetIconType(simpleIcons ? WidgetIconType.SIMPLE : WidgetIconType.REALISTIC);

        config.setHideLocation(removeLocation.isChecked());

        config.setAddRefreshIconAndTime(addRefresh.isChecked());

        // Each show-what button maps to one WidgetShowWhat. With none checked the id is -1, the
        // default branch throws, and no config is saved.
        switch (showWhatRadioGroup.getCheckedRadioButtonId()) {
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

        if (currentLocationChosen) {
            config.setWidgetType(WidgetType.CURRENT_LOCATION);
        } else {
            // A specific location links the config to the location currently selected in
            // LocationDataHelper. This is the same value onActivityResult displayed.
            config.setWidgetType(WidgetType.SPECIFIC_LOCATION);

            // Link the widget to the location chosen in the search
            config.getActualLocation().setTarget(LocationDataHelper.getCurrentSelectedLocation());
        }

        // Persists the config and returns to the launcher. The activity finishes inside this call.
        finishWidgetSetup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or another request code leaves the location and buttons as they were.
        if (requestCode == SEARCH_RESULTS && resultCode == RESULT_OK) {
            // The location name is read from the helper, not from the result intent.
            location.setText(LocationDataHelper.getCurrentSelectedLocation().getLocationName());
            chooseLocationButton.setText("Change Location");
            createWidgetButton.setVisibility(View.VISIBLE);
            // The preview name copies the displayed location text.
            widgetLocationName.setText(location.getText());
        }

    }

    private void finishWidgetSetup() {
        // ObjectBox put inserts the new config for this widget and assigns its id.
        ObjectBox.get().boxFor(WidgetConfig.class).put(config);

        // Requests an immediate update for 4x2 widgets through WidgetJobScheduler.
        WidgetJobScheduler.scheduleNow(this, new WidgetReceiver_4X2());

        // OK, send back to launcher
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the same widgetId replaces the cancelled result set in onPostCreate, so
        // the launcher keeps the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
