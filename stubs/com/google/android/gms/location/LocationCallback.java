package com.google.android.gms.location;

/*
 * STAND-IN for Google Play services location (com.google.android.gms:play-services-location), which
 * only works with the Google Play services app on a device; only the members that the SDK calls.
 */

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
