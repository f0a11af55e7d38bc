// Stand-in for the Pushwoosh SDK's Tags: integer tags are kept on this device.
package com.pushwoosh.tags;

import android.content.Context;
import android.content.SharedPreferences;

import com.pushwoosh.a.y;

public final class Tags {

    private Tags() {
    }

    /** Adds value to the integer tag stored under key and gives the new total. */
    public static int incrementInt(String key, int value) {
        SharedPreferences tags = y.getContext().getSharedPreferences("pushwoosh_tags", Context.MODE_PRIVATE);
        int total = tags.getInt(key, 0) + value;
        tags.edit().putInt(key, total).apply();
        return total;
    }
}
