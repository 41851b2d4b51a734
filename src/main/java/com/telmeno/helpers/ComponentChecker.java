package com.telmeno.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telmeno.naosdk.managers.NaoServiceManager;

public final class ComponentChecker {
    private static final int WAIT_MILLIS = 3000;
    private static final int POLL_MILLIS = 50;

    /**
     * Whether the NAO service holds a NaoContext, waiting a little for a starting service.
     */
    public static boolean canInstantiateNaoContext() {
        for (int waited = 0; waited <= WAIT_MILLIS; waited += POLL_MILLIS) {
            if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
                return true;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Whether the service of this class name is declared in the application manifest.
     */
    public static boolean isComponentDeclared(Context context, String className) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
