/*
 * Keeps one shared recorder that writes each event to logcat and appends it to an in-memory list,
 * in call order; the public event methods only format the text for record.
 */
package com.pritalia.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each analytics event of the app, in order, and writes it to the log.
 */
public class Analytics {

    /**
     * Created on the first getInstance call; the context argument is not used.
     */
    private static Analytics instance;

    private final List<String> events = new ArrayList<>();

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void screenView(AnalyticsEnum name, String screen) {
        record("screen_view " + name + ": " + screen);
    }

    public void tcPreparationScreenEvent(String label) {
        record("tc_preparation_screen: " + label);
    }

    public List<String> getEvents() {
        return events;
    }

    private void record(String event) {
        Log.i("Analytics", event);
        events.add(event);
    }
}
