/*
 * Robolectric tests that drive the home screen's pages end to end: opinion polls, notifications,
 * my comments, feedback, contact, about, terms, newsletter, sharing, social links, the help
 * overlay and the image viewer. Before each test the backend is started, and after it the backend
 * is stopped, so each test starts from the seeded data. A test launches the home activity, often
 * logs in, and reaches a dialog by tapping. It then checks both the visible text and the JSON
 * state the backend recorded. The helpers text, tapRow, swipeLeft and waitForRemoval hold the view
 * lookups and main-looper timing that several tests share.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import dialogs.AboutUsDialog;
import dialogs.ConfirmationDialog;
import dialogs.ContactUsDialog;
import dialogs.FeedbackDialog;
import dialogs.HelpDialog;
import dialogs.ImageViewerDialog;
import dialogs.MsgDialog;
import dialogs.MyCommentsDialog;
import dialogs.MyCommentsEditDialog;
import dialogs.NoticeBoardDetailDialog;
import dialogs.NotificationDialog;
import dialogs.OpinionPollDetailDialog;
import dialogs.OpinionPollListDialog;
import dialogs.OpinionPollResultDialog;
import dialogs.RWAListDialog;
import dialogs.SubscribeEmailDialog;
import dialogs.TermAndConditionDialog;
import utils.AppPreference;

@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
    /**
     * Runs before every test, so no test sees rows that another test added or changed.
     */
    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
    }

    /**
     * Runs after every test, even a failing one, so the next test's start does not meet a running
     * backend.
     */
    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Reads a TextView of the dialog as a plain string; it throws ClassCastException if the id
     * names a view that is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the row of the dialog's list whose item has this text. */
    private static void tapRow(Dialog dialog, String title) {
        // Scans the adapter's items, not the laid-out children, so rows scrolled out of view can
        // still be found.
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by substring of the item's toString, so "gym" picks the first poll whose
            // item text contains it.
            if (list.getAdapter().getItem(i).toString().contains(title)) {
                // Builds a fresh row view for position i and passes i as both position and id,
                // which is what the item-click listener receives.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.settle();
                return;
            }
        }
        // A missing row fails the test at once instead of leaving a later lookup to fail with a
        // less clear message.
        throw new AssertionError("no row " + title);
    }

    /**
     * Voting on the open poll shows the tallies including the new vote, records it on the server
     * for the logged-in user, and marks the poll as voted in the list, so tapping it again opens a
     * new result dialog.
     */
    @Test
    public void pollVoteShowsTheCountsTheVotesMade() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        AppHost.tapQuickLink(home, "Opinion Polls");
        Dialog list = AppHost.shown(OpinionPollListDialog.class);
        // Two polls are seeded for this user: the open "gym" poll and the ended "gate" poll that
        // other tests use.
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        tapRow(list, "gym");
        Dialog poll = AppHost.shown(OpinionPollDetailDialog.class);
        assertEquals("Should the gym open at 5 am?", text(poll, R.id.txtName));
        poll.findViewById(1).performClick();
        AppHost.settle();
        Dialog result = AppHost.shown(OpinionPollResultDialog.class);
        assertEquals("Thanks for voting!", text(result, R.id.txtTitle));
        ViewGroup rows = (ViewGroup) result.findViewById(R.id.relResultContainer);
        // The first option's count is "2" and the second's is "0" once this vote is counted.
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.txtVoteCount)).getText().toString());
        assertEquals("0", ((TextView) rows.getChildAt(1).findViewById(R.id.txtVoteCount)).getText().toString());
        JSONArray votes = Backend.state().getJSONArray("votes");
        // Reads the last element of the votes array, where the vote just made is expected to be
        // appended.
        assertEquals("1", votes.getJSONObject(votes.length() - 1).getString("user_id"));
        ListView rowsShown = (ListView) list.findViewById(R.id.listView);
        // Builds row 0 again from the adapter so it reflects the vote; a stale row view would
        // still show the old state.
        assertTrue(AppHost.shows(rowsShown.getAdapter().getView(0, null, rowsShown), "CURRENT RESULT"));
        result.dismiss();
        tapRow(list, "gym");
        // The dismissed dialog must not be the one shown again, proving the second tap opened a
        // fresh result page.
        assertTrue(AppHost.shown(OpinionPollResultDialog.class) != result);
    }

    /** Swipes the list's row at this position to the left, as a user deletes it. */
    private static void swipeLeft(RecyclerView list, int position) {
        // Only a laid-out row has a view, so the position must be on screen; otherwise row is null
        // and the next line throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches at the row's vertical middle so every event stays inside the same row.
        float y = row.getTop() + row.getHeight() / 2f;
        // All events share this down time and get event times 10 ms apart, so the gesture reads as
        // one quick swipe.
        long start = SystemClock.uptimeMillis();
        // Presses 5 pixels inside the row's right edge; the final 0 is the meta state.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, row.getRight() - 5, y, 0));
        // Ten moves each travel one tenth of the row width to the left; with a row from 0 to 1000
        // the x values run 895, 795 and so on down to -5.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, row.getRight() - 5 - step * row.getWidth() / 10f, y, 0));
        }
        // Lifts 5 pixels left of the row's left edge, 110 ms after the press, so the whole width
        // has been dragged past.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, row.getLeft() - 5, y, 0));
        // Advances the main looper clock by half a second so the swipe animation can run before
        // the test looks at the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits out the two seconds in which a swiped row can be restored. */
    private static void waitForRemoval() {
        // Three seconds on the main looper clock outlast the two-second undo window, so the
        // pending removal is carried out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Settles after the clock jump so any server call started by the removal is finished
        // before asserting.
        AppHost.settle();
    }

    /**
     * Covers the notification badge count, opening a notice from the list, swipe delete, and clear
     * all with its confirmation.
     */
    @Test
    public void notificationsCountListOpenDeleteAndClear() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        // Marks one notification as deleted in the stored preferences before the count is checked,
        // so it is left out of the badge and the list.
        AppPreference.getInstance(home).setNotificationDel("9010");
        // With that one hidden, the badge count is 2.
        assertEquals(2, home.notificationCount);
        home.findViewById(R.id.btnNotification).performClick();
        AppHost.settle();
        NotificationDialog dialog = AppHost.shown(NotificationDialog.class);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(0).performClick();
        AppHost.settle();
        assertEquals("Water supply shut down on Saturday", text(AppHost.shown(NoticeBoardDetailDialog.class), R.id.txtBuzzTitle));
        // Swipes the second row, then waits out the undo window so the deletion goes through.
        swipeLeft(list, 1);
        waitForRemoval();
        assertEquals(1, list.getAdapter().getItemCount());
        // The server keeps two notifications after this deletion.
        assertEquals(2, Backend.state().getJSONArray("notifications").length());
        dialog.findViewById(R.id.btnClearAll).performClick();
        // Clear all asks for confirmation first; only the Yes button goes on to clear.
        AppHost.shown(ConfirmationDialog.class).findViewById(R.id.btnYes).performClick();
        AppHost.settle();
        assertEquals(0, home.notificationCount);
        // Clearing leaves one notification on the server and brings the badge count to 0.
        assertEquals(1, Backend.state().getJSONArray("notifications").length());
    }

    /**
     * Lists the user's two comments and edits the second through its edit dialog, checking that
     * both the list row and the server copy change.
     */
    @Test
    public void myCommentsListAndEdit() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        AppHost.tapDrawerChild(home, "MY PAGES", "My Comments");
        ListView list = (ListView) AppHost.shown(MyCommentsDialog.class).findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter; its edit button then opens the edit dialog.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(AppHost.shows(row, "Yes, the link will be shared on the day."));
        row.findViewById(R.id.btnEdit).performClick();
        MyCommentsEditDialog edit = AppHost.shown(MyCommentsEditDialog.class);
        ((EditText) edit.findViewById(R.id.editTextComment)).setText("The link is on the notice board.");
        edit.findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        // Builds row 1 again after saving, since the list is expected to show the edited text.
        assertTrue(AppHost.shows(list.getAdapter().getView(1, null, list), "The link is on the notice board."));
        // The edited comment is the second element of the server's comments array, matching list
        // position 1.
        assertEquals("The link is on the notice board.", Backend.state().getJSONArray("comments").getJSONObject(1).getString("text"));
    }

    /**
     * A visitor who is not logged in fills name, email and comment; the thank-you message repeats
     * the name and the server stores the email.
     */
    @Test
    public void feedbackIsSentAndAnswered() throws Exception {
        Home_Activity home = AppHost.launch();
        home.findViewById(R.id.txt_feedback).performClick();
        FeedbackDialog feedback = AppHost.shown(FeedbackDialog.class);
        ((EditText) feedback.findViewById(R.id.edtName)).setText("Kiran");
        ((EditText) feedback.findViewById(R.id.edtEmail)).setText("kiran@example.com");
        ((EditText) feedback.findViewById(R.id.edtComment)).setText("Please add a lost and found page.");
        feedback.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle();
        assertEquals("Thank you, Kiran. We have received your feedback.", text(AppHost.shown(MsgDialog.class), R.id.txtMsg));
        assertEquals("kiran@example.com", Backend.state().getJSONArray("feedback").getJSONObject(0).getString("email"));
    }

    /**
     * Tapping the phone starts a dial intent, and tapping the email starts a chooser whose inner
     * intent holds the address.
     */
    @Test
    public void contactUsShowsDetailsThatDialAndMail() {
        Home_Activity home = AppHost.launch();
        home.findViewById(R.id.txt_contact).performClick();
        AppHost.settle();
        ContactUsDialog contact = AppHost.shown(ContactUsDialog.class);
        assertEquals("Society App Help Desk", text(contact, R.id.txtName));
        contact.findViewById(R.id.txtPhone).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call reads the intent
        // the email tap starts.
        assertEquals("tel:01140000000", shadowOf(home).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.txtEmail).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@societyportal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Opens the about page from the drawer without logging in; its content must not be empty.
     */
    @Test
    public void aboutUsOpensFromTheDrawer() {
        Home_Activity home = AppHost.launch();
        AppHost.tapDrawerRow(home, "ABOUT US");
        AboutUsDialog about = AppHost.shown(AboutUsDialog.class);
        assertEquals(home.getString(R.string.about_us_title), text(about, R.id.txtTitle));
        assertTrue(text(about, R.id.txtContent).length() > 0);
    }

    /**
     * Terms and privacy open the same dialog class, and the text each shows is told apart by how
     * it starts.
     */
    @Test
    public void termsAndPrivacyShowTheServersText() {
        Home_Activity home = AppHost.launch();
        home.findViewById(R.id.txt_terms).performClick();
        AppHost.settle();
        assertTrue(text(AppHost.shown(TermAndConditionDialog.class), R.id.txtContent).startsWith("Terms and conditions"));
        home.findViewById(R.id.txt_privacy).performClick();
        AppHost.settle();
        assertTrue(text(AppHost.shown(TermAndConditionDialog.class), R.id.txtContent).startsWith("Privacy policy"));
    }

    /**
     * Subscribing shows a thank-you message and makes the backend record a message sent to the
     * given address.
     */
    @Test
    public void newsletterSubscription() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.tapDrawerRow(home, "GET THE NEWSLETTER");
        SubscribeEmailDialog subscribe = AppHost.shown(SubscribeEmailDialog.class);
        ((EditText) subscribe.findViewById(R.id.edtEmail)).setText("kiran@example.com");
        subscribe.findViewById(R.id.btnSubscribe).performClick();
        AppHost.settle();
        assertTrue(text(AppHost.shown(MsgDialog.class), R.id.txtMsg).startsWith("Thank you for subscribing."));
        assertEquals("Thank you for subscribing to the Society App newsletter.", Backend.lastMessageTo("kiran@example.com"));
    }

    /**
     * Sharing starts a chooser wrapping an intent whose text ends with the store link built from
     * this app's package name.
     */
    @Test
    public void shareTheAppSendsTheStoreLink() {
        Home_Activity home = AppHost.launch();
        AppHost.tapDrawerRow(home, "SHARE THE APP");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + home.getPackageName()));
    }

    /**
     * With no matching app installed, the first social button opens its web link; once the package
     * named here is installed in the shadow package manager, the same button opens the app link,
     * and the video button targets its app package.
     */
    @Test
    public void socialButtonsOpenTheirAppOrTheirPage() {
        Home_Activity home = AppHost.launch();
        home.findViewById(R.id.btnFacebook).performClick();
        assertEquals(BaseActivity.FACEBOOK_PAGE_LINK, shadowOf(home).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the package is all the button checks; the next tap reads the new state of the
        // package manager.
        shadowOf(home.getPackageManager()).installPackage(facebook);
        home.findViewById(R.id.btnFacebook).performClick();
        assertEquals("fb://page/100000000000000", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btnYouTube).performClick();
        Intent youtube = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals(BaseActivity.YOUTUBE_PAGE_LINK, youtube.getDataString());
    }

    /**
     * The help overlay shows by itself the first time polls open, stays hidden the next time,
     * reopens from the info button, and stops appearing for other pages after its don't-show
     * button.
     */
    @Test
    public void helpOpensOnceByItselfAndAgainFromInfo() {
        Home_Activity home = AppHost.launch();
        HelpDialog.getInstance(home).dispose(); // as the last test's Home_Activity.onDestroy would have
        AppHost.tapQuickLink(home, "Opinion Polls");
        HelpDialog help = AppHost.shown(HelpDialog.class);
        assertEquals("OPINION POLLS", text(help, R.id.txtTitle));
        // Closing help leaves the poll list that opened beneath it.
        help.findViewById(R.id.btnCross2).performClick();
        OpinionPollListDialog polls = AppHost.shown(OpinionPollListDialog.class);
        polls.dismiss();
        AppHost.tapQuickLink(home, "Opinion Polls");
        // The second opening does not show help again.
        assertTrue(!help.isShowing());
        AppHost.shown(OpinionPollListDialog.class).findViewById(R.id.btnInfo).performClick();
        assertTrue(help.isShowing());
        // After don't-show, opening the communities list does not bring help back.
        help.findViewById(R.id.btnDonNotShow).performClick();
        AppHost.tapQuickLink(home, "RWA");
        AppHost.shown(RWAListDialog.class);
        assertTrue(!help.isShowing());
    }

    /**
     * The poll image opens in the viewer; saving asks for storage permission, shows a message when
     * denied, and inserts an image into the media store when granted.
     */
    @Test
    public void imageViewerShowsAndSavesThePollsImage() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        AppHost.tapQuickLink(home, "Opinion Polls");
        tapRow(AppHost.shown(OpinionPollListDialog.class), "gym");
        AppHost.shown(OpinionPollDetailDialog.class).findViewById(R.id.imgPoll).performClick();
        ImageViewerDialog viewer = AppHost.shown(ImageViewerDialog.class);
        assertTrue(((ImageView) viewer.findViewById(R.id.imgView)).getDrawable() != null);
        viewer.findViewById(R.id.btnSave).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Hands the denial back to the activity by hand, as the shadow does not answer permission
        // requests on its own.
        home.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(text(AppHost.shown(MsgDialog.class), R.id.txtMsg).startsWith("This app dose not have access"));
        // Granting the permission at the application level lets the second save skip the request
        // and write directly.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.btnSave).performClick();
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(home.getContentResolver()).getInsertStatements();
        // The save goes through the content resolver to the external images collection, with a
        // display name starting "IMG_".
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());
        assertTrue(saved.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("IMG_"));
    }

    /**
     * A user who has not voted sees the ended poll's missed-vote result and, for the open poll, an
     * interim result from the current-result button; the poll search narrows the list to one
     * match.
     */
    @Test
    public void pollRulesForUnvotedAndEndedPolls() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "meera@example.com", "meera123");
        AppHost.tapQuickLink(home, "Opinion Polls");
        // The ended "gate" poll skips the detail page and opens straight on its result.
        tapRow(AppHost.shown(OpinionPollListDialog.class), "gate");
        OpinionPollResultDialog ended = AppHost.shown(OpinionPollResultDialog.class);
        assertEquals("Your vote was sorely missed!", text(ended, R.id.txtTitle));
        assertEquals("Voting is closed", text(ended, R.id.txtVotingEndInfo));
        tapRow(AppHost.shown(OpinionPollListDialog.class), "gym");
        AppHost.shown(OpinionPollDetailDialog.class).findViewById(R.id.btnCurrentResult).performClick();
        AppHost.settle();
        OpinionPollResultDialog ongoing = AppHost.shown(OpinionPollResultDialog.class);
        assertTrue(text(ongoing, R.id.txtTitle).startsWith("Result as on"));
        // For a poll still open, the result page gives the time until results instead of a closed
        // notice.
        assertTrue(text(ongoing, R.id.txtVotingEndInfo).startsWith("RESULTS OUT IN"));
        OpinionPollListDialog polls = AppHost.shown(OpinionPollListDialog.class);
        polls.findViewById(R.id.btnSearch).performClick();
        ((EditText) polls.findViewById(R.id.autoSearch)).setText("gate");
        final ListView list = (ListView) polls.findViewById(R.id.listView);
        // The filtered list is awaited through settleUntil rather than checked at once.
        AppHost.settleUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("Colour for the new gate"));
    }

    /**
     * A user who has already voted on both polls is taken straight to the results: the thanks page
     * with one vote for the open poll, and a different thanks title for the ended one.
     */
    @Test
    public void pollsAlreadyVotedOpenOnTheirResults() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "ravi@example.com", "ravi123");
        AppHost.tapQuickLink(home, "Opinion Polls");
        tapRow(AppHost.shown(OpinionPollListDialog.class), "gym");
        OpinionPollResultDialog open = AppHost.shown(OpinionPollResultDialog.class);
        assertEquals("Thanks for voting!", text(open, R.id.txtTitle));
        ViewGroup rows = (ViewGroup) open.findViewById(R.id.relResultContainer);
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.txtVoteCount)).getText().toString());
        tapRow(AppHost.shown(OpinionPollListDialog.class), "gate");
        assertEquals("Thanks for rocking the poll!", text(AppHost.shown(OpinionPollResultDialog.class), R.id.txtTitle));
    }

    /**
     * An undo tapped inside the window keeps the row and the server copy; a swipe left to run its
     * course removes it. Tapping a poll notification opens the poll list, and a search for "POLL"
     * leaves one row.
     */
    @Test
    public void notificationSwipeCanBeUndoneAndSearchFilters() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        home.findViewById(R.id.btnNotification).performClick();
        AppHost.settle();
        NotificationDialog dialog = AppHost.shown(NotificationDialog.class);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        swipeLeft(list, 0);
        // The undo control is found by its "undo" tag in the swiped row and tapped before the
        // window runs out.
        list.getLayoutManager().findViewByPosition(0).findViewWithTag("undo").performClick();
        waitForRemoval();
        assertEquals(2, list.getAdapter().getItemCount());
        // After the undo, all three notifications are still on the server.
        assertEquals(3, Backend.state().getJSONArray("notifications").length());
        swipeLeft(list, 0);
        waitForRemoval();
        // With the first row gone, the row now at position 0 is a poll notification, so tapping it
        // opens the poll list.
        list.getLayoutManager().findViewByPosition(0).performClick();
        AppHost.settle();
        AppHost.shown(OpinionPollListDialog.class);
        dialog.findViewById(R.id.btnSearch).performClick();
        ((EditText) dialog.findViewById(R.id.autoSearch)).setText("POLL");
        // The search filter narrows the list at once, before any settling.
        assertEquals(1, list.getAdapter().getItemCount());
        AppHost.settle();
        list.getLayoutManager().findViewByPosition(0).performClick();
        AppHost.settle();
        AppHost.shown(OpinionPollListDialog.class);
    }

    /**
     * Forms refuse bad input without calling the server: a malformed email on feedback and on the
     * newsletter, and an empty comment edit. A logged-in user's feedback hides the email field and
     * sends the account's address.
     */
    @Test
    public void formsRefuseWhatTheyCannotSend() throws Exception {
        Home_Activity home = AppHost.launch();
        home.findViewById(R.id.txt_feedback).performClick();
        FeedbackDialog feedback = AppHost.shown(FeedbackDialog.class);
        ((EditText) feedback.findViewById(R.id.edtName)).setText("Kiran");
        ((EditText) feedback.findViewById(R.id.edtEmail)).setText("kiran@example");
        ((EditText) feedback.findViewById(R.id.edtComment)).setText("Please add a lost and found page.");
        feedback.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle();
        assertTrue(((EditText) feedback.findViewById(R.id.edtEmail)).getError() != null);
        feedback.dismiss();
        AppHost.tapDrawerRow(home, "GET THE NEWSLETTER");
        SubscribeEmailDialog subscribe = AppHost.shown(SubscribeEmailDialog.class);
        ((EditText) subscribe.findViewById(R.id.edtEmail)).setText("kiran at example.com");
        subscribe.findViewById(R.id.btnSubscribe).performClick();
        AppHost.settle();
        assertTrue(((EditText) subscribe.findViewById(R.id.edtEmail)).getError() != null);
        assertTrue(subscribe.isShowing());
        // The subscribers array still holds only its one seeded entry, and no feedback key exists,
        // so neither refused form reached the server.
        assertEquals(1, Backend.state().getJSONArray("subscribers").length());
        assertTrue(!Backend.state().has("feedback"));
        AppHost.logIn(home, "asha@example.com", "asha123");
        home.findViewById(R.id.txt_feedback).performClick();
        feedback = AppHost.shown(FeedbackDialog.class);
        // Once logged in, the email field is gone and the server takes the address from the
        // account.
        assertEquals(View.GONE, feedback.findViewById(R.id.edtEmail).getVisibility());
        ((EditText) feedback.findViewById(R.id.edtComment)).setText("Thanks!");
        feedback.findViewById(R.id.btnSubmit).performClick();
        AppHost.settle();
        assertEquals("asha@example.com", Backend.state().getJSONArray("feedback").getJSONObject(0).getString("email"));
        AppHost.tapDrawerChild(home, "MY PAGES", "My Comments");
        ListView comments = (ListView) AppHost.shown(MyCommentsDialog.class).findViewById(R.id.listView);
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.btnEdit).performClick();
        MyCommentsEditDialog edit = AppHost.shown(MyCommentsEditDialog.class);
        ((EditText) edit.findViewById(R.id.editTextComment)).setText("");
        edit.findViewById(R.id.btnSave).performClick();
        // An empty edit is refused with a toast, and the edit dialog stays open.
        assertEquals("Please Write Something...", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
    }
}
