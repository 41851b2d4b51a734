package com.telmeno.naosdk.api.external;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <html>
 * <body>
 * Main app interface to use the NAO service. A NAOServiceHandle can be created as singleton or as instance as wished.<br>
 * A service handle implements the commands to control the service behavior. See {@link NAOServiceHandle}.<br>
 * See  {@link TPOWERMODE} to set some power and accuracies profiles.<br>
 * </body>
 * </html>
 */
public abstract class NAOServiceHandle<Provider extends INAOServiceProvider>{
    protected ExecutorService executor = Executors.newSingleThreadExecutor();


    protected Provider provider;

    /**
     * <p><strong>This method allows retrieving the apiKey used for enabling the service.</strong></p>
     *
     * @return      Return the apiKey of the service provider
     */
    public String getApiKey(){
       return provider.getApiKey();
    }

    /**
     * <p><strong>This method allows retrieving the power mode actually set on the service.</strong></p>
     *
     * @return      Return the current {@linkplain TPOWERMODE} value of the service provider
     */
    public TPOWERMODE getPowerMode(){
        return provider.getPowerMode();
    }

    /**
     * <p><strong>This method allows programmatically changing the power modality (accuracy/ refresh rate) configured with {@linkplain TPOWERMODE}.</strong><br>
     *     The change is applied asynchronously and overrides any previously configured power modality.
     * </p>
     *
     * @param       mode     The {@linkplain TPOWERMODE} enumerator to apply on the service.
     */
    public void setPowerMode(final TPOWERMODE mode){

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ComponentChecker.canInstantiateNaoContext()) {
                    provider.setPowerMode(mode);
                } else {
                   provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }

    /**
     * <p><strong>This method allows starting the service and it must be called to obtain the location updates.</strong><br>
     *     The {@link NAOCallback} must be implemented to get location updates.<br>
     *     The start is performed asynchronously.
     * </p>
     *
     * @return      Always returns true.
     */
    public boolean start(){
        Log.alwaysWarn(this.getClass().getName(), this.getClass().getName()+" starting");
        Log.logDebugLine(provider.getApplicationContext(), this.getClass().getSimpleName()+" >> START service");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ComponentChecker.canInstantiateNaoContext()) {
                    PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                    provider.start();
                    if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext()!=null){
                        NaoServiceManager.getService().getNaoContext().getSensorsManager().getSensorController().startSensors();
                    }
                } else {
                   provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

        return true;
    }

    /**
     * <p><code>This method allows stopping the service.</code><br>
     *    Once stopped, the service must be relunched for receiving location updates.
     * </p>
     */
    public void stop(){
        Log.alwaysWarn(this.getClass().getName(), this.getClass().getName()+" stopping.");
        Log.logDebugLine(provider.getApplicationContext(), this.getClass().getSimpleName()+" >> STOP service");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ComponentChecker.canInstantiateNaoContext()) {
                    if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext()!=null){
                        NaoServiceManager.getService().getNaoContext().getSensorsManager().getSensorController().stopSensors();
                    }
                    provider.stop();
                } else {
                   provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }

    /**
     * <strong>Force the service to upload the data saved up to now on the device.</strong><br>
     * The sync is performed asynchronously.<br>
     *
     * @param response - Implementation of {@linkplain NAOSyncListener} to get the sync outcome.
     */
    public void synchronizeData(final NAOSyncListener response){


        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ComponentChecker.canInstantiateNaoContext()) {
                    PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                    provider.synchronizeData(response);
                } else {
                   provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });


    }

    /**
     * <strong>Overloaded version</strong>
     *
     * @param response - {@linkplain NAOSyncListener} response listener.
     * @param onlyByWiFi - flag to permit the sync access to WiFi network only
     */
    public void synchronizeData(final NAOSyncListener response, final Boolean onlyByWiFi){
       executor.execute(new Runnable() {
           @Override
           public void run() {
               if (ComponentChecker.canInstantiateNaoContext()) {
                   PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                   provider.synchronizeData(response, onlyByWiFi);
               } else {
                   provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
               }
           }
       });

    }


    /**
     * <strong>Synchronize only the given services.</strong><br>
     * The sync is performed asynchronously.<br>
     *
     * @param callback - Implementation of {@linkplain NAOSyncListener} to get the sync outcome.
     * @param servicesToSync the services to synch.
     */
    public void synchronizeData(final NAOSyncListener callback, final ArrayList<String> servicesToSync){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ComponentChecker.canInstantiateNaoContext()) {
                    PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                    provider.synchronizeData(callback, servicesToSync);
                } else {
                   provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

}
