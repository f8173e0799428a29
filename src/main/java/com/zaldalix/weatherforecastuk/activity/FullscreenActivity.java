package com.zaldalix.weatherforecastuk.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.helper.WeatherForecastTableGenerator;
import com.zaldalix.weatherforecastuk.data.IForecastDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherForecastDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

/**
 * The day tables of one location's forecast on the whole screen. Started from the detail page with
 * the long extra "forecast_location", the id of a stored ForecastLocation. The forecast comes
 * through WeatherForecastDataManager, so the stored forecast is used while it is fresh.
 */
public class FullscreenActivity extends AppCompatActivity implements IForecastDataCallback {

    public static final String FORECAST_LOCATION = "forecast_location";

    private LinearLayout tables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        tables = findViewById(R.id.fullscreenTables);

        // Only positive ids can be stored ones, as in ForecastActivity's widget launch.
        long forecastLocationId = getIntent().getLongExtra(FORECAST_LOCATION, Long.MIN_VALUE);
        ForecastLocation location = forecastLocationId > 0
                ? ObjectBox.get().boxFor(ForecastLocation.class).get(forecastLocationId) : null;
        if (location == null) {
            Log.e(this, "No stored forecast location with id " + forecastLocationId);
            Toast.makeText(this, "No location available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.fullscreenLocationName)).setText(location.getLocationName());
        new WeatherForecastDataManager(this).retrieveWeatherForecastData(location, false);
    }

    @Override
    public void onForecastDataRetrieved(WeatherForecastData forecastData) {
        new WeatherForecastTableGenerator(this).generateTables(forecastData, tables);
    }

    @Override
    public void onForecastDataFailure() {
        Toast.makeText(this, "Unable to get the forecast", Toast.LENGTH_SHORT).show();
    }
}
