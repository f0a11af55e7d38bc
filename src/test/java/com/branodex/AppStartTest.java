/*
 * Launching the app with the backend running, and without logging in, must land on the home screen
 * with the app name and the notice board tile shown and the payment tile hidden.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        Home_Activity home = AppHost.launch();
        TextView appName = (TextView) home.findViewById(R.id.txt_app_name);
        assertEquals(View.VISIBLE, appName.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_Notice_Board).getVisibility());
        // Anything but VISIBLE passes here, so the payment tile may be either GONE or INVISIBLE.
        assertTrue(home.findViewById(R.id.ll_Payment).getVisibility() != View.VISIBLE);
    }
}
