// Stand-in for Google Mobile Ads' InterstitialAd: it never loads. Each loadAd is answered on the
// main thread, as the real service answers later, by telling the listener that loading failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    /** The error reported for every load: no ad to fill the request. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i("Ads", "Interstitial " + adUnitId + " not loaded; nothing shown");
    }
}
