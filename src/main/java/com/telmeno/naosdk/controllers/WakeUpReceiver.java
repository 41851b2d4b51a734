/*
 * Handles broadcasts that drive background beacon wake-up: a periodic lost-beacon check and
 * batches of BLE scan results. onReceive turns each scan record into an iBeacon UUID and feeds it
 * to the shared BeaconLostChecker. It then calls handleEnterRegion or handleExitRegion, which
 * update the stored inside-region flag, notify the CoverageListener objects held weakly by
 * WakeUpScanController, and start or stop the CheckExitScheduler. When a wake-up notifier exists,
 * checkWakeUpStatus registers an INAOCoverageClient with the coverage manager through a
 * single-thread executor, and stopCurrentService later unregisters it. The checker, scheduler and
 * controller are static and shared by every instance, while context, lastAction and the coverage
 * flags belong to one instance, with context set by onReceive before the private steps use it.
 */
package com.telmeno.naosdk.controllers;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.BeaconLostChecker;
import com.telmeno.models.BeaconMonitor;
import com.telmeno.models.CheckExitScheduler;
import com.telmeno.models.CoverageListener;
import com.telmeno.naosdk.api.INAOCoverageClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.BeaconCoverageWatcher;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WakeUpReceiver extends BroadcastReceiver implements NAOSensorsListener {
   /**
    * Set to an empty string on region entry and to "action_check_enter" on region exit; the
    * coverage callbacks compare it with "action_check_exit" to decide whether an enter event is
    * reported and the service stopped.
    */
   private String lastAction;
   private Context context;
   /**
    * Static so that the controller, lost checker and exit scheduler are built once and reused
    * across receiver instances, unlike the instance fields below.
    */
   private static WakeUpScanController wakeUpScanController;
   private static BeaconLostChecker beaconLostChecker;
   private static CheckExitScheduler exitScheduler;
   private Handler mainHandler;
   private ExecutorService executor;
   private Runnable timeoutCheck;
   private final String logTag = this.getClass().getName() + " /*DBG_BACK_SERVICE*/";
   private INAOCoverageClient coverageClient;
   private BeaconCoverageWatcher coverageWatcher;
   /**
    * True between a reported coverage entry (or the start of exit monitoring) and the next exit;
    * handleEnterRegion skips starting a new coverage check while it is set.
    */
   private boolean inCoverage = false;
   /**
    * Becomes true only after registerCoverageClient succeeds on the executor thread, and false
    * only after unregistering; stopCurrentService uses it to decide whether there is anything to
    * stop.
    */
   private boolean coverageServiceRunning = false;
   /**
    * Maps a 4-bit value 0 to 15 to its uppercase hex digit.
    */
   static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

   private String parseScanResult(ScanResult scanResult) {
      // A result without a scan record yields null, which parseBeaconUuid returns unchanged.
      byte[] scanRecord = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getBytes() : null;
      return this.parseBeaconUuid(scanRecord);
   }

   private static String toHexString(byte[] bytes) {
      char[] hexChars = new char[bytes.length * 2];

      for(int index = 0; index < bytes.length; ++index) {
         // Masking with 255 turns the signed byte into 0 to 255, so a byte of -1 becomes 255 and
         // prints as "FF" rather than indexing out of range.
         int value = bytes[index] & 255;
         // High nibble first, then low nibble: 0x3A is 58, 58 >>> 4 is 3 giving '3', and 58 & 15
         // is 10 giving 'A'.
         hexChars[index * 2] = HEX_DIGITS[value >>> 4];
         hexChars[index * 2 + 1] = HEX_DIGITS[value & 15];
      }

      return new String(hexChars);
   }

   /**
    * Runs on its own thread because it can sleep for many 10-second rounds; it ends either by
    * reporting an exit or by finding the device back inside the region.
    */
   private void monitorExitCoverage() {
      Log.restricted(this.logTag, "checkExitCoverage >> wait for exit site");
      Thread watcher = new Thread(new Runnable() {
         public void run() {
            // Marked as in coverage up front so handleEnterRegion does not start a second coverage
            // check while this watcher runs.
            WakeUpReceiver.this.inCoverage = true;

            // Polls every 10 seconds while the device is outside the region
            while(!((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || AndroidGeofencingService.isInsideOSGeofence(WakeUpReceiver.this.context)) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || WakeUpScanController.isInsideBeaconRegion(WakeUpReceiver.this.context)))) {
               // If the coverage service has not reported an entry, the device is treated as
               // having left: the exit is raised, the coverage client is stopped and the loop
               // ends.
               if (!AndroidCoverageService.hasTriggeredEnterCoverage()) {
                  Log.restricted(WakeUpReceiver.this.logTag, "checkExitCoverage >> onExitCoverage");
                  WakeUpReceiver.this.triggerExitCoverage(WakeUpReceiver.this.context);
                  WakeUpReceiver.this.stopCurrentService();
                  break;
               }

               try {
                  Thread.sleep(10000L);
               } catch (InterruptedException e) {
                  // An interrupt is only printed; the loop keeps polling rather than ending.
                  e.printStackTrace();
               }
            }

            // Uses the same version split as the loop: before Android O the OS geofence decides,
            // from O on the stored beacon-region flag does.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && AndroidGeofencingService.isInsideOSGeofence(WakeUpReceiver.this.context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WakeUpScanController.isInsideBeaconRegion(WakeUpReceiver.this.context)) {
               Log.writeToLog(WakeUpReceiver.this.logTag, ">> isInsideOSGeofence now");
               WakeUpReceiver.this.stopCurrentService();
            }

         }
      });
      watcher.start();
   }

   /**
    * Lazily creates the executor, coverage client and main handler, so repeated calls reuse them;
    * context must already be set because the handler is bound to its main looper.
    */
   private void checkWakeUpStatus() {
      Log.restricted(this.logTag, "checkWakeUpStatus");
      if (this.executor == null) {
         this.executor = Executors.newSingleThreadExecutor();
      }

      if (this.coverageClient == null) {
         this.coverageClient = new INAOCoverageClient() {
            public void onBeaconCoverageEnter(String beaconId) {
               Log.restricted(WakeUpReceiver.this.logTag, ">> onBeaconCoverageEnter: " + beaconId);
               // Listeners are weak references, so entries whose targets were collected are
               // skipped rather than removed.
               if (WakeUpScanController.getListeners() != null) {
                  Iterator<WeakReference<CoverageListener>> listenerIterator = WakeUpScanController.getListeners().iterator();

                  while(listenerIterator.hasNext()) {
                     CoverageListener listener = listenerIterator.next().get();
                     if (listener != null) {
                        listener.onCoverageEnter();
                     }
                  }
               }

               NAOWakeUpNotifier notifier = WakeUpScanController.createWakeUpNotifier(WakeUpReceiver.this.context);
               // While exit monitoring is active ("action_check_exit"), an entry is neither
               // reported to the notifier nor allowed to stop the service, since the watcher
               // thread decides the outcome.
               if (notifier != null && WakeUpReceiver.this.lastAction != "action_check_exit") {
                  WakeUpReceiver.this.inCoverage = true;
                  notifier.onEnterBeaconArea();
               }

               if (WakeUpReceiver.this.lastAction != "action_check_exit") {
                  WakeUpReceiver.this.stopCurrentService();
               }

            }

            public void onBeaconCoverageExit() {
               Log.restricted(WakeUpReceiver.this.logTag, ">> onBeaconCoverageExit");
               // Before Android O an exit is reported only during exit monitoring; from O on every
               // exit is reported.
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && WakeUpReceiver.this.lastAction == "action_check_exit" || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  WakeUpReceiver.this.triggerExitCoverage(WakeUpReceiver.this.context);
               }

            }

            public void onError(NAOERRORCODE errorCode, String message) {
               Log.alwaysError(WakeUpReceiver.this.logTag, "Error: " + errorCode + " " + message);
            }

            // The timeout value is not used; the call only stops the service unless exit
            // monitoring is active.
            public void setEnterEventTimeout(int timeout) {
               Log.restricted(WakeUpReceiver.this.logTag, ">> setEnterEventTimeout");
               if (WakeUpReceiver.this.lastAction != "action_check_exit") {
                  WakeUpReceiver.this.stopCurrentService();
               }

            }
         };
      }

      if (this.mainHandler == null) {
         this.mainHandler = new Handler(this.context.getMainLooper());
      }

      this.startCoverageService();
      // Exit monitoring starts only when lastAction equals "action_check_exit"; the enter paths
      // set other values, so they start the coverage service alone.
      if (Objects.equals(this.lastAction, "action_check_exit")) {
         this.monitorExitCoverage();
      }

   }

   /**
    * Entry is recorded before anything else so later lost checks see the device inside the region.
    */
   private void handleEnterRegion() {
      Log.writeToLog(this.logTag, "handleEnterMonitoringRegion >> isInside: " + WakeUpScanController.isInsideBeaconRegion(this.context));
      WakeUpScanController.setInsideBeaconRegion(this.context, true);
      if (WakeUpScanController.getListeners() != null) {
         Iterator<WeakReference<CoverageListener>> listenerIterator = WakeUpScanController.getListeners().iterator();

         while(listenerIterator.hasNext()) {
            CoverageListener listener = listenerIterator.next().get();
            if (listener != null) {
               listener.onEnterMonitoringRegion();
            }
         }
      } else {
         // With no listener list, a fresh controller is asked whether any wake-up listener
         // remains; if none does the background scan is stopped and scheduling below is skipped.
         WakeUpScanController controller = new WakeUpScanController(this.context);
         if (!controller.hasWakeUpListeners()) {
            controller.stopWakeUpBackgroundScan(null, true);
            return;
         }
      }

      if (!this.inCoverage && WakeUpScanController.createWakeUpNotifier(this.context) != null) {
         Log.restricted(this.logTag, "handleEnterMonitoringRegion >> startAndroidCoverageService");
         this.lastAction = "";
         this.checkWakeUpStatus();
      }

      Log.restricted(this.logTag, "handleEnterMonitoringRegion >> getCheckExitPeriod(): " + beaconLostChecker.getCheckExitPeriod());
      int exitPeriod = beaconLostChecker.getCheckExitPeriod();
      // A period of -1 or less leaves the scheduler's current period in place.
      if (exitPeriod > -1) {
         exitScheduler.setPeriodSeconds(exitPeriod);
      }

      exitScheduler.startScheduling();
   }

   private void startCoverageService() {
      // The coverage service class name comes from preferences; with no name stored, or while a
      // client is already registered, nothing is started.
      String serviceName = PrefHelper.get(this.context, "[naosdk]service_name", null);
      Log.restricted(this.logTag, "startCoverageHandle >> " + serviceName + " - coverageServiceRunning: " + this.coverageServiceRunning);
      if (serviceName != null && !this.coverageServiceRunning) {
         try {
            // A missing class throws here and is caught below, so no service or client is started.
            Class serviceClass = Class.forName(serviceName);
            if (NaoServiceManager.getService() == null) {
               NaoServiceManager.startService(this.context, serviceClass);
            }

            new Thread(new Runnable() {
               public void run() {
                  // The watcher is created and the client registered only when a NaoContext can be
                  // built; otherwise the thread ends and coverageServiceRunning stays false.
                  if (ComponentChecker.canInstantiateNaoContext()) {
                     if (WakeUpReceiver.this.coverageWatcher == null) {
                        WakeUpReceiver.this.coverageWatcher = new BeaconCoverageWatcher(WakeUpReceiver.this.mainHandler, WakeUpReceiver.this, new ContextWrapper(WakeUpReceiver.this.context));
                     }

                     WakeUpReceiver.this.executor.execute(new Runnable() {
                        public void run() {
                           if (NaoServiceManager.getService().getNaoContext().coverageManager.registerCoverageClient(WakeUpReceiver.this.coverageClient, PrefHelper.getSecure(WakeUpReceiver.this.context, "[naosdk]logs_app_key", null), WakeUpReceiver.this.coverageWatcher)) {
                              WakeUpReceiver.this.coverageServiceRunning = true;
                           }

                           // Low power mode is requested even when registration returned false.
                           NaoServiceManager.getService().getNaoContext().coverageManager.setCoverageClientPowerMode(TPOWERMODE.LOW, WakeUpReceiver.this.coverageClient);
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
    * Cancels any pending timeoutCheck runnable; mainHandler must already have been created by
    * checkWakeUpStatus.
    */
   private void stopTimeoutCheck() {
      Log.restricted(this.logTag, "stopTimeOutCheck");
      this.mainHandler.removeCallbacks(this.timeoutCheck);
   }

   public void checkLost(Context context) {
      Log.restricted(this.logTag, "checkLost >> inside: " + WakeUpScanController.isInsideBeaconRegion(context));
      // The application context is used so the static objects built here do not hold onto a
      // short-lived receiver context.
      Context appContext = context.getApplicationContext();
      if (beaconLostChecker == null) {
         beaconLostChecker = new BeaconLostChecker(new BeaconMonitor(appContext));
      }

      if (exitScheduler == null) {
         exitScheduler = CheckExitScheduler.getInstance(appContext);
      }

      // Lost state is refreshed before shouldTriggExitMonitoringRegion is read, so the decision
      // uses the current time.
      beaconLostChecker.updateLostState();
      if (wakeUpScanController == null) {
         wakeUpScanController = new WakeUpScanController(appContext);
      }

      if (wakeUpScanController.hasWakeUpListeners()) {
         if (beaconLostChecker.shouldTriggExitMonitoringRegion()) {
            Log.restricted(this.logTag, "checkLost >> shouldTriggExitMonitoringRegion - isInsideMonitoringRegion: " + WakeUpScanController.isInsideBeaconRegion(appContext));
            // The exit is handled here only on API levels above R and only if the device is still
            // marked inside; in every other case the code falls through to stopScheduling.
            if (WakeUpScanController.isInsideBeaconRegion(appContext) && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
               this.handleExitRegion(appContext);
            }
         } else if (WakeUpScanController.isInsideBeaconRegion(appContext)) {
            Log.restricted(this.logTag, "checkLost >> going to startSchedulingCheckExitJob");
            int exitPeriod = beaconLostChecker.getCheckExitPeriod();
            if (exitPeriod > -1) {
               exitScheduler.setPeriodSeconds(exitPeriod);
            }

            exitScheduler.startScheduling();
            return;
         }

         exitScheduler.stopScheduling();
      } else {
         Log.restricted(this.logTag, "checkLost >> hasListeners: " + !wakeUpScanController.hasWakeUpListeners());
         wakeUpScanController.stopWakeUpBackgroundScan(null, true);
      }

   }

   /**
    * Returns the 16 UUID bytes as 32 uppercase hex digits without dashes, or null when no prefix
    * is found; for example, with the prefix at bytes 4 and 5 (candidate 2) the UUID is read from
    * bytes 6 to 21.
    */
   public String parseBeaconUuid(byte[] scanRecord) {
      if (scanRecord == null) {
         return null;
      }

      int offset;
      boolean found;
      // Looks for the iBeacon prefix 0x02 0x15 at the usual offsets
      search: {
         for(int candidate = 2; candidate <= 5; ++candidate) {
            // The length test requires the record to reach candidate + 23, covering the prefix,
            // the 16 UUID bytes and four more bytes after them, so every read below stays in
            // bounds.
            if (candidate + 23 < scanRecord.length && (scanRecord[candidate + 2] & 255) == 2 && (scanRecord[candidate + 3] & 255) == 21) {
               found = true;
               offset = candidate;
               break search;
            }
         }

         offset = 0;
         found = false;
      }

      if (found) {
         byte[] uuidBytes;
         (uuidBytes = new byte[16])[0] = scanRecord[offset + 4];
         uuidBytes[1] = scanRecord[offset + 5];
         uuidBytes[2] = scanRecord[offset + 6];
         uuidBytes[3] = scanRecord[offset + 7];
         uuidBytes[4] = scanRecord[offset + 8];
         uuidBytes[5] = scanRecord[offset + 9];
         uuidBytes[6] = scanRecord[offset + 10];
         uuidBytes[7] = scanRecord[offset + 11];
         uuidBytes[8] = scanRecord[offset + 12];
         uuidBytes[9] = scanRecord[offset + 13];
         uuidBytes[10] = scanRecord[offset + 14];
         uuidBytes[11] = scanRecord[offset + 15];
         uuidBytes[12] = scanRecord[offset + 16];
         uuidBytes[13] = scanRecord[offset + 17];
         uuidBytes[14] = scanRecord[offset + 18];
         uuidBytes[15] = scanRecord[offset + 19];
         String hex = toHexString(uuidBytes);
         // The hex string of 16 bytes is exactly 32 characters, so this keeps all of it.
         String uuid = hex.substring(0, 32);
         return uuid;
      } else {
         return null;
      }
   }

   public void handleExitRegion(Context context) {
      Log.writeToLog(this.logTag, ">> handleExitMonitoringregion");
      // Leaving is recorded first so any later lost check or coverage callback sees the device
      // outside.
      WakeUpScanController.setInsideBeaconRegion(context, false);
      Log.restricted("WakeUpReceiver", "handleExitMonitoringRegion >> notifier: " + (WakeUpScanController.createWakeUpNotifier(context) != null) + ", listeners: " + (WakeUpScanController.getListeners() != null ? WakeUpScanController.getListeners().size() : 0));
      if (WakeUpScanController.createWakeUpNotifier(context) != null) {
         // Marks this as an entry check, so a later coverage entry is reported to the notifier and
         // stops the service.
         this.lastAction = "action_check_enter";
         Log.restricted(this.logTag, ">> mLastAction: " + this.lastAction);
         this.checkWakeUpStatus();
      }

      if (WakeUpScanController.getListeners() != null && WakeUpScanController.getListeners().size() > 0) {
         Iterator<WeakReference<CoverageListener>> listenerIterator = WakeUpScanController.getListeners().iterator();

         while(listenerIterator.hasNext()) {
            CoverageListener listener = listenerIterator.next().get();
            if (listener != null) {
               listener.onExitMonitoringRegion();
            }
         }
      }

   }

   /**
    * Listeners always hear the exit, while the notifier's onExitCoverage fires only when the
    * device is also outside the monitoring region for its API level.
    */
   public void triggerExitCoverage(Context context) {
      Log.writeToLog(this.logTag, "triggExitCoverageRegion >> onBeaconCoverageExit");
      if (WakeUpScanController.getListeners() != null) {
         Iterator<WeakReference<CoverageListener>> listenerIterator = WakeUpScanController.getListeners().iterator();

         while(listenerIterator.hasNext()) {
            CoverageListener listener = listenerIterator.next().get();
            if (listener != null) {
               listener.onCoverageExit();
            }
         }
      }

      NAOWakeUpNotifier notifier = WakeUpScanController.createWakeUpNotifier(context);
      if (notifier != null) {
         // Cleared so a later region entry can start a new coverage check.
         this.inCoverage = false;
         notifier.onExitBeaconArea();
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !AndroidGeofencingService.isInsideOSGeofence(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !WakeUpScanController.isInsideBeaconRegion(context)) {
            notifier.onExitCoverage();
         }
      }

      // Runs whether or not a notifier exists, ending the timeout check and any registered
      // coverage client.
      this.stopCurrentService();
   }

   public void stopCoverageService() {
      Log.restricted(this.logTag, "stopCoverageService >> coverageServiceRunning: " + this.coverageServiceRunning);
      if (this.coverageClient != null) {
         this.executor.execute(new Runnable() {
            public void run() {
               if (ComponentChecker.canInstantiateNaoContext()) {
                  // Unregistering on the same single-thread executor that registered keeps the two
                  // steps in order; clearing coverageClient makes the next checkWakeUpStatus build
                  // a new one.
                  NaoServiceManager.getService().getNaoContext().coverageManager.unregisterCoverageClient(WakeUpReceiver.this.coverageClient);
                  WakeUpReceiver.this.coverageClient = null;
                  WakeUpReceiver.this.coverageServiceRunning = false;
               } else {
                  // When no NaoContext can be built, the client stays registered and
                  // coverageServiceRunning stays true.
                  Log.alwaysWarn(WakeUpReceiver.this.logTag, "Can't instantiate NaoContext");
               }

            }
         });
      } else {
         Log.alwaysWarn(this.logTag, "Cannot stop coverage client because not instantiated");
      }

   }

   public void stopCurrentService() {
      Log.restricted(this.logTag, " >> stopCurrentService");
      // The timeout check is cancelled only before Android O.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         this.stopTimeoutCheck();
      }

      if (this.coverageServiceRunning) {
         this.stopCoverageService();
      }

   }

   public void onReceive(Context context, Intent intent) {
      // Stored for the private helpers and the coverage callbacks, which read this.context instead
      // of taking a parameter.
      this.context = context;
      // The static checker and scheduler are created here too, so a scan broadcast arriving before
      // any lost check still finds them.
      if (beaconLostChecker == null) {
         beaconLostChecker = new BeaconLostChecker(new BeaconMonitor(context));
      }

      if (exitScheduler == null) {
         exitScheduler = CheckExitScheduler.getInstance(context);
      }

      if (intent.getAction().equals("beacon_check_lost")) {
         this.checkLost(context);
      } else if (PrefHelper.get(context, "background_scan_receiver", null) != null) {
         // Only all-matches callbacks carry results here; a missing extra gives -1 and the intent
         // is ignored.
         int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
         if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
            ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);

            for (ScanResult scanResult : scanResults) {
               String uuid = this.parseScanResult(scanResult);
               if (uuid == null) {
                  continue;
               }

               if (WakeUpScanController.getListeners() != null) {
                  Iterator<WeakReference<CoverageListener>> listenerIterator = WakeUpScanController.getListeners().iterator();

                  while(listenerIterator.hasNext()) {
                     CoverageListener listener = listenerIterator.next().get();
                     if (listener != null) {
                        listener.onBeaconScanned(scanResult);
                     }
                  }
               }

               // onBeaconDetected returning true counts as a region entry; otherwise the lost
               // state is refreshed and exit handling runs only if that refresh returns true and
               // an exit is due.
               if (!beaconLostChecker.onBeaconDetected(uuid, System.currentTimeMillis())) {
                  if (beaconLostChecker.updateLostState() && beaconLostChecker.shouldTriggExitMonitoringRegion()) {
                     this.handleExitRegion(this.context);
                  }
               } else {
                  this.handleEnterRegion();
               }
            }
         }
      }

   }

   /**
    * The sensor requirement callbacks only log and change no state.
    */
   public void requiresBLEOn() {
      Log.restricted(this.logTag, "Require BLE");
   }

   public void requiresCompassCalibration() {
      Log.restricted(this.logTag, "Require compas");
   }

   public void requiresLocationOn() {
      Log.restricted(this.logTag, "Require location");
   }

   public void requiresWifiOn() {
      Log.restricted(this.logTag, "Require Wifi");
   }
}
