/*
 * Callback that holds a z and a list and passes each Result, together with both, to z.access$000.
 */
package com.pushwoosh.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.util.List;

final class aa implements Callback {

    private final List b;
    private final z a;

    private aa(z owner, List list) {
        this.a = owner;
        this.b = list;
    }

    /**
     * Factory used in place of the private constructor.
     */
    public static Callback a(z owner, List list) {
        return new aa(owner, list);
    }

    @Override
    public void process(Result result) {
        z.access$000(a, b, result);
    }
}
