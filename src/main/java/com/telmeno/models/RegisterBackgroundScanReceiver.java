package com.telmeno.models;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.naosdk.controllers.WakeUpScanController;

/**
 * When Bluetooth is turned on, starts the background scan again for the wake-up listeners.
 */
public class RegisterBackgroundScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
            new WakeUpScanController(context).startWakeUpBackgroundScan(null);
        }
    }
}
