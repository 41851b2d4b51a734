/*
 * Resolves the SDK's log file path under internal storage.
 */
package com.telmeno.helpers;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its local files.
 */
public class LocalPathHelper {
    private final Context context;

    public LocalPathHelper(Context context) {
        // Only the application context is kept, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public String getNaoLogFilePath() {
        return new File(context.getFilesDir(), "nao.log").getAbsolutePath();
    }
}
