// Part of the Pushwoosh SDK stand-in: a string value that a subclass (h) supplies.
package com.pushwoosh.a;

abstract class g {

    protected abstract String c();
}
