/*
 * Handles geofence transitions passed in start intents as an "event" ("enter" or "exit") and a
 * "geofences" ID list. The "inside_geofence_area" preference records whether the device is inside;
 * an enter while flagged inside, or a plain exit while flagged outside, skips notifications. Enter
 * notifies the wake-up notifier and, before Android O, starts the coverage service with a
 * per-geofence timeout. Exits of metacircle geofences fetch a fused location for the site and PDBS
 * managers; other exits notify, and before O either start the coverage service in exit-check mode
 * or stop it. Each handled event ends with stopSelf.
 */
package com.telmeno.naosdk.controllers;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.telmeno.R;
import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.notification.NotificationBuilder;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Use to listen to the intent when the user enter or exit the geofence area, the entering of geofence area
 * will trigger the scan of IoT beacons.
 * In the case of entering while it's still inside the geofence area or exiting while it's still outside the geofence area,
 * The service will be stop right away.
 */
public class AndroidGeofencingService extends Service {

	private Context context;
	private Notification notification;
	private String tag;

	public AndroidGeofencingService() {
		tag = getClass().getSimpleName() + " /*DBG_BACK*/";
	}

	/**
	 * @see Service#onBind(Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * @see Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// From Android O the service always enters the foreground with id 1000, falling back to a
		// default notification when there is no notifier or it gives none.
		super.onCreate();
		context = getApplicationContext(); 
    	final NAOWakeUpNotifier wakeUpNotifier = WakeUpScanController.createWakeUpNotifier(getApplicationContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (wakeUpNotifier != null) {
				notification = wakeUpNotifier.wakeUpNotification();
			}
			Notification foregroundNotification = notification;
			if (foregroundNotification == null) {
				foregroundNotification = NotificationBuilder.buildNotification(context, context.getString(R.string.pst_notification_name),
						context.getString(R.string.pst_notification_name),
						android.R.drawable.ic_dialog_info, NotificationBuilder.createContentIntent(context), false, false, false, null, null);
			}
			startForeground(1000, foregroundNotification);
		}
	}

	/**
	 * @see Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Event names are matched case-insensitively; other values are ignored, and the intent
        // must not be null.
        if (intent.hasExtra("event")) {
        	String event = intent.getStringExtra("event");
			if (event != null) {
				ArrayList<String> geofencesIds = intent.getStringArrayListExtra("geofences");
				if (event.equalsIgnoreCase("enter")) {
					handleEnterGeofences(geofencesIds);
				} else if (event.equalsIgnoreCase("exit")) {
					handleExitGeofences(geofencesIds);
				}
        	}
        }
		return START_NOT_STICKY;
	}
	
	/**
	 * @see Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.restricted(tag, " >> onDestroy");
	}

	/**
	 * Only the first geofence ID is used to look up the timeout, so the list must hold at least
	 * one entry when a notifier exists. A lookup result of -1 means no timeout is set and falls
	 * back to 3600000 ms.
	 */
	protected void handleEnterGeofences(ArrayList<String> geofences) {
		boolean isInsideOSGeofence = isInsideOSGeofence(context);
		Log.restricted(tag, " >> handleEnterGeofences, geofences: " + geofences + " isInsideOSGeofence: " + isInsideOSGeofence);
        if (!isInsideOSGeofence) {
			// Written before notifying, so later transitions and the coverage service read the
			// device as inside.
			PrefHelper.put(context, "inside_geofence_area", true);
			NAOWakeUpNotifier wakeUpNotifier = WakeUpScanController.createWakeUpNotifier(context);
			if (wakeUpNotifier != null) {
				String id = geofences.get(0);
				wakeUpNotifier.onEnterGPSArea();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					GeofencingController geofencingController = new GeofencingController(context);
					int geofenceTimeout = geofencingController.getGeofenceTimeout(id);
					Log.restricted(tag, "handleEnterGeofences >> startAndroidCoverageService -> location timeout: "
							+ (geofenceTimeout != -1 ? geofenceTimeout : 3600000));

					WakeUpScanController.startCoverageService(getApplicationContext(), false,
							geofenceTimeout != -1 ? geofenceTimeout : 3600000);
				}
			}
		}
        stopSelf();
	}
	
	/**
	 * The inside flag is read before metacircles are handled. The metacircle IDs are removed from
	 * the caller's list: for ["sites_metacircle", "A"], the metacircle is handled and "A" goes on
	 * to the normal exit path, while ["pdbs_metacircle"] alone stops the service here.
	 */
	protected void handleExitGeofences(ArrayList<String> geofences) {
		boolean isInsideOSGeofence = isInsideOSGeofence(context);
		Log.writeToLog(tag, " >> handleExitGeofences, geofences: " + geofences + " isInsideOSGeofence: " + isInsideOSGeofence);
		String[] arrayGeofences = geofences.toArray(new String[geofences.size()]);

		if (Arrays.asList(arrayGeofences).contains("sites_metacircle")
				|| Arrays.asList(arrayGeofences).contains("pdbs_metacircle")) {
			handleMetaCircleExit(arrayGeofences);

			geofences.remove("sites_metacircle");
			geofences.remove("pdbs_metacircle");
			// Have metacircle only on exit -> exit service after handle them
			if (geofences.isEmpty()) {
				stopSelf();
				return;
			}
		}

		if (isInsideOSGeofence) {
			PrefHelper.put(context, "inside_geofence_area", false);
			NAOWakeUpNotifier wakeUpNotifier = WakeUpScanController.createWakeUpNotifier(context);

			if (wakeUpNotifier != null) {
				wakeUpNotifier.onExitGPSArea();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					// If an enter was already triggered, the coverage service is started in
					// exit-check mode (true) to watch for the beacon exit; otherwise coverage is
					// reported as exited at once and the coverage service is stopped.
					if (AndroidCoverageService.hasTriggeredEnterCoverage()) {
						// Start coverage service to check the exit when App out of location geofence area
						Log.restricted(tag, "handleExitGeofences >> startAndroidCoverageService -> checkExit");
						WakeUpScanController.startCoverageServiceWithDefaultTimeout(getApplicationContext(), true);
					}
					else{
						wakeUpNotifier.onExitCoverage();
						WakeUpScanController.stopCoverageService(getApplicationContext());
					}
				}
			}
		}
		stopSelf();
	}

	/**
	 * Starts the NAO service from the class name stored in preferences; if no name is stored
	 * nothing happens, and an unknown class is printed and dropped.
	 */
	private void createNaoContext() {
		String serviceName = PrefHelper.get(getApplicationContext(), "[naosdk]service_name", null);
		Log.restricted(tag, " >> createNaoContext ");
		try {
			if (serviceName != null) {
				Class<?> naoServiceClass = Class.forName(serviceName);
				// Not initialized yet, instantiate it
				NaoServiceManager.startService(context, naoServiceClass);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the NAO service when none exists, then asks for a fused location on a new thread. The
	 * fix goes to the geofencing OS manager for the sites metacircle. It goes to the PDBS manager
	 * only when "auto_pdbs_synchro" for the app key is true (false by default), and errors in the
	 * callback are only logged.
	 */
	protected void handleMetaCircleExit(final String[] metaCircles) {
		final Context appContext = context;
		//Test if need to create nao context
		if (NaoServiceManager.getService() == null) {
			createNaoContext();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				new FusedLocationRequester(appContext).requestLocation(new IOSLocationRequestListener() {

					@Override
					public void onLocationResponse(LocationFix fix, String message) {
						try {
							if (ComponentChecker.canInstantiateNaoContext()) {
								if (Arrays.asList(metaCircles).contains("sites_metacircle")) {
									Log.writeToLog(tag, "handleMetaCircleExit >> SITES_METACIRCLE_ID");
									NaoServiceManager.getService().getNaoContext().core.getGeofencingOSManager()
											.onLocationResponse(
													fix, PrefHelper.getSecure(appContext,
															"[naosdk]logs_app_key", null));
								}
								if (Arrays.asList(metaCircles).contains("pdbs_metacircle")
										&& PrefHelper
										.get(appContext, "auto_pdbs_synchro",
												PrefHelper.getSecure(appContext, "[naosdk]logs_app_key", null),
												false)) {
									Log.writeToLog(tag, "handleMetaCircleExit >> PDBS_METACIRCLE_ID");
									NaoServiceManager.getService().getNaoContext().core.getPdbsManager()
											.onLocationResponse(
													fix, PrefHelper.getSecure(appContext,
															"[naosdk]logs_app_key", null));
								}
							}
							else{
								Log.alwaysError(tag, "handleMetaCircleExit >> NAOERRORCODE.GENERIC_ERROR, Can't instantiate NaoContext");
							}
						}
						catch(Exception e){
							Log.alwaysError(tag, "handleMetaCircleExit >> Exception :" + e);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the stored flag, which is false until an enter handler first writes it.
	 */
	public static boolean isInsideOSGeofence(Context context) {
		Log.restricted("AndroidGeofencingService", ">> isInsideOSGeofence: " + PrefHelper.get(context, "inside_geofence_area", false));
		return PrefHelper.get(context, "inside_geofence_area", false);
	}
}
