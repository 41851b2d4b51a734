/*
 * Thin wrappers over logcat levels, plus logDebugLine, which also appends a timestamped line to
 * the NAO log file.
 */
package com.telmeno.helpers;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logging: every line goes to logcat; debug lines are also appended to the NAO log file that
 * NAOServicesConfig.getNAOLog reads back.
 */
public final class Log {

    public static void writeToLog(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void restricted(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void alwaysWarn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void alwaysError(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Synchronized so lines from different threads are appended one at a time, never interleaved
     * in the file.
     */
    public static synchronized void logDebugLine(Context context, String line) {
        android.util.Log.d("NAOSDK", line);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Opened in append mode, so the file grows line by line and is never truncated here.
        try (FileWriter writer = new FileWriter(new LocalPathHelper(context).getNaoLogFilePath(), true)) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            android.util.Log.w("NAOSDK", "cannot write the NAO log: " + e.getMessage());
        }
    }
}
