// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which no
// registry here serves: it hands out trackers that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource is not read: there is no account to send to. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
