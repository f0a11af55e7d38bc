/*
 * Checks, under Robolectric, that AppPreference.login copies the fields of a login reply bundle
 * into the stored session. It also checks that logout wipes that session but leaves the per-screen
 * help flags untouched.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    @Test
    public void loginStoresTheReplysSessionAndLogoutClearsOnlyIt() {
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        // Set before login so the final assertion can show that logout keeps help flags, which are
        // not part of the session.
        preference.setHelpShown("home", true);
        // The bundle LoginPage builds from the backend's login reply.
        Bundle bundle = new Bundle();
        bundle.putString("uid", "7");
        bundle.putString("rwaid", "2");
        bundle.putString("rwaname", "Green Park");
        bundle.putString("photo", "http://localhost/files/profile_7.png");
        bundle.putString("name", "Asha Rao");
        bundle.putString("email", "asha@society.example");
        bundle.putString("mobile", "9876543210");
        bundle.putString("updateddate", "2024-05-01 10:00:00");
        bundle.putBoolean("is_parent", true);
        preference.login(bundle);

        assertTrue(preference.isLogin());
        // Each getter is expected to hand back the bundle's value unchanged, still as a string,
        // and is_parent as the boolean put in.
        assertEquals("7", preference.getUserId());
        assertEquals("2", preference.getRwaid());
        assertEquals("Green Park", preference.getRwaName());
        assertEquals("Asha Rao", preference.getMyName());
        assertTrue(preference.isParent());

        preference.logout();
        assertFalse(preference.isLogin());
        // After logout, string fields are expected to read back as the empty string, not null.
        assertEquals("", preference.getRwaid());
        assertFalse(preference.isParent());
        assertTrue(preference.isHelpShown("home"));
    }
}
