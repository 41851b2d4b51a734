/*
 * Turns a Play services geofencing broadcast into a start of AndroidGeofencingService. Only enter
 * and exit transitions get through. The request ids of all triggering geofences travel in one
 * list, with the direction as the string "enter" or "exit".
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.ServiceHelper;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

import java.util.ArrayList;

/**
 * Receives the geofence transitions and hands them to AndroidGeofencingService.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent that holds no geofencing event, or whose event carries an error, ends here, so
        // the service is never started for it.
        if (event == null || event.hasError()) {
            return;
        }
        int transition = event.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ids.add(geofence.getRequestId());
        }
        // One start covers every geofence that fired together, since their ids share a single list
        // extra.
        Intent service = new Intent(context, AndroidGeofencingService.class)
                .putExtra("event", transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit")
                .putStringArrayListExtra("geofences", ids);
        ServiceHelper.startServiceWithSdkVersion(context, service, true);
    }
}
