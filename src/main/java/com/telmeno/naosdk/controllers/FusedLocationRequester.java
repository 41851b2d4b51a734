/*
 * Turns a fused-location-provider stream into location answers for callers of requestLocation.
 * requestLocation checks fine-location permission, queues the listener and starts updates once.
 * The callback converts the first location of each result into a LocationFix for every queued
 * listener. When no LocationUpdateListener is registered it then stops updates, which also empties
 * the queue. The listener lists are static and so shared by every instance, while each instance
 * owns its own client, callback and started flag.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.IOSLocationRequester;
import com.telmeno.naosdk.api.LocationFix;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationRequester extends IOSLocationRequester
{
    private final Context context;
    private final FusedLocationProviderClient locationClient;
    /**
     * Shared across instances: stopping updates on one instance clears listeners queued through
     * any other.
     */
    private static List<IOSLocationRequestListener> requestListeners = new ArrayList<>();
    private static List<LocationUpdateListener> locationListeners = new ArrayList<>();
    private static List<LocationUpdateListener> locationWatchers = new ArrayList<>();
    /**
     * Guards against a second requestLocationUpdates call while updates run; it is reset only in
     * stopLocationUpdates.
     */
    private boolean started = false;
    private final LocationCallback locationCallback;
    private final String logTag = "d";

    public interface LocationUpdateListener {
        void onLocationReceived(Location location);
    }

    public FusedLocationRequester(final Context context)
    {
        this.context = context;
        this.locationClient= LocationServices.getFusedLocationProviderClient(context);

        this.locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                if(locationResult != null)
                {
                    // Only the first location of a batch is used; any others in the same result
                    // are ignored.
                    Location loc = locationResult.getLocations().get(0);
                    for(IOSLocationRequestListener irl : requestListeners)
                    {
                        // The fix carries the time, longitude and latitude of the Location, with
                        // the remaining fields zero or false. The second argument is the app key
                        // read from secure preferences.
                        irl.onLocationResponse(new LocationFix(loc.getTime(), loc.getLongitude(), loc.getLatitude(), 0, 0, 0, 0, false,false),PrefHelper.getSecure(context, "[naosdk]logs_app_key",null));
                    }
                    for(LocationUpdateListener lul : locationListeners)
                    {
                        lul.onLocationReceived(loc);
                    }
                    // With no LocationUpdateListener registered, the first result ends the session
                    // and empties requestListeners, so each queued listener is answered once per
                    // start.
                    if(locationListeners.isEmpty())
                    {
                        stopLocationUpdates();
                    }
                }
                else
                {
                    Log.restricted(logTag, "requestLocationUpdates>> LocationResult == null");
                }
            }
        };
    }

    private void startLocationUpdates()
    {
        Log.restricted(logTag, "startLocationRequester");
        if(started)
        {
            return;
        }

        started = true;

        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix every second at balanced power accuracy, delivered on the main looper, so
        // the callback runs on the UI thread.
        locationRequest.setInterval(1000).setFastestInterval(1000).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        this.locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private boolean hasFineLocationPermission()
    {
        // Below M the permission is granted at install.
        return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||  (PermissionHelper.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)));
    }


    private void stopLocationUpdates()
    {
        Log.restricted(logTag, "stopFusedLocationRequester");
        started = false;
        requestListeners.clear();
        locationListeners.clear();
        this.locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void requestLocation(IOSLocationRequestListener rl)
    {
        if(!hasFineLocationPermission())
        {
            Log.restricted(logTag, "ACCESS_FINE_LOCATION permission not granted");
            return;
        }
        // Added before starting, so a listener queued while updates already run still gets the
        // next result.
        requestListeners.add(rl);
        startLocationUpdates();

    }

}
