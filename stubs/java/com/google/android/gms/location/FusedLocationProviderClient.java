/*
 * Unlike Play services, which blends its sources into one stream sent about once per interval and
 * reports availability whenever it changes, here each provider but the passive one sends its own
 * fixes as often as the fastest interval. Availability is posted once per request, true if any
 * provider used was enabled at that moment.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' FusedLocationProviderClient, as a device gives it: the locations come
 * from android.location.LocationManager's providers (so a run or a test sets the device location the
 * usual Android way). The last location is the newest last-known location of the enabled providers;
 * updates come from every provider but the passive one (GPS only for PRIORITY_HIGH_ACCURACY).
 */
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<LocationListener> providerListeners = new ArrayList<>();
        boolean available = false;
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (provider.equals(LocationManager.PASSIVE_PROVIDER)
                        || (provider.equals(LocationManager.GPS_PROVIDER) && request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY))
                    continue;
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                };
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
                providerListeners.add(listener);
                available |= locationManager.isProviderEnabled(provider);
            }
        } catch (SecurityException e) {
            for (LocationListener listener : providerListeners)
                locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        listeners.put(callback, providerListeners);
        final LocationAvailability availability = new LocationAvailability(available);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationAvailability(availability);
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> providerListeners = listeners.remove(callback);
        if (providerListeners != null) {
            for (LocationListener listener : providerListeners)
                locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
