package com.google.android.gms.location;

/*
 * STAND-IN for Google Play services location (com.google.android.gms:play-services-location), which
 * only works with the Google Play services app on a device; only the members that the SDK calls.
 */

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Read from the transition broadcast: the int extra "geofence_transition" and the string list
 * extra "geofence_ids" of the triggering geofences.
 */
public final class GeofencingEvent {
    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(int transition, List<String> ids) {
        this.transition = transition;
        for (String id : ids) {
            triggering.add(new Geofence.Builder().setRequestId(id).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra("geofence_ids");
        return ids == null ? null : new GeofencingEvent(intent.getIntExtra("geofence_transition", -1), ids);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
