/*
 * Puts the engine service behind one provider: its context, API key and power mode, starting and
 * stopping, data synchronization in three overloads, and error reporting. In NAOHandle.Provider
 * the engine calls go through the running service, so these methods need that service to exist.
 */
package com.telmeno.naosdk.api;

import android.content.Context;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import java.util.ArrayList;

public abstract class INAOServiceProvider {
    public abstract Context getApplicationContext();

    public abstract String getApiKey();

    public abstract TPOWERMODE getPowerMode();

    public abstract void setPowerMode(TPOWERMODE mode);

    public abstract void start();

    public abstract void stop();

    public abstract void synchronizeData(NAOSyncListener listener);

    public abstract void synchronizeData(NAOSyncListener listener, Boolean onlyByWiFi);

    public abstract void synchronizeData(NAOSyncListener listener, ArrayList<String> servicesToSync);

    public abstract void notifyError(NAOERRORCODE errorCode, String message);
}
