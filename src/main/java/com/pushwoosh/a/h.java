/*
 * Subclass of g whose c() returns the string given to the constructor.
 */
package com.pushwoosh.a;

import android.support.annotation.NonNull;

public class h extends g {
    private String a;

    public h(String value) {
        this.a = value;
    }

    @Override
    @NonNull
    protected String c() {
        return a;
    }
}
