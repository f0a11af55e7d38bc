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

import backend.Backend;
import model.AppController;

/**
 * The host's part of a start, as Android does it: the backend stand-in runs on the port that
 * the base_url setting names, the launcher activity is started through the launcher intent,
 * and the activity it hands on to is started with the intent it sent. settle() runs the main
 * looper until no request is in flight.
 */
public class AppHost {
    /** The watched queue's requests that it was seen to queue and has not finished. */
    private static java.util.Set<Request<?>> inFlight = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * The queue whose events feed inFlight; watch() hooks a new listener only when AppController
     * hands out a different queue.
     */
    private static RequestQueue watched;
    /**
     * Every Home_Activity created since the last startBackend(), kept so the next test's start can
     * halt their sliders.
     */
    private static final java.util.List<Activity> homes = new java.util.ArrayList<>();
    /** The Home_Activity that launch() started, to pause, stop or destroy it as Android does. */
    public static org.robolectric.android.controller.ActivityController<Home_Activity> started;

    /**
     * Call before each test. It quiets the last test's home screens, empties the app's singletons
     * and then starts the backend, in that order, so no request reaches it from old state.
     */
    public static void startBackend() throws Exception {
        // A slider cycles on a timer thread of its own: an earlier test's home screens would post
        // their slides into this test, read against this test's application.
        java.lang.reflect.Field posts = com.daimajia.slider.library.SliderLayout.class.getDeclaredField("mh");
        // The field is private to SliderLayout, so it must be opened before get() can read it.
        posts.setAccessible(true);
        for (Activity home : homes) {
            for (int id : new int[]{R.id.slider, R.id.sliderFooter}) {
                com.daimajia.slider.library.SliderLayout slider = (com.daimajia.slider.library.SliderLayout) home.findViewById(id);
                // Stopping the cycle ends new posts, and clearing the handler below drops those
                // already queued; either alone leaves slides that could still run.
                slider.stopAutoCycle();
                ((android.os.Handler) posts.get(slider)).removeCallbacksAndMessages(null);
            }
        }
        // Cleared only after their sliders are halted; the callback registered below refills it
        // with this test's screens.
        homes.clear();
        // A new process: the app's singletons start empty, as they do on a device.
        model.Controller.getInstance().dispose();
        Ads.AdsController.getInstance().dispose();
        offline.OfflineData.instance = null;
        // Only creation matters: it records each new home screen so a later start can reach its
        // sliders.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
                if (activity instanceof Home_Activity) homes.add(activity);
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // Started last, after the singletons are empty.
        Backend.start(Backend.DEFAULT_PORT);
    }

    public static Home_Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent is what the launcher icon sends.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the launcher with this intent (the launcher's own, or an app shortcut's), as launch() does. */
    public static Home_Activity launch(Intent launcher) {
        // Android holds the connectivity broadcast sticky and hands it to each receiver that
        // registers for it; Home_Activity's first load waits for it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // setup() runs create, start and resume, so the splash has already sent its next intent
        // when it returns.
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // Home_Activity gets the intent the splash sent, extras included, rather than a fresh one.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Overwritten on each launch, so it names the latest home screen.
        started = Robolectric.buildActivity(Home_Activity.class, next).setup();
        settle();
        return started.get();
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn so that delayed posts run too, until
     * Volley has had no request in flight for five turns, or ten seconds pass.
     */
    public static void settle() {
        watch();
        // A wall-clock deadline, since idleFor moves only the looper's clock and never real time.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Five quiet turns in a row are needed because a response handled on the main thread can
        // queue a follow-up request; one empty turn is not proof of rest.
        while (System.currentTimeMillis() < end && quiet < 5) {
            // At 50 ms a turn, a post delayed 3 s runs on the 60th turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = inFlight.isEmpty() ? quiet + 1 : 0;
            try {
                // The real sleep gives Volley's network threads time to answer and post back;
                // without it the turns could all pass before any response arrives.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it returns at once, skipping the final idle.
                return;
            }
        }
        // Runs what the last turn posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for work done off Volley (uploads, image loads), or ten seconds pass. */
    public static void settleUntil(java.util.function.BooleanSupplier condition) {
        // At least one settle always runs, even if the condition already holds. The deadline is
        // checked only between settles, each of which may take up to 10 s, so the whole wait can
        // reach about 20 s.
        long end = System.currentTimeMillis() + 10000;
        do {
            settle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static void watch() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // The same queue keeps its listener and its set; only a new queue gets a fresh set.
        if (queue == watched) return;
        watched = queue;
        // Requests queued before this queue was watched are not counted, so their ends can't
        // take the count below what is really in flight.
        final java.util.Set<Request<?>> seen = java.util.concurrent.ConcurrentHashMap.newKeySet();
        // Each listener writes only to its own set, so events from an old queue never reach the
        // count for the new one.
        inFlight = seen;
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) seen.add(request);
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) seen.remove(request);
            }
        });
    }

    /**
     * Runs the share screen that opener started with pick, taps the group or forum with this
     * title, and hands the screen's result back to opener once it has finished.
     */
    public static void shareTo(Activity opener, Intent pick, String title) {
        GroupShareActivity share = Robolectric.buildActivity(GroupShareActivity.class, pick).setup().get();
        settle();
        android.widget.ListView list = (android.widget.ListView) share.findViewById(R.id.groupShareList);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, case and all, and every matching row is clicked, not
            // only the first.
            if (list.getItemAtPosition(i).equals(title)) list.performItemClick(null, i, i);
        }
        // The share screen's work runs off Volley, so settle() alone can't tell when it is done.
        settleUntil(share::isFinishing);
        // The share screen was built apart from opener, so its result has to be handed back by
        // hand.
        shadowOf(opener).receiveResult(pick, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        settle();
    }

    /** Taps the drawer's group row with this label, as a user does. */
    public static void tapDrawerRow(Home_Activity home, String label) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.exp_list_my_link);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            // With no view to reuse the adapter builds a fresh row, which must itself be a
            // TextView.
            TextView row = (TextView) menu.getGroupView(i, false, null, list);
            if (label.equalsIgnoreCase(row.getText().toString())) {
                // performItemClick takes a flat position, which counts the children of any open
                // group above; the group index alone would be off once a group is open.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                list.performItemClick(row, flat, menu.getGroupId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Opens the drawer's group row with this label and taps its child row with that label. */
    public static void tapDrawerChild(Home_Activity home, String group, String child) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.exp_list_my_link);
        ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            if (!group.equalsIgnoreCase(((TextView) menu.getGroupView(i, false, null, list)).getText().toString())) continue;
            // Expanded first, since a collapsed group's children have no flat position.
            list.expandGroup(i);
            for (int j = 0; j < menu.getChildrenCount(i); j++) {
                android.view.View row = menu.getChildView(i, j, false, null, list);
                // Matched by containment, case and all, so the child label may sit within longer
                // text, unlike the group match above.
                if (shows(row, child)) {
                    list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j)), menu.getChildId(i, j));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer row " + group + " > " + child);
    }

    /** Taps the home header's quick link with this label, as a user does. */
    public static void tapQuickLink(Home_Activity home, String label) {
        // The panel is walked as rows of cells, two levels deep; every cell must be a TextView.
        android.view.ViewGroup table = (android.view.ViewGroup) home.findViewById(R.id.header_link_panel);
        for (int i = 0; i < table.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (label.equalsIgnoreCase(cell.getText().toString())) {
                    cell.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no quick link " + label);
    }

    /** The latest shown dialog of this class. */
    public static <T extends Dialog> T shown(Class<T> type) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the end, so the newest dialog of that class wins over older ones still
        // listed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) return type.cast(dialogs.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Taps the view under root that shows this text (or its nearest clickable parent), as a user does. */
    public static void tapText(android.view.View root, String text) {
        android.view.View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        // Climbs to the nearest view with a click listener; if none has one, the topmost view is
        // clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static android.view.View find(android.view.View view, String text) {
        // Depth-first, first match in child order, whole text with case ignored.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a text view under root shows text within its own. */
    public static boolean shows(android.view.View root, String text) {
        // Unlike find(), a part of the text is enough and case counts.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (!(root instanceof android.view.ViewGroup)) return false;
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Logs in through the drawer's LOG IN page, and returns the dialog that showed it. */
    public static Dialog logIn(Home_Activity home, String loginId, String password) {
        tapDrawerRow(home, "LOG IN");
        // Taken as the latest dialog of any class, so the LOG IN row must be what showed it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtMail)).setText(loginId);
        ((EditText) dialog.findViewById(R.id.edtPass)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        settle();
        return dialog;
    }
}
