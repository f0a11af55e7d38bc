/*
 * unregisterDevice request that reads two values from y.b() when constructed and returns them from
 * b_() and getUserId().
 */
package com.pushwoosh.a;

import com.pushwoosh.internal.network.PushRequest;

class ae extends PushRequest<Void> {
    private final String a = y.b().d().get();
    private final String b = y.b().k().get();

    @Override
    protected String b_() {
        return a;
    }

    @Override
    public String getMethod() {
        return "unregisterDevice";
    }

    @Override
    public String getUserId() {
        return b;
    }
}
