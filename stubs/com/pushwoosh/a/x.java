// Part of the Pushwoosh SDK stand-in: the owner that e and f (through d) hand the result of a
// call made for a value to.
package com.pushwoosh.a;

import com.pushwoosh.function.Result;

interface x {
    void a(String value, Result result);
}
