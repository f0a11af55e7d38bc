// Part of the Pushwoosh SDK stand-in: a request that could not reach the push service for want of
// a network; such a request stays in the request store.
package com.pushwoosh.internal.network;

import com.pushwoosh.exception.PushwooshException;

public class b extends PushwooshException {

    public b(String message) {
        super(message);
    }
}
