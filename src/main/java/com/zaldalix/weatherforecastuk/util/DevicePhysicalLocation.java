/*
 * Keeps one shared instance that asks the fused location provider for high-accuracy fixes every
 * second and hands the accepted fix to waiting listeners. A fix is accepted when its accuracy is
 * under 500 m, or once a minute of searching has passed. At that point updates stop and the fix is
 * stored in shared preferences. After 10 seconds without an accepted fix, the provider's last
 * known location is delivered instead while the search keeps running. A queued listener not served
 * before its own timeout gets the stored location if it is under twelve hours old, or null.
 * Calling instance() more than 15 minutes after the last search started begins a new search.
 */
package com.zaldalix.weatherforecastuk.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Requests a location from the location services once and shares it with everything that needs that location.
// Registered listeners are called back once a location is found, or on timeout with the last persisted location.
public class DevicePhysicalLocation {

    /**
     * Computed in int arithmetic as 43,200,000, which fits in an int before widening to long;
     * getSharedPreferencesLocation rejects stored fixes at least this old.
     */
    private static final long TWELVE_HOURS_IN_MS = 1000 * 60 * 60 * 12; //Age that location needs to be less than to consider using

    /**
     * Created eagerly at class load, so the first location search starts then; only
     * clearCacheAndResetToBlankSlate replaces it.
     */
    private static DevicePhysicalLocation INSTANCE = new DevicePhysicalLocation();

    /**
     * Listeners waiting for a fix; updateListeners, the timeout handler and
     * clearCacheAndResetToBlankSlate each remove the entries they call.
     */
    private List<Listener> listeners = new ArrayList<>();

    private FusedLocationProviderClient client;
    /**
     * Replaced by each initialiseLocationRequests; instance() unregisters the old one from the
     * client first so the previous search stops delivering updates.
     */
    private LocationCallback locationCallback;

    /**
     * The fix last delivered to listeners; stays null until one arrives, and lets
     * registerLocationListener answer at once when no search is running.
     */
    private Location lastLocation = null;
    /**
     * Static, so it survives replacement of INSTANCE; it is the reference point for both the
     * 15-minute restart in instance() and the one-minute acceptance window in onLocationChanged.
     */
    private static long startLocationRequestTime;

    /**
     * onLocationFound may run synchronously inside registerLocationListener, with null when there
     * is no permission and no fix, or later on the main looper once a fix arrives.
     */
    public interface Listener {
        void onLocationFound(Location lastLocation);

        //Will return an up to 12 hours old location at best.  NOT guaranteed to be available
        void onLocationTimeout(Location lastPersistedLocation);
    }

    private boolean activeLocationSearchUnderway = false;     //Used to keep track if the backup find last location needs to be done or not

    /**
     * Private, so instances come only from INSTANCE; each construction starts a search
     * immediately.
     */
    private DevicePhysicalLocation() {
        Log.d(this, "Building new instance of DevicePhysicalLocation");
        client = LocationServices.getFusedLocationProviderClient(WeatherForecastUKApplication.CONTEXT);
        initialiseLocationRequests();
    }

    /**
     * Same as instance(), with the caller's label logged.
     */
    public static synchronized DevicePhysicalLocation instance(String requester) {
        Log.d(INSTANCE, "requesting instance from " + requester);
        return instance();
    }

    /**
     * Synchronized on the class, so two simultaneous callers cannot both restart the search.
     */
    public static synchronized DevicePhysicalLocation instance() {

        Log.d(INSTANCE, "System.currentTimeMillis: " + System.currentTimeMillis()
                                     + "  startLocationRequestTime: " + startLocationRequestTime
                                     + "   diff: " + TimeUtil.readableTime(System.currentTimeMillis() - startLocationRequestTime));


        //Restart the location search if more than 15 minutes have passed since the last location request was started
        if (System.currentTimeMillis() - startLocationRequestTime > 1000 * 60 * 15) {
            Log.i("DevicePhysicalLocation.instance(): Location last refreshed "
                                + TimeUtil.readableTime(System.currentTimeMillis() - startLocationRequestTime)
                                + " ago.  Rebuilding new instance and fetching fresh location");
            // Stops the previous request before a new callback replaces it; for example, a search
            // started at t=0 is restarted by a call 16 minutes later, because 960,000 ms exceeds
            // 900,000 ms.
            if (INSTANCE.getLocationCallback() != null) {
                INSTANCE.getClient().removeLocationUpdates(INSTANCE.getLocationCallback());
            }

            // Listeners already queued stay registered and are served by the new search.
            INSTANCE.initialiseLocationRequests();
        } else {
            Log.d(INSTANCE, "15 minutes haven't passed since last start location request time, so not refreshing");
        }

        Log.d(INSTANCE, "Returning instance");
        return INSTANCE;
    }





    private void initialiseLocationRequests() {

        // Stamped before the permission check; if permission is granted, onLocationChanged
        // measures its one-minute window from here.
        startLocationRequestTime = System.currentTimeMillis();

        // Only fine location permission is checked; without it no request is made.
        if (ActivityCompat.checkSelfPermission(WeatherForecastUKApplication.CONTEXT, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(this, "startLocationUpdates");

            // Asks for an update every second at high accuracy; onLocationChanged decides when to
            // stop.
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(1000)
                    .setFastestInterval(1000);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Only the most recent fix in each delivered batch is examined.
                    onLocationChanged(locationResult.getLastLocation());
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability){
                    Log.i(DevicePhysicalLocation.this, "onLocationAvailability() " + locationAvailability.isLocationAvailable());
                }

            };
            // Results arrive on the main looper, the same thread as the backup and timeout
            // handlers, so those callbacks never run at the same time as each other.
            client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                    .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Log.w(DevicePhysicalLocation.this, "requestLocationUpdates() has been cancelled");
                            }
                        })
                    .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failure is only logged; queued listeners then depend on the
                                // backup handler or their own timeouts.
                                Log.e(DevicePhysicalLocation.this, "requestLocationUpdates() has failed", e);
                            }
                        });

            // Set before the backup handler is scheduled, so the handler's check 10 seconds later
            // sees the search as running unless an accepted fix has cleared it.
            activeLocationSearchUnderway = true;
            startBackupLocationHandler();
        } else {

            Log.i(this, "User has not enabled location permissions.  Location will be pulled from last update of shared preferences but may be null");
            // With -1 the elapsed time in instance() always exceeds 15 minutes, so a search is
            // tried again on the next call in case permission has since been granted.
            startLocationRequestTime = -1;
            Log.d(this, "Resetting startLocationRequestTime so if permissions are granted in the future a location can be immediately requested");
        }
    }


    //If no accurate location has been found after 10 seconds, fall back to the last known location from the location client,
    //while leaving the location search running
    private void startBackupLocationHandler() {
        // Runs once, 10,000 ms after the search starts.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped if onLocationChanged has already accepted a fix and cleared the
                    // flag.
                    if (activeLocationSearchUnderway) {
                        // Permission is checked again because it can be revoked during the
                        // 10-second wait.
                        if (ActivityCompat.checkSelfPermission(WeatherForecastUKApplication.CONTEXT, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)  {
                            Log.i(DevicePhysicalLocation.this, "Failed to find GPS location quickly enough.  " +
                                                                                        "Switching to last known location, but leaving GPS location determination running");
                            client.getLastLocation()
                                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                                            @Override
                                            public void onSuccess(Location location) {
                                                if (location != null) {
                                                    Log.d(DevicePhysicalLocation.this, "client.getLastLocation() - Found last location");
                                                    // This fix is delivered, but
                                                    // activeLocationSearchUnderway stays true, so new
                                                    // registrations keep queuing for a better fix from
                                                    // the running search.
                                                    lastLocation = location;
                                                    storeLocationInSharedPreferences();
                                                    updateListeners();
                                                } else {
                                                    // With no last location, queued listeners keep
                                                    // waiting for the search or their own timeouts.
                                                    Log.w(DevicePhysicalLocation.this, "client.getLastLocation() - Cannot update to last known location as it was null");
                                                }
                                            }
                                        })
                                    .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                Log.e(DevicePhysicalLocation.this, "client.getLastLocation() -  failed", e);
                                            }
                                        });
                        }
                    }
                }
        }, 1000 * 10);
    }


    /**
     * For example, a fix accurate to 120 m is accepted at once. A fix at 800 m, or one with no
     * accuracy, is ignored 30 seconds in. The same fix is accepted 65 seconds in, because 65,000
     * ms exceeds 60,000 ms.
     */
    private void onLocationChanged(Location location) {
        Log.d(this, "Location found (" + location.getLatitude() + ", " + location.getLongitude() + ") with accuracy " + (location.hasAccuracy() ? location.getAccuracy() : "null"));
        //Accept the location once it is accurate to less than 500m, or after a minute of searching take whatever was found
        if (location.hasAccuracy() && location.getAccuracy() < 500) {
            Log.d(this, "Accurate location found");
            lastLocation = location;
            storeLocationInSharedPreferences();
            updateListeners();
            Log.i(this, "Disabling location updates.  Location accurate to " + lastLocation.getAccuracy() + "m found.");
            // Ends the search; clearing the flag lets later registrations get lastLocation
            // immediately and makes a pending backup handler skip its fallback.
            client.removeLocationUpdates(locationCallback);
            activeLocationSearchUnderway = false;
        } else if (System.currentTimeMillis() - startLocationRequestTime > 1000 * 60) {
            Log.d(this, "Timeout finding accurate location");
            lastLocation = location;
            storeLocationInSharedPreferences();
            updateListeners();
            Log.i(this, "Disabling location updates.  No accurate location guaranteed after running for 1 minute.  Using what we've got so far.");
            client.removeLocationUpdates(locationCallback);
            activeLocationSearchUnderway = false;
        } else {
            Log.d(this, "Location not accurate enough, or accuracy missing, and still within the allowed minute to find an accurate location");
        }
    }


    /**
     * Does nothing while no fix exists.
     */
    private void storeLocationInSharedPreferences() {
        if (lastLocation != null) {
            Log.d(this, "Storing location in shared preferences");
            // SharedPreferences has no double type, so each coordinate is saved as its raw long
            // bits, which getSharedPreferencesLocation reverses with longBitsToDouble; apply()
            // writes asynchronously.
            WeatherForecastUKApplication.getSharedPreferences().edit()
                    .putLong("lastLatitude", Double.doubleToRawLongBits(lastLocation.getLatitude()))
                    .putLong("lastLongitude", Double.doubleToRawLongBits(lastLocation.getLongitude()))
                    .putLong("lastLocationFixTime", lastLocation.getTime())
                    .apply();
        }
    }


    private Location getSharedPreferencesLocation() {
        // Long.MIN_VALUE is the default for an absent key, and all three values must be present to
        // rebuild a location.
        long latitude = WeatherForecastUKApplication.getSharedPreferences().getLong("lastLatitude", Long.MIN_VALUE);
        long longitude = WeatherForecastUKApplication.getSharedPreferences().getLong("lastLongitude", Long.MIN_VALUE);
        long lastLocationFixTime = WeatherForecastUKApplication.getSharedPreferences().getLong("lastLocationFixTime", Long.MIN_VALUE);

        if (latitude != Long.MIN_VALUE && longitude != Long.MIN_VALUE && lastLocationFixTime != Long.MIN_VALUE) {

            // For example, a fix stored 13 hours ago is more than 43,200,000 ms old, so null is
            // returned.
            if (lastLocationFixTime > (System.currentTimeMillis() - TWELVE_HOURS_IN_MS)) {
                // The rebuilt Location carries only latitude, longitude and time, with no
                // accuracy.
                Location location = new Location("");
                location.setLatitude(Double.longBitsToDouble(latitude));
                location.setLongitude(Double.longBitsToDouble(longitude));
                location.setTime(lastLocationFixTime);

                Log.d(this, "Returning valid shared preference location captured " + TimeUtil.readableTime(System.currentTimeMillis() - lastLocationFixTime) + " ago");
                return location;
            } else {
                Log.d(this, "Found valid shared preferences location but it's older than 12 hours ago.  Not using it.  Returning null");
            }
        } else {
            Log.d(this, "No valid shared preference location exists (" + latitude + ", " + longitude + ", " + lastLocationFixTime + ").  Returning null");
        }

        return null;
    }


    // Registers a listener that has its onLocationFound method called immediately if a location exists and no search is underway,
    // or as soon as one is found by the location update provider
    public synchronized void registerLocationListener(Listener listener, int timeoutInMs) {

        // While a search is active, even an existing lastLocation is not handed back, so the
        // caller waits for the search's fix.
        if (lastLocation != null && ! activeLocationSearchUnderway) {
            Log.d(this, "registerLocationListener() - lastLocation is not null and no active search underway.  Executing location listener immediately.");
            listener.onLocationFound(lastLocation);

        } else if (ActivityCompat.checkSelfPermission(WeatherForecastUKApplication.CONTEXT, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Served by updateListeners or by its timeout, whichever comes first.
            listeners.add(listener);

            //Call the listener's timeout handler if it hasn't been called with a location in time
            addTimeoutListener(listener, timeoutInMs);

            Log.d(this, "Location listener added with " + timeoutInMs + "ms timeout.  There are now " + listeners.size() + " listener(s) registered.");
        } else {
            Log.d(this, "registerLocationListener() - No location exists and no location permissions granted");
            // With no permission and no usable fix, the caller gets null at once instead of
            // waiting.
            listener.onLocationFound(null);
        }
    }

    private void addTimeoutListener(final Listener listener, final int timeoutInMs) {
        Log.d(this, "Adding timeout listener: " + listener.getClass().getName());
        // For example, with timeoutInMs of 5000 and no fix after 5 seconds, the listener is
        // removed and given the stored location, or null if none is under twelve hours old.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    boolean listenerFound = false;
                    // Checked and removed under the instance lock that updateListeners also holds,
                    // so a listener cannot both receive a fix and time out.
                    synchronized(DevicePhysicalLocation.this) {
                        if (listeners.contains(listener)) {
                            listeners.remove(listener);
                            listenerFound = true;
                        }
                    }

                    if (listenerFound) {
                        Log.i(DevicePhysicalLocation.this, "This listener exceeded it's timeout period of " + timeoutInMs + "ms.  Calling onLocationTimeout() with sharedPreferences potentially very stale last location");
                        // The fallback is read from shared preferences, not from lastLocation.
                        listener.onLocationTimeout(getSharedPreferencesLocation());
                    }
                }, timeoutInMs);
    }


    @Deprecated
    public void deregisterLocationListener(Listener listener) {
        // Only the first entry equal to the listener is removed; its pending timeout then finds it
        // gone and does nothing.
        Listener listenerToRemove = null;

        for (Listener l : listeners) {
            if (l.equals(listener)) {
                listenerToRemove = l;
                break;
            }
        }

        if (listenerToRemove != null) {
            listeners.remove(listenerToRemove);
            Log.d(this, "Location listener removed.  There are now " + listeners.size() + " listener(s) registered.");
        } else {
            Log.d(this,"Location listener requested to be removed but was not found.");
        }
    }

    // This method calls back all registered listeners with the last location found and clears the listeners
    private synchronized void updateListeners() {
        Log.d(this, "updateListeners()");

        // Reached from the backup handler or onLocationChanged; with no listeners the fix is only
        // stored.
        if (listeners.isEmpty()) {
            Log.i(this, "Location updates requested, but found no listeners");
        } else {
            for (Listener l : listeners) {
                Log.d(this, "Executing listener for class " + l.getClass().getName());
                l.onLocationFound(lastLocation);
            }
            // Cleared after the loop, so every queued listener gets the same fix and none is later
            // called by its timeout.
            listeners.clear();
        }
    }


    /**
     * Removed listeners get no callback at all, and their timeouts find them gone.
     */
    public void clearListeners() {
        Log.d(this, "Clearing listeners");
        listeners.clear();
    }


    /**
     * Serves any waiting listeners, stops updates and swaps INSTANCE for a new object whose
     * constructor starts a fresh search.
     */
    public void clearCacheAndResetToBlankSlate() {
        Log.i(this, "Clearing out cache and stopping location updates");

        //Call all listeners with the last location, which may be null
        for (Listener l : listeners) {
            l.onLocationFound(lastLocation);
        }
        // Their pending timeout and backup handlers then find none to call again.
        listeners.clear();

        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
        }

        // Keeps a call to instance() soon after from restarting the new instance's search; the
        // constructor stamps the time again as well.
        startLocationRequestTime = System.currentTimeMillis();

		//Reinstance ourselves here so that everything else is reset & prepared for what comes next
        INSTANCE = new DevicePhysicalLocation();
    }

    /**
     * These accessors let the static instance() stop the current instance's search.
     */
    private FusedLocationProviderClient getClient() {
        return client;
    }

    private LocationCallback getLocationCallback() {
        return locationCallback;
    }

}
