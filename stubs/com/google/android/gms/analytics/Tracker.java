// Stand-in for Google Analytics' Tracker: each hit is built from the builder's values plus the
// current screen name and written to the log; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        Log.i("Analytics", "hit " + hit);
    }
}
