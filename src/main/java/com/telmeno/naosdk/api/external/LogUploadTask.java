/*
 * Runs one log directory upload. If a NaoContext can be made, it forwards the path, the site JSON
 * and the callback to the engine API; otherwise it reports the failure to the callback itself.
 */
package com.telmeno.naosdk.api.external;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * Uploads the NAO log once the starting NAO service holds its NaoContext.
 */
public class LogUploadTask implements Runnable {
    private final String filePath;
    private final String siteJsonString;
    private final ICallback callback;

    public LogUploadTask(String filePath, String siteJsonString, ICallback callback) {
        this.filePath = filePath;
        this.siteJsonString = siteJsonString;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (ComponentChecker.canInstantiateNaoContext()) {
            NaoServiceManager.getService().getNaoContext().api.uploadNAOLogDirectory(filePath, siteJsonString, callback);
        } else {
            // The failure goes to the same callback, so the caller hears back on both paths.
            callback.onFailure("UploadNAOLogInfo failed: cannot create NaoContext instance");
        }
    }
}
