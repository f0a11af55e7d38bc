// Stand-in for Google Mobile Ads' MobileAds: there is no ad service to initialise.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "No ad service for app " + applicationId);
    }
}
