package com.telmeno.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences: its own file, one file per app key for the flags set for that key, and a
 * private file for the values kept apart (the app key).
 */
public final class PrefHelper {

    private static SharedPreferences prefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context, "naosdk").getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context, "naosdk").edit().putString(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context, "naosdk").getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context, "naosdk").edit().putBoolean(key, value).apply();
    }

    /**
     * A flag set for one app key, kept in the preferences file "naosdk_" + appKey.
     */
    public static boolean get(Context context, String key, String appKey, boolean defaultValue) {
        if (appKey == null) {
            return defaultValue;
        }
        return prefs(context, "naosdk_" + appKey).getBoolean(key, defaultValue);
    }

    public static String getSecure(Context context, String key, String defaultValue) {
        return prefs(context, "naosdk_secure").getString(key, defaultValue);
    }

    public static void putSecure(Context context, String key, String value) {
        prefs(context, "naosdk_secure").edit().putString(key, value).apply();
    }
}
