// Part of the Pushwoosh SDK stand-in: a request kept in the request store (h), sent again with
// the body it had when it was stored.
package com.pushwoosh.internal.network;

import org.json.JSONObject;

public class a extends PushRequest<Void> {

    private final long id;
    private final String method;
    private final JSONObject params;

    a(long id, String method, JSONObject params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }

    /** The id it is stored under. */
    public long a() {
        return id;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    JSONObject buildParams() {
        return params;
    }
}
