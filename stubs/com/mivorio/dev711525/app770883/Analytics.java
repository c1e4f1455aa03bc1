/*
 * STAND-IN for the analytics service, which can't be had here: it only logs each event, under
 * the tag "Analytics", as "category / action / label".
 */
package com.mivorio.dev711525.app770883;

import android.util.Log;

public final class Analytics {
    private Analytics() {
    }

    public static void trackEvent(String category, String action) {
        Log.i("Analytics", category + " / " + action);
    }

    public static void trackEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}
