package com.pritalia.helper;

import android.content.Context;

import com.pritalia.R;
import com.urw.proxyclient.ProxyClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {

    /**
     * Whether the centre is branded, as the app configuration says; false without configuration.
     */
    public static boolean isWestfield() {
        return ProxyClient.INSTANCE.getAppConfiguration() != null
                && ProxyClient.INSTANCE.getAppConfiguration().getDetails() != null
                && ProxyClient.INSTANCE.getAppConfiguration().getDetails().isBranded();
    }

    /**
     * The version of the map embedded in the app, from res/raw/map_version.txt.
     */
    public static String getMapVersionFromFile(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.map_version)))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
