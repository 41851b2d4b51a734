/*
 * Reports an operation's outcome as a success or failure message.
 */
package com.telmeno.naosdk.api;

public abstract class ICallback {
    public abstract void onSuccess(String message);

    public abstract void onFailure(String message);
}
