// Part of the Pushwoosh SDK stand-in: the request store. Requests that could not be sent are kept
// in SharedPreferences, across starts, until NetworkReceiver sends them again.
package com.pushwoosh.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class h {

    private final SharedPreferences preferences;

    public h(Context context) {
        preferences = context.getSharedPreferences("pushwoosh_requests", Context.MODE_PRIVATE);
    }

    /** The stored requests, oldest first. */
    public List<a> a() {
        TreeMap<Long, a> requests = new TreeMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            long id = Long.parseLong(entry.getKey());
            try {
                JSONObject stored = new JSONObject((String) entry.getValue());
                requests.put(id, new a(id, stored.getString("method"), stored.getJSONObject("params")));
            } catch (JSONException e) {
                throw new IllegalStateException("Broken stored request " + id, e);
            }
        }
        return new ArrayList<>(requests.values());
    }

    /** Drops the request stored under id. */
    public void a(long id) {
        preferences.edit().remove(String.valueOf(id)).apply();
    }

    void add(PushRequest<?> request) throws JSONException {
        long id = 0;
        for (String key : preferences.getAll().keySet()) {
            id = Math.max(id, Long.parseLong(key));
        }
        JSONObject stored = new JSONObject()
                .put("method", request.getMethod())
                .put("params", request.buildParams());
        preferences.edit().putString(String.valueOf(id + 1), stored.toString()).apply();
    }
}
