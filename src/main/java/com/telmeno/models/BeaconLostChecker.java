package com.telmeno.models;

/**
 * Tells when the beacon region is entered (the first sighting) and when its beacons are lost (none
 * seen for the scan timeout).
 */
public class BeaconLostChecker {
    private final BeaconMonitor monitor;
    private boolean lost;

    public BeaconLostChecker(BeaconMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Records a sighting; true when it enters the region.
     */
    public boolean onBeaconDetected(String uuid, long time) {
        boolean entering = !monitor.isInRegion();
        monitor.setSeen(time);
        lost = false;
        return entering;
    }

    /**
     * True when the region's beacons have been unseen for longer than the scan timeout, if one is set.
     */
    public boolean updateLostState() {
        lost = monitor.isInRegion() && monitor.getScanTimeout() >= 0
                && System.currentTimeMillis() - monitor.getLastSeen() > monitor.getScanTimeout() * 1000L;
        return lost;
    }

    /**
     * True once per loss: the region is then left.
     */
    public boolean shouldTriggExitMonitoringRegion() {
        if (lost && monitor.isInRegion()) {
            monitor.setInRegion(false);
            return true;
        }
        return false;
    }

    /**
     * Seconds between two checks of the exit, -1 when no scan interval is set.
     */
    public int getCheckExitPeriod() {
        return monitor.getScanInterval();
    }

    public void setScanInterval(int seconds) {
        monitor.setScanInterval(seconds);
    }

    public void setScanTimeout(int seconds) {
        monitor.setScanTimeout(seconds);
    }

    public void reset() {
        lost = false;
        monitor.reset();
    }
}
