/*
 * Checks AppInfosUtils.getApplicationInfos, an ordered map from display line to an integer flag.
 * The first test stores a current map version in the VisioGlobe preferences and expects thirteen
 * lines in a fixed order with their flags. The second test swaps in a shadow engine whose version
 * text does not fit the V-version-build pattern.
 */
package com.pritalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.pritalia.ui.utils.AppInfosUtils;
import com.telmeno.naosdk.managers.NaoContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** The about infos, in order. */
@RunWith(RobolectricTestRunner.class)
public class AppInfosUtilsTest {

    /** An engine whose software version does not follow "V<version>-<build>". */
    @Implements(NaoContext.class)
    public static class UnversionedEngine {
        @Implementation
        public static String getSoftwareVersion() {
            // Has no leading V and no trailing dash and digits, so the version pattern cannot
            // match it.
            return "development";
        }
    }

    @Test
    public void infosInOrderWithCurrentMap() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("VisioGlobe", 0).edit().putString("current_map", "7.1").commit();
        LinkedHashMap<String, Integer> infos = AppInfosUtils.getApplicationInfos(context);

        // The geolocation line strips a leading V and a trailing dash-and-digits from the engine
        // version, so V2.3-45 would read geolocation v2.3.
        assertEquals(Arrays.asList("Application: Pritalia", "Version: 1.0", "Package: com.pritalia", "Libraries used",
                "geolocation v" + NaoContext.getSoftwareVersion().replaceAll("^V(.*?)-[0-9]*$", "$1"), "map v1.9.3",
                "Embedded map version: 2.4.1", "Current map version: 7.1", "push v1.0.0", "gif v6.7.0", "Device",
                "Android " + Build.VERSION.RELEASE, Build.MODEL + " (" + Build.MANUFACTURER + ")"), new ArrayList<>(infos.keySet()));
        // Values line up with keys: 0 sits on the Application, Libraries used and Device lines,
        // and 1 on all others.
        assertEquals(Arrays.asList(0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 0, 1, 1), new ArrayList<>(infos.values()));
    }

    @Test
    @Config(shadows = UnversionedEngine.class)
    public void bundledVersionWhenPatternDoesNotMatchAndNoCurrentMap() {
        LinkedHashMap<String, Integer> infos = AppInfosUtils.getApplicationInfos(RuntimeEnvironment.getApplication());
        // When the pattern does not match, the geolocation line shows 1.9.3, the same version the
        // map line shows.
        assertTrue(infos.containsKey("geolocation v1.9.3"));
        // Twelve, one fewer than the first test, since no current map version is stored here and
        // that line is left out.
        assertEquals(12, infos.size());
    }
}
