/*
 * Drives the account screens end to end under Robolectric: each test launches Home_Activity
 * through AppHost, taps and types into the real activity, dialogs and pager pages, and then checks
 * both the screen and rows of Backend.state(). Some tests edit those tables before launching to
 * set up a case. Helpers find views under any root, choose autocomplete and spinner entries, and
 * read codes from messages sent to a contact. tap follows every click with AppHost.settle, and
 * AppHost.settleUntil waits on a condition where a result appears later.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import utils.AppPreference;

/** Jobs 1-5 and 34-37: home, log in, register, reset password, log out, and My profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** The view of this id in an activity, a dialog or a view. */
    private static View view(Object root, int id) {
        // Activity and Dialog are not Views, so they are checked first. Any other root is cast to
        // View, and anything else throws ClassCastException.
        if (root instanceof android.app.Activity) return ((android.app.Activity) root).findViewById(id);
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static String text(Object root, int id) {
        // Casts to TextView, which also covers EditText and Button because both extend it.
        return ((TextView) view(root, id)).getText().toString();
    }

    /**
     * Typing does not settle; only the next tap does.
     */
    private static void type(Object root, int id, String value) {
        ((EditText) view(root, id)).setText(value);
    }

    private static void tap(Object root, int id) {
        // Every tap settles afterwards, so assertions right after a tap see its effects.
        view(root, id).performClick();
        AppHost.settle();
    }

    /** The class names of the footer's slides, in order. */
    private static List<String> footerSlides(Home_Activity home) {
        List<String> names = new ArrayList<>();
        // Takes the first ViewPagerEx under the footer and throws if there is none. The pager's
        // own adapter is the looping wrapper, so the wrapped adapter is read to visit each slide
        // exactly once.
        ViewPagerEx pager = all(home.findViewById(R.id.sliderFooter), ViewPagerEx.class).get(0);
        SliderAdapter slides = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        for (int i = 0; i < slides.getCount(); i++) {
            names.add(slides.getSliderView(i).getClass().getSimpleName());
        }
        return names;
    }

    /**
     * A linear scan that returns the first match, or null when none matches, and tests use null to
     * assert a deletion. optString compares text, so a numeric id matches "1", and a missing field
     * reads as "" and never matches.
     */
    private static JSONObject rowOf(String table, String field, String value) throws Exception {
        JSONArray rows = Backend.state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Opens My Profile from its home tile at this tab (0 profile, 1 settings, 2 vehicles, 3 property) and returns that page. */
    private static View myProfileTab(Home_Activity home, int tab) {
        tap(home, R.id.ll_MyProfile);
        Dialog dialog = AppHost.shown(my_profile.MyProfileDialog.class);
        // Tab 0 is treated as the page the dialog opens on, so only other tabs are clicked. The
        // click goes to each tab's custom view.
        if (tab > 0) ((android.support.design.widget.TabLayout) dialog.findViewById(R.id.tabLayout)).getTabAt(tab).getCustomView().performClick();
        final View page = ((my_profile.MyProfileDialog.MyPagerAdapter) ((android.support.v4.view.ViewPager) dialog.findViewById(R.id.viewPager)).getAdapter()).getView(tab);
        // Waits for the page to become visible, then settles once more because callers read its
        // fields immediately.
        AppHost.settleUntil(() -> page.getVisibility() == View.VISIBLE);
        AppHost.settle();
        return page;
    }

    /** The views of this class under root, depth first. */
    private static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Preorder: root itself is checked before its children. A view that is not a ViewGroup
        // contributes only itself.
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void job34_myProfileSavesNamePasswordAndASwitchedProperty() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        View profile = myProfileTab(home, 0);
        // These first two asserts confirm the fixture values before any edit, so the later changes
        // are known to come from this test.
        assertEquals("Verma", text(profile, R.id.edtLName));
        assertEquals("A-101", text(profile, R.id.edtHouseNo));
        tap(profile, R.id.btnEdit);
        choosePhoto(home, profile);
        type(profile, R.id.edtLName, "Sharma");
        type(profile, R.id.edtPass, "asha456");
        switchProperty(profile, "122");
        // Switching property replaces the house number on the form before saving.
        assertEquals("V-2", text(profile, R.id.edtHouseNo));
        tap(profile, R.id.btnSave);
        // Saving completes asynchronously, so the test waits for this toast before reading the
        // backend.
        AppHost.settleUntil(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle();
        // users row 1 is the account just logged in. Its password is stored as typed, and its
        // photo path shows that the picked picture was uploaded.
        JSONObject asha = rowOf("users", "id", "1");
        assertEquals("Sharma", asha.getString("last_name"));
        assertEquals("asha456", asha.getString("password"));
        // After the save, the home header shows the switched property.
        assertEquals("V-2, Villa Lane", text(home, R.id.txt_flat_no));
        assertTrue(asha.getString("photo").contains("/files/upload_"));
    }

    @Test
    public void switchingToAPropertyKeepsAHouseNumberWithASlashWhole() throws Exception {
        // Edits membership row 502 before launch; the assertion below expects it to back property
        // 122, so the slash value comes from the server.
        rowOf("memberships", "id", "502").put("house_no", "12/3");
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        View profile = myProfileTab(home, 0);
        switchProperty(profile, "122");
        // The whole "12/3" must survive; a value cut at the slash would fail here.
        assertEquals("12/3", text(profile, R.id.edtHouseNo));
        assertEquals("Green Park Residency", text(profile, R.id.edtRwaName));
    }

    /** Opens Switch property on the profile page, ticks the property of this id and submits. */
    private static void switchProperty(View profile, String propertyId) {
        tap(profile, R.id.btnSwitchProperty);
        Dialog choose = ShadowDialog.getLatestDialog();
        for (View box : all(choose.getWindow().getDecorView(), views.check_box.SmoothCheckBox.class)) {
            // Each box's tag is a String[] whose first element is a property id. Every matching
            // box is clicked, and the others are left as they are.
            if (((String[]) box.getTag())[0].equals(propertyId)) box.performClick();
        }
        tap(choose, R.id.btnSubmit);
    }

    /** Taps Change picture, picks a red picture from the chooser and lets the cropper cut it, as a user does. */
    private static void choosePhoto(Home_Activity home, View profile) throws Exception {
        // The tap is expected to start the chooser at once, which needs the storage permission
        // already granted.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(profile, R.id.btnChangePic);
        android.content.Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // A 40x40 solid red PNG in the cache dir; its file Uri is returned as the chooser's
        // result.
        java.io.File picture = new java.io.File(home.getCacheDir(), "me.png");
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(chooser, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        android.content.Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        // Builds the real CropImageActivity from the intent the app started, then feeds its result
        // code and intent back to the activity, as if the cropper had finished.
        android.app.Activity cropper = org.robolectric.Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop).setup().get();
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        final android.widget.ImageView image = (android.widget.ImageView) profile.findViewById(R.id.imgProfile);
        // Waits until the profile image holds a bitmap whose pixel at (20, 20) is red, which the
        // default picture would not show.
        AppHost.settleUntil(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 20) == android.graphics.Color.RED);
    }

    @Test
    public void job35_mySettingsSaveASwitchAndReadItBack() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        View settings = myProfileTab(home, 1);
        android.widget.Switch notices = (android.widget.Switch) settings.findViewById(R.id.switchNoticeBoard);
        // Fixture starting state: notice board on, buzz off, and the other four switches on.
        assertTrue(notices.isChecked());
        assertFalse(((android.widget.Switch) settings.findViewById(R.id.switchSpideyBuzz)).isChecked());
        for (int id : new int[]{R.id.switchGroups, R.id.switchForum, R.id.switchOpinionPoll, R.id.switchReceiveInvite}) {
            assertTrue(((android.widget.Switch) settings.findViewById(id)).isChecked());
        }
        notices.performClick();
        AppHost.settle();
        // One click both flips the switch and stores "0" for notice in user 1's settings row.
        assertEquals("0", rowOf("settings", "user_id", "1").getString("notice"));

        // Closing and reopening builds a new page, so the unchecked state must come back from the
        // server rather than from the old view.
        AppHost.shown(my_profile.MyProfileDialog.class).dismiss();
        settings = myProfileTab(home, 1);
        assertFalse(((android.widget.Switch) settings.findViewById(R.id.switchNoticeBoard)).isChecked());
    }

    @Test
    public void job36_myVehiclesAddEditAndDelete() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        View vehicles = myProfileTab(home, 2);
        android.widget.ListView list = (android.widget.ListView) vehicles.findViewById(R.id.listView);
        // Two vehicles before any change; the add below must make three.
        assertEquals(2, list.getAdapter().getCount());
        tap(AppHost.shown(my_profile.MyProfileDialog.class), R.id.btnAdd);
        Dialog add = AppHost.shown(dialogs.AddEditVehicleDialog.class);
        type(add, R.id.edtVehicleNumber, "DL 03 AB 4321");
        type(add, R.id.edtRegistrationName, "Asha Verma");
        tap(add, R.id.btnSave);
        assertFalse(add.isShowing());
        assertEquals(3, list.getAdapter().getCount());
        assertNotNull(rowOf("vehicles", "vehicle_number", "DL 03 AB 4321"));

        // Builds row 2's view straight from the adapter, so the Edit tap runs the adapter's own
        // listener for the new vehicle.
        View row = list.getAdapter().getView(2, null, list);
        tap(row, R.id.btnEdit);
        Dialog edit = AppHost.shown(dialogs.AddEditVehicleDialog.class);
        assertEquals("DL 03 AB 4321", text(edit, R.id.edtVehicleNumber));
        type(edit, R.id.edtRegistrationName, "Meera Verma");
        tap(edit, R.id.btnSave);
        assertFalse(edit.isShowing());
        // The edit replaces the adapter's item 2, read here by its register_name field.
        assertEquals("Meera Verma", ((JSONObject) list.getAdapter().getItem(2)).getString("register_name"));

        // Deletes the first row after confirming; the test expects that row to be vehicle 601.
        tap(list.getAdapter().getView(0, null, list), R.id.btnDel);
        tap(ShadowDialog.getLatestDialog(), R.id.btnYes);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, rowOf("vehicles", "id", "601"));
    }

    @Test
    public void job37_myPropertyAddsAPropertyAndAddsAndDeletesAMember() throws Exception {
        Home_Activity home = AppHost.launch();
        // This account's user_id is 4, as the membership and parent_id asserts below expect.
        AppHost.logIn(home, "neha@example.com", "neha123");
        View property = myProfileTab(home, 3);
        tap(property, R.id.btnAddProperty);
        Dialog add = AppHost.shown(my_profile.AddPropertyDialog.class);
        pick((android.widget.AutoCompleteTextView) add.findViewById(R.id.edtRwaName), "Green Park Residency");
        View form = add.getWindow().getDecorView();
        select(form, R.id.spn_Block, "Tower");
        select(form, R.id.spn_Property, "Tower B");
        select(form, R.id.spn_HNo, "B-102");
        form.findViewById(R.id.rbtOwner).performClick();
        tap(add, R.id.btnSave);
        AppHost.settleUntil(() -> !add.isShowing());
        AppHost.settle();
        // The new membership for property 112 belongs to user 4.
        assertEquals("4", rowOf("memberships", "property_id", "112").getString("user_id"));
        assertTrue(AppHost.shows(property, "Green Park Residency"));

        tap(property, R.id.btnAddMember);
        Dialog member = AppHost.shown(my_profile.AddMemberDialog.class);
        type(member, R.id.edtName, "Rohan Singh");
        type(member, R.id.edtContactDetails, "rohan@example.com");
        type(member, R.id.edtPass, "rohan123");
        select(member.getWindow().getDecorView(), R.id.spinnerRelation, "Son");
        tap(member, R.id.btnSubmit);
        AppHost.settleUntil(() -> !member.isShowing());
        AppHost.settle();
        JSONObject rohan = rowOf("users", "email", "rohan@example.com");
        // The member becomes its own users row whose parent_id is the account that added it, with
        // the password stored as typed.
        assertEquals("4", rohan.getString("parent_id"));
        assertEquals("rohan123", rohan.getString("password"));
        assertTrue(AppHost.shows(property, "Rohan Singh"));

        View row = null;
        // Finds the name label of the new member, then climbs parents until an ancestor holds a
        // Delete button, which is that member's row. If no label matches, row stays null and the
        // climb throws.
        for (TextView name : all(property, TextView.class)) {
            if (name.getId() == R.id.txtName && name.getText().toString().equals("Rohan Singh")) row = name;
        }
        while (row.findViewById(R.id.btnDelete) == null) row = (View) row.getParent();
        tap(row, R.id.btnDelete);
        assertEquals(null, rowOf("users", "email", "rohan@example.com"));
        // With its only member removed, the members section is hidden.
        assertEquals(View.GONE, property.findViewById(R.id.layoutMembers).getVisibility());
    }

    @Test
    public void logInAndPasswordResetRefuseUnknownAccountsWrongCodesAndShortPasswords() throws Exception {
        Home_Activity home = AppHost.launch();
        Dialog login = AppHost.logIn(home, "nobody@example.com", "secret");
        assertEquals("No account is registered with this e-mail or mobile number.", text(login, R.id.txtWarning));
        // The outbox size is recorded so the test can prove that no message goes out for an
        // unknown contact.
        int sent = Backend.outbox().size();
        tap(login, R.id.btnForgetPass);
        Dialog reset = ShadowDialog.getLatestDialog();
        type(reset, R.id.edtEmail, "nobody@example.com");
        tap(reset, R.id.btnSubmit);
        assertEquals("No account is registered with nobody@example.com.", text(ShadowDialog.getLatestDialog(), R.id.txtMsg));
        assertEquals(sent, Backend.outbox().size());

        type(reset, R.id.edtEmail, "ravi@example.com");
        tap(reset, R.id.btnSubmit);
        // Picks a wrong code guaranteed to differ from the real one: 111111 if the real code is
        // 000000, else 000000.
        type(reset, R.id.edtOTP, otp("ravi@example.com").equals("000000") ? "111111" : "000000");
        tap(reset, R.id.btnOTPVerify);
        assertEquals("Please Enter a valid OTP", text(ShadowDialog.getLatestDialog(), R.id.txtMsg));
        // A refused code must not reveal the reset button.
        assertEquals(View.GONE, reset.findViewById(R.id.btnResetPass).getVisibility());
        type(reset, R.id.edtOTP, otp("ravi@example.com"));
        tap(reset, R.id.btnOTPVerify);
        type(reset, R.id.edtNewPass, "abc");
        tap(reset, R.id.btnResetPass);
        // A three-character password is refused on the field, the dialog stays open, and user 2's
        // stored password is unchanged.
        assertEquals("TOO SMALL", ((EditText) reset.findViewById(R.id.edtNewPass)).getError().toString());
        assertTrue(reset.isShowing());
        assertEquals("ravi123", rowOf("users", "id", "2").getString("password"));
    }

    @Test
    public void registerRefusesAContactThatAlreadyHasAnAccount() {
        Home_Activity home = AppHost.launch();
        View page = registerPage(home);
        type(page, R.id.edtName, "Ravi Kumar");
        type(page, R.id.edtContactDetails, "ravi@example.com");
        type(page, R.id.edtPass, "ravi999");
        page.findViewById(R.id.cBoxAgree).performClick();
        tap(page, R.id.ll_submit);
        assertEquals("An account is already registered with ravi@example.com.", text(page, R.id.txtRegWarning));
        // No message means the refusal came before any OTP was sent.
        assertEquals(null, Backend.lastMessageTo("ravi@example.com"));
    }

    @Test
    public void homeLogsOutAnAccountTheServerNoLongerHas() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "meera@example.com", "meera123");
        assertTrue(AppPreference.getInstance(home).isLogin());
        // Removes by position: the third users row must be the account just logged in.
        Backend.state().getJSONArray("users").remove(2);
        // A second launch makes the home screen recheck the session against the server.
        AppHost.launch();
        assertEquals("Your account no longer exists. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreference.getInstance(home).isLogin());
    }

    @Test
    public void vehicleProfileAndPropertyFormsRefuseBadInputBeforeAndAfterTheServer() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        myProfileTab(home, 2);
        tap(AppHost.shown(my_profile.MyProfileDialog.class), R.id.btnAdd);
        Dialog add = AppHost.shown(dialogs.AddEditVehicleDialog.class);
        type(add, R.id.edtVehicleNumber, "12345");
        type(add, R.id.edtRegistrationName, "Asha Verma");
        int vehicles = Backend.state().getJSONArray("vehicles").length();
        tap(add, R.id.btnSave);
        assertTrue(add.isShowing());
        // "12345" is refused on the field before any request, so the vehicle count is unchanged.
        assertEquals("Please enter valid vehicle no.", ((EditText) add.findViewById(R.id.edtVehicleNumber)).getError().toString());
        // A lower-case number already used in the society gets past field validation but is
        // refused by the server; the message shows it upper-cased.
        type(add, R.id.edtVehicleNumber, "hr 26 ef 9012");
        tap(add, R.id.btnSave);
        assertTrue(add.isShowing());
        assertEquals("HR 26 EF 9012 is already registered in your society.", text(ShadowDialog.getLatestDialog(), R.id.txtMsg));
        assertEquals(vehicles, Backend.state().getJSONArray("vehicles").length());
        add.dismiss();
        AppHost.shown(my_profile.MyProfileDialog.class).dismiss();

        View profile = myProfileTab(home, 0);
        tap(profile, R.id.btnEdit);
        type(profile, R.id.edtEmail, "ravi@example.com");
        tap(profile, R.id.btnSave);
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof dialogs.MsgDialog);
        // A duplicate e-mail is refused with a message dialog, and user 1's stored e-mail stays as
        // it was.
        assertEquals("ravi@example.com is already used by another account.", text(ShadowDialog.getLatestDialog(), R.id.txtMsg));
        assertEquals("asha@example.com", rowOf("users", "id", "1").getString("email"));

        AppHost.shown(my_profile.MyProfileDialog.class).dismiss();
        tap(myProfileTab(home, 3), R.id.btnAddProperty);
        Dialog property = AppHost.shown(my_profile.AddPropertyDialog.class);
        tap(property, R.id.btnSave);
        // Saving an empty property form flags the society field first.
        assertEquals("Please select valid RWA/Society", ((EditText) property.findViewById(R.id.edtRwaName)).getError().toString());
    }

    @Test
    public void job1_homeShowsTheSocietyFlatTilesAndSlidesOfTheLoggedInResident() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        assertEquals("Green Park Residency", text(home, R.id.txt_rwa_name));
        assertEquals("A-101, Tower A", text(home, R.id.txt_flat_no));
        // Logged in, the header shows the society instead of the app name, and the visitor and
        // payment tiles appear.
        assertEquals(View.GONE, home.findViewById(R.id.txt_app_name).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_Visitor).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_Payment).getVisibility());
        // Checks the footer's slides by class name and in order.
        assertEquals(java.util.Arrays.asList("NoticeSliderView", "PollSliderView", "PaymentBillView"), footerSlides(home));
    }

    @Test
    public void job2_logInRefusesAWrongPasswordThenStoresTheSession() throws Exception {
        Home_Activity home = AppHost.launch();
        Dialog login = AppHost.logIn(home, "ravi@example.com", "wrong");
        // A wrong password keeps the dialog open, shows the server's warning and stores no
        // session.
        assertTrue(login.isShowing());
        assertEquals("The password is not correct.", text(login, R.id.txtWarning));
        assertFalse(AppPreference.getInstance(home).isLogin());

        type(login, R.id.edtPass, "ravi123");
        tap(login, R.id.btnLogin);
        assertFalse(login.isShowing());
        assertEquals("2", AppPreference.getInstance(home).getUserId());
        // The correct password closes the dialog, stores user id "2" and creates that user's
        // sessions row.
        assertNotNull(rowOf("sessions", "user_id", "2"));
        assertEquals("Green Park Residency", text(home, R.id.txt_rwa_name));
    }

    /** The six-digit code of the newest message to this contact. */
    private static String otp(String contact) {
        // Returns the first run of six digits in the newest message to the contact and fails the
        // test if there is none.
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("\\d{6}").matcher(Backend.lastMessageTo(contact));
        assertTrue(code.find());
        return code.group();
    }

    /** Opens REGISTER from the drawer and returns its page in the dialog's pager. */
    private static View registerPage(Home_Activity home) {
        AppHost.tapDrawerRow(home, "REGISTER");
        // Climbs from the society field until its parent is the ViewPager, which gives the
        // register page itself.
        View page = (View) ShadowDialog.getLatestDialog().findViewById(R.id.edtRwaName).getParent();
        while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) page = (View) page.getParent();
        return page;
    }

    /** Picks the suggestion with this text in an autocomplete field, as a user's tap on it does. */
    private static void pick(android.widget.AutoCompleteTextView field, String suggestion) {
        // Typing the text starts filtering; the settle lets the suggestions load into the adapter.
        field.setText(suggestion);
        AppHost.settle();
        android.widget.ListView list = new android.widget.ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (suggestion.equals(String.valueOf(field.getAdapter().getItem(i)))) {
                // Calls the item-click listener directly with a throwaway ListView as parent and
                // the position as id, because the popup list is not tapped.
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no suggestion " + suggestion);
    }

    private static void select(View root, int spinner, String item) {
        android.widget.Spinner view = (android.widget.Spinner) root.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            // If several items match, the last one stays selected; the final assert fails when
            // none matches.
            if (item.equals(view.getItemAtPosition(i))) view.setSelection(i);
        }
        AppHost.settle();
        assertEquals(item, view.getSelectedItem());
    }

    @Test
    public void job3_registerWithOtpRefusesAWrongCodeThenLogsTheNewResidentIn() throws Exception {
        Home_Activity home = AppHost.launch();
        View page = registerPage(home);
        pick((android.widget.AutoCompleteTextView) page.findViewById(R.id.edtRwaName), "Green Park Residency");
        select(page, R.id.spn_Block, "Tower");
        select(page, R.id.spn_Property, "Tower A");
        select(page, R.id.spn_HNo, "A-201");
        page.findViewById(R.id.rbtOwner).performClick();
        // Before a file is chosen, the upload button keeps its default label.
        assertEquals("Upload file", text(page, R.id.btnUploadIdProof));
        type(page, R.id.edtName, "Kiran Rao");
        type(page, R.id.edtContactDetails, "kiran@example.com");
        type(page, R.id.edtPass, "kiran123");
        page.findViewById(R.id.cBoxAgree).performClick();
        tap(page, R.id.ll_submit);

        Dialog verify = ShadowDialog.getLatestDialog();
        String code = otp("kiran@example.com");
        // Same guaranteed-wrong-code choice as in the reset test.
        type(verify, R.id.edtOtp, code.equals("000000") ? "111111" : "000000");
        tap(verify, R.id.btnVerifyOtp);
        assertTrue(verify.isShowing());
        final Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("The OTP is not valid. Please check it and try again.", text(refused, R.id.txtMsg));
        type(verify, R.id.edtOtp, code);
        tap(verify, R.id.btnVerifyOtp);
        // Waits for a new message dialog, distinct from the refusal one, before tapping its OK.
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog() instanceof dialogs.MsgDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.btnOk);
        assertTrue(AppPreference.getInstance(home).isLogin());
        assertEquals("A-201, Tower A", text(home, R.id.txt_flat_no));
        String userId = AppPreference.getInstance(home).getUserId();
        // Choosing Owner on the form is stored as the new membership's type.
        assertEquals("Owner", rowOf("memberships", "user_id", userId).getString("type"));
    }

    @Test
    public void registerWithATypedHouseNumberStillAsksOwnerOrTenant() throws Exception {
        JSONArray flats = Backend.state().getJSONArray("flats");
        // Walks backwards so that removing a flat does not shift the indexes still to be visited.
        // With no flats for society 2, the form takes a typed house number instead of spinners.
        for (int i = flats.length() - 1; i >= 0; i--) {
            if (flats.getJSONObject(i).getString("rwa_id").equals("2")) flats.remove(i);
        }
        Home_Activity home = AppHost.launch();
        View page = registerPage(home);
        pick((android.widget.AutoCompleteTextView) page.findViewById(R.id.edtRwaName), "Lake View Apartments");
        type(page, R.id.edtHno, "C-14");
        type(page, R.id.edtName, "Kiran Rao");
        type(page, R.id.edtContactDetails, "kiran@example.com");
        type(page, R.id.edtPass, "kiran123");
        page.findViewById(R.id.cBoxAgree).performClick();
        tap(page, R.id.ll_submit);
        // With neither Owner nor Tenant chosen, the Tenant button carries the "Required" error and
        // no OTP is sent.
        assertEquals("Required", ((TextView) page.findViewById(R.id.rbtTenanat)).getError().toString());
        assertEquals(null, Backend.lastMessageTo("kiran@example.com"));
    }

    @Test
    public void job4_resetAForgottenPasswordByOtpThenLogInWithIt() {
        Home_Activity home = AppHost.launch();
        // An empty password leaves the login dialog open, which is where the Forgot button is.
        Dialog login = AppHost.logIn(home, "ravi@example.com", "");
        tap(login, R.id.btnForgetPass);
        Dialog reset = ShadowDialog.getLatestDialog();
        type(reset, R.id.edtEmail, "ravi@example.com");
        tap(reset, R.id.btnSubmit);
        type(reset, R.id.edtOTP, otp("ravi@example.com"));
        tap(reset, R.id.btnOTPVerify);
        type(reset, R.id.edtNewPass, "ravi456");
        tap(reset, R.id.btnResetPass);
        assertFalse(reset.isShowing());
        assertEquals("Your password has been reset. Please log in with the new password.", text(ShadowDialog.getLatestDialog(), R.id.txtMsg));

        // The same login dialog is reused to log in with the new password.
        type(login, R.id.edtPass, "ravi456");
        tap(login, R.id.btnLogin);
        assertEquals("2", AppPreference.getInstance(home).getUserId());
    }

    @Test
    public void job5_logOutAfterConfirmingDropsTheSession() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        AppHost.tapDrawerRow(home, "LOG OUT");
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm, R.id.btnYes);
        assertFalse(AppPreference.getInstance(home).isLogin());
        // Logging out restores the app name, hides the payment tile and deletes user 1's sessions
        // row.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_app_name).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_Payment).getVisibility());
        assertEquals(null, rowOf("sessions", "user_id", "1"));
    }
}
