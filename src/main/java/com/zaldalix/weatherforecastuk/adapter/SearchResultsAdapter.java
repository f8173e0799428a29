/*
 * Fills a list of search results, one row per ForecastLocation, with its name, full address, and
 * straight-line distance and 16-point compass direction from the device's current location.
 * getView inflates new rows or reuses recycled ones through a ViewHolder kept in the row's tag,
 * then calls distanceFromCurrentLocation and bearingFromCurrentLocation. Both helpers build a
 * Location from the result's coordinates with getLocation. When no current location is given, the
 * distance row is hidden and both helpers return "Unavailable".
 */
package com.zaldalix.weatherforecastuk.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SearchResultsAdapter extends ArrayAdapter<ForecastLocation> {
    private final List<ForecastLocation> data;
    private final Context context;
    /**
     * May be null; it is fixed for the adapter's life, so either every row shows distances or none
     * does.
     */
    private final Location currentLocation;
    private int lastPosition = -1;

    public SearchResultsAdapter(List<ForecastLocation> data, Context context, Location currentLocation) {
        super(context, R.layout.search_result_row_item, data);
        this.data = data;
        this.context = context;
        this.currentLocation = currentLocation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForecastLocation forecastLocation = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.search_result_row_item, parent, false);
            viewHolder.displayName = convertView.findViewById(R.id.displayName);
            viewHolder.distance = convertView.findViewById(R.id.distance);
            viewHolder.fullAddress = convertView.findViewById(R.id.fullAddress);
            // The row is hidden only when it is first inflated; that is enough because
            // currentLocation never changes, so any recycled row was built under the same
            // condition.
            if(currentLocation == null){
                convertView.findViewById(R.id.distanceRow).setVisibility(View.GONE);
            }

            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its ViewHolder, so the three view lookups are skipped
            // and only the text is rebound below.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;

        viewHolder.displayName.setText(forecastLocation.getLocationName());
        // The row reads as distance then direction, e.g. "15mi West".
        viewHolder.distance.setText(distanceFromCurrentLocation(forecastLocation) + " " + bearingFromCurrentLocation(forecastLocation));
        viewHolder.fullAddress.setText(forecastLocation.getFullAddress());

        return result;
    }

    /**
     * distanceTo gives metres, which the factor converts to miles. Under one mile one decimal is
     * kept (1500 m → 0.93 → "0.9mi"); otherwise the value is truncated to whole miles and grouped
     * for the default locale (25000 m → 15.53 → "15mi", 2,000,000 m → "1,242mi" in an English
     * locale).
     */
    private String distanceFromCurrentLocation(ForecastLocation loc){
        if(currentLocation == null){
            return "Unavailable";
        }
        Location otherLocation = getLocation(loc);
        double distance = currentLocation.distanceTo(otherLocation) * 0.000621371192;
        if (distance < 1.0) {
            return String.format(Locale.getDefault(), "%.1fmi", distance);
        }
        else {
            return NumberFormat.getNumberInstance(Locale.getDefault()).format((int) distance) + "mi";
        }
    }

    /**
     * The provider name is left empty because only latitude and longitude feed distanceTo and
     * bearingTo.
     */
    private Location getLocation(ForecastLocation loc){
        Location otherLocation = new Location("");
        otherLocation.setLatitude(loc.getLatitude());
        otherLocation.setLongitude(loc.getLongitude());
        return otherLocation;
    }

    /**
     * bearingTo returns degrees in -180..180, so negatives are shifted by 360 into 0..360. The
     * circle is then split into 16 bands of 22.5°, each centred on a compass point, with North
     * wrapping around 0 from 348.75 up to 11.25. For example -100° becomes 260°, which falls in
     * 258.75..281.25 and gives "West".
     */
    private String bearingFromCurrentLocation(ForecastLocation loc) {
        if(currentLocation == null){
            return "Unavailable";
        }
        Location otherLocation = getLocation(loc);
        float bearing = currentLocation.bearingTo(otherLocation);
        if (bearing < 0) {
            bearing += 360;
        }
        boolean isNorth = (bearing >= 348.75) || (bearing < 11.25);
        if (isNorth) {
            return "North";
        }
        boolean isNorthNortheast = (bearing >= 11.25) && (bearing < 33.75);
        if(isNorthNortheast){
            return "North-Northeast";
        }
        boolean isNortheast = (bearing >= 33.75) && (bearing < 56.25);
        if(isNortheast){
            return "Northeast";
        }
        boolean isEastNorthEast = (bearing >= 56.25) && (bearing < 78.75);
        if(isEastNorthEast){
            return "East-Northeast";
        }
        boolean isEast = (bearing >= 78.75) && (bearing < 101.25);
        if(isEast){
            return "East";
        }
        boolean isEastSouthEast = (bearing >= 101.25) && (bearing < 123.75);
        if(isEastSouthEast){
            return "East-Southeast";
        }
        boolean isSouthEast = (bearing >= 123.75) && (bearing < 146.25);
        if(isSouthEast){
            return "Southeast";
        }
        boolean isSouthSouthEast = (bearing >= 146.25) && (bearing < 168.75);
        if(isSouthSouthEast){
            return "South-Southeast";
        }
        boolean isSouth = (bearing >= 168.75) && (bearing < 191.25);
        if(isSouth){
            return "South";
        }
        boolean isSouthSouthWest = (bearing >= 191.25) && (bearing < 213.75);
        if(isSouthSouthWest){
            return "South-Southwest";
        }
        boolean isSouthWest = (bearing >= 213.75) && (bearing < 236.25);
        if(isSouthWest){
            return "Southwest";
        }
        boolean isWestSouthWest = (bearing >= 236.25) && (bearing < 258.75);
        if(isWestSouthWest){
            return "West-Southwest";
        }
        boolean isWest = (bearing >= 258.75) && (bearing < 281.25);
        if(isWest){
            return "West";
        }
        boolean isWestNorthWest = (bearing >= 281.25) && (bearing < 303.75);
        if(isWestNorthWest){
            return "West-Northwest";
        }
        boolean isNorthWest = (bearing >= 303.75) && (bearing < 326.25);
        if(isNorthWest){
            return "Northwest";
        }
        boolean isNorthNorthWest = (bearing >= 326.25) && (bearing < 348.75);
        if(isNorthNorthWest){
            return "North-Northwest";
        }
        // Reached only if the bearing fits no band, which with these contiguous ranges means a
        // value such as NaN that fails every comparison.
        return "";
    }

    // View lookup cache
    private static class ViewHolder {
        TextView displayName;
        TextView distance;
        TextView fullAddress;
    }
}
