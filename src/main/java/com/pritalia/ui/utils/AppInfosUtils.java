/*
 * Builds the ordered rows of an about screen: the application name, version and package, then the
 * versions of bundled libraries and map data, then the device's Android release and model. Each
 * row text maps to a level: 0 for the app name and the two section titles, 1 for the detail rows
 * under them. Insertion order is the display order. isFeatureActivated separately reports whether
 * a named feature is switched on in the remote configuration held by ProxyClient.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.pritalia.R;
import com.pritalia.helper.Utils;
import com.urw.proxyclient.ProxyClient;
import com.urw.proxyclient.model.remote.Feature;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfosUtils {

    /**
     * A LinkedHashMap keeps rows in insertion order. If two rows produced identical text, the
     * later put would overwrite the earlier row's level but keep its position.
     */
    public static LinkedHashMap<String, Integer> getApplicationInfos(final Context pContext) {
        final LinkedHashMap<String, Integer> infoMap = new LinkedHashMap<>();

        /* get app version */
        String appVersion = "";
        final PackageManager pm = pContext.getPackageManager();
        // If the package cannot be found, the version stays empty and the version row below is
        // skipped rather than shown blank.
        try {
            appVersion = pm.getPackageInfo(pContext.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        infoMap.put(pContext.getString(R.string.android_app_description_name_with_param, pContext.getString(R.string.pritalia_app_name)), 0);
        if (StringUtils.isNotEmpty(appVersion)) {
            infoMap.put(pContext.getString(R.string.android_app_description_version_with_param, appVersion), 1);
        }
        infoMap.put(pContext.getString(R.string.android_app_description_package_with_param, pContext.getApplicationContext().getPackageName()), 1);

        infoMap.put(pContext.getString(R.string.about_used_libs), 0);

        /* get geolocation SDK version, falling back to the bundled version string */
        final String visioglobeInitialVersion = pContext.getString(R.string.lib_version_visioglobe);
        String visioglobeVersion;
        // The SDK reports a string such as V8.1.2-123, and the lazy group captures everything
        // between the leading V and the first hyphen, giving 8.1.2. Without a match at the start
        // of the string, the bundled resource string is shown instead.
        final Matcher m = Pattern.compile("^V(.*?)-[0-9]*").matcher(NAOServicesConfig.getSoftwareVersion());

        if (m.find()) {
            visioglobeVersion = m.group(1);
        } else {
            visioglobeVersion = visioglobeInitialVersion;
        }

        infoMap.put(pContext.getString(R.string.geolocation) + " v" + visioglobeVersion, 1);
        // The map row always uses the bundled resource string, not the version parsed from the SDK
        // above.
        infoMap.put(pContext.getString(R.string.map) + " v" + pContext.getString(R.string.lib_version_visioglobe), 1);

        // The embedded map row is always added, while the current map row below appears only once
        // the VisioGlobe preferences file holds a current_map entry.
        final String embeddedVersion = Utils.getMapVersionFromFile(pContext);

        infoMap.put(pContext.getString(R.string.embedded_map_version, embeddedVersion), 1);

        final SharedPreferences prefs = pContext.getSharedPreferences("VisioGlobe", 0);
        if (prefs.contains("current_map")) {
            final String currentMapVersion = prefs.getString("current_map", "");
            infoMap.put(pContext.getString(R.string.current_map_version, currentMapVersion), 1);
        }

        infoMap.put(pContext.getString(R.string.push) + " v" + pContext.getString(R.string.lib_version_azure), 1);
        infoMap.put(pContext.getString(R.string.gif) + " v" + pContext.getString(R.string.lib_version_brightcove), 1);

        /* get smartphone infos */
        infoMap.put(pContext.getString(R.string.device_infos), 0);
        infoMap.put("Android " + Build.VERSION.RELEASE, 1);
        infoMap.put(pContext.getString(R.string.android_device_name, Build.MODEL, Build.MANUFACTURER), 1);

        return infoMap;
    }

    /**
     * Scans the proxy configuration's feature list and returns true at the first entry whose name
     * equals pFeatureName exactly (case-sensitive) and that is active. A missing configuration, a
     * missing feature list, an empty list or no active match all yield false.
     */
    public static boolean isFeatureActivated(String pFeatureName) {
        boolean isActivated = false;

        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();

            if(features.size() != 0) {
                for (Feature f : features) {
                    if (f.getName().equals(pFeatureName) && f.getActive()) {
                        return true;
                    }
                }
            }
        }
        return isActivated;
    }
}
