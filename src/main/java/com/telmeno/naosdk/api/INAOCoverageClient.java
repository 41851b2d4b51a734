/*
 * Receives beacon coverage enter and exit, errors, and an enter-event timeout.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

public abstract class INAOCoverageClient {
    public abstract void onBeaconCoverageEnter(String site);

    public abstract void onBeaconCoverageExit();

    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void setEnterEventTimeout(int timeout);
}
