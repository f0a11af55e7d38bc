/*
 * Callback that holds a string and an x and passes each Result, in that order, to d.access$100.
 */
package com.pushwoosh.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class f implements Callback {

    private final x b;
    private final String a;

    private f(String value, x owner) {
        this.a = value;
        this.b = owner;
    }

    public static Callback a(String value, x owner) {
        return new f(value, owner);
    }

    @Override
    public void process(Result result) {
        d.access$100(a, b, result);
    }
}
