/*
 * Posts the reminder broadcast as notification id 1. AlarmManagerBroadcastReceiver uses the same
 * helper for the unread count as id 2, so the two don't replace each other. Each post first makes
 * sure the channel exists, then attaches a tap intent that opens SplashScreen and clears the
 * notification.
 */
package receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.branodex.R;
import com.branodex.SplashScreen;

/**
 * Posts the reminder that Home_Activity arms for 48 hours after it closes. A tap opens the app.
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Both notifications share this channel, and the system keeps the user's settings for the
     * channel under this id.
     */
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        notify(context, 1, context.getString(R.string.reminder_notification_text));
    }

    /**
     * Posts text under the app's name; a later one with the same id replaces it.
     */
    static void notify(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists keeps the user's settings, so this can run on
            // every post. Before API 26 there are no channels.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id doubles as the request code, so each notification keeps its own
        // PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, SplashScreen.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
