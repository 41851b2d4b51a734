/*
 * Robolectric tests of GeofencingController, the transition broadcast path through
 * GeofenceTransitionReceiver and AndroidGeofencingService, and FusedLocationRequester.
 * Registration state is read back from the SDK prefs, from the geofencing client's static
 * GEOFENCES map (reached by reflection) and from the statuses the controller reports. Several
 * paths only select geofences after a GPS fix arrives, so those tests feed fixes while polling.
 * Started services are not run by Robolectric, so transitions are pushed through the receiver and
 * the service is then run by hand.
 */
package com.telmeno.naosdk.controllers;

import static com.telmeno.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.GeofencingClient;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.GeofenceTransitionReceiver;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** GPS geofences, their transitions, the one-shot location. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    /**
     * Permission names are spelled out so that the grant helper receives plain strings.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private static final String KEY = "key1";
    /**
     * Each controller status is recorded as "STATUS message", in arrival order.
     */
    private final List<String> statuses = new ArrayList<>();

    /** The app's wake-up notifier, as named in the SDK prefs. */
    public static class Notifier extends NAOWakeUpNotifier {
        static final List<String> calls = new ArrayList<>();
        public void onEnterGPSArea() { calls.add("enter"); }
        public void onExitGPSArea() { calls.add("exit"); }
        public void onEnterBeaconArea() { }
        public void onExitBeaconArea() { }
        public void onExitCoverage() { }
    }

    @Before
    public void setUp() throws Exception {
        writeAppJson(APP_JSON);
        // Stores key1 as the current logs key, as NAOHandle.start() does, so that the service side
        // of a transition uses key1.
        PrefHelper.putSecure(app(), "[naosdk]logs_app_key", KEY);
        // GEOFENCES is static and outlives each test, so it is emptied in both setUp and tearDown.
        clientGeofences().clear();
        Notifier.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        cleanUp();
        clientGeofences().clear();
    }

    /** What the Play services geofencing client holds for the device. */
    @SuppressWarnings("unchecked")
    private static Map<String, ?> clientGeofences() throws Exception {
        Field field = GeofencingClient.class.getDeclaredField("GEOFENCES");
        field.setAccessible(true);
        return (Map<String, ?>) field.get(null);
    }

    private GeofencingController controller() {
        GeofencingController controller = new GeofencingController(app());
        controller.setListener((status, message) -> statuses.add(status + " " + message));
        return controller;
    }

    private static void setFlag(String flag) {
        // Flags go to the per-key prefs file "naosdk_key1". commit() writes synchronously, so the
        // controller created next already sees the flag.
        app().getSharedPreferences("naosdk_" + KEY, Context.MODE_PRIVATE).edit().putBoolean(flag, true).commit();
    }

    /** Feeds GPS fixes near siteA until the condition holds. */
    private static void fixUntil(java.util.function.BooleanSupplier condition) {
        // A fix is sent on every poll, because registration around a fix needs one that arrives
        // after the request. 48.851, 2.351 lies near siteA.
        waitFor(() -> {
            simulateFix(48.851, 2.351);
            return condition.getAsBoolean();
        });
    }

    private static void runService(Intent intent) {
        // Runs onCreate and then onStartCommand with the intent that the receiver started.
        Robolectric.buildService(AndroidGeofencingService.class, intent).create().startCommand(0, 1);
    }

    private static void transition(int type, String... ids) {
        // Builds the broadcast that GeofencingEvent reads: a transition type of 1 for enter or 2
        // for exit, and the ids of the triggering geofences.
        new GeofenceTransitionReceiver().onReceive(app(), new Intent("android.intent.action.event_new_geofence_transition")
                .putExtra("geofence_transition", type).putStringArrayListExtra("geofence_ids", new ArrayList<>(Arrays.asList(ids))));
        runService(shadowOf(app()).getNextStartedService());
    }

    private static boolean inside() {
        // The flag the SDK keeps while the device is inside a GPS geofence area. It defaults to
        // false.
        return PrefHelper.get(app(), "inside_geofence_area", false);
    }

    @Test
    public void watchGpsGeofencesRegistersAllThenClearRemovesThem() throws Exception {
        grant(FINE, BACKGROUND);
        // Built at API 26, where the controller registers its own receiver in addition to the
        // manifest one.
        GeofencingController controller = atApiLevel(Build.VERSION_CODES.O, this::controller);
        controller.watchGpsGeofences(KEY);
        waitFor(controller::hasGpsGeofences);

        assertEquals(Arrays.asList("REGISTERED geofences_provider registered!"), statuses);
        // The transitions reach only this app: the manifest's receiver and, from API 26 on, the controller's.
        assertEquals(2, shadowOf(app()).getRegisteredReceivers().stream().filter(receiver -> receiver.broadcastReceiver
                instanceof GeofenceTransitionReceiver && (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0).count());
        // The PendingIntent given to the client must target this app's package only.
        assertEquals(app().getPackageName(), shadowOf((PendingIntent) clientGeofences().get("siteA")).getSavedIntent().getPackage());
        assertEquals("siteA,siteB,siteC", PrefHelper.get(app(), "geofences_provider", ""));
        assertEquals(new TreeSet<>(Arrays.asList("siteA", "siteB", "siteC")), new TreeSet<>(clientGeofences().keySet()));
        // The timeout lookup ignores case ("SITEA" finds siteA), and an unknown name gives -1.
        assertEquals(600000, controller.getGeofenceTimeout("SITEA"));
        assertEquals(-1, controller.getGeofenceTimeout("nowhere"));

        controller.clearGpsGeofences();
        waitFor(() -> !controller.hasGpsGeofences());
        assertEquals("UNREGISTERED Geofences removed for: geofences_provider", statuses.get(1));
        assertTrue(clientGeofences().isEmpty());
    }

    @Test
    public void registrationErrorsAreReported() throws Exception {
        grant(FINE);
        GeofencingController controller = controller();
        // key2 has no geofences in app.json, so an error is reported and nothing is registered.
        controller.watchGpsGeofences("key2");
        waitFor(() -> !statuses.isEmpty());
        assertEquals("REGISTER_ERROR No GPS Geofences to register ...", statuses.remove(0));
        assertFalse(controller.hasGpsGeofences());

        controller.watchGpsGeofences(KEY);
        waitFor(controller::hasGpsGeofences);
        // With FINE alone, the missing background permission is reported first, and the geofences
        // are still registered.
        assertEquals(Arrays.asList("REGISTER_ERROR Geofencing registration needs ACCESS_BACKGROUND_LOCATION permission ",
                "REGISTERED geofences_provider registered!"), statuses);

        // Around a fix, a site lookup that fails is reported too.
        statuses.clear();
        // The geofence entry is a number, not an object, so the site lookup around the fix fails
        // with a NullPointerException, which is reported as a REGISTER_ERROR.
        writeAppJson("{\"key1\": {\"geofences\": [0]}}");
        setFlag("geofences_number_overload");
        controller.watchGpsGeofences(KEY);
        fixUntil(() -> !statuses.isEmpty());
        assertTrue(statuses.get(0), statuses.get(0).startsWith("REGISTER_ERROR java.lang.NullPointerException"));
    }

    @Test
    public void overloadFlagsRegisterGeofencesAroundAFix() throws Exception {
        grant(FINE, BACKGROUND);
        setFlag("geofences_number_overload");
        setFlag("pdbs_size_overload");
        GeofencingController controller = controller();
        controller.watchGpsGeofences(KEY);
        controller.watchPdbGeofences(KEY);
        // With both overload flags set, registration waits for a fix. Both conditions are awaited
        // together so that one fix stream serves both.
        fixUntil(() -> controller.hasGpsGeofences() && controller.hasPdbGeofences());

        // Around the fix, only the nearby sites and a metacircle are registered. siteC is absent
        // here, unlike the no-fix registration.
        assertEquals("siteA,siteB,sites_metacircle", PrefHelper.get(app(), "geofences_provider", ""));
        assertEquals("pdbs_metacircle", PrefHelper.get(app(), "pdb_provider", ""));
        assertEquals(new TreeSet<>(Arrays.asList("siteA", "siteB", "sites_metacircle", "pdbs_metacircle")),
                new TreeSet<>(clientGeofences().keySet()));
    }

    @Test
    public void enterAndExitTransitionsReachTheNotifierOnce() {
        PrefHelper.put(app(), "[naosdk]wake_up_notifier", Notifier.class.getName());
        // Each transition runs the receiver and the service synchronously, so the notifier list
        // can be checked right after.
        transition(1, "siteA");
        assertEquals(Arrays.asList("enter"), Notifier.calls);
        assertTrue(inside());

        // A second enter while already inside must not notify again.
        transition(1, "siteA");
        assertEquals(Arrays.asList("enter"), Notifier.calls);

        transition(2, "siteA");
        assertEquals(Arrays.asList("enter", "exit"), Notifier.calls);
        assertFalse(inside());
    }

    @Test
    public void metacircleOnlyExitRegistersGeofencesAroundANewFix() throws Exception {
        grant(FINE, BACKGROUND);
        setFlag("geofences_number_overload");
        PrefHelper.put(app(), "[naosdk]wake_up_notifier", Notifier.class.getName());
        // Starting inside an area with the overload flag set: an exit from the metacircle alone
        // means leaving the current fix's neighbourhood, not a site.
        PrefHelper.put(app(), "inside_geofence_area", true);
        // The engine must be running so that it can select geofences around the next fix.
        startNaoService();

        transition(2, "sites_metacircle");
        fixUntil(() -> !PrefHelper.get(app(), "geofences_provider", "").isEmpty());

        assertEquals("siteA,siteB,sites_metacircle", PrefHelper.get(app(), "geofences_provider", ""));
        assertEquals(new TreeSet<>(Arrays.asList("siteA", "siteB", "sites_metacircle")), new TreeSet<>(clientGeofences().keySet()));
        // No notifier call, and the device still counts as inside, since no site was exited.
        assertTrue(Notifier.calls.isEmpty());
        assertTrue(inside());
    }

    private static IOSLocationRequestListener into(List<LocationFix> fixes) {
        return new IOSLocationRequestListener() {
            public void onLocationResponse(LocationFix fix, String key) { fixes.add(fix); }
        };
    }

    @Test
    public void requestLocationGivesOneFixOnlyWithPermission() {
        List<LocationFix> denied = new ArrayList<>();
        List<LocationFix> fixes = new ArrayList<>();
        List<LocationFix> beforeM = new ArrayList<>();
        // No permission is granted yet, so this request must never deliver a fix.
        new FusedLocationRequester(app()).requestLocation(into(denied));
        // Below API 23 the permission was granted at install.
        atApiLevel(Build.VERSION_CODES.LOLLIPOP_MR1, () -> {
            new FusedLocationRequester(app()).requestLocation(into(beforeM));
            return null;
        });
        grant(FINE);
        new FusedLocationRequester(app()).requestLocation(into(fixes));
        fixUntil(() -> !fixes.isEmpty());
        // One more fix is fed after the first answer, to show that the request answers only once.
        fixUntil(() -> true);

        assertEquals(1, fixes.size());
        assertEquals(1, beforeM.size());
        // x is the longitude and y the latitude of the simulated fix.
        assertEquals(1234L, fixes.get(0).getTime());
        assertEquals(2.351, fixes.get(0).getX(), 1e-9);
        assertEquals(48.851, fixes.get(0).getY(), 1e-9);
        assertTrue(denied.isEmpty());
    }
}
