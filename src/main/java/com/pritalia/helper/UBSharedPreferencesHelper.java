/*
 * Reads the connected user and the access token from one private preferences file, through an
 * application context kept in a static field. init must run before any getter, since every read
 * goes through getPreferences.
 */
package com.pritalia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritalia.datas.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the connected user and the access token from the app's shared preferences. The user is a
 * JSON string such as {"premium":true,"features":{"iLogs":true}}.
 */
public class UBSharedPreferencesHelper {

    private static final String PREFERENCES = "UBSharedPreferences";
    private static final String CONNECTED_USER = "connected_user";
    private static final String COGNITO_ACCESS_TOKEN = "cognito_access_token";

    private static Context context;

    public static void init(Context pContext) {
        context = pContext.getApplicationContext();
    }

    public static User getConnectedUser() {
        String json = getPreferences().getString(CONNECTED_USER, null);
        // No stored user means no one is connected; ContainerActivity.isUserConnected relies on
        // this null.
        if (json == null) {
            return null;
        }
        try {
            JSONObject user = new JSONObject(json);
            JSONObject features = user.optJSONObject("features");
            // Absent keys read as false: {"premium":true} gives a premium user with iLogs false.
            return new User(user.optBoolean("premium"), new User.Features(features != null && features.optBoolean("iLogs")));
        } catch (JSONException e) {
            // Malformed JSON is treated the same as no stored user.
            return null;
        }
    }

    public static String getCognitoAccessToken() {
        return getPreferences().getString(COGNITO_ACCESS_TOKEN, "");
    }

    private static SharedPreferences getPreferences() {
        // Throws NullPointerException when init was never called, because context is still null.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
