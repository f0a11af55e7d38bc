package com.branodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Runs the main looper until Volley has no request in flight, or ten seconds pass. */
    public static void settle() {
        watch();
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
