// Part of the Pushwoosh SDK stand-in (com.pushwoosh.internal.network): a request to the push
// service. Subclasses name the method and add their own parameters to the body.
package com.pushwoosh.internal.network;

import com.pushwoosh.a.y;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushRequest<T> {

    /** Adds this request's own parameters to the body; none by default. */
    protected void b(JSONObject params) throws JSONException {
    }

    /** The hardware id the request is sent for: this install's. */
    protected String b_() {
        return y.b().d().get();
    }

    public abstract String getMethod();

    public String getUserId() {
        return y.b().k().get();
    }

    /** The body sent to the push service: hardware id, user id and the request's parameters. */
    JSONObject buildParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("hwid", b_());
        params.put("userId", getUserId());
        b(params);
        return params;
    }
}
