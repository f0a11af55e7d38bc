/*
 * Robolectric tests that drive Home_Activity and nearby activities through the ways the device
 * reaches the app: dynamic shortcuts, view intents, share intents, push extras, alarms, dialogs
 * and pickers. Each test then checks the dialog on screen, the next started intent, posted
 * notifications or the JSON state held by the test Backend. The backend is started before every
 * test and stopped after it. open and link start Home_Activity with an intent and fetch the dialog
 * of the expected class. Upload tests read the newest entry of a Backend state array and compare
 * the bytes behind its URL with the bytes that were sent.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import com.daimajia.slider.library.SliderLayout;
import bravilia.LoginRegisterDialog;
import checkpoint.CPDomesticHelperDialog;
import checkpoint.CPVisitorDialog;
import com.pushwoosh.Pushwoosh;
import dialogs.ConfirmationDialog;
import dialogs.ForumDetailDialog;
import dialogs.GroupDetailDialog;
import dialogs.MyBookingDialog;
import dialogs.MyGroupsDialog;
import dialogs.NoticeBoardDetailDialog;
import dialogs.NoticeBoardListDialog;
import dialogs.OpinionPollListDialog;
import dialogs.RwaDetailDialog;
import dialogs.ServicesStatusDialog;
import dialogs.SpideyBuzzDetailDialog;
import payment.PaymentsActivity;

/** The jobs the app does with the device: shortcuts, links, push, ads, prompts, alarms and uploads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Application context from Robolectric, shared by the helpers for system services,
     * preferences, the content resolver and the cache directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this before each test, so the backend is up before any activity in the test
     * starts.
     */
    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
        // As on a device, the sticky connectivity broadcast reaches the home screen's receiver when
        // it registers, and that loads the home page.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void stopBackend() {
        // Runs after each test, whether it passed or failed, and stops the backend that
        // startBackend began.
        Backend.stop();
    }

    /**
     * Collects the ids of the current dynamic shortcuts in the order ShortcutManager returns them.
     * Callers compare a one-element list directly, or wrap the result in a set when order doesn't
     * matter.
     */
    private List<String> shortcutIds() {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(shortcut.getId());
        }
        return ids;
    }

    /**
     * Returns the launch intent of the first dynamic shortcut with this id. An unknown id fails
     * the test with an AssertionError naming the id, instead of returning null.
     */
    private Intent shortcut(String id) {
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) return shortcut.getIntent();
        }
        throw new AssertionError("no shortcut " + id);
    }

    /** Starts Home_Activity with this intent, as Android does for a link or a push, and returns what shows. */
    private Dialog open(Intent intent, Class<? extends Dialog> screen) {
        // setClass changes the intent in place, so a bare ACTION_VIEW or push intent gets
        // Home_Activity as its explicit target. setup drives the activity through create, start
        // and resume.
        Robolectric.buildActivity(Home_Activity.class, intent.setClass(app, Home_Activity.class)).setup();
        AppHost.settle();
        return AppHost.shown(screen);
    }

    private Dialog link(String link, Class<? extends Dialog> screen) {
        // Prefixes the path with the app's custom scheme: "forum?id=131" becomes a view intent
        // whose host is forum and whose query is id=131.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse("com.societyportal://" + link)), screen);
    }

    /**
     * Copies the stream one byte at a time until read returns -1. Tests use it to compare what the
     * backend serves back with the exact bytes that were uploaded.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toByteArray();
    }

    /**
     * Both parts must hold: a dismissed dialog fails even if its views still hold the text, and
     * the view search is skipped when the dialog isn't showing.
     */
    private static boolean shows(Dialog dialog, String text) {
        return dialog.isShowing() && AppHost.shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Logged out, the only shortcut is "jac", which opens the login dialog. After login there are
     * three shortcuts, and "jill" opens the notice board list. Logging out through the drawer
     * brings the set back to "jac" alone.
     */
    @Test
    public void shortcutsAreBuiltOnFirstLaunchRebuiltOnLoginAndLogoutAndOpenTheirScreen() {
        Home_Activity home = AppHost.launch();
        assertEquals(Arrays.asList("jac"), shortcutIds());
        AppHost.logIn(home, "asha@example.com", "asha123");
        // Compared as sets, because the test doesn't fix the order of the three shortcuts.
        assertEquals(new HashSet<>(Arrays.asList("jack", "jill", "jon")), new HashSet<>(shortcutIds()));

        home = AppHost.launch(shortcut("jill"));
        assertTrue(shows(AppHost.shown(NoticeBoardListDialog.class), "Water supply shut down on Saturday"));

        // Logging out takes two taps, the drawer row and then Yes on the confirmation dialog.
        // settle follows so the shortcut list is read after the logout has been handled.
        AppHost.tapDrawerRow(home, "LOG OUT");
        AppHost.shown(ConfirmationDialog.class).findViewById(R.id.btnYes).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("jac"), shortcutIds());
        AppHost.launch(shortcut("jac"));
        assertTrue(AppHost.shown(LoginRegisterDialog.class).isShowing());
    }

    /**
     * The login link works before login. The remaining links run after login, and each one starts
     * a new Home_Activity and expects that link's dialog to show the record whose id the link
     * carries.
     */
    @Test
    public void deepLinksOpenTheirScreenWithTheIdTheyCarry() {
        Home_Activity home = AppHost.launch();
        assertTrue(link("login", LoginRegisterDialog.class).isShowing());
        AppHost.logIn(home, "asha@example.com", "asha123");
        assertTrue(shows(link("spideybuzz?id=401", SpideyBuzzDetailDialog.class), "Ten trees for every tower"));
        assertTrue(shows(link("community?id=2", RwaDetailDialog.class), "Lake View Apartments"));
        assertTrue(shows(link("noticeboard?id=301", NoticeBoardListDialog.class), "Water supply shut down on Saturday"));
        assertTrue(shows(link("noticefeedback?id=302&commentId=0&commentParentId=0", NoticeBoardDetailDialog.class), "Annual general meeting"));
        assertTrue(shows(link("poll", OpinionPollListDialog.class), "Should the gym open at 5 am?"));
        assertTrue(shows(link("group?id=122&commentId=0&commentParentId=0", GroupDetailDialog.class), "BOOK CLUB"));
        assertTrue(shows(link("forum?id=131&commentId=0&commentParentId=0", ForumDetailDialog.class), "STRAY DOGS NEAR TOWER B"));
        // A web link to the group page, with groupid in its query, reaches the same group dialog
        // as the custom scheme does.
        assertTrue(shows(open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.societyportal.example/group_detail.php?groupid=121")), GroupDetailDialog.class), "GREEN PARK WALKERS"));
        assertTrue(shows(link("mygroup", MyGroupsDialog.class), "Ravi Kumar"));
        assertTrue(link("mybooking", MyBookingDialog.class).isShowing());
        assertTrue(shows(link("checkpoint?id=162", CPDomesticHelperDialog.class), "Raju"));
        assertTrue(shows(link("visitor?id=141", CPVisitorDialog.class), "Rahul Das"));
        assertTrue(shows(link("myservices?id=41", ServicesStatusDialog.class), "Service request #41"));

        // paymenthistory and upgrade show no dialog; they start another activity. So the test
        // reads the next started activity from the application's shadow instead of calling open.
        Robolectric.buildActivity(Home_Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.societyportal://paymenthistory"))).setup();
        Intent payments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentsActivity.class.getName(), payments.getComponent().getClassName());
        Robolectric.buildActivity(Home_Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.societyportal://upgrade?version=99"))).setup();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the package name is checked in the store intent; the version=99 value is not.
        assertTrue(store.getDataString().contains(app.getPackageName()));
    }

    /**
     * A PNG is shared through a SEND intent. Home_Activity starts GroupShareActivity for a result,
     * and once a group is picked the image ends up as the newest comment on group 121, byte for
     * byte, and in that group's list.
     */
    @Test
    public void sharedContentGoesIntoTheGroupTheUserPicks() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        Uri shared = Uri.parse("content://com.example.gallery/pictures/walk.png");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 30x20 ARGB bitmap compressed to PNG gives real image bytes, which the end of the test
        // compares with what the server serves.
        android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The lambda builds a new stream on each call, so the content URI can be opened more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(shared, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        Home_Activity receiver = Robolectric.buildActivity(Home_Activity.class, send.setClass(app, Home_Activity.class)).setup().get();
        Intent pick = shadowOf(receiver).getNextStartedActivityForResult().intent;
        assertEquals(GroupShareActivity.class.getName(), pick.getComponent().getClassName());

        AppHost.shareTo(receiver, pick, "Green Park Walkers");
        org.json.JSONArray comments = Backend.state().getJSONArray("comments");
        // The newest comment is taken to be the last element of the backend's comments array.
        org.json.JSONObject posted = comments.getJSONObject(comments.length() - 1);
        assertEquals("121", posted.getString("content_id"));
        assertTrue(Arrays.equals(png.toByteArray(), readAll(new java.net.URL(posted.getJSONArray("images").getString(0)).openStream())));
        Dialog group = AppHost.shown(GroupDetailDialog.class);
        assertTrue(shows(group, "GREEN PARK WALKERS"));
        // The group dialog's expandable list must end with the posted comment, matched by the id
        // the backend gave it.
        android.widget.ExpandableListAdapter page = ((android.widget.ExpandableListView) group.findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals(posted.getString("id"), ((org.json.JSONObject) page.getGroup(page.getGroupCount() - 1)).getString("id"));
    }

    /**
     * Pushwoosh must yield a non-empty hwid at launch, and after login the backend state must hold
     * that value under "hwid". Push extras, on a running or a fresh activity, then open the screen
     * of the link they carry.
     */
    @Test
    public void pushRegistersAtStartAndItsPayloadOpensItsScreen() {
        Home_Activity home = AppHost.launch();
        String hwid = Pushwoosh.getInstance().getHwid();
        assertTrue(hwid.length() > 0);
        AppHost.logIn(home, "asha@example.com", "asha123");
        assertTrue(Backend.state().toString().contains("\"hwid\":\"" + hwid + "\""));

        // onNewIntent covers a push that arrives while the activity is open. Here the payload
        // nests the link: field "u" holds a JSON string whose "url" is the link. The next call
        // puts the link directly in "l" and starts a new activity.
        home.onNewIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT",
                "{\"u\":\"{\\\"url\\\":\\\"com.societyportal://spideybuzz?id=401\\\"}\"}"));
        AppHost.settle();
        assertTrue(shows(AppHost.shown(SpideyBuzzDetailDialog.class), "Ten trees for every tower"));
        assertTrue(shows(open(new Intent().putExtra("PUSH_RECEIVE_EVENT",
                "{\"l\":\"com.societyportal://group?id=121&commentId=0&commentParentId=0\"}"), GroupDetailDialog.class), "GREEN PARK WALKERS"));

        String visitorPush = "{\"l\":\"com.societyportal://visitor?id=141\"}";
        // With CheckPoint_VMS set to "custom", the visitor push starts VisitorApproveDenyActivity
        // instead of showing a dialog. Starting that activity with the same intent then shows the
        // visitor's dialog.
        Home_Activity vms = Robolectric.buildActivity(Home_Activity.class, new Intent(app, Home_Activity.class)
                .putExtra("CheckPoint_VMS", "custom").putExtra("PUSH_RECEIVE_EVENT", visitorPush)).setup().get();
        Intent approve = shadowOf(vms).getNextStartedActivity();
        assertEquals(VisitorApproveDenyActivity.class.getName(), approve.getComponent().getClassName());
        Robolectric.buildActivity(VisitorApproveDenyActivity.class, approve).setup();
        AppHost.settle();
        assertTrue(shows(AppHost.shown(CPVisitorDialog.class), "Rahul Das"));
    }

    /**
     * An interstitial ad is added to the backend before launch, so the app's first fetch includes
     * it. After three seconds of main-looper time, the centre slider holds an AdsImageView, and
     * btnCross2 closes the interstitial.
     */
    @Test
    public void adsFillTheHomeSlidersAndTheInterstitialShowsTheServersAd() throws Exception {
        Backend.state().getJSONArray("ads").put(new org.json.JSONObject().put("category", "cat_interstitial")
                .put("image", "ad_full_1.png").put("link", "https://shop.example/sale").put("android", ""));
        Home_Activity home = AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.settle();
        SliderLayout center = (SliderLayout) home.findViewById(R.id.slider);
        assertTrue(center.getCurrentSlider() instanceof Home_Activity.AdsImageView);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertNotNull(interstitial.findViewById(R.id.btnCross2));
        interstitial.findViewById(R.id.btnCross2).performClick();
        assertTrue(!interstitial.isShowing());
    }

    /**
     * One launch plus three seconds of main-looper time must leave launch_count at 1. With the
     * default of 0, a missing key also fails the test.
     */
    @Test
    public void ratePromptCountsEachStart() {
        AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }

    /**
     * The server's app version is set to "2" before launch. The latest alert must mention a newer
     * version, and its positive button must start a market details intent for this package.
     */
    @Test
    public void upgradePromptOffersTheStoreWhenTheServerHasANewerVersion() throws Exception {
        Backend.state().getJSONObject("app").put("version", "2");
        AppHost.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("newer version"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=" + app.getPackageName()));
    }

    /**
     * Tearing the activity down must arm an ELAPSED_REALTIME_WAKEUP alarm 48 hours ahead. Firing
     * it must post one notification, and a later launch must leave no alarm of that type.
     */
    @Test
    public void reminderIsArmedForFortyEightHoursOnLeavingAndCancelledOnStart() throws Exception {
        AppHost.launch();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        AppHost.started.pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // If several alarms of this type exist, the last one in the list is kept. If there are
            // none, reminder stays null and the next line throws a NullPointerException.
            if (alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP) reminder = alarm;
        }
        // 48 * 60 * 60 * 1000L is 172,800,000 ms. The 1000 ms delta allows for time passing
        // between arming the alarm and this check.
        assertEquals(SystemClock.elapsedRealtime() + 48 * 60 * 60 * 1000L, reminder.getTriggerAtMs(), 1000);
        reminder.operation.send();
        AppHost.settle();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

        AppHost.launch();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue(alarm.getType() != AlarmManager.ELAPSED_REALTIME_WAKEUP);
        }
    }

    /**
     * After login, pausing alone must arm a repeating alarm every 30 * 60 * 1000 = 1,800,000 ms.
     * Firing it posts one notification, and stop then start must leave no scheduled alarm.
     */
    @Test
    public void halfHourAlarmWhileAwayTellsOfUnreadNotifications() throws Exception {
        AppHost.logIn(AppHost.launch(), "asha@example.com", "asha123");
        AppHost.started.pause();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        alarm.operation.send();
        AppHost.settle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        AppHost.started.stop().start();
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * A gallery image is attached to a comment in group 121, video recording is cancelled, and the
     * comment is submitted. The backend must store the text and the exact image bytes with an
     * empty video, and the dialog must show the text.
     */
    @Test
    public void uploadSendsThePickedImageWhichTheServerStoresAndServesBack() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        home.handelDeepLink(Uri.parse("com.societyportal://group?id=121&commentId=0&commentParentId=0"));
        AppHost.settle();
        Dialog group = AppHost.shown(GroupDetailDialog.class);
        // As on a device, the public Pictures folder lies under external storage, where the file provider's path points.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        group.findViewById(R.id.btnVRec).performClick();
        // The video request is answered with RESULT_CANCELED and no data. That is why the final
        // check expects "video" to be empty.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        group.findViewById(R.id.btnGallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        // These exact bytes are compared at the end with the bytes the server serves back.
        byte[] picture = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        java.io.File walk = new java.io.File(app.getCacheDir(), "walk.jpg");
        java.nio.file.Files.write(walk.toPath(), picture);
        Bundle picked = new Bundle();
        // The gallery result carries a Bundle under "data", whose "selectedUri" string list holds
        // a plain file path, not a content URI.
        picked.putStringArrayList("selectedUri", new ArrayList<>(Arrays.asList(walk.getPath())));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", picked));

        ((EditText) group.findViewById(R.id.edtComment)).setText("Our walk this morning");
        group.findViewById(R.id.btnSubmit).performClick();
        // Runs settle up to 50 times and stops early once the backend state mentions the comment
        // text. The extra settle gives the app one more pass before the dialog's text is checked.
        for (int i = 0; i < 50 && !Backend.state().toString().contains("Our walk this morning"); i++) AppHost.settle();
        AppHost.settle();
        org.json.JSONArray comments = Backend.state().getJSONArray("comments");
        org.json.JSONObject comment = comments.getJSONObject(comments.length() - 1);
        assertEquals("Our walk this morning", comment.getString("text"));
        java.io.InputStream served = new java.net.URL(comment.getJSONArray("images").getString(0)).openStream();
        assertTrue(Arrays.equals(picture, readAll(served)));
        assertEquals("", comment.optString("video"));
        assertTrue(shows(group, "Our walk this morning"));
    }

    /**
     * A forum is created from the social quick link with a file picked as its attachment. The
     * backend must store the subject and serve back the file's exact bytes, and the forum's page
     * must show the attachment label as the pdf string.
     */
    @Test
    public void forumUploadSendsTheAttachedDocumentWhichTheServerServesBack() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tapQuickLink(home, home.getString(R.string.social));
        AppHost.shown(dialogs.GroupForumsDialog.class).findViewById(R.id.btnCreateForum).performClick();
        Dialog create = AppHost.shown(dialogs.CreateForumDialog.class);
        create.findViewById(R.id.btnUpload).performClick();
        // The upload button opens a choice dialog, and btnOptionFirst is the choice that leads to
        // the picker whose result is delivered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOptionFirst).performClick();
        byte[] minutes = "%PDF-1.4 minutes of the meeting".getBytes("UTF-8");
        java.io.File file = new java.io.File(app.getCacheDir(), "minutes.pdf");
        // The file is written before the picker result is delivered, so it exists when the
        // activity reads the returned URI.
        java.nio.file.Files.write(file.toPath(), minutes);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ((EditText) create.findViewById(R.id.edtSubject)).setText("Lift upgrade");
        ((EditText) create.findViewById(R.id.edtDesc)).setText("The minutes are attached.");
        create.findViewById(R.id.btnSubmit).performClick();
        // Same bounded wait as in the image upload: at most 50 settles, stopping once the subject
        // appears in the backend state.
        for (int i = 0; i < 50 && !Backend.state().toString().contains("Lift upgrade"); i++) AppHost.settle();
        AppHost.settle();
        org.json.JSONArray forums = Backend.state().getJSONArray("forums");
        org.json.JSONObject forum = forums.getJSONObject(forums.length() - 1);
        assertEquals("Lift upgrade", forum.getString("title"));
        assertTrue(Arrays.equals(minutes, readAll(new java.net.URL(forum.getString("file")).openStream())));
        // Opens the new forum by deep link, using the id the backend assigned, to check how the
        // detail page shows the attachment.
        Dialog page = link("forum?id=" + forum.getString("id") + "&commentId=0&commentParentId=0", ForumDetailDialog.class);
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.txtAttachFile).getVisibility());
        assertEquals(app.getString(R.string.pdf), ((android.widget.TextView) page.findViewById(R.id.txtAttachFile)).getText().toString());
    }
}
