/*
 * Runs the SDK's beacon-coverage detection as an Android service and ends itself when its job is
 * done. Each start registers a coverage client with the coverage manager of a service class whose
 * name is read from preferences. Enter and exit events go to the weak-referenced CoverageListeners
 * and to the wake-up notifier. Before Android O it runs as a plain service with a timeout. From O
 * it runs in the foreground and listens for Bluetooth state changes. The action
 * "action_check_exit" switches it into exit-watching mode, and calls into the NAO context are
 * queued on one single-thread executor so they run in submission order.
 */
package com.telmeno.naosdk.controllers;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.telmeno.R;
import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.notification.NotificationBuilder;
import com.telmeno.models.CoverageListener;
import com.telmeno.models.RegisterBackgroundScanReceiver;
import com.telmeno.naosdk.api.INAOCoverageClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.BeaconCoverageWatcher;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidCoverageService extends Service implements NAOSensorsListener {

	private BeaconCoverageWatcher coverageWatcher;
	private INAOCoverageClient coverageClient;
	private Handler handler;
	private Context context;
	// Executor for naoContext synchro calls
	private ExecutorService executor;
	/**
	 * Only filled before Android O, from the "extra_timeout" extra, with a default of 3600000 ms
	 * (one hour).
	 */
	private int timeoutMillis;
	private Runnable timeoutRunnable;
	private String tag;
	private Notification notification;
	private RegisterBackgroundScanReceiver bluetoothReceiver;
	/**
	 * Action of the latest start intent; an intent with no action is treated as
	 * "action_check_enter".
	 */
	private String lastAction;
	/**
	 * Set when an enter was passed to the notifier or an exit check began; triggerExitCoverage
	 * reports the notifier exit only while this is true, then clears it, so one enter yields one
	 * exit.
	 */
	private boolean waitingForExit = false;
	/**
	 * Becomes true only after a successful registration; it stops startCoverageHandle from
	 * registering twice and tells onDestroy whether to unregister.
	 */
	private boolean coverageServiceRunning = false;

	public AndroidCoverageService() {
		tag = getClass().getSimpleName();
	}

	/**
	 * Polls on its own thread every 10 seconds. If the device is still inside the region for this
	 * platform, it stops polling without reporting. While the coverage manager reports a triggered
	 * enter it keeps waiting; otherwise it fires the exit and schedules a stop.
	 */
	private void checkExitCoverage() {
		Log.restricted(tag, "checkExitCoverage >> wait for exit site");
		new Thread(new Runnable() {

			@Override
			public void run() {
				waitingForExit = true;

				int sdkVersion;
				while (true) {
					sdkVersion = Build.VERSION.SDK_INT;
					// Still inside the area, nothing to exit from
					if ((sdkVersion >= Build.VERSION_CODES.O || AndroidGeofencingService.isInsideOSGeofence(context))
							&& (sdkVersion < Build.VERSION_CODES.O || WakeUpScanController.isInsideBeaconRegion(context))) {
						break;
					}
					if (hasTriggeredEnterCoverage()) {
						try {
							// Check later
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					Log.restricted(tag, "checkExitCoverage >> onExitCoverage");
					triggerExitCoverage(context);
					stopCurrentService();
					break;
				}
				// Reads the same platform region again after the loop; if the device is inside
				// now, the service is stopped because there is no exit to report.
				if (sdkVersion < Build.VERSION_CODES.O && AndroidGeofencingService.isInsideOSGeofence(context)
						|| sdkVersion >= Build.VERSION_CODES.O && WakeUpScanController.isInsideBeaconRegion(context)) {
					Log.writeToLog(tag, ">> isInsideOSGeofence now");
					stopCurrentService();
				}
			}
		}).start();
	}


	/**
	 * Returns false when the NAO service or its context is not available; otherwise true if either
	 * a coverage enter or a site enter was triggered.
	 */
	public static boolean hasTriggeredEnterCoverage() {
		boolean value = false;
		if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
			value = NaoServiceManager.getService().getNaoContext().coverageManager.hasTriggeredEnterCoverage()
					|| NaoServiceManager.getService().getNaoContext().coverageManager.hasTriggeredEnterSite();
			Log.restricted("AndroidCoverageService_DB", ">> hasTriggeredEnterCoverage : " + value);
		}
		return value;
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
		super.onCreate();
		// From Android O the service goes to the foreground with id 1000 only when a wake-up
		// notifier exists, using the notifier's notification or a default built from the
		// notification-name string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NAOWakeUpNotifier notifier = WakeUpScanController.createWakeUpNotifier(getApplicationContext());
			if (notifier != null) {
				notification = notifier.wakeUpNotification();
				Notification foregroundNotification = notification;
				if (foregroundNotification == null) {
					Context appContext = getApplicationContext();
					foregroundNotification = NotificationBuilder.buildNotification(appContext, appContext.getString(R.string.pst_notification_name),
							appContext.getString(R.string.pst_notification_name), android.R.drawable.ic_dialog_info,
							NotificationBuilder.createContentIntent(appContext), false, false, false, null, null);
				}
				startForeground(1000, foregroundNotification);
			}
		}
	}

	/**
	 * @see Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Each start reads the context and action again; the receiver, executor, client and
		// handler are created once per instance and reused by later starts.
		context = getBaseContext();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bluetoothReceiver == null) {
			// Listen to Bluetooth state changes
			bluetoothReceiver = new RegisterBackgroundScanReceiver();
			registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
		// Single thread executor for naoContext calls, kept off the main thread
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		if (coverageClient == null) {
			coverageClient = new INAOCoverageClient() {

				@Override
				public void onBeaconCoverageEnter(String name) {
					Log.restricted(tag, ">> onBeaconCoverageEnter: " + name);

					if (WakeUpScanController.getListeners() != null) {
						Iterator<WeakReference<CoverageListener>> it = WakeUpScanController.getListeners()
								.iterator();
						while (it.hasNext()) {
							CoverageListener listener = it.next().get();
							if (listener != null) {
								listener.onCoverageEnter();
							}
						}
					}

					final NAOWakeUpNotifier wakeUpNotifier = WakeUpScanController.createWakeUpNotifier(context);
					if (wakeUpNotifier != null && lastAction != "action_check_exit") {
						waitingForExit = true;
						wakeUpNotifier.onEnterBeaconArea();
					}
					if (lastAction != "action_check_exit") {
						stopCurrentService();
					}
				}

				@Override
				public void onBeaconCoverageExit() {
					Log.restricted(tag, ">> onBeaconCoverageExit");
					// From Android O an exit is always reported; before O only in exit-check mode.
					if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O && lastAction == "action_check_exit")
							|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						triggerExitCoverage(context);
					}
				}

				@Override
				public void onError(NAOERRORCODE errorCode, String message) {
					Log.alwaysError(tag, "Error: " + errorCode + " " + message);
				}

				@Override
				public void setEnterEventTimeout(int timeout) {
					Log.restricted(tag, ">> setEnterEventTimeout");
					if (lastAction != "action_check_exit") {
						stopCurrentService();
					}
				}
			};
		}
		if (handler == null) {
			handler = new Handler(context.getApplicationContext().getMainLooper());
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			timeoutMillis = intent.getIntExtra("extra_timeout", 3600000);
		}

		lastAction = (intent.getAction() != null ? intent.getAction() : "action_check_enter");
		Log.restricted(tag, ">> mLastAction: " + lastAction);

		// Runs before checkExitCoverage, so in exit mode the client is being registered while
		// polling starts.
		startCoverageHandle();

		if (lastAction == "action_check_exit") {
			checkExitCoverage();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Does nothing when no service class name is stored or a client is already registered. The NAO
	 * service is started if needed. A separate thread then checks that the NAO context can be
	 * made, builds the watcher once and queues the registration. LOW power mode is requested
	 * whether or not registration succeeded. Errors such as an unknown class name are printed and
	 * dropped.
	 */
	private void startCoverageHandle() {
		String serviceName = PrefHelper.get(getApplicationContext(), "[naosdk]service_name", null);
        Log.restricted(tag, "startCoverageHandle >> " + serviceName + " - coverageServiceRunning: " + coverageServiceRunning);
        if (serviceName != null && !coverageServiceRunning) {
			try {
				Class naoServiceClass = Class.forName(serviceName);
				if (NaoServiceManager.getService() == null) {
					NaoServiceManager.startService(context, naoServiceClass);
				}

				new Thread(new Runnable() {

					@Override
					public void run() {
						// A service destroyed while this waited registers nothing.
						if (ComponentChecker.canInstantiateNaoContext() && !executor.isShutdown()) {
							if (coverageWatcher == null) {
								coverageWatcher = new BeaconCoverageWatcher(handler, AndroidCoverageService.this, new ContextWrapper(context));
							}
							executor.execute(new Runnable() {

								@Override
								public void run() {
									if (NaoServiceManager.getService().getNaoContext().coverageManager.registerCoverageClient(
											coverageClient,
											PrefHelper.getSecure(getApplicationContext(), "[naosdk]logs_app_key",
													null), coverageWatcher)) {
										coverageServiceRunning = true;

										// The timeout only starts after a successful registration,
										// so the clock counts from when detection is live.
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
											startTimeOutCheck();
										}
									}
									NaoServiceManager.getService().getNaoContext().coverageManager.setCoverageClientPowerMode(TPOWERMODE.LOW, coverageClient);
								}
							});
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancels the timeout, queues the unregistration, removes the Bluetooth receiver, then
		// shuts the executor down; the unregistration must be queued before shutdown or it would
		// be refused.
		Log.restricted(tag, "onDestroy >> coverageServiceRunning: " + coverageServiceRunning);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			cancelTimeOutCheck();
		}
		if (coverageServiceRunning) {
			stopCoverageClient();
		}
		if (bluetoothReceiver != null) {
			unregisterReceiver(bluetoothReceiver);
		}
		// Queued work, such as the client removal above, still runs before its thread ends.
		if (executor != null) {
			executor.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * @see Service#onTaskRemoved(Intent)
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.restricted(tag, ">> onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Posts to the main looper. Once timeoutMillis has passed (for example 3600000 ms, one hour),
	 * it stops the service if a client is registered and no enter has been triggered.
	 */
	private void startTimeOutCheck() {
		Log.writeToLog(tag, ">> startTimeOutCheck with timeout: " + timeoutMillis);
		timeoutRunnable = new Runnable() {

			@Override
			public void run() {
				if (coverageServiceRunning && !hasTriggeredEnterCoverage()) {
					// Stop service if not yet triggered enter coverage after the timeout
					stopCurrentService();
				}
			}
		};
		handler.postDelayed(timeoutRunnable, timeoutMillis);
	}

	private void cancelTimeOutCheck() {
		handler.removeCallbacks(timeoutRunnable);
	}

	/**
	 * Always notifies the listeners and always schedules a stop. The notifier hears
	 * onExitBeaconArea only once per armed waitingForExit, and onExitCoverage only when the device
	 * is also outside the platform region (the OS geofence before O, the beacon region from O).
	 */
	public void triggerExitCoverage(Context context){
		Log.writeToLog(tag, "triggExitCoverageRegion >> onBeaconCoverageExit");
		if (WakeUpScanController.getListeners() != null) {
			Iterator<WeakReference<CoverageListener>> it = WakeUpScanController.getListeners().iterator();
			while (it.hasNext()) {
				CoverageListener listener = it.next().get();
				if (listener != null) {
					listener.onCoverageExit();
				}
			}
		}
		final NAOWakeUpNotifier wakeUpNotifier = WakeUpScanController.createWakeUpNotifier(context);
		if (wakeUpNotifier != null	&& waitingForExit  ) {
			waitingForExit = false;

			wakeUpNotifier.onExitBeaconArea();

			//check if user has exit from both the GPS area and the beacon region
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !AndroidGeofencingService.isInsideOSGeofence(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& !WakeUpScanController.isInsideBeaconRegion(context)) {
				wakeUpNotifier.onExitCoverage();
			}
		}
		// Coverage is finish, stop service
		stopCurrentService();
	}

	/**
	 * Unregisters through the executor, so it runs after any registration still queued. The client
	 * and running flag are cleared only when the NAO context can be made; otherwise both stay as
	 * they are.
	 */
	public void stopCoverageClient(){
		if (coverageClient != null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					if (ComponentChecker.canInstantiateNaoContext()) {
						Log.alwaysWarn(tag, ">> unregisterCoverageClient");
						NaoServiceManager.getService().getNaoContext().coverageManager.unregisterCoverageClient(coverageClient);
						coverageClient = null;
						coverageServiceRunning = false;
					} else {
						Log.alwaysWarn(tag, "Can't instantiate NaoContext");
					}
				}
			});
		} else {
			Log.alwaysWarn(tag, "Cannot stop coverage client because not instantiated");
		}
	}

	/**
	 * stopSelf runs on the main looper after 1000 ms, so stops requested from the polling thread
	 * or the executor are carried out on the main thread.
	 */
	public void stopCurrentService(){
		Log.restricted(tag, " >> stopCurrentService");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopSelf();
			}
		}, 1000);
	}

	/**
	 * The sensor requests below are only logged; the service takes no action on them.
	 */
	@Override
	public void requiresBLEOn() {
		Log.restricted(tag, "Require BLE");

	}

	@Override
	public void requiresCompassCalibration() {
		Log.restricted(tag, "Require compas");

	}

	@Override
	public void requiresLocationOn() {
		Log.restricted(tag, "Require location");

	}

	@Override
	public void requiresWifiOn() {
		Log.restricted(tag, "Require Wifi");

	}

}
