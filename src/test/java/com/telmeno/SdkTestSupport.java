package com.telmeno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;


import com.telmeno.naosdk.controllers.WakeUpScanController;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Shared setup of the SDK tests: the site configuration, the NAO service, beacons, waiting. */
public final class SdkTestSupport {
    /** Key key1 (the SDK takes keys longer than two characters): site siteA, three geofences, two beacon UUIDs, one PDB point. */
    public static final String APP_JSON = "{\"key1\": {\"site\": \"siteA\", \"coverage_timeout\": 1, \"metacircle_radius\": 5000,"
            + " \"geofences\": ["
            + "{\"name\": \"siteA\", \"lat\": 48.85, \"lon\": 2.35, \"radius\": 200, \"location_timeout\": 600000},"
            + "{\"name\": \"siteB\", \"lat\": 48.86, \"lon\": 2.36, \"radius\": 150},"
            + "{\"name\": \"siteC\", \"lat\": 45.76, \"lon\": 4.83, \"radius\": 300}],"
            + " \"uuids\": [\"E2C56DB5-DFFB-48D2-B060-D0F5A71096E0\", \"F7826DA64FA24E988024BC5B71E0893E\"],"
            + " \"pdbs\": [{\"name\": \"pdb1\", \"lat\": 48.851, \"lon\": 2.351}]},"
            + " \"key2\": {\"site\": \"empty\"}}";
    public static final String UUID_1 = "E2C56DB5DFFB48D2B060D0F5A71096E0";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void writeAppJson(String json) throws IOException {
        try (FileWriter writer = new FileWriter(new File(app().getExternalFilesDir(".nao"), "app.json"))) {
            writer.write(json);
        }
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static ServiceController<NaoServiceManager> startNaoService() {
        return Robolectric.buildService(NaoServiceManager.class).create();
    }

    /** The device's GPS reports a fix (time 1234) at the given place, and the main looper delivers it. */
    public static void simulateFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1234L);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the SDK's threads work. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
        fail("condition not met in time");
    }

    /** A scan result whose record is an iBeacon advert of the given UUID (32 hex digits). */
    public static ScanResult iBeacon(String uuid) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(WakeUpScanController.hexToBytes(uuid), 0, record, 9, 16);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, 0);
    }

    /** Runs the step as a device of the given API level would (only SDK 35's framework runs here). */
    public static <T> T atApiLevel(int level, Supplier<T> step) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        try {
            return step.get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    /** Clears what the SDK keeps in static fields between tests. */
    public static void cleanUp() {
        if (NaoServiceManager.getService() != null) {
            NaoServiceManager.getService().onDestroy();
        }
        WakeUpScanController.listeners.clear();
    }
}
