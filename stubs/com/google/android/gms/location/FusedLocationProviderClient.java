package com.google.android.gms.location;

/*
 * STAND-IN for Google Play services location (com.google.android.gms:play-services-location), which
 * only works with the Google Play services app on a device; only the members that the SDK calls.
 */

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivers the platform LocationManager's GPS fixes to the callback, on the given looper.
 */
public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new ConcurrentHashMap<>();
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        LISTENERS.put(callback, listener);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
