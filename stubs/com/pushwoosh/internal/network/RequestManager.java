// Part of the Pushwoosh SDK stand-in: sends requests to the push service. There is no push
// service to reach: with a network the request counts as delivered and is logged; without one it
// fails with b, and a new request is kept in the request store for NetworkReceiver to send again.
package com.pushwoosh.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pushwoosh.a.y;
import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import org.json.JSONException;

public class RequestManager {

    RequestManager() {
    }

    public void sendRequest(PushRequest<?> request, Callback callback) {
        Result result;
        try {
            if (isConnected()) {
                Log.i("Pushwoosh", request.getMethod() + " " + request.buildParams());
                result = Result.fromData(null);
            } else {
                if (!(request instanceof a)) {
                    y.d().add(request);
                }
                result = Result.fromException(new b("No network; " + request.getMethod() + " is kept"));
            }
        } catch (JSONException e) {
            result = Result.fromException(new PushwooshException(e.getMessage()));
        }
        if (callback != null) {
            callback.process(result);
        }
    }

    private static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) y.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
