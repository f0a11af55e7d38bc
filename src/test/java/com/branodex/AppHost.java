package com.branodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import model.AppController;

/**
 * The host's part of a start, as Android does it: the backend stand-in runs on the port that
 * the base_url setting names, the launcher activity is started through the launcher intent,
 * and the activity it hands on to is started with the intent it sent. settle() runs the main
 * looper until no request is in flight.
 */
public class AppHost {
    private static final AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue watched;

    public static void startBackend() throws Exception {
        Backend.start(Backend.DEFAULT_PORT);
    }

    public static Home_Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class, next).setup().get();
        settle();
        return home;
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn so that delayed posts run too, until
     * Volley has had no request in flight for five turns, or ten seconds pass.
     */
    public static void settle() {
        watch();
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = inFlight.get() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void watch() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        if (queue == watched) return;
        watched = queue;
        inFlight.set(0);
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
            }
        });
    }

    /** Taps the drawer's group row with this label, as a user does. */
    public static void tapDrawerRow(Home_Activity home, String label) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.exp_list_my_link);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            TextView row = (TextView) menu.getGroupView(i, false, null, list);
            if (label.equalsIgnoreCase(row.getText().toString())) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                list.performItemClick(row, flat, menu.getGroupId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Logs in through the drawer's LOG IN page, and returns the dialog that showed it. */
    public static Dialog logIn(Home_Activity home, String loginId, String password) {
        tapDrawerRow(home, "LOG IN");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtMail)).setText(loginId);
        ((EditText) dialog.findViewById(R.id.edtPass)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        settle();
        return dialog;
    }
}
