package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;

/**
 * Fired by BaseActivity every 30 minutes while the app is in the background, where the screen's
 * own one-minute poll of the notification count has stopped: it asks for the count and, when
 * there are any, says so in a notification.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PendingResult result = goAsync();
        String url = Api.API_NOTIFICATION_COUNT(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int count = response == null ? 0 : response.optInt("totalnotification");
                if (count > 0) {
                    NotificationPublisher.notify(context, 2, context.getString(R.string.unread_notifications_text, count));
                }
                result.finish();
            }
        }, null);
    }
}
