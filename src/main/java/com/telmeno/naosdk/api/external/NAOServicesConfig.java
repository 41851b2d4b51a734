package com.telmeno.naosdk.api.external;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.FileHelper;
import com.telmeno.helpers.LocalPathHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.controllers.GeofencingController;
import com.telmeno.naosdk.controllers.WakeUpScanController;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static helper class hosting the methods used to configure the NAO SDK service and other useful helper methods.
 */
public final class NAOServicesConfig {
	private static final long CONST_MAX_LOG_FILE_SIZE = 64000L;


    /**
     * pattern of basic permissions required by this SDK to work
     */
    public static final String[] BASIC_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

	static ExecutorService executor = Executors.newSingleThreadExecutor();




	/**
     * <p>This method converts an internal {@link LocationFix} object to the Android Location object
     *
     * @return      Returns the Android version of the {@link LocationFix} data
     */

    private static Location toAndroidLocation(LocationFix nativeLoc) {
        Location l = new Location("NAOSDK");
        l.setTime(nativeLoc.getTime());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }
        l.setLongitude(nativeLoc.getX());
        l.setLatitude(nativeLoc.getY());
        l.setAltitude(nativeLoc.getZ());

        // Adjust accuracy based on explicit indication of context (outdoor vs indoor, on graph)
        float vertAccuracy = -1000;
        if (nativeLoc.getIsIndoor()) {
            vertAccuracy = 0;
        } else if (nativeLoc.getIsOnGraph()) {
            vertAccuracy = -500;
        } else {
            l.removeAltitude();
        }

        // check positive accuracy is set
        double horAccuracy = nativeLoc.getHrzAccuracy();
        if (horAccuracy > 0) {
            if (horAccuracy > 1000) {
                horAccuracy -= 1000;
            }
            l.setAccuracy((float) horAccuracy);
        }

        // heading value can be > 360 or < 0
        float heading = (float) nativeLoc.getHeading();
        if (heading >= 0 && heading < 360) {
            l.setBearing(heading);
        } else if (heading < 0 && heading >= -360){
            // adjust to [0, 360]
            l.setBearing(heading + 360f);
        } else if (heading < -360f && heading >= -720f) {
            //adjust to [0, 360]
            l.setBearing(heading + 720f);
        } else if (heading < 720f && heading >= 360f){
            //adjust to [0, 360]
            l.setBearing(heading - 360f);
        }

        // set extra information
        Bundle infos = new Bundle();
        infos.putFloat("heading_accuracy", heading);
        l.setExtras(infos);
        // extra params only available at API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            l.setVerticalAccuracyMeters(vertAccuracy);
        }
        infos.putFloat("vertical_accuracy", vertAccuracy);
        infos.putString("site_code", getCurrentSiteId());
        l.setExtras(infos);

        return l;
    }




    /**
     * Launch the naoservice if not activated.
     * @param context the android context.
     */
    private static void startNaoService(Context context) throws NAOException {
        String serviceName               = PrefHelper.get(context, "[naosdk]service_name", null);
        Log.restricted("NAOServicesConfig", "createNaoServiceManager >> " + serviceName);
        if(serviceName == null) {
            throw new NAOException("NaoContext instance has not been initialized");
        }

        try {
            Class naoServiceClass = Class.forName(serviceName);
            if (NaoServiceManager.getService() == null) {
                NaoServiceManager.startService(context, naoServiceClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Use this to remove a wake-up notifier from your app.
     * @param context the android context.
     * @param cpxKey the key of the site.
     * @param listener the registration listener.
     */
    public static void disableOnSiteWakeUp(Context context, final String cpxKey, final NAOWakeUpRegistrationListener listener){
        PrefHelper.put(context, "[naosdk]wake_up_notifier", null);
        PrefHelper.put(context,"inside_geofence_area",false);
        new WakeUpScanController(context).stopSiteMonitoring();

        //unregister the geofencing in each site and clean the remainders
        GeofencingController geofenceController = new GeofencingController(context);
        geofenceController.setListener(listener);
        geofenceController.clearGpsGeofences();

    }

    /**
     * Register a wake-up notifier for your app. <br>
     * Below API 26 GPS geofences are watched, otherwise a wake-up listener is registered.
     * @param context the android context.
     * @param cpxKey the key of the site.
     * @param notifierClass the notifier class to be notified.
     * @param listener the registration listener.
     */
    public static void enableOnSiteWakeUp(Context context,final String cpxKey, final Class<? extends NAOWakeUpNotifier> notifierClass , final NAOWakeUpRegistrationListener listener){
        PrefHelper.put(context,"[naosdk]wake_up_notifier", notifierClass.getName());
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            GeofencingController geofencingController = new GeofencingController(context);
            geofencingController.setListener(listener);
            geofencingController.watchGpsGeofences(cpxKey);
        } else {
            WakeUpScanController wakeUpScanController = new WakeUpScanController(context);
            wakeUpScanController.registerWakeUpListener(cpxKey, listener);
        }
    }




    /**
     * Allow to retrieve the infos of the requested api key.
     *
     * @param apikey the apikey of an app.
     * @return the string representation that contain the field of the requested api key.
     */
    public static String getAppJsonStringByApikey(final String apikey) throws NAOException {
        return getNaoContextOrThrow().api.getAppJsonStringByApikey(apikey);
    }

    /**
     * Get the siteId update to date. If no one exists an empty string is returned.
     * @return the siteId if one is available, an empty string elsewhere.
     */
    public static String getCurrentSiteId(){
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            return NaoServiceManager.getService().getNaoContext().api.getCurrentSiteId();
        }else{
            return "";
        }
    }


    /**
     * Get the last position update to date. If no one exists 'null' value is returned
     * @return the last location if one is available, null elsewhere.
     */
    public static Location getLastKnownLocation() {
        if(NaoServiceManager.getService() != null){
            if (NaoServiceManager.getService().getNaoContext() != null) {
                LocationFix loc = NaoServiceManager.getService().getNaoContext().api.getLastKnownLocation();

                if (loc != null && (loc.getIsIndoor() || loc.getIsOnGraph() || loc.getX() != 0 || loc.getY() != 0 || loc.getZ() != 0 || loc.getTime() != 0 || loc.getHeading() != 0 || loc.getHrzAccuracy() != 0)) {
                    return toAndroidLocation(loc);
                }
            }
        }
        return null;
    }


    /**
     * Get the log text content.
     * @return the text saved in a local storage.
     */
    public static String getNAOLog(Context context) {
        LocalPathHelper filePathHelper = new LocalPathHelper(context);
        String log                     = "";
        try {
            if (FileHelper.exist(filePathHelper.getNaoLogFilePath())) {
                long fileLength = new File(filePathHelper.getNaoLogFilePath()).length();
                if ( fileLength > CONST_MAX_LOG_FILE_SIZE) {
                    log = FileHelper.readTextFileForSize(new File(filePathHelper.getNaoLogFilePath()), -Math.toIntExact(CONST_MAX_LOG_FILE_SIZE)," ");
                } else {
                    log = FileHelper.readTextFileAsString(filePathHelper.getNaoLogFilePath());
                }
            }
        } catch (IOException error) {
            error.printStackTrace();
            Log.alwaysWarn("NAOServicesConfig", "error while reading naolog file. " + error.getMessage());
            return "";
        } catch (Throwable ignore){
        }
        return log;
    }

    public static NaoContext getNaoContextOrThrow() throws NAOException {
         if(NaoServiceManager.getService() == null || NaoServiceManager.getService().getNaoContext() == null ) {
             throw new NAOException("No NaoContext instance: you must first instantiate a service handle.");
         }
        return NaoServiceManager.getService().getNaoContext();
    }

    /**
     * Returns the power mode in use, as initialized on the navigation service implementation at runtime
     *
     * @return Return the power mode in use at runtime, LOW if no service is running.
     */
    public static TPOWERMODE getPowerMode() {
        if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext()!=null){
            return NaoServiceManager.getService().getNaoContext().getPowerMode();
        }else{
            return TPOWERMODE.LOW;
        }
    }

    /**
     * <strong>Get the root URL.</strong><br>
     * @return rootURL - the rootURL currently defined.
     */
    public static String getRootURL() {
		if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext()!=null){
			return NaoServiceManager.getService().getNaoContext().api.getRootURL();
		}else{
		    return NaoContext.getRootURL();
        }

    }

    /**
     * <p><code>Allow to retrieve the version of the SDK.</code></p>
     *
     * @return the a string representation of the sdk build.
     */
    public static String getSoftwareVersion(){
        return NaoContext.getSoftwareVersion();
    }

    /**
     * Public method to check the measures log status.
     * @return the value of logging measures.
     * @throws NAOException
     */
    public static boolean isLoggingMeasurements() throws NAOException {
        return  getNaoContextOrThrow().api.getMeasureLogger().isLoggingMeasurements();
	}

    /**
     * <p><code>Allow to retrieve if a wake up notifier was registered in the SDK.</code><br>
     * <ul>
     * <li><code>Notifier registered: () -> 'true'.</code></li>
     * <li><code>Notifier not registered: () -> 'false'.</code></li>
     * </ul>
     * </p>
     *
     * @param context the android context used to read the preferences.
     * @return true if a notifier is registered.
     */
    public static boolean isWakeUpNotifierRegistered(Context context){
        String wakeup = PrefHelper.get(context, "[naosdk]wake_up_notifier", null);
        return (wakeup != null );
    }

    /**
     * Sets a custom identifier to uniquely identify a site deployment instance.<br>
     * If no service is running, the service is launched and the identifier is set asynchronously.
     *
     * @param identifier the site identifier to set
     * @param overrideOnPending must be true for the identifier to be applied
     * @throws NAOException
     * @return true if the identifier has been set on a running service, false otherwise.
     */
    public static boolean setIdentifier(Context context, String identifier, Boolean overrideOnPending) throws NAOException {
        if( identifier != null && !identifier.isEmpty() && overrideOnPending) {
            if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
                getNaoContextOrThrow().api.setInstanceID(identifier);
                return true;
            } else {
                try {
                    startNaoService(context);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (ComponentChecker.canInstantiateNaoContext() ) {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        NaoServiceManager.getService().getNaoContext().api.setInstanceID(identifier);
                                    }
                                });
                            }
                        }
                    }).start();
                }catch (NAOException naoError){
                    naoError.printStackTrace();
                }
            }

        }
        return false;
    }

	/**
	 * <strong>Global Proxy for NAOSDK Network module.</strong><br>
	 * @param proxyHost - String containing the name or IP of the proxy host.
	 * @param proxyPort - int with the port to reach on proxy.
	 * @param proxyUsername - String containing the username to be used on proxy authentication.
	 * @param proxyPassword - String containing the password to be used on proxy authentication.
	 */
    public static void setProxy(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
        NaoContext.proxySettings = new NaoContext.ProxySettings(proxyHost, proxyPort, proxyUsername, proxyPassword);
        if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext()!=null){
            NaoServiceManager.getService().getNaoContext().setProxy(proxyHost, proxyPort, proxyUsername, proxyPassword);
        }
	}

    /**
     * <strong>Global rootURL of the REST server.</strong><br>
     * Applied to the running service, if any.
     *
     * @param rootURL - URL of the rest service.
     */
    public static void setRootURL(String rootURL){
        NaoContext.rootUrl = rootURL;
        if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext()!=null){
            NaoServiceManager.getService().getNaoContext().setRootURL(rootURL);
        }
    }

    /**
     * Used to bypass sensors not necessary.
     * @param type the sensor type, as string.
     * @param value the value to apply to the sensor.
     */
    public static void setSensorBypass(String type, boolean value) throws NAOException {
        getNaoContextOrThrow().api.setSensorBypass(TSENSORTYPE.valueOf(type), value);
    }


    /**
     * Enable the measures log.
     * @throws NAOException
     */
    public static void startLoggingMeasurements() throws NAOException {
        getNaoContextOrThrow().api.getMeasureLogger().startLoggingMeasurements("", true);
    }

    /**
     * Disable the measures log.
     * @throws NAOException
     */
    public static void stopLoggingMeasurements() throws NAOException {
         getNaoContextOrThrow().api.getMeasureLogger().stopLoggingMeasurements();
	}

    /**
     * <p>Uploads the NAO log directory with the given metadata.<br>
     * If no service is running, the service is launched and the upload is done on a separate thread.
     * </p>
     *
     * @param context the android context
     * @param filePath the path to upload.
     * @param siteJsonString the metadata in json format.
     * @param callback ICallback interface notified on success or failure.
     */
    public static void uploadNAOLogInfo(Context context, String filePath, String siteJsonString, ICallback callback) {
        if (PrefHelper.getSecure(context.getApplicationContext(),"[naosdk]logs_app_key",null) == null){
            callback.onFailure("NaoContext instance is not initialized");
            return;
        }
             if(siteJsonString == null) {
                 siteJsonString = "";
             }


        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
                NaoServiceManager.getService().getNaoContext().api.uploadNAOLogDirectory(filePath, siteJsonString, callback);

        } else {
                try {
                    startNaoService(context);
                    LogUploadTask logUploadTask = new LogUploadTask(filePath, siteJsonString, callback);
                    new Thread(logUploadTask).start();
                } catch (NAOException e) {
                    callback.onFailure("UploadNAOLogInfo failed: cannot create NaoContext instance");
                    e.printStackTrace();
                }
            }

    }

    public static void uploadNAOLogInfo(String metadata) throws NAOException {

             if(metadata == null) {
                 metadata = "";
             }

        getNaoContextOrThrow().api.uploadNAOLogInfo(metadata);

    }

}
