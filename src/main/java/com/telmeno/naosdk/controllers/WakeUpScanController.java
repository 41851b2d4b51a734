/*
 * Runs a low-power Bluetooth LE background scan, delivered through a PendingIntent, that wakes the
 * app when advertisements carry one of the site's beacon UUIDs, and ties that scan to a geofencing
 * registration. Callers add or remove CoverageListener entries in a static list of weak
 * references, and the scan is kept alive while that list is non-empty or a notifier class name is
 * stored in preferences. startUuidBackgroundScan reads the UUID list, builds manufacturer-data
 * filters and hands them to enableBackgroundDetection, while stopBackgroundScan undoes the scan,
 * the pending intent and the receiver enablement. Whether the scan is running is not stored in a
 * field: it is inferred from whether the broadcast PendingIntent with request code 3 and action
 * "event_new_scan_result" still exists. On API levels above R the scan results go to
 * WakeUpReceiver, and both manifest receivers are enabled or disabled explicitly.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.ServiceHelper;
import com.telmeno.models.BackgroundScanReceiver;
import com.telmeno.models.BeaconLostChecker;
import com.telmeno.models.BeaconMonitor;
import com.telmeno.models.BeaconScanHandler;
import com.telmeno.models.CheckExitScheduler;
import com.telmeno.models.CoverageListener;
import com.telmeno.models.RegisterBackgroundScanReceiver;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WakeUpScanController {
    private final String logTag = "a" + " /*DBG_BACK*/";
    private Context context;
    private BeaconMonitor    beaconMonitor;
    private BeaconLostChecker beaconLostChecker;
    /**
     * Collects short failure reasons such as " - BLE disabled" or " - UUID list is empty" appended
     * by the scan steps; it is reset to empty only at the start of registerWakeUpListener.
     */
    private String            statusMessage = "";
    /**
     * Static, so the listener set is shared by every controller instance; weak references let
     * listeners be collected, and cleared entries are pruned by startWakeUpBackgroundScan and
     * stopWakeUpBackgroundScan.
     */
    public static  List<WeakReference<CoverageListener>> listeners           = new ArrayList<>();
    /**
     * Static receiver instances, so registerWakeUpListener registers the same objects for
     * Bluetooth state changes on every call.
     */
    public static  BroadcastReceiver                     backgroundScanRegisterReceiver = new RegisterBackgroundScanReceiver();
    public static  BroadcastReceiver                     backgroundScanReceiver = new BackgroundScanReceiver();
    public static  BroadcastReceiver                     wakeUpReceiver = new WakeUpReceiver();

    public WakeUpScanController(Context context) {
        // Keeps the application context rather than the caller's, since the controller and its
        // monitor objects can outlive the context that created them.
        this.context = context.getApplicationContext();
        beaconMonitor = new BeaconMonitor(this.context);
        beaconLostChecker = new BeaconLostChecker(beaconMonitor);
    }

    /**
     * Builds the broadcast PendingIntent used for scan results; the receiver class, request code 3
     * and action must stay identical to the lookup in isBackgroundScanRunning, or a running scan
     * would not be found. FLAG_MUTABLE lets the system add scan results to the intent.
     */
    private PendingIntent getBackgroundScanIntent(boolean distinct) {
        Intent scanIntent;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            scanIntent = new Intent(context, BackgroundScanReceiver.class);
        } else {
            scanIntent = new Intent(context, WakeUpReceiver.class);
        }
        scanIntent.setAction("event_new_scan_result");
        // Only a new scan replaces the pending intent; stopping and cancelling need the current one.
        return PendingIntent.getBroadcast(context, 3, scanIntent, (distinct ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT) | PendingIntent.FLAG_MUTABLE);
    }
    /**
     * Reflectively instantiates the class whose name is stored under "[naosdk]wake_up_notifier"
     * through its no-argument constructor, returning a new instance on each call. It returns null
     * when no name is stored or when the class cannot be found, instantiated or accessed (those
     * errors are only printed).
     */
    public static NAOWakeUpNotifier createWakeUpNotifier(Context context) {
        try {
            String naoWakeUpClass = PrefHelper.get(context, "[naosdk]wake_up_notifier", null);
            if (naoWakeUpClass != null) {
                NAOWakeUpNotifier wakeUpNotifier = (NAOWakeUpNotifier) Class.forName(naoWakeUpClass).newInstance();
                wakeUpNotifier.setContext(context);
                return wakeUpNotifier;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static List<WeakReference<CoverageListener>> getListeners() {
        return listeners;
    }
    public static void stopCoverageService(Context context) {
        Intent intent = new Intent(context, AndroidCoverageService.class);
        context.stopService(intent);
    }
    public static void setInsideBeaconRegion(Context context, boolean value) {
        PrefHelper.put(context, "inside_beacon_region", value);
    }
    /**
     * Starts the coverage service only when a wake-up notifier is configured and
     * AndroidGeofencingService is declared as a component. A timeout of -1 is replaced by the
     * default 3600000 before being put in "extra_timeout"; any other value, including 0, is passed
     * through. The log line shows the timeout as given, not the substituted one.
     */
    public static void startCoverageService(Context context, boolean checkExitScheduling, int timeout) {
        if(createWakeUpNotifier(context) != null && ComponentChecker.isComponentDeclared(context, AndroidGeofencingService.class.getName())) {
            Intent intent = new Intent(context, AndroidCoverageService.class);
            int physicalTimeout;
            if(timeout != -1) {
                physicalTimeout = timeout;
            } else    // Use the default
            {
                physicalTimeout = 3600000;
            }
            intent.putExtra("extra_timeout", physicalTimeout);
            if(checkExitScheduling) {
                intent.setAction("action_check_exit");
            }
            Log.logDebugLine(context, "startAndroidCoverageService >> checkExit: " + checkExitScheduling + ", timeout: " + timeout);
            ServiceHelper.startServiceWithSdkVersion(context, intent, true);
        }
    }
    public static boolean isInsideBeaconRegion(Context context) {
        return PrefHelper.get(context, "inside_beacon_region", false);
    }
    /**
     * Converts each pair of hex characters into one byte, so "0aff" gives {10, -1}: (0<<4)+10 =
     * 10, and (15<<4)+15 = 255, which casts to -1. An odd-length string makes charAt(i + 1) throw,
     * and an empty string yields an empty array.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Shortcut that starts the coverage service with the default timeout (-1).
     */
    public static void startCoverageServiceWithDefaultTimeout(Context context, boolean checkExitScheduling) {
        startCoverageService(context, checkExitScheduling,-1);
    }
    /**
     * checks if the background scan mode is running or not
     *
     * @return true if the background scan pending intent exists
     */
    private boolean isBackgroundScanRunning() {
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!btAdapter.isEnabled()) {
                Log.alwaysWarn(logTag, "is scan running: BLE disabled");
                statusMessage += " - BLE disabled";
                getBackgroundScanIntent(false).cancel();
                return false;
            }
        } catch (Exception e) {
            Log.alwaysWarn(logTag, "isBackgroundScanRunning: error");
            return false;
        }
        Intent scanIntent;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            scanIntent = new Intent(context, BackgroundScanReceiver.class);
        } else {
            scanIntent = new Intent(context, WakeUpReceiver.class);
        }
        scanIntent.setAction("event_new_scan_result");
        // FLAG_NO_CREATE only looks up an existing matching PendingIntent and returns null instead
        // of creating one, so a non-null result means a scan intent is still registered.
        PendingIntent previousIntent = PendingIntent.getBroadcast(context, 3, scanIntent,  PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        boolean running = (previousIntent != null);
        Log.restricted(logTag, ">> background scan is running: " + running);
        return running;
    }
    /**
     * enables the background scan receivers (API above 30 only)
     *
     */
    public void registerBackgroundScanReceiver() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return;
        }
        Log.logDebugLine(context, logTag + " registerBackgroundScanReceiver");
        ComponentName receiver = new ComponentName(context, BackgroundScanReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        receiver = new ComponentName(context, WakeUpReceiver.class);
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    /**
     * Sets the time between every background scan
     *
     * @param interval time between scans
     */
    public void setScanInterval(int interval) {
        beaconLostChecker.setScanInterval(interval);
    }
    /**
     * stop background scanning for the specific listener
     *
     * @param listener listener to remove, may be null
     * @param forceStopScan if true stop background scan for all case
     */
    public void stopWakeUpBackgroundScan(CoverageListener listener, boolean forceStopScan) {
        // Removes entries pointing to this listener by identity and every cleared reference; with
        // a null listener, only cleared references are removed, because a live entry never equals
        // null.
        Log.restricted(logTag, "stopWakeUpBackgroundScan >> " + listener + ", force: " + forceStopScan);
        Iterator<WeakReference<CoverageListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<CoverageListener> listenerRef = iterator.next();
            if ((listenerRef.get() != null && listenerRef.get() == listener)
                    || listenerRef.get() == null) {
                iterator.remove();
            }
        }
        // Stops nothing while a stored notifier or any remaining listener still needs the scan,
        // unless forceStopScan is true.
        if (hasWakeUpListeners() && !forceStopScan) {
            return;
        }
        // Resets the region flag, the exit-check scheduling and the lost-beacon checker before
        // stopping the scan itself, so no stale "inside" state survives the stop.
        setInsideBeaconRegion(context, false);
        CheckExitScheduler.getInstance(context).stopScheduling();
        beaconLostChecker.reset();
        if (isBackgroundScanRunning()) {
            stopBackgroundScan();
        }
    }
    /**
     * Start background scanning and observe community wake up and site wake up events
     *
     * @param key the app key of the site, passed on to the geofencing registration
     * @param statusListener receives the registration status
     */
    public void registerWakeUpListener(String key, NAOWakeUpRegistrationListener statusListener) {
        // Registers receivers for Bluetooth on/off changes: the registration receiver on every API
        // level, backgroundScanReceiver only on API 26 to 30, and wakeUpReceiver only above 30.
        context.getApplicationContext().registerReceiver(backgroundScanRegisterReceiver
                , new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            context.getApplicationContext().registerReceiver(backgroundScanReceiver
                    , new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            context.getApplicationContext().registerReceiver(wakeUpReceiver
                    , new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerBackgroundScanReceiver();
        }
        statusMessage = "";
        // Merges the geofence registration result with the result of starting the beacon scan. The
        // scan is attempted even when statusListener is null, and the reported status is then
        // chosen from the two outcomes.
        NAOWakeUpRegistrationListener naoWakeUpRegistrationListener = new NAOWakeUpRegistrationListener() {
            @Override
            public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS registerStatus, String message) {
                boolean gpsRegister = registerStatus == TNAOWAKEUP_REGISTER_STATUS.REGISTERED;
                String prefix;
                if (gpsRegister) {
                    prefix = "";
                } else {
                    // When the geofence step fails, prefix already holds the message, so the final
                    // text repeats it: for message "X" and a failed scan the result is "X\nX".
                    prefix = message + "\n";
                }

                boolean success = startUuidBackgroundScan();
                if (statusListener != null) {
                    // Outcome table: both failed gives REGISTER_ERROR, only the scan failed gives
                    // REGISTERED_GEOFENCES_EVENTS, only the geofence failed gives
                    // REGISTERED_SITES_EVENTS, and both succeeded gives REGISTERED.
                    if (!gpsRegister || !success) {
                        if (!gpsRegister && !success) {
                            registerStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR;
                            message = prefix + message;

                        } else if (!success) {
                            registerStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTERED_GEOFENCES_EVENTS;
                            message = prefix + message + "\nSite events registration issue, try turning on bluetooth on your device \n- Only Geofences events will be send";
                        } else {
                            registerStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTERED_SITES_EVENTS;
                            message = prefix + message + "\n- Only Sites events will be send";
                        }

                    } else {
                        registerStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTERED;
                        message = prefix + message + " - site events registered!";
                    }
                    statusListener.onStatusChanged(registerStatus, message);
                    // When the coverage service has already triggered an enter event, a notifier
                    // is told about the beacon area right after a successful registration; each
                    // createWakeUpNotifier call builds a fresh instance.
                    if (success && AndroidCoverageService.hasTriggeredEnterCoverage()) {
                        if (WakeUpScanController.createWakeUpNotifier(context) != null) {
                            WakeUpScanController.createWakeUpNotifier(context).onEnterBeaconArea();
                        }
                    }
                }
            }
        };
        // The callback above runs only once GeofencingController reports a status for this key.
        GeofencingController geofencingController = new GeofencingController(context);
        geofencingController.setListener(naoWakeUpRegistrationListener);
        geofencingController.watchGpsGeofences(key);
    }
    /**
     * check if there are wake up listeners registered or not
     *
     * @return returns true if there are listeners
     */
    public boolean hasWakeUpListeners() {
        // Counts entries whose references may already be cleared, so a list holding only collected
        // listeners still reports true until it is pruned.
        return PrefHelper.get(context, "[naosdk]wake_up_notifier", null) != null
                || !(listeners.isEmpty());
    }
    /**
     * start background scanning for the specific listener
     *
     * @param listener listener to add, ignored if null
     */
    public boolean startWakeUpBackgroundScan(CoverageListener listener) {
        // Adds the listener at most once, comparing by identity, and drops cleared references
        // while scanning the list. A null listener is not added, but the scan is still attempted,
        // so an existing notifier or listener can start it.
        Log.restricted(logTag, "startWakeUpBackgroundScan >> new listener: " + listener);
        boolean listenerAlreadyAdded = false;
        Iterator<WeakReference<CoverageListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<CoverageListener> listenerRef = iterator.next();
            if (listenerRef.get() != null && listenerRef.get() == listener) {
                listenerAlreadyAdded = true;
            } else if (listenerRef.get() == null) {
                iterator.remove();
            }
        }
        if (!listenerAlreadyAdded && listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
        return startUuidBackgroundScan();
    }
    /**
     * start scanning on background and create a pending intent for scan result
     *
     * @param scanFilterList uuid filter list
     * @return true if the scan was started
     */
    protected boolean enableBackgroundDetection(List<ScanFilter> scanFilterList) {
        // Returns false without scanning while Bluetooth is off; the scan also needs
        // ACCESS_FINE_LOCATION, and without it only the status message records the failure.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapter.isEnabled()) {
            Log.alwaysWarn(logTag, "enableBackgroundDetection: BLE disabled");
            statusMessage += " - BLE disabled";
            return false;
        }
        boolean result = false;
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // startScan with a PendingIntent returns 0 on success; passing true replaces any
            // previous scan intent with a fresh one.
            result = btAdapter.getBluetoothLeScanner()
                    .startScan(scanFilterList, settingsBuilder.build(),
                            getBackgroundScanIntent(true)) == 0;
        } else {
            statusMessage += " - ACCESS_FINE_LOCATION missing.";
        }

        Log.logDebugLine(context, "startBackgroundScan >> " + result);


        if (result) {
            // Records the handler class name under "background_scan_receiver" while the scan is
            // active; stopBackgroundScan resets it to an empty string.
            PrefHelper.put(context, "background_scan_receiver", BeaconScanHandler.class.getName());
            // On API levels up to R, a successful scan also starts periodic exit checks, using the
            // lost-beacon checker's period only when it is not -1. Above R, the region flag and
            // checker are reset instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                CheckExitScheduler checkExitScheduler = CheckExitScheduler.getInstance(context);
                int period = beaconLostChecker.getCheckExitPeriod();
                if (period > -1) {
                    checkExitScheduler.setPeriodSeconds(period);
                }
                checkExitScheduler.startScheduling();
            } else {
                Log.alwaysWarn(logTag, "result true but states nok");
                setInsideBeaconRegion(context, false);
                beaconLostChecker.reset();
            }
        }
        // Called for its logging and for the cancel it performs when Bluetooth is off; its result
        // is not used here.
        isBackgroundScanRunning();
        return result;
    }
    /**
     * Remove background scan and set stop flag
     *
     */
    protected void stopBackgroundScan() {
        Log.writeToLog(logTag, ">> stopBackgroundScan");
        // Clears the stored handler name before anything else, so it is cleared even when the
        // method returns early below.
        PrefHelper.put(context, "background_scan_receiver", "");
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter is only logged; the stop and cancel steps below still run.
        if (!btAdapter.isEnabled()) {
            Log.writeToLog(logTag, ">> stopBackgroundScan: BLE disabled");
        }
        if (btAdapter.getBluetoothLeScanner() != null) {
            Log.writeToLog(logTag, ">> stopBackgroundScan: stopScan(getBackgroundScanIntent())");
            // On API levels above R without BLUETOOTH_SCAN permission, the method returns here,
            // leaving the PendingIntent alive and the receivers enabled, so
            // isBackgroundScanRunning still reports true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // stopScan must receive the same PendingIntent used to start the scan, which is why
            // false is passed (update rather than replace the current one).
            btAdapter.getBluetoothLeScanner().stopScan(getBackgroundScanIntent(false));
        }
        // Cancelling the PendingIntent is what makes isBackgroundScanRunning report false
        // afterwards.
        getBackgroundScanIntent(false).cancel();
        unregisterBackgroundScanReceiver();
        isBackgroundScanRunning();
    }
    /**
     * Sets the timeout interval for getting a scan.
     *
     * @param timeout scan timeout
     */
    public void setScanTimeout(int timeout) {
        beaconLostChecker.setScanTimeout(timeout);
    }
    /**
     * Stop UUID scanning, therefore stopping trigger from the site
     *
     */
    public void stopSiteMonitoring() {
        // Stops the coverage service, then on API 26 and above requests a non-forced stop with a
        // null listener: cleared references are pruned, and the scan stops only when no notifier
        // or listener remains.
        Log.restricted(logTag, ">> stopMonitoringForOnSiteWakeUp");
        stopCoverageService(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopWakeUpBackgroundScan(null, false);
        }
    }
    /**
     * start background scan with the list of uuid available
     *
     */
    protected boolean startUuidBackgroundScan() {
        // LOLLIPOP is API 21; below it, no PendingIntent scan is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // No background scan under  5.0;
            return false;
        }
        // Returns without restarting when a scan already exists or nothing needs one: running with
        // listeners gives true, and any case without listeners gives false, with an existing scan
        // left running.
        if (isBackgroundScanRunning() || !hasWakeUpListeners()) {
            return isBackgroundScanRunning() && hasWakeUpListeners();
        }
        // Sets the lost-beacon checker's scan interval to 90 and its scan timeout to 180 before
        // each fresh start.
        setScanInterval(90);
        setScanTimeout(180);
        List<String> uuidList = null;
        try {
            // The UUID list is read from the ".nao" directory in external storage, using the
            // secure app key; a missing directory, a missing key or any exception while reading
            // leaves the list null, and the method then returns false.
            if (context.getExternalFilesDir(".nao") != null
                    && PrefHelper.getSecure(context, "[naosdk]logs_app_key", null) != null) {
                uuidList = NaoContext.getUuidList(context.getExternalFilesDir(".nao").getAbsolutePath()
                        , PrefHelper.getSecure(context, "[naosdk]logs_app_key", null));
            }
        } catch (Exception e) {
            Log.alwaysWarn(logTag, e.toString());
        }
        if (uuidList == null || uuidList.isEmpty()) {
            statusMessage += " - UUID list is empty";
            return false;
        } else {
            List<ScanFilter> filterList = new ArrayList<>();
            byte[] uuidTentative = null;
            for (String uuid : uuidList) {
                Log.restricted(logTag, ">>  " + uuid);
                // Builds a 23-byte manufacturer-data pattern. The 16 bytes decoded from the
                // 32-character UUID string go at offsets 2 to 17; the bytes at 0 and 1 and from 18
                // to 22 stay zero and are masked out, so any values there pass the filter. A UUID
                // string shorter than 32 characters makes arraycopy throw.
                uuidTentative = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                System.arraycopy(hexToBytes(uuid), 0, uuidTentative, 2, 16);
                // manufacturer id 76 (Apple), the mask matches only the 16 UUID bytes at offset 2
                filterList.add(new ScanFilter.Builder()
                        .setManufacturerData(76,
                                uuidTentative
                                , new byte[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0})
                        .build());
            }
            // One filter is created per UUID, so the scanner reports an advertisement that matches
            // any of them.
            return enableBackgroundDetection(filterList);
        }
    }

    /**
     * Disables the two receivers enabled by registerBackgroundScanReceiver, again only above API
     * 30. DONT_KILL_APP keeps the process alive while the component state changes.
     */
    public void unregisterBackgroundScanReceiver() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return;
        }
        Log.logDebugLine(context, logTag + " unregisterBackgroundScanReceiver");
        ComponentName receiver = new ComponentName(context, BackgroundScanReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        receiver = new ComponentName(context, WakeUpReceiver.class);
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
