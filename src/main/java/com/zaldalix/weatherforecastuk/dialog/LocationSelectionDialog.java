/*
 * Shows a scrollable list of forecast locations and acts on the one tapped. onCreateDialog builds
 * the rows through addLocation in a fixed order: current location (only with fine location
 * permission), each favourite, then new location, plus a tip when there are no favourites. Each
 * row's click handler takes one of three paths. A favourite becomes the selected location and the
 * host is told through INewLocationSelectedListener; new location opens the search screen for a
 * result; current location asks DevicePhysicalLocation for a fix and passes it to a reverse
 * geocode lookup that reports back to the host activity.
 */
package com.zaldalix.weatherforecastuk.dialog;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity;
import com.zaldalix.weatherforecastuk.activity.SearchActivity_;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IReverseGeocodeLocationDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.ReverseGeocodeLocationDataManager;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.DevicePhysicalLocation;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.LocationDataHelper;
import com.zaldalix.weatherforecastuk.util.Log;

public class LocationSelectionDialog extends DialogFragment {
    /**
     * Both constants label the two fixed rows and are also the keys the click handler compares the
     * row text against, so editing one string changes the display and the matching together.
     */
    public static final String CURRENT_LOCATION = "Current location";
    public static final String NEW_LOCATION = "New location";

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity thisActivity = getActivity();

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        //We have to wrap the linear layout in a scroll view to ensure the full list is displayed on low resolution and low res/low row devices
        LinearLayout linearLayout = new LinearLayout(getActivity());
        // Padding is 25 dp left, 15 dp top, 25 dp right and 25 dp bottom, converted to pixels for
        // this screen's density.
        linearLayout.setPadding(Dp.dpToPixels(thisActivity,25), Dp.dpToPixels(thisActivity,15), Dp.dpToPixels(thisActivity,25), Dp.dpToPixels(thisActivity,25));

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //If users have opted out of using permissions you can't pick current location, so only add it if they
        //are opted in
        if (ActivityCompat.checkSelfPermission(WeatherForecastUKApplication.CONTEXT, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            addLocation(inflater, linearLayout, CURRENT_LOCATION, R.drawable.ic_my_location_24dp);
        }

        // Only favourite rows get a tag. The click handler uses the tag to tell them from the
        // untagged current and new rows, and checks it first, so a favourite that happens to be
        // named like a fixed row still selects the favourite.
        for (final ForecastLocation forecastLocation : LocationDataHelper.getFavouriteLocations()) {
            addLocation(inflater, linearLayout, forecastLocation.getLocationName(), R.drawable.ic_location_on_24dp).setTag(forecastLocation);
        }

        // This row is added unconditionally, so the list is never empty, even with no permission
        // and no favourites.
        addLocation(inflater, linearLayout, NEW_LOCATION, R.drawable.ic_add_circle_outline_24dp);

        // The tip sits below the new location row and appears only while there are no favourites.
        if (LocationDataHelper.getFavouriteLocations().isEmpty()) {
            TextView textView = new TextView(getActivity());
            textView.setText("Tip: Add favourite locations here with the star icon");
            textView.setTextSize(12);
            textView.setPadding(Dp.dpToPixels(getActivity(),5),Dp.dpToPixels(getActivity(),7),0,0);
            linearLayout.addView(textView);
        }

        final ScrollView scrollview = new ScrollView(getActivity());
        scrollview.addView(linearLayout);

        // The dialog has no buttons, so tapping a row or cancelling is the only way out;
        // setCancelable(true) lets the back key close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose new location")
                .setView(scrollview)
                .setCancelable(true);

        return builder.create();
    }

    @MainThread
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only adds logging; the super call does the DialogFragment teardown and must stay.
        Log.d(this, "onDismiss()");
        super.onDismiss(dialog);
    }

    /**
     * Inflates one row with the given label and icon, attaches the shared click handler, appends
     * the row to linearLayout and returns it so the caller can set a tag. The inflate is given no
     * parent, so the row joins the list only through the addView at the end.
     */
    private LinearLayout addLocation(LayoutInflater inflater, LinearLayout linearLayout, String locationName, int imageId) {
        // Captured while the fragment is still attached, because the location callbacks below run
        // after dismiss(), when getActivity() can return null.
        final Activity callingActivity = getActivity();

        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.location_selection_row, null);

        TextView textView = ll.findViewById(R.id.locationText);
        textView.setText(locationName);
        ImageView imageView = ll.findViewById(R.id.locationImage);
        imageView.setImageDrawable(ContextCompat.getDrawable(callingActivity, imageId));

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NonNull View v) {
                // A null tag means one of the two fixed rows.
                ForecastLocation forecastLocation = (ForecastLocation) v.getTag();

                if (forecastLocation != null) {
                    //This is a favourite location
                    Log.i(LocationSelectionDialog.this, "New location selected (via tag): '" + forecastLocation.toString() + "'");
                    // The selection is stored before the host is notified, so the host can read
                    // the new location inside onNewLocationSelected.
                    LocationDataHelper.setCurrentSelectedLocation(forecastLocation);
                    dismiss();
                    // A host that does not implement the interface is skipped silently; the stored
                    // selection still changes.
                    if (getActivity() instanceof INewLocationSelectedListener) {
                        Log.d(LocationSelectionDialog.this, " - executing onNewLocationSelected()");
                        ((INewLocationSelectedListener) getActivity()).onNewLocationSelected();
                    }
                } else {
                    // Fixed rows are identified by the text that addLocation set, compared with
                    // the two constants.
                    TextView textView = v.findViewById(R.id.locationText);
                    String locationName = textView.getText().toString();
                    Log.i(LocationSelectionDialog.this, "New location selected (new/current): '" + locationName + "'");

                    if (NEW_LOCATION.equals(locationName)) {
                        Log.d(LocationSelectionDialog.this, "Launching new location search activity");
                        dismiss();
                        Log.d(LocationSelectionDialog.this, "LocationSelectionDialog dismissed");
                        // The search screen is started from the host activity, so its result goes
                        // to that activity under this request code rather than to the already
                        // dismissed dialog.
                        SearchActivity_.intent(LocationSelectionDialog.this.getActivity()).startForResult(ForecastActivity.SEARCH_RESULTS_REQUEST_CODE);
                    } else if (CURRENT_LOCATION.equals(locationName)) {
                        Log.d(this, "Launching DevicePhysicalLocation");
                        // The listener outlives the dialog and touches only callingActivity. The
                        // 5000 passed below is the timeout value handed to DevicePhysicalLocation.
                        DevicePhysicalLocation.instance().registerLocationListener(new DevicePhysicalLocation.Listener() {
                            @Override
                            public void onLocationFound(@Nullable Location location) {
                                // Drops the result while the host is closing, so no toast or
                                // lookup runs against a finishing activity.
                                if (callingActivity.isFinishing()) {
                                    return;
                                }

                                if (location == null) {
                                    Toast.makeText(callingActivity, "Location unavailable.  Please choose another option.", Toast.LENGTH_LONG).show();
                                } else {
                                    Log.i(LocationSelectionDialog.this, "Working with current location on change location");
                                    if (callingActivity == null) {
                                        Log.unexpectedScenario(new IllegalStateException("Unable to call reverse geocode as calling activity was null"));
                                    } else {
                                        // Precondition: the host activity must implement
                                        // IReverseGeocodeLocationDataCallback, because it is cast
                                        // here to receive the looked-up location.
                                        new ReverseGeocodeLocationDataManager((IReverseGeocodeLocationDataCallback) callingActivity).findLocation(location.getLatitude(), location.getLongitude());
                                    }
                                }
                            }

                            @Override
                            public void onLocationTimeout(@Nullable Location location) {
                                // With no location at all, the user is told to pick another
                                // option. A location that still arrives here is handled exactly as
                                // a found one.
                                if (location == null) {
                                    Log.d(LocationSelectionDialog.this, "onLocationTimeout() " + callingActivity);
                                    if (callingActivity != null && !callingActivity.isFinishing()) {
                                        Toast.makeText(callingActivity, "Location unavailable.  Please choose another option.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Log.d(callingActivity, "location timed out but still able to use shared preference last location");
                                    onLocationFound(location);
                                }
                            }
                        }, 5000);
                        //The location request is now running; the listener above handles its result,
                        //so this dialog can be dismissed.
                        LocationSelectionDialog.this.dismiss();
                    } else {
                        // The untagged rows built in onCreateDialog always carry one of the two
                        // constants, so this branch only logs an unexpected label.
                        Log.e(this, "Neither current nor new location was matched.  Location name was '" + locationName + "'");
                        Log.unexpectedScenario(new IllegalStateException("Neither current nor new location was matched.  Location name was '" + locationName + "'"));
                    }
                }
            }
        });

        linearLayout.addView(ll);
        return ll;
    }
}
