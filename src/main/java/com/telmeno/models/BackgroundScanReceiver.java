/*
 * Receives batched BLE scan results and hands them to a BeaconScanHandler built by reflection from
 * a class name stored in the SDK preferences.
 */
package com.telmeno.models;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;

import java.util.ArrayList;

/**
 * Receives the background scan results up to API 30 and hands them to the handler class named by
 * the background_scan_receiver preference.
 */
public class BackgroundScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = PrefHelper.get(context, "background_scan_receiver", "");
        ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        // Nothing happens when no handler class is stored or the broadcast carries no result list.
        if (handlerClass.isEmpty() || results == null) {
            return;
        }
        try {
            // The handler class needs an accessible no-argument constructor; a fresh instance is
            // made for each broadcast.
            BeaconScanHandler handler = (BeaconScanHandler) Class.forName(handlerClass).newInstance();
            handler.initialize(context.getApplicationContext());
            // A broadcast without a callback type passes -1.
            handler.handleRangeResults(intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1), results);
        } catch (ReflectiveOperationException e) {
            Log.alwaysError("BackgroundScanReceiver", "no scan handler: " + e);
        }
    }
}
