// Part of the Pushwoosh SDK stand-in: the owner that aa hands the result of sending a list to.
package com.pushwoosh.a;

import com.pushwoosh.function.Result;

import java.util.List;

abstract class z {

    abstract void a(List list, Result result);

    static void access$000(z owner, List list, Result result) {
        owner.a(list, result);
    }
}
