/*
 * Stores the region state, last sighting time and scan settings in one private preferences file,
 * so separate instances read the same values.
 */
package com.telmeno.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The beacon region state, kept in preferences so that every receiver instance shares it.
 */
public class BeaconMonitor {
    private final SharedPreferences prefs;

    public BeaconMonitor(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("naosdk_beacon_monitor", Context.MODE_PRIVATE);
    }

    public long getLastSeen() {
        // 0 until the first sighting.
        return prefs.getLong("last_seen", 0);
    }

    public boolean isInRegion() {
        return prefs.getBoolean("in_region", false);
    }

    public void setSeen(long time) {
        // One edit writes both keys, so a sighting always marks the region entered.
        prefs.edit().putLong("last_seen", time).putBoolean("in_region", true).apply();
    }

    public void setInRegion(boolean inRegion) {
        prefs.edit().putBoolean("in_region", inRegion).apply();
    }

    public int getScanInterval() {
        // -1 means no interval is set.
        return prefs.getInt("scan_interval", -1);
    }

    public void setScanInterval(int seconds) {
        prefs.edit().putInt("scan_interval", seconds).apply();
    }

    public int getScanTimeout() {
        // -1 means no timeout; BeaconLostChecker then never reports a loss.
        return prefs.getInt("scan_timeout", -1);
    }

    public void setScanTimeout(int seconds) {
        prefs.edit().putInt("scan_timeout", seconds).apply();
    }

    public void reset() {
        // Clears only the sighting state; the scan interval and timeout survive.
        prefs.edit().remove("last_seen").remove("in_region").apply();
    }
}
