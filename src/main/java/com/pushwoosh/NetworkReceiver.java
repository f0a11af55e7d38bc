/*
 * Replays queued network requests when the device regains connectivity. On each connectivity
 * broadcast it checks the active network, and when that network is connected it fetches the stored
 * requests and sends each one through the RequestManager with a callback built by k.a. The static
 * helper removes a request from the store once its result is a success or a failure whose
 * exception is not of type b.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.a;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    static void access$000(com.pushwoosh.internal.network.h requestStore, a request, Result result) {
        // A failure with a b exception keeps the request stored so a later broadcast can retry it.
        if (result.isSuccess() || !(result.getException() instanceof com.pushwoosh.internal.network.b)) {
            requestStore.a(request.a());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a ConnectivityManager nothing is sent.
        if (cm == null) {
            return;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            com.pushwoosh.internal.network.h requestStore = com.pushwoosh.a.y.d();
            List<a> requests = requestStore.a();

            if (!requests.isEmpty()) {
                RequestManager requestManager = NetworkModule.getRequestManager();

                // Without a RequestManager the stored requests stay queued.
                if (requestManager != null) {
                    for (a request : requests) {
                        requestManager.sendRequest(request, k.a(requestStore, request));
                    }
                }
            }
        }
    }
}
