/*
 * Drives AppRater.app_launched to check that the rating prompt waits for both enough launches and
 * enough elapsed days, and that it never comes back once declined. The test edits the "apprater"
 * shared preferences directly to fake the passage of time.
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void asksOnceAfterSevenLaunchesOverThreeDays() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 7; i++) {
            AppRater.app_launched(context);
        }
        assertEquals("seven launches on the first day", 0, ShadowDialog.getShownDialogs().size());

        // Backdates the first launch by exactly three days (3 × 86,400,000 = 259,200,000 ms), so
        // the eighth launch below meets the day condition as well as the count.
        context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).apply();
        AppRater.app_launched(context);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppRater.app_launched(context);
        // getShownDialogs keeps every dialog shown so far, so a size still at one means this
        // launch, after the negative click, showed no new prompt.
        assertEquals("asked once", 1, ShadowDialog.getShownDialogs().size());
    }
}
