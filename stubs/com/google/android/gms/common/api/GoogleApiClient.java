// Stand-in for Google Play services' GoogleApiClient: only the listener type the app implements;
// no connection is ever made, so it is never called.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}
