/*
 * Asked when a sensor must be turned on or the compass calibrated.
 */
package com.telmeno.naosdk.api.external;

public interface NAOSensorsListener {
    void requiresBLEOn();

    void requiresCompassCalibration();

    void requiresLocationOn();

    void requiresWifiOn();
}
