package com.zaldalix.weatherforecastuk.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.Arrays;

/**
 * Base of the widget configuration screens. A current location widget needs fine location and,
 * from Android 10, background location too, because widgets are updated while the app is not in
 * the foreground. The layouts hold the warning views currentLocationPermissionWarning and
 * currentLocationPermissionWarningText, shown when the permission is refused.
 */
public abstract class WidgetConfigurationBase extends AppCompatActivity {

    private static final int LOCATION_PERMISSIONS_REQUEST_CODE = 10;

    /**
     * Called when a location permission is refused, so the form goes back to a chosen location.
     */
    abstract void switchToFixedLocation();

    /**
     * Called once every location permission a current location widget needs is held.
     */
    abstract void currentLocationChosenWithPermission();

    /**
     * Asks for the first permission still missing. Background location can only be asked for
     * once fine location is held, so the permissions are requested one at a time and each grant
     * comes back here through onRequestPermissionsResult.
     */
    void checkPermissionsForCurrentLocation() {
        String missingPermission = getMissingLocationPermission();
        if (missingPermission == null) {
            findViewById(R.id.currentLocationPermissionWarning).setVisibility(View.GONE);
            currentLocationChosenWithPermission();
        } else {
            Log.d(this, "Requesting " + missingPermission + " for a current location widget");
            ActivityCompat.requestPermissions(this, new String[]{missingPermission}, LOCATION_PERMISSIONS_REQUEST_CODE);
        }
    }

    private String getMissingLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return Manifest.permission.ACCESS_FINE_LOCATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSIONS_REQUEST_CODE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Goes on to the next missing permission, or to the current location form.
            checkPermissionsForCurrentLocation();
        } else {
            // An interrupted request has empty results and counts as refused.
            Log.i(this, "Location permission refused for widget: " + Arrays.toString(permissions));
            // Without a rationale to show, Android no longer asks, so only the system settings
            // can grant it.
            if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                TextView warningText = findViewById(R.id.currentLocationPermissionWarningText);
                warningText.setText("Location permission is needed to show the weather for your current location. "
                        + "Allow this app to use your location all the time in the Android settings.");
            }
            findViewById(R.id.currentLocationPermissionWarning).setVisibility(View.VISIBLE);
            switchToFixedLocation();
        }
    }
}
