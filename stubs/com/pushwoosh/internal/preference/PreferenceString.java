// Part of the Pushwoosh SDK stand-in: one string setting of the SDK, kept in SharedPreferences.
package com.pushwoosh.internal.preference;

import android.content.SharedPreferences;

public class PreferenceString {

    private final SharedPreferences preferences;
    private final String key;

    PreferenceString(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        return preferences.getString(key, "");
    }

    public void set(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
