package com.telmeno.models;

import android.bluetooth.le.ScanResult;

/**
 * The app's listener of the beacon wake-up: the beacon region entered and left, each beacon
 * scanned, and the site coverage entered and left.
 */
public interface CoverageListener {
    void onEnterMonitoringRegion();

    void onExitMonitoringRegion();

    void onBeaconScanned(ScanResult scanResult);

    void onCoverageEnter();

    void onCoverageExit();
}
