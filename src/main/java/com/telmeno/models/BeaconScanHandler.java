/*
 * Turns BLE scan batches into beacon-region entry and exit events. handleRangeResults pulls an
 * iBeacon UUID out of each result's raw advertisement bytes, passes every parsed result to the
 * registered coverage listeners, and hands the UUID and a timestamp to a BeaconLostChecker. A
 * detection judged inside runs onEnterRegion, which records the state, notifies listeners, may
 * start the coverage service and starts the exit scheduler. Otherwise the lost state is updated,
 * and onExitRegion may fire. The checker and scheduler are static and created by initialize, so
 * initialize must run before any results are handled.
 */
package com.telmeno.models;

import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.WakeUpScanController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BeaconScanHandler {
    private final String logTag  = BeaconScanHandler.class.getName() + " /*DBG_BACK*/";
    /**
     * Shared by all instances and created only on the first initialize call, so later handlers
     * reuse the same detection state.
     */
    private static BeaconLostChecker         beaconLostChecker;
    private static CheckExitScheduler        exitScheduler;
    /**
     * Set by initialize; it is still null if results arrive before initialize has been called.
     */
    private Context context;

    private String extractBeaconUuid(ScanResult scanResult) {
        // get individual bytes
        if (scanResult == null || scanResult.getScanRecord() == null) {
            return null;
        }
        byte[] scanRecordBytes = scanResult.getScanRecord().getBytes();

        // Parse beacon UUID
        return parseBeaconUuid(scanRecordBytes);

    }


    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex characters, so the output is twice the input length:
     * 0xAB gives v=171, 171>>>4=10 maps to 'A' and 171&0x0F=11 maps to 'B'.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF drops sign extension, so a negative byte such as -1 becomes 255
            // instead of a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Handles the device entering the monitored beacon region.
     * */
    private void onEnterRegion(){

        Log.writeToLog(logTag, ">> handleEnterMonitoringRegion");

        //Save that the device is inside the beacon region
        WakeUpScanController.setInsideBeaconRegion(context, true);

        //notify the existing listeners of the entry
        if(WakeUpScanController.getListeners() != null){
            // Listeners are held weakly; references already cleared return null and are skipped.
            for (WeakReference<CoverageListener> ref : WakeUpScanController.getListeners()) {
                CoverageListener cl = ref.get();
                if (cl != null) {
                    cl.onEnterMonitoringRegion();
                }
            }
        } else {
            // without wake-up listeners the background scan is stopped
            WakeUpScanController wakeUpScanController = new WakeUpScanController(context);
            // With no listener list and no wake-up listeners, the background scan is stopped and
            // the method returns early, so neither the coverage service nor the exit scheduler is
            // started.
            if(!wakeUpScanController.hasWakeUpListeners()){
                wakeUpScanController.stopWakeUpBackgroundScan(null, true);
                return;
            }
        }

        // The coverage service is started only if entry has not already been triggered and a
        // wake-up notifier can be created.
        if(!AndroidCoverageService.hasTriggeredEnterCoverage()
                && WakeUpScanController.createWakeUpNotifier(context) != null) {
            Log.restricted(logTag, "handleEnterMonitoringRegion >> startAndroidCoverageService");
            WakeUpScanController.startCoverageServiceWithDefaultTimeout(context, false);
        }

        int exitPeriod = beaconLostChecker.getCheckExitPeriod();
        // Any negative period leaves the scheduler's current period unchanged.
        if (exitPeriod > -1) {
            exitScheduler.setPeriodSeconds(exitPeriod);
        }

        //continue area scanning and check periodically if user is inside beacon region
        exitScheduler.startScheduling();
    }

    public static void onExitRegion(Context context){
        Log.writeToLog("WakeUpControllerReceiver_DBG", ">> handleExitMonitoringregion");
        WakeUpScanController.setInsideBeaconRegion(context, false);

        //Saved as informative:
        Log.restricted("WakeUpControllerReceiver_DBG", "handleExitMonitoringRegion >> notifier: " + (WakeUpScanController.createWakeUpNotifier(context) != null) + ", listeners: " + WakeUpScanController.getListeners().size() );

        //if a notifier is registered, trigger the exit event on the coverage service
        if(WakeUpScanController.createWakeUpNotifier(context) != null) {
            WakeUpScanController.startCoverageServiceWithDefaultTimeout(context, true);
        }

        if(WakeUpScanController.getListeners().size() > 0){
            for (WeakReference<CoverageListener> ref : WakeUpScanController.getListeners()) {
                CoverageListener cl = ref.get();
                if (cl != null) {
                    cl.onExitMonitoringRegion();
                }
            }
        }
    }

    public synchronized void handleRangeResults(int rangeState, ArrayList<ScanResult> scanResults) {

        // identifying the detected beacon
        switch (rangeState) {
            // Only batches with this callback type are processed; every other type falls through
            // to default and is ignored.
            case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:

                for (ScanResult scanResult : scanResults) {
                    final String beaconKeyUuid = extractBeaconUuid(scanResult);
                    // Results without a scan record or an iBeacon pattern are dropped before any
                    // listener sees them.
                    if (beaconKeyUuid == null) {
                        continue;
                    }
                    //Send an early scanResult report to a Listener listening coverage scan results
                    if(WakeUpScanController.getListeners() != null){
                        for (WeakReference<CoverageListener> ref : WakeUpScanController.getListeners()) {
                            CoverageListener cl = ref.get();
                            if (cl != null) {
                                cl.onBeaconScanned(scanResult);
                            }
                        }
                    }

                    final long seenTime = System.currentTimeMillis();

                    // Each result is judged on its own, so a single batch can cause several enter
                    // or exit calls.
                    boolean detectedInside    = beaconLostChecker.onBeaconDetected(beaconKeyUuid, seenTime);
                    if (detectedInside) {
                        onEnterRegion();

                    } else {
                        // Exit needs both conditions, and shouldTriggExitMonitoringRegion is only
                        // consulted when updateLostState returns true.
                        if (beaconLostChecker.updateLostState() && beaconLostChecker.shouldTriggExitMonitoringRegion()) {
                            onExitRegion(context);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * If the AD data contains a specific ID, parse the iBeacon format and get the UUID
     */
    public String parseBeaconUuid(byte[] scanRecordBytes) {

        if (scanRecordBytes == null) {
            return null;
        }

        int startByte = 2;
        boolean patternFound = false;
                // Offsets 2 through 5 are tried, looking for 0x02 followed by 0x15; if those two
                // bytes sit at indices 6 and 7, the loop stops with startByte=4.
                while (startByte <= 5 && startByte + 3 < scanRecordBytes.length) {
                    if ((scanRecordBytes[startByte + 2] & 0xff) == 0x02 //Identifies an iBeacon
                            && (scanRecordBytes[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                        patternFound = true;
                        break;
                    }
                    startByte++;
                }

        // The UUID fills startByte+4 to startByte+19, and this check requires every index up to
        // startByte+23 to exist; with startByte=2 the record must be at least 26 bytes long.
        if (patternFound && startByte + 23 >= scanRecordBytes.length) {
            patternFound = false;
        }


        String uuid = null;

        if (patternFound) { //If Beacon uuid found...

            //Beacon UUID - HEX
            byte[] uuidBytes = new byte[16];
            System.arraycopy(scanRecordBytes, startByte + 4, uuidBytes, 0, 16);

            // 16 bytes produce exactly 32 hex characters, so the substring keeps the whole string.
            uuid   = bytesToHex(uuidBytes).substring(0, 32); // Beacon UUID - String
        }

        return uuid;
    }

    /**
     * The null checks build the checker and scheduler once per process; later calls only replace
     * the context.
     */
    public void initialize(Context context){
      this.context = context;
      if (beaconLostChecker == null) {
          beaconLostChecker = new BeaconLostChecker( new BeaconMonitor(context));
      }
      if (exitScheduler == null) {
          exitScheduler = CheckExitScheduler.getInstance(context);
      }
    }

}
