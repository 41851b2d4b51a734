package com.telmeno.naosdk.api.external;

/**
 * State of a task event, as the engine's ITaskEventCallback reports it.
 */
public enum NAOTASTEVENTSTATE {
}
