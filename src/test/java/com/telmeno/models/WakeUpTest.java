/*
 * Exercises the SDK's on-site wake-up: registering and unregistering GPS geofences and a low-power
 * beacon scan, entering and leaving the beacon region from scan broadcasts, and the coverage
 * service reporting enter and exit. setUp resets the static state of the receivers and scan
 * handlers, writes the site configuration for key1 and enables Bluetooth and location access;
 * tearDown stops the service and clears the shared listener list. Notifier and Recorder append to
 * one static list, so tests compare the exact order of SDK callbacks. Several steps run on SDK
 * threads, so tests poll with waitFor or sleep before asserting.
 */
package com.telmeno.models;

import static com.telmeno.SdkTestSupport.*;
import static java.util.Collections.frequency;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.NAOHandle;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.GeofencingController;
import com.telmeno.naosdk.controllers.WakeUpReceiver;
import com.telmeno.naosdk.controllers.WakeUpScanController;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

/** Site wake-up: registration, beacon region, beacon coverage. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {
    /**
     * Static so that Notifier, which the tests pass only as a class, can reach it; a copy-on-write
     * list because SDK threads append while the test reads.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds "STATUS: message" for each registration callback; tests wait until it is non-empty,
     * since the callback arrives asynchronously.
     */
    final List<String> statuses = new CopyOnWriteArrayList<>();
    final NAOWakeUpRegistrationListener registration = (status, message) -> statuses.add(status + ": " + message);
    final Recorder listener = new Recorder();
    /**
     * Built when the test instance is built, so each test gets a controller bound to that test's
     * application.
     */
    final WakeUpScanController controller = new WakeUpScanController(app());

    /**
     * Records the wake-up notifications as enterGPS, exitGPS, enterBeacon, exitBeacon and
     * exitCoverage.
     */
    public static class Notifier extends NAOWakeUpNotifier {
        public void onEnterGPSArea() { events.add("enterGPS"); }
        public void onExitGPSArea() { events.add("exitGPS"); }
        public void onEnterBeaconArea() { events.add("enterBeacon"); }
        public void onExitBeaconArea() { events.add("exitBeacon"); }
        public void onExitCoverage() { events.add("exitCoverage"); }
    }

    /**
     * Records the CoverageListener callbacks under names distinct from Notifier's, so one list
     * shows the interleaving of both.
     */
    static class Recorder implements CoverageListener {
        public void onEnterMonitoringRegion() { events.add("enterRegion"); }
        public void onExitMonitoringRegion() { events.add("exitRegion"); }
        public void onBeaconScanned(ScanResult scanResult) { events.add("scanned"); }
        public void onCoverageEnter() { events.add("coverageEnter"); }
        public void onCoverageExit() { events.add("coverageExit"); }
    }

    @Before
    public void setUp() throws Exception {
        // The receivers keep their checkers in static fields, bound to the previous test's application.
        for (Class<?> type : Arrays.asList(WakeUpReceiver.class, BeaconScanHandler.class, CheckExitScheduler.class)) {
            // Every static non-final field of the three classes is set back to null; static final
            // fields are left alone, as reflection cannot assign them.
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The list is static and would otherwise carry events over from the previous test.
        events.clear();
        // APP_JSON gives key1 three geofences and two beacon UUIDs, while key2 has neither;
        // storing key1 as the app key makes it the active site configuration.
        writeAppJson(APP_JSON);
        PrefHelper.putSecure(app(), "[naosdk]logs_app_key", "key1");
        // The tests start from Bluetooth on with location and scan permissions granted; the
        // registration test switches Bluetooth off itself to get geofences only.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        grant("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
                "android.permission.BLUETOOTH_SCAN");
    }

    @After
    public void tearDown() {
        cleanUp();
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds the broadcast a PendingIntent scan would deliver: action "event_new_scan_result",
     * callback type 1, and the results as a parcelable list, in the order given.
     */
    private static Intent scanBroadcast(ScanResult... results) {
        return new Intent("event_new_scan_result").putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Arrays.asList(results)));
    }

    /** An Eddystone advert: Apple's iBeacon prefix is absent. */
    private static final byte[] EDDYSTONE = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE, 0x17, 0x16, (byte) 0xAA,
            (byte) 0xFE, 0x00, (byte) 0xEE, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0, 0};

    /**
     * A different device address and RSSI from the iBeacon helper's, so the two adverts are not
     * the same device.
     */
    private static ScanResult advert(byte[] record) {
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"),
                ScanRecord.parseFromBytes(record), -70, 0);
    }

    /** The recorder listens beside a listener that the garbage collector has since taken. */
    private void listen() {
        // The real listener registers first; the cleared WeakReference then goes in front of it,
        // so dispatch reaches a collected entry before the recorder and must pass over it.
        controller.startWakeUpBackgroundScan(listener);
        WakeUpScanController.listeners.add(0, new WeakReference<>(null));
    }

    private void startEngine() {
        // Under Robolectric startService only records the request; startNaoService then actually
        // creates the service.
        NaoServiceManager.startService(app(), NaoServiceManager.class);
        startNaoService();
    }

    @Test
    public void enableRegistersGeofencesAndLowPowerScanThenDisableUndoesThem() {
        NAOServicesConfig.enableOnSiteWakeUp(app(), "key1", Notifier.class, registration);
        // Registration reports from another thread, so the test polls until the first status
        // arrives.
        waitFor(() -> !statuses.isEmpty());

        assertTrue(NAOServicesConfig.isWakeUpNotifierRegistered(app()));
        assertTrue(new GeofencingController(app()).hasGpsGeofences());
        assertEquals(1, scanner().getActiveScans().size());
        ShadowBluetoothLeScanner.ScanParams scan = scanner().getActiveScans().get(0);
        // One scan with two filters, matching the two beacon UUIDs of key1.
        assertEquals(2, scan.scanFilters().size());
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scan.scanSettings().getScanMode());
        // The scan delivers its results through a PendingIntent aimed at WakeUpReceiver rather
        // than through a callback.
        assertEquals(WakeUpReceiver.class.getName(), shadowOf(scan.pendingIntent()).getSavedIntent().getComponent().getClassName());
        assertEquals(1, statuses.size());
        // The status is passed as the assertion message, so a failure shows what was actually
        // received.
        assertTrue(statuses.get(0), statuses.get(0).startsWith("REGISTERED: ") && statuses.get(0).endsWith("site events registered!"));

        statuses.clear();
        NAOServicesConfig.disableOnSiteWakeUp(app(), "key1", registration);
        waitFor(() -> !statuses.isEmpty());

        assertFalse(NAOServicesConfig.isWakeUpNotifierRegistered(app()));
        assertTrue(scanner().getActiveScans().isEmpty());
        assertFalse(new GeofencingController(app()).hasGpsGeofences());
        assertTrue(statuses.get(0), statuses.get(0).startsWith("UNREGISTERED: "));
    }

    @Test
    public void registrationStatusCombinesGeofencesAndScan() {
        // With Bluetooth off only the geofences register, giving REGISTERED_GEOFENCES_EVENTS
        // instead of REGISTERED.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        NAOServicesConfig.enableOnSiteWakeUp(app(), "key1", Notifier.class, registration);
        waitFor(() -> !statuses.isEmpty());
        assertTrue(statuses.get(0), statuses.get(0).startsWith("REGISTERED_GEOFENCES_EVENTS: "));

        // A key with neither geofences nor beacon UUIDs.
        statuses.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both the stored app key and the argument switch to key2; with nothing to register the
        // status is REGISTER_ERROR and no scan starts.
        PrefHelper.putSecure(app(), "[naosdk]logs_app_key", "key2");
        NAOServicesConfig.enableOnSiteWakeUp(app(), "key2", Notifier.class, registration);
        waitFor(() -> !statuses.isEmpty());
        assertTrue(statuses.get(0), statuses.get(0).startsWith("REGISTER_ERROR: "));
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void scanBroadcastEntersRegionOnceAndCheckLostLeavesIt() {
        startEngine();
        NAOServicesConfig.enableOnSiteWakeUp(app(), "key1", Notifier.class, null);
        listen();

        // The Eddystone advert comes first; only the iBeacon advert yields events, one "scanned"
        // followed by one "enterRegion".
        new WakeUpReceiver().onReceive(app(), scanBroadcast(advert(EDDYSTONE), iBeacon(UUID_1)));

        assertEquals(Arrays.asList("scanned", "enterRegion"), events);
        assertTrue(WakeUpScanController.isInsideBeaconRegion(app()));
        // Entering the region brings the engine up in low power mode; the engine's scan callbacks
        // exist only then, so the loop below must wait for it.
        waitFor(() -> NAOServicesConfig.getPowerMode() == TPOWERMODE.LOW);
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(1, iBeacon(UUID_1));
        }
        // An engine scan of a site beacon adds the Recorder's coverageEnter followed by the
        // Notifier's enterBeacon.
        assertEquals(Arrays.asList("scanned", "enterRegion", "coverageEnter", "enterBeacon"), events);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals("beacon_check_lost", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Inside the region a repeating alarm with action beacon_check_lost fires every 90000 ms.
        assertEquals(90_000, alarm.getIntervalMs());

        // A second broadcast while already inside adds a "scanned" but no second "enterRegion".
        new WakeUpReceiver().onReceive(app(), scanBroadcast(iBeacon(UUID_1)));
        // A zero scan timeout plus a 50 ms pause means the following check finds the beacon unseen
        // for too long and leaves the region.
        controller.setScanTimeout(0);
        sleep(50);
        new WakeUpReceiver().onReceive(app(), new Intent("beacon_check_lost"));

        assertEquals(2, frequency(events, "scanned"));
        assertEquals(1, frequency(events, "enterRegion"));
        assertEquals(1, frequency(events, "exitRegion"));
        assertFalse(WakeUpScanController.isInsideBeaconRegion(app()));
        // Leaving the region cancels the check-lost alarm.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void backgroundScanReceiverHandsAdvertToBeaconScanHandler() {
        NAOServicesConfig.enableOnSiteWakeUp(app(), "key1", Notifier.class, null);
        listen();

        // BackgroundScanReceiver yields the same first two events as WakeUpReceiver, so both paths
        // reach BeaconScanHandler.
        new BackgroundScanReceiver().onReceive(app(), scanBroadcast(advert(EDDYSTONE), iBeacon(UUID_1)));

        assertEquals(Arrays.asList("scanned", "enterRegion"), events);
        assertTrue(WakeUpScanController.isInsideBeaconRegion(app()));
        // Entering the region also starts AndroidCoverageService with an extra_timeout of 3600000
        // and schedules an alarm.
        Intent coverage = shadowOf(app()).getNextStartedService();
        assertEquals(AndroidCoverageService.class.getName(), coverage.getComponent().getClassName());
        assertEquals(3600000, coverage.getIntExtra("extra_timeout", 0));
        assertNotNull(alarms().peekNextScheduledAlarm());

        BeaconScanHandler.onExitRegion(app());
        assertEquals(Arrays.asList("scanned", "enterRegion", "exitRegion"), events);
        assertFalse(WakeUpScanController.isInsideBeaconRegion(app()));
    }

    @Test
    public void bothParsersReadOnlyWholeIBeaconRecords() {
        // A whole 30-byte record built by the iBeacon helper.
        byte[] good = iBeacon(UUID_1).getScanRecord().getBytes();
        List<Function<byte[], String>> parsers = Arrays.asList(new BeaconScanHandler()::parseBeaconUuid,
                new WakeUpReceiver()::parseBeaconUuid);
        for (Function<byte[], String> parser : parsers) {
            assertEquals(UUID_1, parser.apply(good));
            // The same record cut to 28 bytes must give null from both parsers rather than a
            // partial UUID.
            assertNull(parser.apply(Arrays.copyOf(good, 28)));
            assertNull(parser.apply(EDDYSTONE));
        }
    }

    @Test
    public void removingTheLastListenerStopsTheScan() {
        Recorder other = new Recorder();
        // Adding the same listener twice keeps one entry, so three calls leave two listeners.
        controller.startWakeUpBackgroundScan(listener);
        controller.startWakeUpBackgroundScan(listener);
        controller.startWakeUpBackgroundScan(other);
        assertEquals(2, WakeUpScanController.listeners.size());

        controller.stopWakeUpBackgroundScan(listener, false);
        // Another listener remains, so the scan keeps running.
        assertEquals(1, scanner().getActiveScans().size());

        controller.stopWakeUpBackgroundScan(other, false);
        assertTrue(WakeUpScanController.listeners.isEmpty());
        // Removing the last listener empties the list and stops the scan.
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void coverageServiceReportsEnterThenCheckExitReportsExit() throws Exception {
        NAOHandle handle = new NAOHandle(app(), NaoServiceManager.class, "key1");
        startNaoService();
        handle.start();
        // The notifier class name is stored under the preference key the SDK reads, so the
        // coverage service can report enterBeacon and exitCoverage to it.
        PrefHelper.put(app(), "[naosdk]wake_up_notifier", Notifier.class.getName());
        listen();
        ServiceController<AndroidCoverageService> enter = Robolectric.buildService(AndroidCoverageService.class,
                new Intent(app(), AndroidCoverageService.class)).create().startCommand(0, 1);
        waitFor(() -> NAOServicesConfig.getPowerMode() == TPOWERMODE.LOW);
        // No site beacon for the coverage timeout (1 s) before any enter: no exit is reported.
        sleep(1500);
        // Delivers anything the service posted during the pause; events must still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        simulateFix(48.85, 2.35);
        // A fix at siteA's centre before any beacon coverage leaves the current site id empty.
        assertEquals("", NAOServicesConfig.getCurrentSiteId());

        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(1, iBeacon(UUID_1));
        }
        assertEquals(Arrays.asList("coverageEnter", "enterBeacon"), events);
        simulateFix(48.85, 2.35);
        // After coverage has been entered, the same fix is tagged with site code siteA.
        assertEquals("siteA", NAOServicesConfig.getLastKnownLocation().getExtras().getString("site_code"));
        // Two seconds of idling exceed the 1 s coverage timeout, after which the service stops
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(enter.get()).isStoppedBySelf());
        enter.destroy();
        // The service's private executor is read by reflection to check that destroy shut it down.
        Field executor = AndroidCoverageService.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(enter.get())).isShutdown());

        // Inside the region the exit watch ends at once; the engine's coverage exit then comes outside it.
        events.clear();
        WakeUpScanController.setInsideBeaconRegion(app(), true);
        Intent checkExit = new Intent(app(), AndroidCoverageService.class);
        checkExit.setAction("action_check_exit");
        // Start id 2 with action_check_exit; the region flag is cleared only after the service has
        // started.
        Robolectric.buildService(AndroidCoverageService.class, checkExit).create().startCommand(0, 2);
        sleep(50);
        WakeUpScanController.setInsideBeaconRegion(app(), false);
        waitFor(() -> events.contains("exitCoverage"));
        // The exit sequence is coverageExit, then exitBeacon, then exitCoverage, after which the
        // site id is empty again.
        assertEquals(Arrays.asList("coverageExit", "exitBeacon", "exitCoverage"), events);
        assertEquals("", NAOServicesConfig.getCurrentSiteId());
    }

    /**
     * An interrupt turns into an AssertionError so that the test fails instead of continuing.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
