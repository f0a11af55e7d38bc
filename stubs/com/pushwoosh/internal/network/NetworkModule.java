// Part of the Pushwoosh SDK stand-in: hands out the request manager.
package com.pushwoosh.internal.network;

public final class NetworkModule {

    private static final RequestManager requestManager = new RequestManager();

    private NetworkModule() {
    }

    public static RequestManager getRequestManager() {
        return requestManager;
    }
}
