/*
 * Wraps a BLE scan for the engine. start checks that an adapter is enabled and has an LE scanner,
 * keeps the listener, and registers this object as the scan callback. Each result's raw scan
 * record is parsed for a beacon UUID, which reaches the listener only when both are present. stop
 * unregisters the scan and drops the listener, so results arriving later are ignored.
 */
package com.telmeno.naosdk.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.telmeno.helpers.Log;
import com.telmeno.models.BeaconScanHandler;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

/**
 * The BLE watcher through which the engine sees beacons: it scans while the engine watches and
 * hands the iBeacon UUID of each advert on. When Bluetooth is off it asks its sensors listener to
 * turn it on.
 */
public class BeaconCoverageWatcher extends ScanCallback {

    public interface BeaconListener {
        void onBeaconSeen(String uuid);
    }

    private final Handler handler;
    private final NAOSensorsListener sensorsListener;
    private final Context context;
    private final BeaconScanHandler parser = new BeaconScanHandler();
    private BeaconListener beaconListener;

    public BeaconCoverageWatcher(Handler handler, NAOSensorsListener sensorsListener, Context context) {
        this.handler = handler;
        this.sensorsListener = sensorsListener;
        this.context = context;
    }

    /**
     * Looked up on each call, so a device without a Bluetooth manager or adapter yields null here
     * instead of failing.
     */
    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    public boolean start(BeaconListener listener) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            // Posted rather than called, so the sensors listener runs on the handler's thread. On
            // this path the listener is not stored and no scan starts, and the false return tells
            // the caller so.
            handler.post(sensorsListener::requiresBLEOn);
            return false;
        }
        beaconListener = listener;
        adapter.getBluetoothLeScanner().startScan(this);
        return true;
    }

    public void stop() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(this);
        }
        // Cleared even when the scanner is gone, so a stopped watcher never forwards another
        // beacon.
        beaconListener = null;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        String uuid = result.getScanRecord() != null ? parser.parseBeaconUuid(result.getScanRecord().getBytes()) : null;
        // Read once into a local, so the null check and the call use the same value even if stop
        // clears the field in between.
        BeaconListener listener = beaconListener;
        if (uuid != null && listener != null) {
            Log.restricted("BeaconCoverageWatcher", "beacon seen: " + uuid);
            listener.onBeaconSeen(uuid);
        }
    }
}
