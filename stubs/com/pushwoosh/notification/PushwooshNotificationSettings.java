// Stand-in for the Pushwoosh SDK's PushwooshNotificationSettings: keeps the setting. No push
// service is reached, so no push arrives to be shown either way.
package com.pushwoosh.notification;

public final class PushwooshNotificationSettings {

    private static boolean multiNotificationMode;

    private PushwooshNotificationSettings() {
    }

    public static void setMultiNotificationMode(boolean on) {
        // Only stored here; in Pushwoosh it decides whether a new push replaces the one shown.
        multiNotificationMode = on;
    }
}
