/*
 * Robolectric tests that drive the app's social screens (groups and forums) and its check-point
 * visitor screens through real views, as a user would. Each test then checks both what the screens
 * show and the JSON rows that Backend.state() holds. Helpers resolve an activity, dialog or plain
 * view to a view tree with root, then type into fields and tap views by id. Other helpers find
 * list rows by their visible text across RecyclerView and AdapterView adapters. Work that finishes
 * later is waited out with until, and rowOf looks up the stored row by a field value.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import checkpoint.CPAddGuestDialog;
import checkpoint.CPDomesticHelperDialog;
import checkpoint.CPListDialog;
import checkpoint.CPReviewPostDialogDialog;
import checkpoint.CPScheduleVisitorsDialog;
import checkpoint.CPVisitorDialog;
import dialogs.CreateForumDialog;
import dialogs.ForumDetailDialog;
import dialogs.ContactPikerAndSendInviteDialog;
import dialogs.ContactPikerDialog;
import dialogs.GroupDetailDialog;
import dialogs.GroupEditAndCreateDialog;
import dialogs.GroupForumsDialog;
import dialogs.MsgDialog;
import dialogs.MyGroupActionDialog;
import dialogs.MyGroupsDialog;
import dialogs.ReportAbuseDialog;
import dialogs.SendInviteDialog;
import dialogs.SendInviteOptionDialog;

/**
 * The jobNN tests follow successful flows. The last three tests check that forms refuse bad input
 * and that gates follow login and membership: each compares a backend table's size or contents
 * with its value before the attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Runs before every test. The permissions are granted on the shadow application, so any check
     * for storage or camera access in the picker flows sees them as already granted.
     */
    @Before
    public void startBackend() throws Exception {
        // Starts the backend before any screen is launched, so the app's first requests reach it.
        AppHost.startBackend();
        // A new process starts with no dialogs tracked: an earlier test's would be dismissed in this one.
        model.Controller.getInstance().dispose();
        // Grants the storage and camera permissions up front, before any test opens a picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Pairs with startBackend, so the backend is stopped after every test whether it passed or
     * failed.
     */
    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * An Activity or Dialog yields its window's decor view; anything else is cast to View, so
     * passing another type throws ClassCastException.
     */
    private static View root(Object where) {
        if (where instanceof Activity) return ((Activity) where).getWindow().getDecorView();
        return where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
    }

    /**
     * Throws NullPointerException when no view has this id, and ClassCastException when the view
     * is not a TextView. Buttons are TextViews, so this also reads button labels such as "JOIN
     * GROUP".
     */
    private static String text(Object where, int id) {
        return ((TextView) root(where).findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the whole content without key events, and any TextWatcher on the field
     * still fires; the search tests rely on that after typing into autoSearch.
     */
    private static void type(Object where, int id, String value) {
        ((EditText) root(where).findViewById(id)).setText(value);
    }

    /**
     * The click runs its listener synchronously, and AppHost.settle then runs before returning, so
     * a caller can assert right after a tap.
     */
    private static void tap(Object where, int id) {
        root(where).findViewById(id).performClick();
        AppHost.settle();
    }

    /** The text of the latest message dialog. */
    private static String message() {
        // Reads whichever MsgDialog AppHost.shown returns, so it must be called after the step
        // that raises the message.
        return text(AppHost.shown(MsgDialog.class), R.id.txtMsg);
    }

    /** A row of a list under where that shows this text; clicks it as a user does when tap is set. */
    private static View row(Object where, String label, boolean tap) {
        // Searches the whole tree under where; a missing row fails the test with the label in the
        // message rather than returning null. Use rowIn for an expected absence.
        View found = rowIn(root(where), label, tap);
        if (found == null) throw new AssertionError("no row shows " + label);
        AppHost.settle();
        return found;
    }

    /**
     * Depth-first search that returns the first match in child order, or null. For a RecyclerView
     * it creates and binds a fresh holder for each position instead of reading attached children,
     * so off-screen rows are found too. The view returned there is that detached holder's
     * itemView, and clicking it runs the listener the adapter bound.
     */
    private static View rowIn(View view, String label, boolean tap) {
        // A list without an adapter falls through to the plain child scan below.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Binding a new holder each time means finding a view inside the row, as the My
                // groups tests do, reaches the listeners set for that position.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (shows(holder.itemView, label)) {
                    if (tap) holder.itemView.performClick();
                    return holder.itemView;
                }
            }
        }
        // getView is called with a null convertView, so each row is inflated anew.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                if (shows(row, label)) {
                    // Goes through performItemClick with the row's position and id, so the list's
                    // OnItemClickListener receives the tap exactly as from a touch.
                    if (tap) list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return row;
                }
            }
        }
        // Also reached for lists that had an adapter but no matching row, so their attached
        // children are scanned as well.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowIn(((ViewGroup) view).getChildAt(i), label, tap);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Matches only whole text, ignoring case: a row showing "BOOK CLUB" matches "Book Club", but
     * "Book" alone matches nothing. EditTexts and buttons count as well as labels.
     */
    private static boolean shows(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(label)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), label)) return true;
        }
        return false;
    }

    /** Runs the looper until the backend holds what is waited for (uploads run off Volley). */
    private static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The deadline is ten seconds of wall time. On timeout no failure is raised here; the
        // caller's next assertion fails instead.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) AppHost.settle();
        // One more settle runs even when the condition held at once, so work the app does after
        // the stored change, such as showing a message, can happen before the caller asserts.
        AppHost.settle();
    }

    /**
     * Linear scan of the named table in Backend.state(), returning the first match or null.
     * optString turns a missing field into "" and numbers into text, so a stored id 122 matches
     * "122". A missing table throws JSONException.
     */
    private static JSONObject rowOf(String table, String field, String value) throws Exception {
        JSONArray rows = Backend.state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Answers the picker that the app started for a result with this file. */
    private static void pick(Home_Activity home, File file) {
        // Takes the next activity started for a result; if the app started none, request is null
        // and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Answers with RESULT_OK and a file uri, as a gallery picker would.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.settle();
    }

    /**
     * Writes a real 40×30 PNG into the cache directory, so the app gets a decodable image from the
     * picker.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Launches, logs in with these credentials and opens the Social quick link, which leaves
     * GroupForumsDialog showing.
     */
    private static Home_Activity social(String id, String password) {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, id, password);
        AppHost.tapQuickLink(home, "Social");
        return home;
    }

    /**
     * Taps the group's row in the Social list, which opens its detail dialog.
     */
    private static GroupDetailDialog openGroup(String title) {
        row(AppHost.shown(GroupForumsDialog.class), title.toUpperCase(), true);
        return AppHost.shown(GroupDetailDialog.class);
    }

    @Test
    public void job20_browseOpenLikeShareAndJoinAGroup() throws Exception {
        Home_Activity home = social("meera@example.com", "meera123");
        // The near-me filter shows once logged in; groupGatesFollowLoginAndMembership expects it
        // gone when logged out.
        assertEquals(View.VISIBLE, root(AppHost.shown(GroupForumsDialog.class)).findViewById(R.id.txtNearMe).getVisibility());
        GroupDetailDialog group = openGroup("Book Club");
        assertEquals("BOOK CLUB", text(group, R.id.txtGroupName));
        assertEquals("1", text(group, R.id.txtLikeCount));
        tap(group, R.id.btnLike);
        assertEquals("2", text(group, R.id.txtLikeCount));
        assertEquals(2, rowOf("groups", "id", "122").getJSONArray("likes").length());
        tap(group, R.id.btnShare);
        // The started activity wraps the share intent in EXTRA_INTENT, so the text is read from
        // the inner intent. The text must carry the group detail link with groupid 122.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("group_detail.php?groupid=122"));
        assertEquals("JOIN GROUP", text(group, R.id.btnJoinGroup));
        tap(group, R.id.btnJoinGroup);
        // Joining only requests membership, so the button changes to a pending label and the
        // stored member status is "pending".
        assertEquals("REQUEST PENDING", text(group, R.id.btnJoinGroup));
        assertEquals("pending", rowOf("groups", "id", "122").getJSONArray("members").getJSONObject(0).getString("status"));
    }

    @Test
    public void job21_createAGroupWithItsImage() throws Exception {
        Home_Activity home = social("meera@example.com", "meera123");
        tap(AppHost.shown(GroupForumsDialog.class), R.id.btnAddGroup);
        GroupEditAndCreateDialog create = AppHost.shown(GroupEditAndCreateDialog.class);
        assertEquals("Create group", text(create, R.id.btnCreateGoroup));
        assertEquals("Upload picture", text(create, R.id.btnUploadPic));
        type(create, R.id.edtGroupName, "Yoga at dawn");
        type(create, R.id.edtGroupDesc, "Yoga on the lawn every morning at six, mats provided.");
        // Choosing Everyone is what the later check of view "3" in the stored row expects.
        tap(create, R.id.rbEveryone);
        tap(create, R.id.btnUploadPic);
        pick(home, picture("yoga.png"));
        // Waits for the most recent dialog to close before tapping create, so the save is not sent
        // while the picture is still being handled.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(create, R.id.btnCreateGoroup);
        until(() -> rowOf("groups", "title", "Yoga at dawn") != null);
        JSONObject group = rowOf("groups", "title", "Yoga at dawn");
        assertEquals("Yoga at dawn", group.getString("title"));
        assertEquals("3", group.getString("view"));
        // The stored image name must differ from the default placeholder, showing the picked
        // picture was attached.
        assertTrue(!group.getString("image").equals("group_new.png"));
        assertEquals("The group Yoga at dawn has been saved.", message());
        // The list shows titles in capitals, and the match ignores case anyway.
        assertNotNull(row(AppHost.shown(GroupForumsDialog.class), "YOGA AT DAWN", false));
    }

    @Test
    public void job22_inviteByEmailToAPublicGroupAndFromTheDirectoryToAPrivateOne() throws Exception {
        social("ravi@example.com", "ravi123");
        GroupDetailDialog group = openGroup("Book Club");
        assertEquals("SEND INVITE", text(group, R.id.btnJoinGroup));
        tap(group, R.id.btnJoinGroup);
        // The first option leads to the contact picker; select-all then fills the send dialog with
        // the chosen addresses.
        tap(AppHost.shown(SendInviteOptionDialog.class), R.id.btnOptionFirst);
        ContactPikerDialog picker = AppHost.shown(ContactPikerDialog.class);
        tap(picker, R.id.btnSelectAll);
        tap(picker, R.id.btnOk);
        SendInviteDialog send = AppHost.shown(SendInviteDialog.class);
        assertTrue(text(send, R.id.edtServiceMsg).contains("asha@example.com"));
        tap(send, R.id.btnSend);
        assertTrue(message().startsWith("Your invitation has been sent to"));
        // The outbox must hold a message to the first address that names the group.
        assertTrue(Backend.lastMessageTo("asha@example.com").contains("Book Club"));

        GroupDetailDialog tower = openGroup("Tower B owners");
        tap(tower, R.id.btnJoinGroup);
        ContactPikerAndSendInviteDialog members = AppHost.shown(ContactPikerAndSendInviteDialog.class);
        // The row is clicked directly, without settling, to select it in the picker; the OK tap
        // that follows settles.
        row(members, "Asha Verma", false).performClick();
        tap(members, R.id.btnOk);
        assertEquals("1 member(s) added to Tower B owners.", message());
        // The added member is stored with user_id "1" on group 123.
        assertEquals("1", rowOf("groups", "id", "123").getJSONArray("members").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void job23_myGroupsEditDisableAndManageAMember() throws Exception {
        social("asha@example.com", "asha123");
        // The identifier view on a group's row in the Social list opens My groups rather than the
        // group detail.
        row(AppHost.shown(GroupForumsDialog.class), "GREEN PARK WALKERS", false).findViewById(R.id.txtIdentifier).performClick();
        AppHost.settle();
        MyGroupsDialog mine = AppHost.shown(MyGroupsDialog.class);
        row(mine, "Green Park Walkers", false).findViewById(R.id.btnEditGroup).performClick();
        AppHost.settle();
        GroupEditAndCreateDialog edit = AppHost.shown(GroupEditAndCreateDialog.class);
        assertEquals("Green Park Walkers", text(edit, R.id.edtGroupName));
        type(edit, R.id.edtGroupName, "Green Park Strollers");
        type(edit, R.id.edtGroupDesc, "Evening walks around the park at 7 pm, all residents welcome.");
        tap(edit, R.id.btnCreateGoroup);
        // Waits on the description, since the title change alone lands in the same save.
        until(() -> rowOf("groups", "id", "121").getString("desc").startsWith("Evening"));
        assertEquals("The group Green Park Strollers has been saved.", message());

        // The row is looked up under the new name, which also checks that the list refreshed after
        // the save.
        row(mine, "Green Park Strollers", false).findViewById(R.id.btnEnableDisable).performClick();
        AppHost.settle();
        assertEquals(false, rowOf("groups", "id", "121").getBoolean("enabled"));

        // Switches My groups to its member list, where each member row has a pending-action
        // button.
        tap(mine, R.id.btnMembers);
        row(mine, "Ravi Kumar", false).findViewById(R.id.btnPending).performClick();
        AppHost.settle();
        MyGroupActionDialog action = AppHost.shown(MyGroupActionDialog.class);
        assertEquals("BLOCK", text(action, R.id.btn1));
        tap(action, R.id.btn1);
        // The first member of group 121 is the one blocked, stored with status "block".
        assertEquals("block", rowOf("groups", "id", "121").getJSONArray("members").getJSONObject(0).getString("status"));
    }

    @Test
    public void job23_leaveAJoinedGroupFromMyGroups() throws Exception {
        social("ravi@example.com", "ravi123");
        row(AppHost.shown(GroupForumsDialog.class), "GREEN PARK WALKERS", false).findViewById(R.id.txtIdentifier).performClick();
        AppHost.settle();
        View joined = row(AppHost.shown(MyGroupsDialog.class), "Green Park Walkers", false);
        assertEquals("Leave group", ((TextView) joined.findViewById(R.id.btnSendInvite)).getText().toString());
        joined.findViewById(R.id.btnSendInvite).performClick();
        AppHost.settle();
        assertEquals("You have left Green Park Walkers.", message());
        // Leaving removes the membership row outright, so the members array is empty rather than
        // marked.
        assertEquals(0, rowOf("groups", "id", "121").getJSONArray("members").length());
        MyGroupsDialog mine = AppHost.shown(MyGroupsDialog.class);
        tap(mine, R.id.btnSearch);
        type(mine, R.id.autoSearch, "Walk");
        AppHost.settle();
        // After searching, the left group must no longer appear; rowIn returns null instead of
        // failing as row would.
        assertNull(rowIn(root(mine), "Green Park Walkers", false));
    }

    @Test
    public void job24_muteAGroupAndPostInItWithADocument() throws Exception {
        Home_Activity home = social("ravi@example.com", "ravi123");
        GroupDetailDialog group = openGroup("Green Park Walkers");
        Switch mute = (Switch) root(group).findViewById(R.id.switchMute);
        // A single ACTION_DOWN at (0,0) is dispatched instead of calling setChecked. The
        // assertions below expect that touch to check the switch and to store mute on the first
        // member.
        mute.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.settle();
        assertTrue(mute.isChecked());
        assertTrue(rowOf("groups", "id", "121").getJSONArray("members").getJSONObject(0).getBoolean("mute"));

        tap(group, R.id.btnUpload);
        tap(group, R.id.btnDoc);
        // The document picker hands back a content uri, which only the content resolver reads.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/route.pdf");
        // Arbitrary bytes stand for the document's content; the comparison after the upload uses
        // them.
        byte[] route = "%PDF-1.4 route".getBytes();
        // The shadow content resolver serves these bytes for the uri, with a new stream on each
        // open.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(document, () -> new java.io.ByteArrayInputStream(route));
        // Answers the document picker started by the doc button.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
        AppHost.settle();
        // The shown name is the uri's last path segment.
        assertEquals("route.pdf", text(group, R.id.txtFileName));
        type(group, R.id.edtComment, "Here is the new route.");
        tap(group, R.id.btnSubmit);
        until(() -> rowOf("comments", "text", "Here is the new route.") != null);
        JSONObject comment = rowOf("comments", "text", "Here is the new route.");
        assertEquals("121", comment.getString("content_id"));
        // The stored comment's first image entry is a URL; reading it back must give the same
        // bytes, so the upload went end to end.
        java.io.InputStream served = new java.net.URL(comment.getJSONArray("images").getString(0)).openStream();
        // The delimiter \A makes Scanner return the whole stream as one token.
        assertEquals(new String(route), new java.util.Scanner(served).useDelimiter("\\A").next());
        assertNotNull(row(group, "Here is the new route.", false));
    }

    @Test
    public void job26_reportAbuseOnAGroup() throws Exception {
        social("meera@example.com", "meera123");
        GroupDetailDialog group = openGroup("Book Club");
        tap(group, R.id.btnReport);
        ReportAbuseDialog report = AppHost.shown(ReportAbuseDialog.class);
        type(report, R.id.edtAbuseComment, "Spam links in the description.");
        tap(report, R.id.btnSubmit);
        until(() -> rowOf("comments", "text", "Spam links in the description.") != null);
        assertEquals("Thank you!", message());
        assertTrue(rowOf("comments", "text", "Spam links in the description.").getBoolean("abuse"));
    }

    @Test
    public void job25_forumsBrowseCreateOpenLikeMuteAndComment() throws Exception {
        social("asha@example.com", "asha123");
        GroupForumsDialog social = AppHost.shown(GroupForumsDialog.class);
        tap(social, R.id.btnForum);
        assertNotNull(row(social, "Stray dogs near Tower B", false));
        tap(social, R.id.btnCreateForum);
        CreateForumDialog create = AppHost.shown(CreateForumDialog.class);
        type(create, R.id.edtSubject, "Parking for guests");
        type(create, R.id.edtDesc, "Can we mark four guest bays near the gate?");
        tap(create, R.id.btnSubmit);
        until(() -> rowOf("forums", "title", "Parking for guests") != null);
        assertNotNull(row(social, "Parking for guests", false));

        row(social, "Stray dogs near Tower B", true);
        ForumDetailDialog forum = AppHost.shown(ForumDetailDialog.class);
        // This forum shows an image and no attachment name.
        assertEquals(View.VISIBLE, root(forum).findViewById(R.id.imgView).getVisibility());
        assertEquals(View.GONE, root(forum).findViewById(R.id.txtAttachFile).getVisibility());
        tap(forum, R.id.btnLike);
        assertEquals("1", text(forum, R.id.txtLikeCount));
        assertEquals(1, rowOf("forums", "id", "131").getJSONArray("likes").length());
        root(forum).findViewById(R.id.switchMute).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHost.settle();
        // Muting stores the logged-in user's id, "1" for this user, in the forum's muted list.
        assertEquals("1", rowOf("forums", "id", "131").getJSONArray("muted").getString(0));
        type(forum, R.id.edtComment, "I will write to the city office.");
        tap(forum, R.id.btnSubmit);
        until(() -> rowOf("comments", "text", "I will write to the city office.") != null);
        // Forum comments are stored with content_type "5".
        assertEquals("5", rowOf("comments", "text", "I will write to the city office.").getString("content_type"));
        assertNotNull(row(forum, "I will write to the city office.", false));
        // Going back closes the forum detail, so the search runs on the Social list.
        forum.onBackPressed();
        AppHost.settle();
        type(social, R.id.autoSearch, "Stray");
        AppHost.settle();
        // Searching "Stray" must hide the forum created earlier.
        assertNull(rowIn(root(social), "Parking for guests", false));
    }

    /**
     * Logs in and taps the visitor tile, which opens the check-point list.
     */
    private static CPListDialog checkPoint() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home, R.id.ll_Visitor);
        return AppHost.shown(CPListDialog.class);
    }

    /** Opens the check-point's menu and taps one of its items. */
    private static void menu(CPListDialog list, int item) {
        // The menu opens as a popup window, and its item is found in the latest popup's content
        // view; with no popup this throws.
        tap(list, R.id.btnMenu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        AppHost.settle();
    }

    @Test
    public void job30_listVisitorsAndApproveOne() throws Exception {
        CPListDialog list = checkPoint();
        assertNotNull(row(list, "Pooja Nair", false));
        row(list, "Rahul Das", true);
        CPVisitorDialog visitor = AppHost.shown(CPVisitorDialog.class);
        tap(visitor, R.id.btnApprove);
        assertEquals(1, rowOf("visitors", "id", "141").getInt("status"));
        assertEquals("Rahul Das may come in.", message());
    }

    @Test
    public void job30_denyAVisitorFromThePushScreen() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        Intent push = new Intent(home, Home_Activity.class).putExtra("CheckPoint_VMS", "1")
                .putExtra("PUSH_RECEIVE_EVENT", "{\"l\":\"com.societyportal://visitor?id=141\"}");
        // A second Home_Activity is built with the push intent, as a notification tap would start
        // it.
        Home_Activity pushed = Robolectric.buildActivity(Home_Activity.class, push).setup().get();
        Intent screen = shadowOf(pushed).getNextStartedActivity();
        assertEquals(VisitorApproveDenyActivity.class.getName(), screen.getComponent().getClassName());
        // The started intent is replayed into the activity it names, so that screen receives the
        // same extras.
        VisitorApproveDenyActivity approve = Robolectric.buildActivity(VisitorApproveDenyActivity.class, screen).setup().get();
        AppHost.settle();
        CPVisitorDialog visitor = AppHost.shown(CPVisitorDialog.class);
        tap(visitor, R.id.btnDeny);
        assertEquals(3, rowOf("visitors", "id", "141").getInt("status"));
        assertTrue(approve.isFinishing());
    }

    @Test
    public void job31_addAPreApprovedGuest() throws Exception {
        CPListDialog list = checkPoint();
        menu(list, R.id.btnAddGuests);
        CPAddGuestDialog guest = AppHost.shown(CPAddGuestDialog.class);
        type(guest, R.id.edtName, "Kiran Rao");
        type(guest, R.id.edtNoOfGuest, "3");
        type(guest, R.id.edtMobile, "9811577777");
        type(guest, R.id.edtAddress, "Sector 9, Noida");
        tap(guest, R.id.btnSend);
        assertEquals("Kiran Rao is pre-approved; the entry code has been sent by SMS.", message());
        assertEquals(2, rowOf("visitors", "name", "Kiran Rao").getInt("status"));
        assertTrue(Backend.lastMessageTo("9811577777").contains("Show the code"));
        assertNotNull(row(list, "Kiran Rao", false));
    }

    /**
     * The field tap opens a TimePickerDialog; updateTime takes a 24-hour hour, so 17 and 30 give
     * 5:30 PM.
     */
    private static void pickTime(Dialog dialog, int field, int hour, int minute) {
        tap(dialog, field);
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming through the positive button runs the picker's time-set callback, as a user
        // tap does.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void job32_setOwnVisitingHoursAndChooseAPreset() throws Exception {
        CPListDialog list = checkPoint();
        menu(list, R.id.btnSchduleTimemings);
        CPScheduleVisitorsDialog schedule = AppHost.shown(CPScheduleVisitorsDialog.class);
        tap(schedule, R.id.btnCustomiseTime);
        pickTime(schedule, R.id.txtFromTime, 9, 0);
        pickTime(schedule, R.id.txtToTime, 17, 30);
        tap(schedule, R.id.btnApprove);
        // If the name were formatted differently, own would be null and the next line would throw.
        JSONObject own = rowOf("schedules", "name", "9:00 AM To 5:30 PM");
        assertEquals(own.getString("id"), rowOf("users", "id", "1").getString("schedule_id"));
        row(schedule, "9:00 AM To 6:00 PM", true);
        tap(schedule, R.id.btnApprove);
        assertEquals("Your selected time has been updated successfully!", message());
        assertEquals("152", rowOf("users", "id", "1").getString("schedule_id"));
    }

    @Test
    public void job33_domesticHelperDetailsReviewsAndPostingAReview() throws Exception {
        CPListDialog list = checkPoint();
        ((android.support.design.widget.TabLayout) root(list).findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppHost.settle();
        row(list, "Raju", true);
        CPDomesticHelperDialog helper = AppHost.shown(CPDomesticHelperDialog.class);
        assertEquals("Raju", text(helper, R.id.txtName));
        tap(helper, R.id.btnSeeRating);
        tap(helper, R.id.btnAddReview);
        CPReviewPostDialogDialog review = AppHost.shown(CPReviewPostDialogDialog.class);
        type(review, R.id.txtYear, "1");
        type(review, R.id.txtMonth, "6");
        ((RatingBar) root(review).findViewById(R.id.ratingBarTrustworthy)).setRating(5);
        ((RatingBar) root(review).findViewById(R.id.ratingBarReliable)).setRating(4);
        ((RatingBar) root(review).findViewById(R.id.ratingBarEfficient)).setRating(4);
        type(review, R.id.edtReview, "Careful with the car.");
        tap(review, R.id.btnSubmit);
        assertEquals("Thank you for reviewing Raju.", message());
        JSONObject stored = rowOf("reviews", "comment", "Careful with the car.");
        assertEquals("1 Year 6 Months", stored.getString("duration"));
        // The review is stored against the helper's pass, id "162".
        assertEquals("162", stored.getString("pass_id"));
        assertNotNull(row(helper, "Careful with the car.", false));
    }

    /**
     * Returns the error text set on the field, or null when none is set.
     */
    private static CharSequence error(Object where, int id) {
        return ((TextView) root(where).findViewById(id)).getError();
    }

    @Test
    public void groupAndForumFormsRefuseIncompleteInputBeforeSending() throws Exception {
        int groups = Backend.state().getJSONArray("groups").length();
        social("ravi@example.com", "ravi123");
        GroupForumsDialog social = AppHost.shown(GroupForumsDialog.class);
        tap(social, R.id.btnAddGroup);
        GroupEditAndCreateDialog create = AppHost.shown(GroupEditAndCreateDialog.class);
        type(create, R.id.edtGroupName, "Yoga");
        type(create, R.id.edtGroupDesc, "Yoga every morning at six.");
        tap(create, R.id.btnCreateGoroup);
        // "Yoga" has four characters and is refused with the minimum-five message.
        assertEquals("Group name should be minimum 5 character", error(create, R.id.edtGroupName).toString());
        type(create, R.id.edtGroupName, "Yoga at dawn");
        tap(create, R.id.btnCreateGoroup);
        // With a valid name, the description is refused next; only the presence of an error is
        // checked.
        assertNotNull(error(create, R.id.edtGroupDesc));
        assertEquals(groups, Backend.state().getJSONArray("groups").length());
        // The create dialog is dismissed so that later shown lookups reach the dialogs opened
        // after it.
        create.dismiss();

        GroupDetailDialog group = openGroup("Book Club");
        tap(group, R.id.btnJoinGroup);
        tap(AppHost.shown(SendInviteOptionDialog.class), R.id.btnOptionFirst);
        // OK with nothing selected still opens the send dialog, and the address text is typed in
        // by hand.
        tap(AppHost.shown(ContactPikerDialog.class), R.id.btnOk);
        SendInviteDialog send = AppHost.shown(SendInviteDialog.class);
        // The second address lacks an @, so the whole list is refused and nothing reaches the
        // outbox.
        type(send, R.id.edtServiceMsg, "asha@example.com, neha.example.com");
        tap(send, R.id.btnSend);
        assertEquals("Enter Valid Email-ids", error(send, R.id.edtServiceMsg).toString());
        assertTrue(Backend.outbox().isEmpty());

        tap(social, R.id.btnForum);
        tap(social, R.id.btnCreateForum);
        CreateForumDialog forum = AppHost.shown(CreateForumDialog.class);
        type(forum, R.id.edtDesc, "Can we mark four guest bays near the gate?");
        tap(forum, R.id.btnSubmit);
        assertEquals("Required", error(forum, R.id.edtSubject).toString());
        // The forums table still holds only its single seeded row.
        assertEquals(1, Backend.state().getJSONArray("forums").length());
    }

    @Test
    public void groupGatesFollowLoginAndMembership() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.tapQuickLink(home, "Social");
        GroupForumsDialog social = AppHost.shown(GroupForumsDialog.class);
        assertEquals(View.GONE, root(social).findViewById(R.id.txtNearMe).getVisibility());
        tap(social, R.id.btnAddGroup);
        assertEquals("Please log in to use this.", text(AppHost.shown(dialogs.pleaseLoginDialog.class), R.id.txtMsg));
        GroupDetailDialog visible = openGroup("Book Club");
        tap(visible, R.id.btnJoinGroup);
        // The returned dialog is not used.
        AppHost.shown(dialogs.pleaseLoginDialog.class);
        visible.dismiss();
        // Both dialogs are closed before logging in, so the Social dialog opened next is a new
        // one.
        social.dismiss();

        AppHost.logIn(home, "meera@example.com", "meera123");
        AppHost.tapQuickLink(home, "Social");
        GroupDetailDialog group = openGroup("Book Club");
        // Mute is hidden for a non-member.
        assertEquals(View.GONE, root(group).findViewById(R.id.switchMute).getVisibility());
        type(group, R.id.edtComment, "Which book is next?");
        tap(group, R.id.btnSubmit);
        assertEquals("Please join this group to comment", message());
        tap(group, R.id.btnJoinGroup);
        tap(group, R.id.btnSubmit);
        assertEquals("Your request is Pending!", message());
        tap(group, R.id.btnJoinGroup);
        assertEquals("Request Already send...", ShadowToast.getTextOfLatestToast());
        // The repeated join adds no second membership row.
        assertEquals(1, rowOf("groups", "id", "122").getJSONArray("members").length());
        // Neither comment attempt stored a row.
        assertEquals(null, rowOf("comments", "text", "Which book is next?"));
    }

    @Test
    public void checkPointFormsRefuseBadInputBeforeSending() throws Exception {
        int visitors = Backend.state().getJSONArray("visitors").length();
        CPListDialog list = checkPoint();
        menu(list, R.id.btnAddGuests);
        CPAddGuestDialog guest = AppHost.shown(CPAddGuestDialog.class);
        type(guest, R.id.edtName, "Kiran Rao");
        type(guest, R.id.edtNoOfGuest, "3");
        type(guest, R.id.edtMobile, "98115");
        type(guest, R.id.edtAddress, "Sector 9, Noida");
        tap(guest, R.id.btnSend);
        // A five-digit mobile number is refused.
        assertEquals("Invalid Number", error(guest, R.id.edtMobile).toString());
        assertEquals(visitors, Backend.state().getJSONArray("visitors").length());
        guest.dismiss();

        menu(list, R.id.btnSchduleTimemings);
        CPScheduleVisitorsDialog schedule = AppHost.shown(CPScheduleVisitorsDialog.class);
        tap(schedule, R.id.btnCustomiseTime);
        tap(schedule, R.id.btnApprove);
        // Approving a custom range with no times picked only toasts, and the schedules table stays
        // at its two rows.
        assertEquals("Please select time...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.state().getJSONArray("schedules").length());
        schedule.dismiss();

        ((android.support.design.widget.TabLayout) root(list).findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppHost.settle();
        row(list, "Raju", true);
        tap(AppHost.shown(CPDomesticHelperDialog.class), R.id.btnAddReview);
        CPReviewPostDialogDialog review = AppHost.shown(CPReviewPostDialogDialog.class);
        // Month 13 is rejected as it is typed, so the field stays empty.
        type(review, R.id.txtMonth, "13");
        assertEquals("", text(review, R.id.txtMonth));
        type(review, R.id.txtMonth, "6");
        type(review, R.id.txtYear, "1");
        ((RatingBar) root(review).findViewById(R.id.ratingBarTrustworthy)).setRating(5);
        ((RatingBar) root(review).findViewById(R.id.ratingBarReliable)).setRating(4);
        ((RatingBar) root(review).findViewById(R.id.ratingBarEfficient)).setRating(4);
        tap(review, R.id.btnSubmit);
        // Ratings and duration alone are not enough: a missing comment only toasts, and the
        // reviews table keeps its one row.
        assertEquals("Please write comment also", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.state().getJSONArray("reviews").length());
    }
}
