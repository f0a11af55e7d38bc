package utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user once to rate the app in the Play Store, when the app has been started at least
 * LAUNCHES_UNTIL_PROMPT times over at least DAYS_UNTIL_PROMPT days. "Later" starts the count
 * again; rating or "No, thanks" ends the asking. CPNotificationFullScreenSetting asks its own
 * question through the same count.
 */
public final class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private AppRater() {
    }

    public static void app_launched(Context context) {
        if (countLaunch(context, "apprater", DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT)) {
            String store = "details?id=" + context.getPackageName();
            ask(context, "apprater", "Rate this app",
                    "If you enjoy using this app, please take a moment to rate it. Thanks for your support!", "Rate now",
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + store)),
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + store)));
        }
    }

    /**
     * Counts this launch in the preferences named prefsName. True when the question is due: at
     * least launches launches and days days since the first, and the user has not closed it.
     */
    static boolean countLaunch(Context context, String prefsName, int days, int launches) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long count = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", now);
        prefs.edit().putLong("launch_count", count).putLong("date_firstlaunch", firstLaunch).apply();
        return count >= launches && now >= firstLaunch + days * DAY_MILLIS;
    }

    /**
     * Shows the question. The positive button opens intent, or fallback where no app takes
     * intent, and like "No, thanks" ends the asking; "Later" clears the count.
     */
    static void ask(final Context context, String prefsName, String title, String message, String positive,
                    final Intent intent, final Intent fallback) {
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        final DialogInterface.OnClickListener stop = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("dontshowagain", true).apply();
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stop.onClick(dialog, which);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(fallback);
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().clear().apply();
                    }
                })
                .setNegativeButton("No, thanks", stop)
                .show();
    }
}
