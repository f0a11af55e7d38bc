// Stand-in for Google Mobile Ads' AdSize: only the size the app asks for. The stand-in AdView
// shows nothing, so the size is never drawn.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
