package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.controllers.GeofencingController;

/**
 * The NAO Android service: it holds the NaoContext, the engine, while it runs.
 */
public class NaoServiceManager extends Service {
    private static NaoServiceManager service;
    private NaoContext naoContext;

    /**
     * Remembers the service class, so that the SDK can start it again by itself, and starts it.
     */
    public static void startService(Context context, Class<?> serviceClass) {
        PrefHelper.put(context, "[naosdk]service_name", serviceClass.getName());
        context.startService(new Intent(context, serviceClass));
    }

    public static NaoServiceManager getService() {
        return service;
    }

    public NaoContext getNaoContext() {
        return naoContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        naoContext = new NaoContext(getApplicationContext(), new GeofencingController(this));
        service = this;
    }

    @Override
    public void onDestroy() {
        service = null;
        naoContext.stop();
        naoContext.coverageManager.stopWatching();
        naoContext = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
