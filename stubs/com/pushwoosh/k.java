// Part of the Pushwoosh SDK stand-in: the callback NetworkReceiver gives each request it sends
// again; it passes the store, the request and the result to NetworkReceiver.access$000.
package com.pushwoosh;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.h;

final class k implements Callback {

    private final h requestStore;
    private final a request;

    private k(h requestStore, a request) {
        this.requestStore = requestStore;
        this.request = request;
    }

    static Callback a(h requestStore, a request) {
        return new k(requestStore, request);
    }

    @Override
    public void process(Result result) {
        NetworkReceiver.access$000(requestStore, request, result);
    }
}
