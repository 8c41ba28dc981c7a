/*
 * Writes each event to the Android log at info level as category, action and label joined by " /
 * ", e.g. "Screen View / type / title" from AndromoActivity.onStart.
 */
package com.Telsalor.yellow;

import android.util.Log;

/**
 * Stand-in for an analytics service: no such service is rebuilt here, each event is only written
 * to the Android log.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
