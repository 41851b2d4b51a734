/*
 * Error codes: a generic one and an invalid API key.
 */
package com.telmeno.naosdk.api.external;

public enum NAOERRORCODE {
    GENERIC_ERROR, INVALID_API_KEY
}
