/*
 * Builds the handle the app keeps. Its constructor stores the application context and API key in a
 * Provider, then asks Android to start the given NAO service class. The Provider forwards power
 * mode, start, stop and synchronization to the NaoContext of the running service, looking it up
 * again on each call, while getPowerMode reads NAOServicesConfig instead. Since
 * Context.startService only requests the start, engine calls work only once the service's onCreate
 * has run.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;

/**
 * The service handle that the app creates with its context, its NAO service class and its API
 * key: it starts the NAO service, and its provider drives that service's engine.
 */
public class NAOHandle extends NAOServiceHandle<NAOHandle.Provider> {

    public NAOHandle(Context context, Class<? extends NaoServiceManager> serviceClass, String apiKey) {
        // The application context is kept rather than the caller's, so the provider does not hold
        // on to an activity passed in.
        provider = new Provider(context.getApplicationContext(), apiKey);
        NaoServiceManager.startService(context, serviceClass);
    }

    public static class Provider extends INAOServiceProvider {
        private final Context context;
        private final String apiKey;

        Provider(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        /**
         * Looked up on every call rather than cached, so a recreated service is picked up. Each
         * caller needs the service to be running, because getService returns the static set in
         * onCreate and cleared in onDestroy.
         */
        private NaoContext engine() {
            return NaoServiceManager.getService().getNaoContext();
        }

        @Override
        public Context getApplicationContext() {
            return context;
        }

        @Override
        public String getApiKey() {
            return apiKey;
        }

        @Override
        public TPOWERMODE getPowerMode() {
            return NAOServicesConfig.getPowerMode();
        }

        @Override
        public void setPowerMode(TPOWERMODE mode) {
            engine().setPowerMode(mode);
        }

        @Override
        public void start() {
            engine().start(apiKey);
        }

        @Override
        public void stop() {
            engine().stop();
        }

        @Override
        public void synchronizeData(NAOSyncListener listener) {
            engine().synchronizeData(apiKey, listener);
        }

        @Override
        public void synchronizeData(NAOSyncListener listener, Boolean onlyByWiFi) {
            engine().synchronizeData(apiKey, listener);
        }

        @Override
        public void synchronizeData(NAOSyncListener listener, ArrayList<String> servicesToSync) {
            engine().synchronizeData(apiKey, listener);
        }

        /**
         * Errors go to the NAO log, which the app reads with NAOServicesConfig.getNAOLog.
         */
        @Override
        public void notifyError(NAOERRORCODE errorCode, String message) {
            // The error is written both to the system log and, with the context, through
            // Log.logDebugLine.
            Log.alwaysError("NAOHandle", errorCode + " " + message);
            Log.logDebugLine(context, "NAOHandle >> ERROR " + errorCode + " " + message);
        }
    }
}
