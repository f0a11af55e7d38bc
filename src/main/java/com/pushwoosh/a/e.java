/*
 * Callback that holds an x and a string and passes each Result, together with both, to
 * d.access$000.
 */
package com.pushwoosh.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class e implements Callback {

    private final String b;
    private final x a;

    private e(x owner, String value) {
        this.a = owner;
        this.b = value;
    }

    public static Callback a(x owner, String value) {
        return new e(owner, value);
    }

    @Override
    public void process(Result result) {
        d.access$000(a, b, result);
    }
}
