/*
 * Lists the sensor kinds: radios and motion or pressure sensors.
 */
package com.telmeno.naosdk.api;

public enum TSENSORTYPE {
    GPS, WIFI, BLE, ACCELEROMETER, GYROSCOPE, MAGNETOMETER, BAROMETER
}
