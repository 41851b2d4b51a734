/*
 * Holds an immutable circular geofence: a name, a centre as latitude and longitude, a radius and a
 * location timeout. All are set once in the constructor and only read back through getters.
 */
package com.telmeno.naosdk.api;

/**
 * A circular GPS geofence of a site, with the location timeout used when it is entered.
 */
public final class GeofenceOS {
    private final String name;
    private final double lat;
    private final double lon;
    private final float radius;
    private final int locationTimeout;

    /**
     * Values are stored as given, with no range check on coordinates, radius or timeout.
     */
    public GeofenceOS(String name, double lat, double lon, float radius, int locationTimeout) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
        this.locationTimeout = locationTimeout;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocationTimeout() {
        return locationTimeout;
    }
}
