/*
 * Keeps two ObjectBox stores. One holds Met Office locations, loaded once from a bundled
 * '#'-separated asset. The other holds ForecastLocation rows the user has picked, with flags for
 * which one is current and which are favourites, plus a usage sequence.
 * buildMetOfficeLocationsBoxStore fills the Met Office store, and getClosestLocation scans it by
 * distance. getForecastLocation turns a match into a ForecastLocation, and
 * setCurrentSelectedLocation persists that as the single current row. Every store access goes
 * through ObjectBox.get(), so ObjectBox.init must run before any method here.
 */
package com.zaldalix.weatherforecastuk.util;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.ForecastLocation_;
import com.zaldalix.weatherforecastuk.model.ISource;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel_;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationDataHelper {
    /**
     * Fallback used by getClosestLocation(Location) when there is neither a device fix nor a
     * stored current location.
     */
    public static final ForecastLocation LONDON = new ForecastLocation(0, 0, -0.127758, 51.507351, "London", "London", false, true);

    /**
     * Column positions within one asset line. Columns past index 4 are never read.
     */
    private static final int ID_INDEX = 1;
    private static final int NAME_INDEX = 0;
    private static final int REGION_INDEX = 4;
    private static final int LATITUDE_INDEX = 2;
    private static final int LONGITUDE_INDEX = 3;

    private static final String FORECAST_LOCATIONS_COMPRESSED_CSV = "forecastLocationsCompressed.csv";

    /**
     * Used only to open the bundled asset, so the static methods work without an instance.
     */
    private Context context;

    public LocationDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Loads only when the box is empty, so later calls cost one query and one count.
     */
    public void buildMetOfficeLocationsBoxStore() {
        Box<MetOfficeLocationModel> metOfficeLocationModelBox = ObjectBox.get().boxFor(MetOfficeLocationModel.class);

        // Wipe the stored locations if the known corrupted entry is present so they get reloaded
        final long timeAutoCorrectStart = System.currentTimeMillis();
        // Any stored row with this locationId marks the whole store as stale.
        List<MetOfficeLocationModel> corruptedLocations = metOfficeLocationModelBox.query()
                                                                                   .equal(MetOfficeLocationModel_.locationId, 350022)
                                                                                   .build()
                                                                                   .find();
        if (!corruptedLocations.isEmpty()) {
            // Emptying the box makes the count check below see zero, so every row is loaded again
            // from the asset.
            metOfficeLocationModelBox.removeAll();
            Log.i(LocationDataHelper.class.toString() + ".buildMetOfficeLocationsBoxStore(): Found corrupted locations in location storage.  Wiping clean and reloading.");
            Log.performance(this, "Time to search and clear box store with "+MetOfficeLocationModel.class.getSimpleName(), timeAutoCorrectStart);
        }

        // The empty check is what stops repeat calls from inserting the asset rows a second time.
        if (metOfficeLocationModelBox.count() == 0) {
            final long timeStart = System.currentTimeMillis();
            // If parsing fails partway, the rows read so far are stored. The box is then
            // non-empty, so later calls do not retry.
            List<MetOfficeLocationModel> locations = buildLocationsDataModel();
            metOfficeLocationModelBox.put(locations);
            Log.performance(this,"Time to load box store with "+MetOfficeLocationModel.class.getSimpleName()+" x "+locations.size(), timeStart);
        }
    }

    @Nullable
    public static ForecastLocation getCurrentSelectedLocation() {
        Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);
        List<ForecastLocation> currentSelectedLocation = forecastLocationBox.query().equal(ForecastLocation_.currentLocation, true).build().find();

        if (currentSelectedLocation.isEmpty()) {
            return null;
        }

        if (currentSelectedLocation.size() > 1) {
            Log.e(LocationDataHelper.class.toString() + ".getCurrentSelectedLocation(): "+currentSelectedLocation.size()+ " current locations found.  Returning the first!");
        }

        return currentSelectedLocation.get(0);
    }

    /**
     * Clears the current flag on every flagged row, then flags the chosen location and gives it
     * the next usage sequence. An existing row with the same full address, compared
     * case-insensitively, is reused instead of inserting a duplicate.
     */
    public static void setCurrentSelectedLocation(@NonNull ForecastLocation selectedLocation) {
        Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);

        List<ForecastLocation> amendedLocations = new ArrayList<>();

        // Clear the previous current location status
        List<ForecastLocation> currentSelectedLocations = forecastLocationBox.query().equal(ForecastLocation_.currentLocation, true).build().find();
        if (currentSelectedLocations.size() > 1) {
            Log.e(LocationDataHelper.class.toString() + ".setCurrentSelectedLocation(): There are "+currentSelectedLocations.size()+" current locations.  This is an invalid state!");
        }
        for (ForecastLocation clearedLocation : currentSelectedLocations) {
            clearedLocation.setCurrentLocation(false);
        }
        amendedLocations.addAll(currentSelectedLocations);

        // Find the highest recently used sequence and increment by 1
        long currentHighestUsageSequence = forecastLocationBox.query().build().property(ForecastLocation_.locationUsageSequence).max();
        long newUsageSequence = currentHighestUsageSequence + 1;

        // If currently selected location is new then add it to the list and set its current location property to true
        List<ForecastLocation> searchResults = forecastLocationBox.query().equal(ForecastLocation_.fullAddress, selectedLocation.getFullAddress(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().find();
        if (searchResults.isEmpty()) {
            Log.d(LocationDataHelper.class.toString()+"Setting current location for new location: " + selectedLocation.getLocationName());
            selectedLocation.setCurrentLocation(true);
            // The long maximum is narrowed to int for the entity field.
            selectedLocation.setLocationUsageSequence((int)newUsageSequence);
            amendedLocations.add(selectedLocation);
        }
        // else set previously persisted locations current location property to true.
        else {
            Log.d(LocationDataHelper.class.toString()+"Setting current location for existing location: " + searchResults.get(0).getLocationName());
            searchResults.get(0).setCurrentLocation(true);
            searchResults.get(0).setLocationUsageSequence((int)newUsageSequence);
            amendedLocations.add(searchResults.get(0));
        }

        // A single put writes the cleared rows and the newly current row together.
        forecastLocationBox.put(amendedLocations);
        Log.i("LocationDataHelper.setCurrentSelectedLocation() - Set "+selectedLocation.getLocationName()+ " as current location");
    }

    /**
     * Precondition: a current location must already be stored, because the result of
     * getCurrentSelectedLocation is used without a null check.
     */
    public static void updateFavouriteStatus(boolean makeFavourite) {
        Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);

        ForecastLocation forecastLocation = getCurrentSelectedLocation();
        forecastLocation.setFavouriteLocation(makeFavourite);

        forecastLocationBox.put(forecastLocation);

        Log.i("LocationDataHelper.updateFavouriteStatus(): "+forecastLocation.getLocationName()+" favourite status updated to "+forecastLocation.isFavouriteLocation());
    }

    public static List<ForecastLocation> getFavouriteLocations() {
        Box<ForecastLocation> forecastLocationBox = ObjectBox.get().boxFor(ForecastLocation.class);

        return forecastLocationBox.query().equal(ForecastLocation_.favouriteLocation, true).build().find();
    }

    @NonNull
    private List<MetOfficeLocationModel> buildLocationsDataModel() {
        ArrayList<MetOfficeLocationModel> locationList = new ArrayList<>();

        final long timeStart = System.currentTimeMillis();

        InputStreamReader stream = null;
        BufferedReader reader = null;
        try {
            Log.d(this, "buildLocationsDataModel(): Reading compressed forecast locations file");
            stream = new InputStreamReader(context.getAssets().open(FORECAST_LOCATIONS_COMPRESSED_CSV));
            reader = new BufferedReader(stream);
            String line;
            while ((line = reader.readLine()) != null) {
                processLocationAndAddToList(locationList, line);
            }
        } catch (Exception e) {
            Log.e(this, "buildLocationsDataModel(): Failed to parse compressed forecast locations file", e);
        } finally {
            // Runs on success and on failure alike, so both readers are always offered a close.
            closeResources(reader, stream);
            Log.d(this, "buildLocationsDataModel(): Finished reading compressed forecast locations file in " + (Calendar.getInstance().getTimeInMillis() - timeStart) + "ms");
        }

        return locationList;
    }

    /**
     * Loads every row into memory. getClosestLocation calls this on each lookup.
     */
    public static List<MetOfficeLocationModel> getMetOfficeLocations() {
        Box<MetOfficeLocationModel> metOfficeLocationModelBox = ObjectBox.get().boxFor(MetOfficeLocationModel.class);

        return metOfficeLocationModelBox.getAll();
    }

    /**
     * Example line "Foo#123#51.5#-0.1#Bar" gives name Foo, id 123, latitude 51.5, longitude -0.1
     * and region Bar.
     */
    private void processLocationAndAddToList(List<MetOfficeLocationModel> list, String line) {
        // A line with fewer than five fields, or a non-numeric id or coordinate, throws here. That
        // ends the whole read in the caller's catch block.
        String[] tokens = line.split("#");
        double latitude = Double.parseDouble(tokens[LATITUDE_INDEX]);
        double longitude = Double.parseDouble(tokens[LONGITUDE_INDEX]);
        int id = Integer.parseInt(tokens[ID_INDEX]);
        String name = tokens[NAME_INDEX];
        String region = tokens[REGION_INDEX];

        // Every row gets the Europe/London time zone. Longitude is passed before latitude, which
        // is the reverse of the file's column order.
        list.add(new MetOfficeLocationModel(0, region, name, id, longitude, latitude, "Europe/London"));
    }

    /**
     * Closing the BufferedReader also closes the reader it wraps, so the second close has no
     * further effect.
     */
    private void closeResources(BufferedReader reader, InputStreamReader stream) {
        try {
            if (reader != null) {
                reader.close();
            }
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            Log.e(this, "closeResources(): Failed to close resource while parsing compressed forecast locations file", e);
        }
    }

    /**
     * For a null location, this falls back first to the stored current location, by handing that
     * to the ForecastLocation overload, and then to LONDON. A non-null fix has only its latitude
     * and longitude copied.
     */
    public static MetOfficeLocationModel getClosestLocation(@Nullable Location newLoc) {
        ForecastLocation location = new ForecastLocation();

        if (newLoc == null) {
            // The Exception is built only to log the caller's stack trace; it is never thrown.
            Log.i("LocationDataHelper.getClosetLocation(), location was null. "+ android.util.Log.getStackTraceString(new Exception()));

            ForecastLocation currentSelectedLocation = LocationDataHelper.getCurrentSelectedLocation();
            if (currentSelectedLocation != null) {
                Log.i("LocationDataHelper.getClosetLocation() - Falling back on current selected location of: "+currentSelectedLocation.getFullAddress());
                return getClosestLocation(currentSelectedLocation);
            }
            else {
                Log.i("LocationDataHelper.getClosetLocation() - No current selected location existed either.  Falling back on London.");
                location = LONDON;
            }
        } else {
            location.setLongitude(newLoc.getLongitude());
            location.setLatitude(newLoc.getLatitude());
        }

        return getClosestLocation(location);
    }

    public static MetOfficeLocationModel getClosestLocation(@NonNull ForecastLocation incomingLocation) {
        return getClosestLocation(incomingLocation, new HashSet<>());
    }

    /**
     * Linear scan keeping the row with the smallest Location.distanceBetween result. Example: with
     * rows at 3 km and 5 km, forbidding the 3 km id returns the 5 km row.
     */
    public static MetOfficeLocationModel getClosestLocation(@NonNull ForecastLocation incomingLocation, @NonNull Set<Integer> forbiddenIds) {
        MetOfficeLocationModel closestLocation = null;
        float distanceToClosestLocation = Float.MAX_VALUE;

        for (MetOfficeLocationModel locationModel : getMetOfficeLocations()) {
            // Seeding with the first row means the result is null only when the store is empty. If
            // every id is forbidden, the first row is returned.
            if (closestLocation == null) {
                closestLocation = locationModel;
            }
            if (!forbiddenIds.contains(locationModel.getLocationId())) {
                // distanceBetween writes the distance in metres into element 0.
                float distance[] = new float[1];

                Location.distanceBetween(incomingLocation.getLatitude(), incomingLocation.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude(), distance);

                if (distance[0] < distanceToClosestLocation) {
                    distanceToClosestLocation = distance[0];
                    closestLocation = locationModel;
                }
            }
        }

        return closestLocation;
    }

    /**
     * Null in gives null out. The full address is the location name and its region, so
     * setCurrentSelectedLocation later matches this entry by them, and not a place of the same
     * name in another region.
     */
    public static ForecastLocation getForecastLocation(MetOfficeLocationModel metOfficeLocationModel) {
        if (metOfficeLocationModel == null) {
            return null;
        }

        ForecastLocation location = new ForecastLocation();
        // Only source, coordinates, name and full address are set here. The current flag and usage
        // sequence are set later by setCurrentSelectedLocation. Example: name Foo in region Bar
        // gives the full address "Foo, Bar".
        location.setSource(ISource.MET_OFFICE);
        location.setLatitude(metOfficeLocationModel.getLatitude());
        location.setLongitude(metOfficeLocationModel.getLongitude());
        location.setLocationName(metOfficeLocationModel.getLocationName());
        location.setFullAddress(metOfficeLocationModel.getLocationName() + ", " + metOfficeLocationModel.getRegionId());

        return location;
    }
}
