/*
 * Tests the Controller instance's dialog bookkeeping and the drawer rows it builds for each login
 * state, and disposes of it after each test.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dialogs.ConfirmationDialog;
import dialogs.MsgDialog;
import utils.AppPreference;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private final Controller controller = Controller.getInstance();

    @After
    public void dispose() {
        controller.dispose();
    }

    @Test
    public void keepsOneDialogOfAClassAndDismissesThemAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsgDialog first = new MsgDialog(activity, "first");
        MsgDialog second = new MsgDialog(activity, "second");
        ConfirmationDialog other = new ConfirmationDialog(activity, null, "Sure?");
        // Showing a second MsgDialog dismisses the first. The ConfirmationDialog, of another
        // class, stays up. dismissAllDialog then closes every dialog still showing.
        controller.showDialog(first);
        controller.showDialog(other);
        controller.showDialog(second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing() && other.isShowing());

        controller.dismissAllDialog();
        assertFalse(second.isShowing() || other.isShowing());
    }

    @Test
    public void drawerListsForLoggedOutGuestAndLoggedInUsers() {
        // Three drawers are checked. (false, false) gives the signed-out list and (true, false)
        // the signed-in list. (true, true) gives one "SAVED DATA" row padded with empty labels to
        // eight rows.
        assertEquals(Arrays.asList("LOG IN", "REGISTER", "", "SAVED DATA", "GET THE NEWSLETTER", "ABOUT US", "SHARE THE APP"),
                controller.getGroupList(false, false));
        assertEquals(Arrays.asList("SAVED DATA", "", "", "", "", "", "", ""), controller.getGroupList(true, true));
        assertEquals(Arrays.asList("NOTIFICATION", "MY PAGES", "SAVED DATA", "LOG OUT", "GET THE NEWSLETTER", "ABOUT US", "SHARE THE APP"),
                controller.getGroupList(true, false));
        assertTrue(controller.getChildList(false, false).isEmpty());
        assertTrue(controller.getChildList(true, true).isEmpty());

        List<String> myPages = Arrays.asList("My Profile", "My Bookings", "My Services", "My Comments");
        // Signed in, only the second group, "MY PAGES", gets child rows. The first group's child
        // list is empty.
        assertEquals(Arrays.asList(Collections.emptyList(), myPages), controller.getChildList(true, false));

        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        preference.setRwaData("1", "Green Park Residency", "A-101");
        preference.setCheckPoint(true);
        AppController.getInstance().setBillingConditions(false, true, false);
        List<String> withSociety = new ArrayList<>(myPages);
        withSociety.addAll(Arrays.asList("Check Point", "Payments"));
        // With RWA data saved, the check point on and billing conditions (false, true, false),
        // "Check Point" and "Payments" follow the four pages.
        assertEquals(withSociety, controller.getChildList(true, false).get(1));
    }
}
