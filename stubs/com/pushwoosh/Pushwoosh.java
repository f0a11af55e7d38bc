// Stand-in for the Pushwoosh push SDK's Pushwoosh class (com.pushwoosh), which no registry here
// serves. The hardware id and push token are made on this device and kept across starts; the
// registration goes to the request manager, which keeps it until it can be delivered.
package com.pushwoosh;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pushwoosh.a.y;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.PushRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Pushwoosh {

    private static Pushwoosh instance;

    private Context receiverContext;

    private Pushwoosh() {
    }

    public static synchronized Pushwoosh getInstance() {
        if (instance == null) {
            instance = new Pushwoosh();
        }
        return instance;
    }

    public String getHwid() {
        return y.b().d().get();
    }

    /**
     * Answers success with this install's push token. NetworkReceiver is registered here so that
     * the requests kept while offline are sent again when the network comes back.
     */
    public void registerForPushNotifications(Callback<String, RegisterForPushNotificationsException> callback) {
        Context context = y.getContext();
        if (receiverContext != context) {
            context.registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverContext = context;
        }
        String token = y.b().pushToken().get();
        NetworkModule.getRequestManager().sendRequest(new RegisterDeviceRequest(token), null);
        callback.process(Result.<String, RegisterForPushNotificationsException>fromData(token));
    }

    private static class RegisterDeviceRequest extends PushRequest<Void> {

        private final String token;

        RegisterDeviceRequest(String token) {
            this.token = token;
        }

        @Override
        protected void b(JSONObject params) throws JSONException {
            params.put("push_token", token);
        }

        @Override
        public String getMethod() {
            return "registerDevice";
        }
    }
}
