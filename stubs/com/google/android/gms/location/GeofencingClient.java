package com.google.android.gms.location;

/*
 * STAND-IN for Google Play services location (com.google.android.gms:play-services-location), which
 * only works with the Google Play services app on a device; only the members that the SDK calls.
 */

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the added geofences by id, as the system would for the whole device.
 */
public class GeofencingClient {
    private static final Map<String, PendingIntent> GEOFENCES = new ConcurrentHashMap<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (request.getGeofences().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("No geofence in the request"));
        }
        for (Geofence geofence : request.getGeofences()) {
            GEOFENCES.put(geofence.getRequestId(), pendingIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            GEOFENCES.remove(id);
        }
        return Tasks.forResult(null);
    }
}
