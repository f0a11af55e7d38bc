// Part of the Pushwoosh SDK stand-in: passes the results that e and f hear on to their owner.
package com.pushwoosh.a;

import com.pushwoosh.function.Result;

final class d {

    private d() {
    }

    static void access$000(x owner, String value, Result result) {
        owner.a(value, result);
    }

    static void access$100(String value, x owner, Result result) {
        owner.a(value, result);
    }
}
