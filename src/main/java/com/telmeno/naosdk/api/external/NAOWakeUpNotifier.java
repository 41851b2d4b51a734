package com.telmeno.naosdk.api.external;

import android.app.Notification;
import android.content.Context;

/**
 * The app's site wake-up callbacks. The SDK creates it from its class name, registered with
 * NAOServicesConfig.enableOnSiteWakeUp, through a no-argument constructor.
 */
public abstract class NAOWakeUpNotifier {
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The notification shown while the SDK runs in the foreground; null for the SDK's own.
     */
    public Notification wakeUpNotification() {
        return null;
    }

    public abstract void onEnterGPSArea();

    public abstract void onExitGPSArea();

    public abstract void onEnterBeaconArea();

    public abstract void onExitBeaconArea();

    public abstract void onExitCoverage();
}
