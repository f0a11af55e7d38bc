// Part of the Pushwoosh SDK stand-in: this install's registration settings, kept across starts.
package com.pushwoosh.internal.preference;

import android.content.Context;

import java.util.UUID;

public class RegistrationPrefs {

    private final Context context;

    public RegistrationPrefs(Context context) {
        this.context = context;
    }

    /** This install's hardware id, made the first time it is asked for. */
    public PreferenceString d() {
        return madeOnce("hwid");
    }

    /** The user id that requests carry; empty until one is set. */
    public PreferenceString k() {
        return setting("user_id");
    }

    /** This install's push token, made on the device the first time it is asked for. */
    public PreferenceString pushToken() {
        return madeOnce("push_token");
    }

    private PreferenceString setting(String key) {
        return new PreferenceString(context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE), key);
    }

    private PreferenceString madeOnce(String key) {
        PreferenceString value = setting(key);
        if (value.get().isEmpty()) {
            value.set(UUID.randomUUID().toString());
        }
        return value;
    }
}
