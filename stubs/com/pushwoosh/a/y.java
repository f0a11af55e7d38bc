// Part of the Pushwoosh SDK stand-in (com.pushwoosh.a): where the SDK's parts find the running
// application, its registration settings and its request store.
package com.pushwoosh.a;

import android.content.Context;

import com.pushwoosh.internal.network.h;
import com.pushwoosh.internal.preference.RegistrationPrefs;

public final class y {

    private y() {
    }

    /** The running application: the app calls the SDK without handing it a Context. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public static RegistrationPrefs b() {
        return new RegistrationPrefs(getContext());
    }

    public static h d() {
        return new h(getContext());
    }
}
