/*
 * Drives the app through Robolectric, end to end, against the backend started before each test:
 * notice board, stories (Buzz), comments, search, offline saving and group forums. Each test
 * clicks real views, then calls AppHost.settle, or await for background work, before asserting. It
 * checks both the rebuilt views and the JSON tables that Backend.state() returns. Helpers open
 * screens (openNotice, openStory), rebuild adapter rows (commentRow), read the topmost MsgDialog
 * (message) and reach private fields by reflection (field). The assertions rest on the fixture
 * data: three notices, notice 301 titled "Water supply", story 401 with one like and one comment,
 * and user id "1" for the asha account.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;
import dialogs.AllCommentDialog_Notice;
import dialogs.HelpDialog;
import dialogs.MsgDialog;
import dialogs.NoticeBoardDetailDialog;
import dialogs.NoticeBoardListDialog;
import dialogs.ReportAbuseCommentDialog;
import dialogs.SearchDialog;
import dialogs.SpideyBuzzDetailDialog;
import dialogs.SpideyBuzzListDialog;
import dialogs.SpideyBuzzPage;
import offline.NoticeBoardOfflineDetailDialog;
import offline.OfflineDataDialog;
import offline.SpideyBuzzDetailOfflineDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
        // The storage permission is granted on the Robolectric application before any screen
        // opens, so the saving and download paths find it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it first read, and each test has a data directory of its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so get(null) reads it without an instance, and setAccessible lets the
        // test reach it whatever its access.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Later assertions expect the likes and votes made by this account to carry user_id "1".
     */
    private static Home_Activity loggedIn() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        return home;
    }

    /** Settles until done holds, as background work (uploads, downloads, files) ends. */
    private static void await(BooleanSupplier done) {
        // Wall-clock limit of 30 seconds: settle runs again and again until the condition holds or
        // the time is up.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) AppHost.settle();
        // The latest toast becomes the failure message, so a timed-out wait shows what the app
        // last reported, or null if it showed no toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static String message() {
        // With no dialog shown, or another kind of dialog on top, the result is "", so a
        // startsWith check on it stays false until a MsgDialog appears.
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        android.app.Dialog last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        return last instanceof MsgDialog ? ((TextView) last.findViewById(R.id.txtMsg)).getText().toString() : "";
    }

    /** A comment row of a notice, bound as the list binds it. */
    private static View commentRow(NoticeBoardDetailDialog notice, int position) {
        ExpandableListView list = (ExpandableListView) notice.findViewById(R.id.commentContainer);
        // A null convertView makes the adapter bind a fresh row on each call. Tests therefore call
        // this again after a click and a settle to read updated counts, rather than keep an old
        // row.
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    /**
     * Scans the table linearly for the row whose "id" equals id and returns its likes array as
     * JSON text, for example "[]" once every like is removed. A missing id fails the test.
     */
    private static String likesOf(String table, String id) throws Exception {
        org.json.JSONArray rows = Backend.state().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i).getJSONArray("likes").toString();
        }
        throw new AssertionError("no " + id);
    }

    /** Opens the first story of the Buzz list; its page has the story's id. */
    private static SpideyBuzzPage openStory(Home_Activity home) {
        home.findViewById(R.id.ll_Buzz).performClick();
        AppHost.settle();
        ListView list = (ListView) AppHost.shown(SpideyBuzzListDialog.class).findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        AppHost.settle();
        // The page is looked up by the story's id, 401 for the first fixture story. Any other
        // first story gives null here.
        return (SpideyBuzzPage) AppHost.shown(SpideyBuzzDetailDialog.class).findViewById(401);
    }

    /** A private view or popup that a user sees but the screen keeps to itself. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Searches depth first. A TextView matches on contained text. An AdapterView with an adapter
     * has every row built afresh and searched. Then the attached children of any ViewGroup are
     * searched. Returns false when nothing matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (shows(adapter.getView(i, null, (android.view.ViewGroup) view), text)) return true;
            }
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The rows of a list that are notices or stories, not ads. */
    private static int titles(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only rows whose string form holds the key "title" count. With three notices and any
            // number of ad rows, the result is 3.
            count += list.getAdapter().getItem(i).toString().contains("\"title\"") ? 1 : 0;
        }
        return count;
    }

    /** Opens the notice board and the notice with this title. */
    private static NoticeBoardDetailDialog openNotice(Home_Activity home, String title) {
        home.findViewById(R.id.ll_Notice_Board).performClick();
        AppHost.settle();
        NoticeBoardListDialog board = AppHost.shown(NoticeBoardListDialog.class);
        ListView list = (ListView) board.findViewById(R.id.listView);
        // The first row whose string form contains title is opened, with its index passed as both
        // position and row id. No match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(title)) {
                list.performItemClick(null, i, i);
                AppHost.settle();
                return AppHost.shown(NoticeBoardDetailDialog.class);
            }
        }
        throw new AssertionError("no notice " + title);
    }

    @Test
    public void noticeBoardListsSearchesAndOpensANoticeWithItsImagesAndDocument() throws Exception {
        Home_Activity home = loggedIn();
        home.findViewById(R.id.ll_Notice_Board).performClick();
        AppHost.settle();
        NoticeBoardListDialog board = AppHost.shown(NoticeBoardListDialog.class);
        ListView list = (ListView) board.findViewById(R.id.listView);
        // The fixture board holds three notices. Searching for "meeting" narrows the list to one.
        assertEquals(3, titles(list));
        board.findViewById(R.id.btnSearch).performClick();
        ((EditText) board.findViewById(R.id.autoSearch)).setText("meeting");
        AppHost.settle();
        assertEquals(1, titles(list));
        board.findViewById(R.id.btnInfo).performClick();
        assertTrue(AppHost.shown(HelpDialog.class).isShowing());

        NoticeBoardDetailDialog notice = openNotice(home, "Water supply");
        assertEquals("Water supply shut down on Saturday", ((TextView) notice.findViewById(R.id.txtBuzzTitle)).getText().toString());
        // The "Water supply" notice carries two images in its slider.
        assertEquals(2, ((ViewPager) notice.findViewById(R.id.viewPagerForSlider)).getAdapter().getCount());
        notice.findViewById(R.id.txtDownloaddocument).performClick();
        Intent opened = null;
        // The document is fetched in the background, so the test polls up to 50 settles for the
        // viewer activity. If none starts, opened stays null and the next line throws.
        for (int i = 0; i < 50 && opened == null; i++) {
            AppHost.settle();
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void commentOnANoticeAndLikeItThenUnlikeIt() throws Exception {
        Home_Activity home = loggedIn();
        final NoticeBoardDetailDialog notice = openNotice(home, "Water supply");
        ((EditText) notice.findViewById(R.id.edtComment)).setText("We will store water.");
        notice.findViewById(R.id.btnSubmit).performClick();
        // The notice starts without comments, so one group means the posted comment has arrived.
        await(() -> ((ExpandableListView) notice.findViewById(R.id.commentContainer)).getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("We will store water.", ((TextView) commentRow(notice, 0).findViewById(R.id.txtDecs)).getText().toString());
        assertTrue(Backend.state().getJSONArray("comments").toString().contains("We will store water."));

        TextView likes = (TextView) notice.findViewById(R.id.txtLikeCount);
        notice.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        // The first tap shows "1" and adds user 1 to the likes of notice 301. The second tap
        // clears the count to an empty string, not "0", and empties the array.
        assertEquals("1", likes.getText().toString());
        assertTrue(likesOf("notices", "301").contains("\"user_id\":\"1\""));
        notice.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        assertEquals("", likes.getText().toString());
        assertEquals("[]", likesOf("notices", "301"));
    }

    @Test
    public void actOnACommentDislikeReplyAndReport() throws Exception {
        Home_Activity home = loggedIn();
        NoticeBoardDetailDialog notice = openNotice(home, "Annual general meeting");
        // The first comment on "Annual general meeting" starts with no dislikes. One tap makes its
        // dislike count "1" and records user "1" in the first stored comment's dislikes.
        commentRow(notice, 0).findViewById(R.id.imgUnlike).performClick();
        AppHost.settle();
        assertEquals("1", ((TextView) commentRow(notice, 0).findViewById(R.id.txtUnlikeCount)).getText().toString());
        assertTrue(Backend.state().getJSONArray("comments").getJSONObject(0).getJSONArray("dislikes").toString().contains("\"1\""));

        commentRow(notice, 0).findViewById(R.id.btnReply).performClick();
        final AllCommentDialog_Notice thread = AppHost.shown(AllCommentDialog_Notice.class);
        final ExpandableListView replies = (ExpandableListView) thread.findViewById(R.id.replyListView);
        // The comment already has one reply, so posting another raises the children of group 0 to
        // 2.
        assertEquals(1, replies.getExpandableListAdapter().getChildrenCount(0));
        ((EditText) thread.findViewById(R.id.edtComment)).setText("Thank you.");
        thread.findViewById(R.id.btnSubmit).performClick();
        await(() -> replies.getExpandableListAdapter().getChildrenCount(0) == 2);

        commentRow(notice, 0).findViewById(R.id.btnReport).performClick();
        ReportAbuseCommentDialog report = AppHost.shown(ReportAbuseCommentDialog.class);
        ((EditText) report.findViewById(R.id.edtAbuseComment)).setText("Off topic");
        report.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle();
        // A report that has text shows a MsgDialog saying "Thank you!" and stores the text in a
        // reports table.
        assertEquals("Thank you!", message());
        assertTrue(Backend.state().getJSONArray("reports").toString().contains("Off topic"));
    }

    @Test
    public void globalSearchFromTheHeaderOpensAStory() {
        // No login here, so the header search must work for a signed-out user.
        Home_Activity home = AppHost.launch();
        EditText box = (EditText) home.findViewById(R.id.edtAutoSearch);
        box.setText("park");
        home.findViewById(R.id.btnSearch).performClick();
        AppHost.settle();
        SearchDialog byButton = AppHost.shown(SearchDialog.class);
        // The search button and the keyboard search action each open their own SearchDialog with
        // the same four results for "park".
        assertEquals(4, ((ListView) byButton.findViewById(R.id.listViewForResult)).getAdapter().getCount());
        box.setText("park");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertTrue(AppHost.shown(SearchDialog.class) != byButton);
        ListView results = (ListView) AppHost.shown(SearchDialog.class).findViewById(R.id.listViewForResult);
        assertEquals(4, results.getAdapter().getCount());
        // Row 1 of the results opens the story whose page id is 401.
        results.performItemClick(null, 1, 1);
        AppHost.settle();
        assertTrue(AppHost.shown(SpideyBuzzDetailDialog.class).findViewById(401) != null);
    }

    @Test
    public void theStoryListPagesThroughEveryStory() throws Exception {
        org.json.JSONArray stories = Backend.state().getJSONArray("stories");
        // Adds 22 copies of the first story (i runs from 10 to 31), with ids "910" to "931", their
        // own titles and dates one day apart. Reaching the end of the list must then load more.
        for (int i = 10; i < 32; i++) {
            stories.put(new org.json.JSONObject(stories.getJSONObject(0).toString()).put("id", "9" + i).put("title", "Story " + i).put("date", String.format("2023-01-%02d 07:00:00", i - 9)));
        }
        Home_Activity home = loggedIn();
        home.findViewById(R.id.ll_Buzz).performClick();
        AppHost.settle();
        ListView list = (ListView) AppHost.shown(SpideyBuzzListDialog.class).findViewById(R.id.listView);
        // Jumping to the last row and then reporting an idle scroll state through the shadow's
        // listener acts as the user scrolling to the end.
        list.setSelection(list.getCount() - 1);
        AppHost.settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle();
        // A set counts each id once even if a row repeats. Rows that are not JSONObjects, such as
        // ads, are skipped.
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof org.json.JSONObject) shown.add(((org.json.JSONObject) row).getString("id"));
        }
        // The 22 added stories plus the fixture's 3 make 25, so every story must end up listed.
        assertEquals(25, shown.size());
    }

    @Test
    public void storyShowsLikesCommentsSharesAndRelatedStories() throws Exception {
        Home_Activity home = loggedIn();
        final SpideyBuzzPage story = openStory(home);
        assertEquals("Ten trees for every tower", ((TextView) story.findViewById(R.id.txtBuzzTitle)).getText().toString());
        story.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        // Story 401 already has one like, so the first tap shows "2".
        assertEquals("2", ((TextView) story.findViewById(R.id.txtLikeCount)).getText().toString());
        assertTrue(likesOf("stories", "401").contains("\"user_id\":\"1\""));

        ((EditText) story.findViewById(R.id.edtComment)).setText("Well done!");
        story.findViewById(R.id.btnSubmit).performClick();
        // The story already has one comment, so two groups means the new one has arrived.
        await(() -> ((ExpandableListView) story.findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(Backend.state().getJSONArray("comments").toString().contains("Well done!"));

        story.findViewById(R.id.btnShare).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT. Its text must hold the
        // story's link containing "/news/401/".
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/news/401/"));
        GridView related = (GridView) story.findViewById(R.id.gridViewRelatedStory);
        // One related story is listed, and opening it shows the page with id 403.
        assertEquals(1, related.getAdapter().getCount());
        related.performItemClick(null, 0, 0);
        AppHost.settle();
        assertTrue(AppHost.shown(SpideyBuzzDetailDialog.class).findViewById(403) != null);
    }

    @Test
    public void savedNoticesAndStoriesReadOffline() {
        Home_Activity home = loggedIn();
        NoticeBoardDetailDialog notice = openNotice(home, "Water supply");
        notice.findViewById(R.id.btnSaveOffline).performClick();
        // Each save ends with a MsgDialog, so every save waits for its "saved" message to be on
        // top before the next starts.
        await(() -> message().startsWith("Notice saved"));
        openNotice(home, "Annual general meeting").findViewById(R.id.btnSaveOffline).performClick();
        await(() -> message().startsWith("Notice saved"));
        SpideyBuzzPage story = openStory(home);
        story.findViewById(R.id.btnSave).performClick();
        await(() -> message().startsWith("Story saved"));

        // A new process reads the saved data back from its files, with the network off.
        offline.OfflineData.getInstance(home).dispose();
        Backend.stop();
        // The saved-data screen is reached through the drawer row of that name.
        AppHost.tapDrawerRow(home, "SAVED DATA");
        OfflineDataDialog saved = AppHost.shown(OfflineDataDialog.class);
        android.view.ViewGroup pages = (android.view.ViewGroup) saved.findViewById(R.id.viewPager);
        // Page 0 of the pager holds the saved stories and page 1 the saved notices. btnNotice
        // switches to the notices page before the count.
        ListView stories = (ListView) pages.getChildAt(0).findViewById(R.id.listView);
        ListView notices = (ListView) pages.getChildAt(1).findViewById(R.id.listView);
        saved.findViewById(R.id.btnNotice).performClick();
        assertEquals(2, notices.getAdapter().getCount());
        // The test does not fix the order of the two saved notices, so the index of "Water supply"
        // is worked out from the title in the first row.
        int water = ((offline.OfflineNotice) notices.getAdapter().getItem(0)).getTitle().startsWith("Water") ? 0 : 1;
        notices.performItemClick(null, water, water);
        AppHost.settle();
        NoticeBoardOfflineDetailDialog offlineNotice = AppHost.shown(NoticeBoardOfflineDetailDialog.class);
        assertEquals("Water supply shut down on Saturday", ((TextView) offlineNotice.findViewById(R.id.txtBuzzTitle)).getText().toString());
        // Both slider images are read back from what was saved with the notice.
        assertEquals(2, ((android.support.v4.view.ViewPager) offlineNotice.findViewById(R.id.viewPagerForSlider)).getAdapter().getCount());
        stories.performItemClick(null, 0, 0);
        AppHost.settle();
        SpideyBuzzDetailOfflineDialog offlineStory = AppHost.shown(SpideyBuzzDetailOfflineDialog.class);
        assertEquals("Ten trees for every tower", ((TextView) offlineStory.findViewById(R.id.txtBuzzTitle)).getText().toString());
    }

    @Test
    public void forwardANoticeCommentToAForum() throws Exception {
        Home_Activity home = loggedIn();
        NoticeBoardDetailDialog notice = openNotice(home, "Annual general meeting");
        // The more-options popup is kept in the adapter's private popupWindow field, so its
        // forward button is reached through reflection.
        commentRow(notice, 0).findViewById(R.id.btnMoreOption).performClick();
        ExpandableListView comments = (ExpandableListView) notice.findViewById(R.id.commentContainer);
        ((android.widget.PopupWindow) field(comments.getExpandableListAdapter(), "popupWindow")).getContentView().findViewById(R.id.buttonForward).performClick();
        Intent forward = shadowOf(home).getNextStartedActivityForResult().intent;
        // AppHost.shareTo answers the forward request by choosing the forum with this name.
        AppHost.shareTo(home, forward, "Stray dogs near Tower B");
        org.json.JSONArray stored = Backend.state().getJSONArray("comments");
        org.json.JSONObject posted = stored.getJSONObject(stored.length() - 1);
        // The last stored comment must be the forwarded text under content type 5 and content id
        // 131. Joining the three fields with spaces checks all of them in one assertion.
        assertEquals("5 131 Will there be a video call for those away?",
                posted.getString("content_type") + " " + posted.getString("content_id") + " " + posted.getString("text"));
        ExpandableListView page = (ExpandableListView) AppHost.shown(dialogs.ForumDetailDialog.class).findViewById(R.id.listView);
        // The forum page opened afterwards must show the forwarded text somewhere in its rows.
        assertTrue(shows(page, "Will there be a video call for those away?"));
    }

    @Test
    public void noticeRulesEmptyCommentSecondVoteEmptyReportAndSecondSave() throws Exception {
        Home_Activity home = loggedIn();
        NoticeBoardDetailDialog notice = openNotice(home, "Annual general meeting");
        notice.findViewById(R.id.btnSubmit).performClick();
        // An empty comment is refused with this toast.
        assertEquals("Please Write Something...", ShadowToast.getTextOfLatestToast());

        commentRow(notice, 0).findViewById(R.id.imgLike).performClick();
        AppHost.settle();
        commentRow(notice, 0).findViewById(R.id.imgUnlike).performClick();
        AppHost.settle();
        // Once a comment is liked, a dislike on it is refused with a toast and the dislike count
        // stays "0".
        assertEquals("Already Voted This Content...", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) commentRow(notice, 0).findViewById(R.id.txtUnlikeCount)).getText().toString());

        commentRow(notice, 0).findViewById(R.id.btnReport).performClick();
        ReportAbuseCommentDialog report = AppHost.shown(ReportAbuseCommentDialog.class);
        report.findViewById(R.id.btnSubmit).performClick();
        // An empty report is blocked by an error on the text field, and the backend state then has
        // no reports table at all.
        assertEquals("Please tell us what you didn't like.", ((EditText) report.findViewById(R.id.edtAbuseComment)).getError().toString());
        assertTrue(!Backend.state().has("reports"));

        notice.findViewById(R.id.btnSaveOffline).performClick();
        await(() -> message().startsWith("Notice saved"));
        notice.findViewById(R.id.btnSaveOffline).performClick();
        // A second save of the same notice reports at once, with no wait, that the notice is
        // already saved.
        assertTrue(message().startsWith("Notice already saved"));
    }

    @Test
    public void storyWithoutASignInTakesOneLikeAndAsksToSignInToComment() throws Exception {
        Home_Activity home = AppHost.launch();
        SpideyBuzzPage story = openStory(home);
        story.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        // Signed out, two taps on like add only one. The count goes from the fixture's one like to
        // "2", and the stored array holds two entries.
        story.findViewById(R.id.btnLike).performClick();
        AppHost.settle();
        assertEquals("2", ((TextView) story.findViewById(R.id.txtLikeCount)).getText().toString());
        assertEquals(2, new org.json.JSONArray(likesOf("stories", "401")).length());

        ((EditText) story.findViewById(R.id.edtComment)).setText("Nice");
        story.findViewById(R.id.btnSubmit).performClick();
        // Commenting while signed out starts the login and register activity.
        assertEquals(Login_Register_Social.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupCommentShowsWhoLikedItForwardsAndOpensItsAttachment() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "ravi@example.com", "ravi123");
        AppHost.tapQuickLink(home, "Social");
        ListView groups = (ListView) field(AppHost.shown(dialogs.GroupForumsDialog.class), "listViewGroup");
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (groups.getAdapter().getItem(i).toString().contains("Green Park Walkers")) groups.performItemClick(null, i, i);
        }
        AppHost.settle();
        dialogs.GroupDetailDialog group = AppHost.shown(dialogs.GroupDetailDialog.class);
        // btnUpload then btnDoc starts a picker for a result. The test answers it with a small PDF
        // written to the cache directory and returned as a file Uri, as if the user had picked it.
        group.findViewById(R.id.btnUpload).performClick();
        group.findViewById(R.id.btnDoc).performClick();
        java.io.File route = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "route.pdf");
        java.nio.file.Files.write(route.toPath(), "%PDF-1.4 route".getBytes());
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(route)));
        AppHost.settle();
        ((EditText) group.findViewById(R.id.edtComment)).setText("Here is the route.");
        group.findViewById(R.id.btnSubmit).performClick();
        final ExpandableListView list = (ExpandableListView) group.findViewById(R.id.listView);
        // The group shows no comments before the post, so one group row means the comment with its
        // attachment has arrived.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        row.findViewById(R.id.imgLike).performClick();
        AppHost.settle();

        // The row is bound again after the like so that it shows the updated state.
        row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        row.findViewById(R.id.btnMoreOption).performClick();
        ((android.widget.PopupWindow) field(list.getExpandableListAdapter(), "popupWindow")).getContentView().findViewById(R.id.btnLikeDislike).performClick();
        AppHost.settle();
        // The like list must name Ravi Kumar, the signed-in user who liked the comment, anywhere
        // in the dialog's view tree.
        assertTrue(shows(AppHost.shown(dialogs.LikeDislikeListDialog.class).getWindow().getDecorView(), "Ravi Kumar"));

        row.findViewById(R.id.btnMoreOption).performClick();
        ((android.widget.PopupWindow) field(list.getExpandableListAdapter(), "popupWindow")).getContentView().findViewById(R.id.buttonForward).performClick();
        Intent forward = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GroupShareActivity.class.getName(), forward.getComponent().getClassName());
        // Forwarding a group comment launches GroupShareActivity with isGroup set to true.
        assertTrue(forward.getBooleanExtra("isGroup", false));

        row.findViewById(R.id.txtAttachFile).performClick();
        Intent opened = null;
        // The attachment is opened after a background download and polled for in the same way as
        // the notice document.
        for (int i = 0; i < 50 && opened == null; i++) {
            AppHost.settle();
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("application/pdf", opened.getType());
    }
}
