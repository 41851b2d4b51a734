/*
 * Holds an immutable location fix: a timestamp, a three-axis position with heading, horizontal and
 * vertical accuracy, and whether the fix is indoor and on the graph. Every field is final and set
 * once by the constructor.
 */
package com.telmeno.naosdk.api;

/**
 * A location computed by the engine: x is the longitude, y the latitude, z the altitude.
 */
public final class LocationFix {
    private final long time;
    private final double x;
    private final double y;
    private final double z;
    private final double heading;
    private final double hrzAccuracy;
    private final double vrtAccuracy;
    private final boolean isIndoor;
    private final boolean isOnGraph;

    /**
     * The arguments are positional doubles of one type, so passing x and y in the wrong order
     * compiles and silently transposes the position.
     */
    public LocationFix(long time, double x, double y, double z, double heading, double hrzAccuracy,
                       double vrtAccuracy, boolean isIndoor, boolean isOnGraph) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
        this.heading = heading;
        this.hrzAccuracy = hrzAccuracy;
        this.vrtAccuracy = vrtAccuracy;
        this.isIndoor = isIndoor;
        this.isOnGraph = isOnGraph;
    }

    public long getTime() {
        return time;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getHeading() {
        return heading;
    }

    public double getHrzAccuracy() {
        return hrzAccuracy;
    }

    /**
     * The boolean getters keep the field names, which is why they read getIsIndoor and
     * getIsOnGraph.
     */
    public boolean getIsIndoor() {
        return isIndoor;
    }

    public boolean getIsOnGraph() {
        return isOnGraph;
    }
}
