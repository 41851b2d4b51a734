package com.telmeno.naosdk.managers;

/*
 * STAND-IN for the native NAO location engine, which cannot be had here. It does none of the
 * engine's sensor positioning: while started it takes the device's GPS fixes instead (indoor on the
 * key's site while the beacon coverage is entered). It reads the site configuration app.json
 * (format in the README) from the ".nao" external files folder, keeps the state that the SDK's
 * calls set, and reports beacon coverage from the beacons that its BeaconCoverageWatcher sees.
 */

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.telmeno.helpers.FileHelper;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.INAOCoverageClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NaoContext {
    public static String rootUrl;
    public static ProxySettings proxySettings;

    public final Api api = new Api();
    public final Core core = new Core();
    public final CoverageManager coverageManager = new CoverageManager();

    private final Context context;
    private final IGPSGeofencingManager geofencingManager;
    private final SensorsManager sensorsManager = new SensorsManager();
    private final LocationManager locationManager;
    private final LocationListener gpsListener = location -> api.onLocationFix(new LocationFix(location.getTime(),
            location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getBearing(),
            location.getAccuracy(), 0, coverageManager.entered, false));
    private String currentRootUrl;
    private ProxySettings proxy;
    private TPOWERMODE powerMode = TPOWERMODE.HIGH;
    private String apiKey;
    private boolean running;

    public static class ProxySettings {
        public final String host;
        public final int port;
        public final String username;
        public final String password;

        public ProxySettings(String host, int port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }
    }

    public NaoContext(Context context, IGPSGeofencingManager geofencingManager) {
        this.context = context;
        this.geofencingManager = geofencingManager;
        this.currentRootUrl = rootUrl;
        this.proxy = proxySettings;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static String getRootURL() {
        return rootUrl;
    }

    public static String getSoftwareVersion() {
        return "V4.2.1-1057";
    }

    private static JSONObject appConfig(String naoDir, String apiKey) {
        try {
            File file = new File(naoDir, "app.json");
            if (apiKey == null || !file.exists()) {
                return null;
            }
            return new JSONObject(FileHelper.readTextFileAsString(file.getAbsolutePath())).optJSONObject(apiKey);
        } catch (Exception e) {
            Log.alwaysWarn("NaoContext", "unreadable app.json: " + e);
            return null;
        }
    }

    private static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /**
     * The site geofences of the key: all of them without a fix (time 0); with a fix, those whose
     * centre lies within metacircle_radius of it, and the sites_metacircle around the fix.
     */
    public static List<GeofenceOS> getGeofenceGPS(String naoDir, String apiKey, LocationFix fix) {
        List<GeofenceOS> list = new ArrayList<>();
        JSONObject app = appConfig(naoDir, apiKey);
        if (app == null) {
            return list;
        }
        float metaRadius = (float) app.optDouble("metacircle_radius", 10000);
        JSONArray geofences = app.optJSONArray("geofences");
        for (int i = 0; geofences != null && i < geofences.length(); i++) {
            JSONObject g = geofences.optJSONObject(i);
            double lat = g.optDouble("lat");
            double lon = g.optDouble("lon");
            if (fix.getTime() == 0 || distance(fix.getY(), fix.getX(), lat, lon) <= metaRadius) {
                list.add(new GeofenceOS(g.optString("name"), lat, lon, (float) g.optDouble("radius", 100),
                        g.optInt("location_timeout", -1)));
            }
        }
        if (fix.getTime() != 0) {
            list.add(new GeofenceOS("sites_metacircle", fix.getY(), fix.getX(), metaRadius, -1));
        }
        return list;
    }

    /**
     * The pdbs_metacircle around the fix, when the key has PDB points.
     */
    public static List<GeofenceOS> getPdbsMetaCircle(String naoDir, String apiKey, LocationFix fix) {
        List<GeofenceOS> list = new ArrayList<>();
        JSONObject app = appConfig(naoDir, apiKey);
        if (app != null && app.optJSONArray("pdbs") != null && app.optJSONArray("pdbs").length() > 0) {
            list.add(new GeofenceOS("pdbs_metacircle", fix.getY(), fix.getX(),
                    (float) app.optDouble("metacircle_radius", 10000), -1));
        }
        return list;
    }

    public static List<String> getUuidList(String naoDir, String apiKey) {
        List<String> list = new ArrayList<>();
        JSONObject app = appConfig(naoDir, apiKey);
        JSONArray uuids = app != null ? app.optJSONArray("uuids") : null;
        for (int i = 0; uuids != null && i < uuids.length(); i++) {
            list.add(uuids.optString(i).replace("-", "").toUpperCase());
        }
        return list;
    }

    private String naoDir() {
        return context.getExternalFilesDir(".nao").getAbsolutePath();
    }

    private void log(String line) {
        Log.logDebugLine(context, "NaoContext >> " + line);
    }

    public SensorsManager getSensorsManager() {
        return sensorsManager;
    }

    public TPOWERMODE getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(TPOWERMODE mode) {
        powerMode = mode;
    }

    public ProxySettings getProxy() {
        return proxy;
    }

    public void setProxy(String host, int port, String username, String password) {
        proxy = new ProxySettings(host, port, username, password);
    }

    public void setRootURL(String url) {
        currentRootUrl = url;
    }

    public void start(String key) {
        apiKey = key;
        running = true;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            log("no location permission: " + e.getMessage());
        }
        log("engine started for " + key);
    }

    public void stop() {
        running = false;
        locationManager.removeUpdates(gpsListener);
        log("engine stopped");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Succeeds when app.json holds the key's site data.
     */
    public void synchronizeData(String key, NAOSyncListener listener) {
        if (appConfig(naoDir(), key) != null) {
            listener.onSynchronizationSuccess();
        } else {
            listener.onSynchronizationFailure(NAOERRORCODE.INVALID_API_KEY, "No site data for " + key);
        }
    }

    private String siteOf(String key) {
        JSONObject app = appConfig(naoDir(), key);
        return app != null ? app.optString("site", key) : "";
    }

    public class Api {
        private LocationFix lastLocation;
        private volatile String currentSiteId = "";
        private String instanceId;
        private final Set<TSENSORTYPE> bypassed = EnumSet.noneOf(TSENSORTYPE.class);
        private final MeasureLogger measureLogger = new MeasureLogger();

        public String getAppJsonStringByApikey(String key) {
            JSONObject app = appConfig(naoDir(), key);
            return app != null ? app.toString() : "";
        }

        /**
         * A fix of the engine; an indoor fix puts it on the running key's site.
         */
        public void onLocationFix(LocationFix fix) {
            lastLocation = fix;
            currentSiteId = fix.getIsIndoor() ? siteOf(apiKey) : "";
        }

        public LocationFix getLastKnownLocation() {
            return lastLocation;
        }

        public String getCurrentSiteId() {
            return currentSiteId;
        }

        public String getRootURL() {
            return currentRootUrl;
        }

        public String getInstanceID() {
            return instanceId;
        }

        public void setInstanceID(String id) {
            instanceId = id;
        }

        public boolean isSensorBypassed(TSENSORTYPE type) {
            return bypassed.contains(type);
        }

        public void setSensorBypass(TSENSORTYPE type, boolean value) {
            if (value) {
                bypassed.add(type);
            } else {
                bypassed.remove(type);
            }
        }

        public MeasureLogger getMeasureLogger() {
            return measureLogger;
        }

        /**
         * The upload server cannot be had: the directory is checked and the upload logged.
         */
        public void uploadNAOLogDirectory(String path, String siteJson, ICallback callback) {
            if (path == null || !new File(path).exists()) {
                callback.onFailure("No such log path: " + path);
                return;
            }
            log("log uploaded: " + path + " " + siteJson);
            callback.onSuccess("Uploaded " + path);
        }

        public void uploadNAOLogInfo(String metadata) {
            log("log info uploaded: " + metadata);
        }
    }

    public static class MeasureLogger {
        private boolean logging;

        public boolean isLoggingMeasurements() {
            return logging;
        }

        public void startLoggingMeasurements(String path, boolean append) {
            logging = true;
        }

        public void stopLoggingMeasurements() {
            logging = false;
        }
    }

    public static class SensorsManager {
        private final SensorController controller = new SensorController();

        public SensorController getSensorController() {
            return controller;
        }
    }

    public static class SensorController {
        private boolean started;

        public boolean isStarted() {
            return started;
        }

        public void startSensors() {
            started = true;
        }

        public void stopSensors() {
            started = false;
        }
    }

    /**
     * The engine's GPS geofencing and PDB managers: a new fix selects the geofences around it,
     * which go back to the OS geofencing through registerGPSGeofences.
     */
    public class Core {
        private final LocationResponder geofencingOSManager = new LocationResponder(false);
        private final LocationResponder pdbsManager = new LocationResponder(true);

        public LocationResponder getGeofencingOSManager() {
            return geofencingOSManager;
        }

        public LocationResponder getPdbsManager() {
            return pdbsManager;
        }
    }

    public class LocationResponder {
        private final boolean pdbs;

        LocationResponder(boolean pdbs) {
            this.pdbs = pdbs;
        }

        public void onLocationResponse(LocationFix fix, String key) {
            List<GeofenceOS> list = pdbs ? getPdbsMetaCircle(naoDir(), key, fix) : getGeofenceGPS(naoDir(), key, fix);
            geofencingManager.registerGPSGeofences(new ArrayList<>(list), pdbs ? "pdb_provider" : "geofences_provider");
        }
    }

    /**
     * Beacon coverage: a beacon of the key's UUIDs seen by the watcher enters the coverage; after an
     * enter, no such beacon for coverage_timeout seconds (default 30) exits it, and the site.
     */
    public class CoverageManager {
        private final List<INAOCoverageClient> clients = new CopyOnWriteArrayList<>();
        private BeaconCoverageWatcher watcher;
        private ScheduledExecutorService timer;
        private List<String> uuids = new ArrayList<>();
        private String site = "";
        private volatile long lastSeen;
        private volatile boolean entered;

        public boolean registerCoverageClient(INAOCoverageClient client, String key, BeaconCoverageWatcher beaconWatcher) {
            uuids = getUuidList(naoDir(), key);
            if (uuids.isEmpty()) {
                client.onError(NAOERRORCODE.INVALID_API_KEY, "No beacon UUID for " + key);
                return false;
            }
            site = siteOf(key);
            clients.add(client);
            lastSeen = System.currentTimeMillis();
            if (watcher == null) {
                watcher = beaconWatcher;
                watcher.start(this::onBeaconSeen);
                long timeout = appConfig(naoDir(), key).optLong("coverage_timeout", 30) * 1000;
                timer = Executors.newSingleThreadScheduledExecutor();
                timer.scheduleWithFixedDelay(() -> checkExit(timeout), 200, 200, TimeUnit.MILLISECONDS);
            }
            return true;
        }

        public void setCoverageClientPowerMode(TPOWERMODE mode, INAOCoverageClient client) {
            setPowerMode(mode);
        }

        public void unregisterCoverageClient(INAOCoverageClient client) {
            clients.remove(client);
            if (clients.isEmpty()) {
                stopWatching();
            }
        }

        public boolean hasTriggeredEnterCoverage() {
            return entered;
        }

        public boolean hasTriggeredEnterSite() {
            return !api.getCurrentSiteId().isEmpty();
        }

        private void onBeaconSeen(String uuid) {
            if (!uuids.contains(uuid)) {
                return;
            }
            lastSeen = System.currentTimeMillis();
            if (!entered) {
                entered = true;
                for (INAOCoverageClient client : clients) {
                    client.onBeaconCoverageEnter(site);
                }
            }
        }

        private void checkExit(long timeout) {
            if (entered && System.currentTimeMillis() - lastSeen > timeout) {
                entered = false;
                api.currentSiteId = "";
                for (INAOCoverageClient client : clients) {
                    client.onBeaconCoverageExit();
                }
            }
        }

        void stopWatching() {
            if (watcher != null) {
                watcher.stop();
                watcher = null;
                timer.shutdownNow();
            }
        }
    }
}
