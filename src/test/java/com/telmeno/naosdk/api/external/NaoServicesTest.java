/*
 * Robolectric tests of the public SDK entry points, NAOHandle and the static NAOServicesConfig,
 * checked against the NaoContext engine that NaoServiceManager hosts. Robolectric only records a
 * started service and does not run it, so most tests create it with startNaoService, start the
 * handle, and then poll with waitFor, because engine state changes after the calls return.
 * Callbacks and sync listeners append short tokens to the shared answers list, so each test checks
 * both the outcome and the number of answers. The SDK files and the engine's static settings are
 * reset after each test.
 */
package com.telmeno.naosdk.api.external;

import static com.telmeno.SdkTestSupport.app;
import static com.telmeno.SdkTestSupport.simulateFix;
import static com.telmeno.SdkTestSupport.startNaoService;
import static com.telmeno.SdkTestSupport.waitFor;
import static com.telmeno.SdkTestSupport.writeAppJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;

import com.telmeno.SdkTestSupport;
import com.telmeno.helpers.LocalPathHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaoServicesTest {
    /**
     * Synchronized because the callbacks may run off the test thread while waitFor reads the list
     * from it.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records only the outcome, "success" or "failure", and drops the message, so assertions
     * compare plain token lists.
     */
    private final ICallback callback = new ICallback() {
        public void onSuccess(String message) {
            answers.add("success");
        }

        public void onFailure(String message) {
            answers.add("failure");
        }
    };

    /**
     * A success adds "synced" and a failure adds the error code's name, so one list shows how many
     * syncs answered and how.
     */
    private final NAOSyncListener syncListener = new NAOSyncListener() {
        public void onSynchronizationSuccess() {
            answers.add("synced");
        }

        public void onSynchronizationFailure(NAOERRORCODE errorCode, String message) {
            answers.add(errorCode.name());
        }
    };

    /**
     * rootUrl and proxySettings are static and are copied into each new NaoContext when it is
     * built, so values left by one test would reach the next test's engine.
     */
    @After
    public void tearDown() {
        SdkTestSupport.cleanUp();
        NaoContext.rootUrl = null;
        NaoContext.proxySettings = null;
    }

    /**
     * Uses a fresh handle for key1, for tests that do not need to keep the handle.
     */
    private NaoContext startedEngine() {
        return startedEngine(new NAOHandle(app(), NaoServiceManager.class, "key1"));
    }

    /**
     * The service must exist before handle.start(), because without it the handle logs that it
     * can't instantiate NaoContext (see handleWithoutNaoContextReportsTheError). The engine starts
     * asynchronously, so the method waits until isRunning before returning it.
     */
    private NaoContext startedEngine(NAOHandle handle) {
        startNaoService();
        handle.start();
        NaoContext engine = NaoServiceManager.getService().getNaoContext();
        waitFor(engine::isRunning);
        return engine;
    }

    @Test
    public void handleStartsTheServiceAndDrivesItsEngine() throws Exception {
        writeAppJson(SdkTestSupport.APP_JSON);
        NAOHandle handle = new NAOHandle(app(), NaoServiceManager.class, "key1");
        // Building the handle alone already asks Android to start NaoServiceManager, before any
        // start() call.
        assertEquals(NaoServiceManager.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        startNaoService();
        NaoContext engine = NaoServiceManager.getService().getNaoContext();

        handle.start();
        waitFor(() -> engine.isRunning() && engine.getSensorsManager().getSensorController().isStarted());
        // Starting stores the API key in the secure prefs, where the log upload and the geofencing
        // tests expect it.
        assertEquals("key1", PrefHelper.getSecure(app(), "[naosdk]logs_app_key", null));
        assertEquals("key1", handle.getApiKey());

        // Power mode changes reach the handle asynchronously, so each switch is awaited before the
        // next one.
        handle.setPowerMode(TPOWERMODE.LOW);
        waitFor(() -> handle.getPowerMode() == TPOWERMODE.LOW);
        handle.setPowerMode(TPOWERMODE.HIGH);
        waitFor(() -> handle.getPowerMode() == TPOWERMODE.HIGH);

        // Each of the three synchronizeData overloads must answer exactly once. With key1 present
        // in app.json, all three succeed.
        handle.synchronizeData(syncListener);
        handle.synchronizeData(syncListener, true);
        handle.synchronizeData(syncListener, new ArrayList<>(Collections.singletonList("pdbs")));
        waitFor(() -> answers.size() == 3);
        assertEquals(Collections.nCopies(3, "synced"), answers);

        // Stopping the handle must stop both the engine and its sensor controller.
        handle.stop();
        waitFor(() -> !engine.isRunning() && !engine.getSensorsManager().getSensorController().isStarted());
    }

    @Test
    public void handleWithoutNaoContextReportsTheError() {
        // No app.json and no running service: start() can only log the error, and it stores no
        // key.
        NAOHandle handle = new NAOHandle(app(), NaoServiceManager.class, "key1");
        handle.start();
        waitFor(() -> NAOServicesConfig.getNAOLog(app()).contains("GENERIC_ERROR Can't instantiate NaoContext"));
        assertNull(PrefHelper.getSecure(app(), "[naosdk]logs_app_key", null));
    }

    @Test
    public void lastKnownLocationFollowsTheDeviceFixesWhileTheEngineRuns() throws Exception {
        // Before any engine has run, there is no last location and the site id is the empty
        // string, not null.
        assertNull(NAOServicesConfig.getLastKnownLocation());
        assertEquals("", NAOServicesConfig.getCurrentSiteId());
        writeAppJson(SdkTestSupport.APP_JSON);
        NAOHandle handle = new NAOHandle(app(), NaoServiceManager.class, "key1");
        NaoContext engine = startedEngine(handle);

        // A plain GPS fix is outdoor, so the location carries an empty site_code extra and no site
        // is entered.
        simulateFix(48.85, 2.35);
        Location location = NAOServicesConfig.getLastKnownLocation();
        assertEquals(2.35, location.getLongitude(), 1e-9);
        assertEquals(48.85, location.getLatitude(), 1e-9);
        assertEquals("", location.getExtras().getString("site_code"));
        assertEquals("", NAOServicesConfig.getCurrentSiteId());

        // Once stopped, the engine no longer listens to GPS, so the later fix at 45.76, 4.83
        // leaves the last known location at 2.35.
        handle.stop();
        waitFor(() -> !engine.isRunning());
        simulateFix(45.76, 4.83);
        assertEquals(2.35, NAOServicesConfig.getLastKnownLocation().getLongitude(), 1e-9);
    }

    @Test
    public void headingIsFoldedAndAccuracyKeptWhenPositive() {
        NaoContext engine = startedEngine();
        // Each row is {heading in, expected bearing, accuracy}. Headings are folded into 0..360:
        // -450 + 720 = 270 and 400 - 360 = 40, while 10 stays 10. Accuracy is set only when it is
        // above zero, so 0 gives no accuracy.
        double[][] cases = {{-450, 270, 800}, {400, 40, 0}, {10, 10, 20}};
        for (double[] c : cases) {
            // LocationFix arguments as used here: time, x (longitude), y (latitude), altitude,
            // heading, accuracy, an unnamed zero, indoor flag and a last flag. Time 1 marks a real
            // fix.
            engine.api.onLocationFix(new LocationFix(1, 1, 1, 0, c[0], c[2], 0, false, false));
            Location location = NAOServicesConfig.getLastKnownLocation();
            assertEquals(c[1], location.getBearing(), 1e-3);
            assertEquals(c[2] > 0, location.hasAccuracy());
            assertFalse(location.hasAltitude());
        }
        // A heading of 800 is expected to give no bearing at all, rather than a folded one.
        engine.api.onLocationFix(new LocationFix(1, 1, 1, 0, 800, 0, 0, false, false));
        assertFalse(NAOServicesConfig.getLastKnownLocation().hasBearing());
        // An indoor fix with altitude 35 and accuracy 1500 is expected to report accuracy 500 and
        // to keep its altitude.
        engine.api.onLocationFix(new LocationFix(1, 1, 1, 35, -90, 1500, 0, true, false));
        Location indoor = NAOServicesConfig.getLastKnownLocation();
        assertEquals(500f, indoor.getAccuracy(), 1e-3);
        assertTrue(indoor.hasAltitude());
    }

    @Test
    public void naoLogReturnsWhatTheSdkWroteUpToItsLast64000Bytes() throws Exception {
        assertEquals("", NAOServicesConfig.getNAOLog(app()));
        new NAOHandle(app(), NaoServiceManager.class, "key1").start();
        assertTrue(NAOServicesConfig.getNAOLog(app()).contains("NAOHandle >> START service"));

        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 7000; i++) {
            big.append(String.format("%09d;", i));
        }
        // FileWriter without append replaces the log that start() wrote, so the expected text is
        // exactly the written string.
        try (FileWriter writer = new FileWriter(new LocalPathHelper(app()).getNaoLogFilePath())) {
            writer.write(big.toString());
        }
        assertEquals(big.substring(6000), NAOServicesConfig.getNAOLog(app()));
    }

    @Test
    public void logUploadFollowsTheKeyAndTheService() throws Exception {
        String logPath = new LocalPathHelper(app()).getNaoLogFilePath();
        // Without a running engine, the callback form fails at once and the metadata-only form
        // throws.
        NAOServicesConfig.uploadNAOLogInfo(app(), logPath, null, callback);
        assertEquals("failure", answers.remove(0));
        assertThrows(NAOException.class, () -> NAOServicesConfig.uploadNAOLogInfo("meta"));

        NaoContext engine = startedEngine();
        NAOServicesConfig.uploadNAOLogInfo(app(), logPath, "{}", callback);
        // The engine checks that the log path exists, so the ".missing" path fails while the real
        // one succeeds.
        NAOServicesConfig.uploadNAOLogInfo(app(), logPath + ".missing", "{}", callback);
        assertEquals(List.of("success", "failure"), answers);
        NAOServicesConfig.uploadNAOLogInfo("meta");
        assertTrue(NAOServicesConfig.getNAOLog(app()).contains("log info uploaded: meta"));

        answers.clear();
        NaoServiceManager.getService().onDestroy();
        shadowOf(app()).clearStartedServices();
        NAOServicesConfig.uploadNAOLogInfo(app(), logPath, "{}", callback);
        assertNotNull(shadowOf(app()).getNextStartedService());
        startNaoService();
        waitFor(() -> answers.contains("success"));
    }

    @Test
    public void settingsReachTheEngineOrWaitForIt() throws Exception {
        assertEquals(TPOWERMODE.LOW, NAOServicesConfig.getPowerMode());
        NAOServicesConfig.setRootURL("https://root.test/");
        NAOServicesConfig.setProxy("proxy.test", 8080, "user", "secret");
        assertEquals("https://root.test/", NAOServicesConfig.getRootURL());
        // Without an engine, setIdentifier returns false. The bypass, measurement logging and
        // app.json calls throw NAOException instead.
        assertFalse(NAOServicesConfig.setIdentifier(app(), "id1", true));
        assertThrows(NAOException.class, () -> NAOServicesConfig.setSensorBypass("BLE", true));
        assertThrows(NAOException.class, NAOServicesConfig::startLoggingMeasurements);
        assertThrows(NAOException.class, NAOServicesConfig::isLoggingMeasurements);
        assertThrows(NAOException.class, () -> NAOServicesConfig.getAppJsonStringByApikey("key1"));

        writeAppJson(SdkTestSupport.APP_JSON);
        NaoContext engine = startedEngine();
        assertEquals("https://root.test/", engine.api.getRootURL());
        assertEquals("proxy.test", engine.getProxy().host);
        NAOServicesConfig.setRootURL("https://other.test/");
        NAOServicesConfig.setProxy("other.test", 3128, null, null);
        assertEquals("https://other.test/", NAOServicesConfig.getRootURL());
        assertEquals(3128, engine.getProxy().port);
        assertEquals(TPOWERMODE.HIGH, NAOServicesConfig.getPowerMode());

        // Only a non-empty identifier with true as the last argument is applied while the engine
        // runs. An empty id, or false, returns false and leaves "id2" in place.
        assertTrue(NAOServicesConfig.setIdentifier(app(), "id2", true));
        assertEquals("id2", engine.api.getInstanceID());
        assertFalse(NAOServicesConfig.setIdentifier(app(), "", true));
        assertFalse(NAOServicesConfig.setIdentifier(app(), "id3", false));
        assertEquals("id2", engine.api.getInstanceID());

        NAOServicesConfig.setSensorBypass("BLE", true);
        assertTrue(engine.api.isSensorBypassed(TSENSORTYPE.BLE));
        NAOServicesConfig.startLoggingMeasurements();
        assertTrue(NAOServicesConfig.isLoggingMeasurements());
        NAOServicesConfig.stopLoggingMeasurements();
        assertFalse(NAOServicesConfig.isLoggingMeasurements());
        // The app.json entry of key1 is expected to name siteA.
        assertTrue(NAOServicesConfig.getAppJsonStringByApikey("key1").contains("siteA"));
    }

    @Test
    public void identifierIsAppliedOnceTheStartedServiceIsUp() throws Exception {
        // Naming the service class in the SDK prefs lets setIdentifier request a service start. It
        // returns false now and applies the identifier once the service is created.
        PrefHelper.put(app(), "[naosdk]service_name", NaoServiceManager.class.getName());
        assertFalse(NAOServicesConfig.setIdentifier(app(), "id1", true));
        assertNotNull(shadowOf(app()).getNextStartedService());
        NaoContext engine = startNaoService().get().getNaoContext();
        waitFor(() -> "id1".equals(engine.api.getInstanceID()));
    }
}
