/*
 * A single scheduler per process that arms a repeating wake-up alarm sending the beacon_check_lost
 * broadcast to WakeUpReceiver, and cancels it. setPeriodSeconds affects only the alarm armed by
 * the next startScheduling.
 */
package com.telmeno.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.telmeno.naosdk.controllers.WakeUpReceiver;

/**
 * Sends the beacon_check_lost broadcast to WakeUpReceiver periodically, so that a lost beacon
 * region is left even when no scan result comes.
 */
public class CheckExitScheduler {
    private static CheckExitScheduler instance;
    private Context context;
    private int periodSeconds = 60;

    public static synchronized CheckExitScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new CheckExitScheduler();
        }
        // Refreshed on each call with the application context, so an activity passed in is not
        // held.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setPeriodSeconds(int seconds) {
        periodSeconds = seconds;
    }

    private PendingIntent checkIntent() {
        Intent intent = new Intent(context, WakeUpReceiver.class).setAction("beacon_check_lost");
        // Request code 4 and the same intent give an equal PendingIntent each time, so
        // stopScheduling cancels the alarm startScheduling armed, and a new start replaces the old
        // alarm.
        return PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void startScheduling() {
        // With the default 60 seconds the alarm first fires 60000 ms after the call, then every
        // 60000 ms.
        long period = periodSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period, checkIntent());
    }

    public void stopScheduling() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(checkIntent());
    }
}
