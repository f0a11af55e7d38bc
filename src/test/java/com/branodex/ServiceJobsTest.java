/*
 * Robolectric tests that drive the service, local business, facility booking, directory, community
 * and payment flows from the home screen against the backend's seeded data. The backend is started
 * before each test and stopped after it. Helpers read the backend's JSON tables (table, last,
 * stored), search view trees for text (row, shows), tap and settle, and replay activity results
 * (answer). services, myServices, bills and pay hold the navigation that several tests repeat.
 * Activities the app starts are not run by Robolectric, so tests build them from the started
 * intents and hand their results back, which is why the calls must come in the order the app made
 * its requests.
 */
package com.branodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdafen.android.sdk.PaymentActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.Backend;
import dialogs.BookingDialog;
import dialogs.BookingRequestConfirmDialog;
import dialogs.ConfirmationDialog;
import dialogs.DirectoryDialog;
import dialogs.MakeBookingDialog;
import dialogs.MyBookingDialog;
import dialogs.RWAListDialog;
import dialogs.RwaDetailDialog;
import dialogs.ServiceCancelDialog;
import dialogs.ServiceConfirmationDialog;
import dialogs.ServiceListDialog;
import dialogs.ServiceList_LocalBizDialog;
import dialogs.ServiceRequestDialog;
import dialogs.ServiceSubList_LocalBizDialog;
import dialogs.ServiceSubList_LocalBizDialog_Details;
import dialogs.ServiceTaskCompleteDialog;
import dialogs.ServiceUnhappyDialog;
import dialogs.ServicesStatusDialog;
import payment.PaymentReceiptDownloadDialog;
import payment.PaymentsActivity;
import views.FastScrollRecyclerViewInterface;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Reads a backend table; getJSONArray throws JSONException if the state has no array under
     * that name.
     */
    private static JSONArray table(String name) throws Exception {
        return Backend.state().getJSONArray(name);
    }

    /**
     * The last row of a table, where a row the app just added is expected to be appended; an empty
     * table throws JSONException.
     */
    private static JSONObject last(JSONArray rows) throws Exception {
        return rows.getJSONObject(rows.length() - 1);
    }

    /** Answers the activity's latest request for a result as the started activity does, and settles. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        // Removes the oldest pending start-for-result from the shadow's queue; if nothing was
        // started for a result it is null and the next line throws NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the result to the activity under the request code of that start, so the app's
        // onActivityResult takes the branch it expects.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        AppHost.settle();
    }

    /** The row of a list or grid (a direct child) that shows this text. */
    private static View row(View list, String text) {
        // Looks only at direct children, so for a RecyclerView or ListView only the rows laid out
        // at that moment are searched.
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        // Buttons and EditTexts are TextViews too, so their text counts; the match is a substring,
        // so "Plumber" also matches any longer text holding it.
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        // A view that is neither a TextView nor a ViewGroup, such as an ImageView, never matches.
        if (!(view instanceof ViewGroup)) return false;
        // Searches depth first and stops at the first child subtree that shows the text.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    /**
     * Finds a backend row by its "id" compared as a string; a missing id fails the test through
     * AssertionError.
     */
    private static JSONObject stored(String table, String id) throws Exception {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i);
        }
        throw new AssertionError("no " + table + " " + id);
    }

    /** Logs Asha in and opens the services list from its home tile. */
    private static ServiceListDialog services(Home_Activity home) {
        // Every service test works as this one seeded user, so the requests and counts below are
        // that user's.
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home.findViewById(R.id.ll_Services));
        return AppHost.shown(ServiceListDialog.class);
    }

    /** Opens My Services through the services list's "in progress" cell. */
    private static View myServices(Home_Activity home) {
        // The in-progress cell's text carries the count of that user's two open requests; a change
        // in that count changes the text this lookup needs.
        AppHost.tapText(services(home).getWindow().getDecorView(), "2 SERVICE REQUEST IN PROGRESS.");
        return AppHost.shown(ServicesStatusDialog.class).findViewById(R.id.my_recycler_view);
    }

    /**
     * A provider's request page lists reviews; a photo picked and cropped is attached; submitting
     * stores the message, the provider and an image and shows a confirmation naming both.
     */
    @Test
    public void requestAServiceOfAProviderWithAPhoto() throws Exception {
        Home_Activity home = AppHost.launch();
        View services = services(home).getWindow().getDecorView();
        AppHost.tapText(services, "ELECTRICIAN");
        AppHost.tapText(services, "Sharma Electricals");
        ServiceRequestDialog request = AppHost.shown(ServiceRequestDialog.class);
        ListView reviews = (ListView) request.findViewById(R.id.listView);
        assertEquals("Quick and tidy.", ((JSONObject) reviews.getAdapter().getItem(1)).getString("descrption"));

        // Permissions are granted first so the upload tap goes straight to picking instead of
        // asking.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        request.findViewById(R.id.btnUpload).performClick();
        File photo = new File(home.getCacheDir(), "tap.png");
        // Writes a small 40 by 30 PNG into the cache so the picker result points at a real,
        // decodable file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        answer(home, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Peeks rather than takes the crop request, so it stays queued for the answer call that
        // follows.
        Intent crop = shadowOf(home).peekNextStartedActivityForResult().intent;
        // Runs the crop activity on the picked image and feeds its own result back to the home
        // activity.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        answer(home, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        View attached = request.findViewById(R.id.ll_rentA);
        // The attachment area turns visible only when the cropped image has been processed, so the
        // test waits for it.
        AppHost.settleUntil(() -> attached.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, attached.getVisibility());

        ((EditText) request.findViewById(R.id.edtComment)).setText("Two switches spark.");
        request.findViewById(R.id.btnSubmit).performClick();
        // Submitting uploads and stores the request before the confirmation dialog appears, so the
        // test waits until it is the latest dialog.
        AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof ServiceConfirmationDialog);
        TextView message = (TextView) AppHost.shown(ServiceConfirmationDialog.class).findViewById(R.id.txtMsg);
        assertEquals("Your request for Electrician has been sent to Sharma Electricals.", message.getText().toString());
        JSONObject stored = last(table("requests"));
        assertEquals("Two switches spark.", stored.getString("message"));
        // The stored request names provider 31, the provider whose page was opened.
        assertEquals("31", stored.getString("provider_id"));
        assertTrue(stored.getString("image").length() > 0);
    }

    /**
     * My Services shows the user's two requests: the pending plumber request can be cancelled and
     * the electrician request can be marked complete.
     */
    @Test
    public void myServicesListsMyRequestsWithTheirStatus() {
        View cards = myServices(AppHost.launch());
        assertEquals(2, ((RecyclerView) cards).getAdapter().getItemCount());
        View plumber = row(cards, "Plumber");
        assertTrue(shows(plumber, "PENDING"));
        assertTrue(shows(plumber, "Request received."));
        assertEquals(View.VISIBLE, plumber.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.VISIBLE, row(cards, "Electrician").findViewById(R.id.btnTaskCompleted).getVisibility());
    }

    /**
     * Cancelling sets request 42 to CANCEL and relabels its card; completing request 41 with a
     * rating and review sets DONE and stores both; the unhappy button then raises its escalation
     * count to 1.
     */
    @Test
    public void cancelCompleteAndMarkUnhappyChangeTheRequests() throws Exception {
        View cards = myServices(AppHost.launch());
        tap(row(cards, "Plumber").findViewById(R.id.btnCancel));
        tap(AppHost.shown(ServiceCancelDialog.class).findViewById(R.id.btnYes));
        assertEquals("CANCEL", stored("requests", "42").getString("status"));
        assertTrue(shows(row(cards, "Plumber"), "CANCELLED BY USER"));

        tap(row(cards, "Electrician").findViewById(R.id.btnTaskCompleted));
        ServiceTaskCompleteDialog complete = AppHost.shown(ServiceTaskCompleteDialog.class);
        ((RatingBar) complete.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) complete.findViewById(R.id.edtReview)).setText("Fan is quiet now.");
        tap(complete.findViewById(R.id.btnSubmit));
        JSONObject done = stored("requests", "41");
        assertEquals("DONE", done.getString("status"));
        assertEquals(4, done.getInt("rating"));
        assertEquals("Fan is quiet now.", done.getString("review"));

        // The unhappy button and the smiley in its dialog are enough to record one escalation.
        tap(row(cards, "Electrician").findViewById(R.id.btnUnhappy));
        tap(AppHost.shown(ServiceUnhappyDialog.class).findViewById(R.id.btnSmiley));
        assertEquals(1, stored("requests", "41").getInt("escalations"));
    }

    /**
     * Local businesses open in their own activity; the category and shop lists filter by search,
     * and a shop opens its details.
     */
    @Test
    public void localBusinessesListCategoriesShopsAndAShop() {
        Home_Activity home = AppHost.launch();
        AppHost.tapText(services(home).getWindow().getDecorView(), "LOCAL BUSINESSES");
        // The activity the services list started is built from its intent, since Robolectric
        // records the start but does not run it.
        Robolectric.buildActivity(VendorListingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppHost.settle();
        View categories = AppHost.shown(ServiceList_LocalBizDialog.class).findViewById(R.id.my_recycler_view);
        assertEquals(2, ((RecyclerView) categories).getAdapter().getItemCount());
        EditText search = (EditText) AppHost.shown(ServiceList_LocalBizDialog.class).findViewById(R.id.autoSearch);
        // The lowercase query matches the category shown in upper case, and the other category is
        // filtered out.
        search.setText("laun");
        AppHost.settle();
        assertTrue(AppHost.shows(categories, "LAUNDRY") && !AppHost.shows(categories, "GROCERY"));
        // Clearing the search brings back the full category list before a category is tapped.
        search.setText("");
        AppHost.settle();
        AppHost.tapText(categories, "GROCERY");
        View shops = AppHost.shown(ServiceSubList_LocalBizDialog.class).findViewById(R.id.my_recycler_view);
        assertEquals(2, ((RecyclerView) shops).getAdapter().getItemCount());
        ((EditText) AppHost.shown(ServiceSubList_LocalBizDialog.class).findViewById(R.id.autoSearch)).setText("dairy");
        AppHost.settle();
        assertTrue(AppHost.shows(shops, "DAILY DAIRY") && !AppHost.shows(shops, "FRESH MART"));
        AppHost.tapText(shops, "DAILY DAIRY");
        ServiceSubList_LocalBizDialog_Details shop = AppHost.shown(ServiceSubList_LocalBizDialog_Details.class);
        assertEquals("Daily Dairy", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("Shop 9, Green Park Market", ((TextView) shop.findViewById(R.id.address)).getText().toString());
        assertEquals("9811300002", ((TextView) shop.findViewById(R.id.mobile_no)).getText().toString());
    }

    /**
     * Books the facility by shift for the date the picker offers, then finds the evening slot with
     * the booker's name on that day of the booking calendar.
     */
    @Test
    public void bookAFacilityByShiftThenSeeTheSlotOnItsDay() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home.findViewById(R.id.ll_Bookings));
        BookingDialog booking = AppHost.shown(BookingDialog.class);
        // Waits until the first facility's image has loaded before tapping, as tapping earlier
        // finds the page still loading.
        AppHost.settleUntil(() -> ((ImageView) booking.findViewById(61)).getDrawable() != null);
        tap(booking.findViewById(62));
        tap(booking.findViewById(R.id.btnMakeBooking));
        MakeBookingDialog form = AppHost.shown(MakeBookingDialog.class);
        tap(form.findViewById(R.id.txtPickStartDate));
        // Accepts the picker's preset date; the message checked below expects it to be two days
        // from today.
        tap(AppHost.shown(DatePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        ((Spinner) form.findViewById(R.id.spinnerShift)).setSelection(1);
        tap(form.findViewById(R.id.btnMakeBooking));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        TextView thanks = (TextView) AppHost.shown(BookingRequestConfirmDialog.class).findViewById(R.id.txtThankYouMsg);
        // The expected date is formatted yyyy-MM-dd in English, the form the confirmation message
        // uses.
        assertEquals("Your booking of Party Lawn on " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime())
                + " is awaiting confirmation by the society office.", thanks.getText().toString());
        JSONObject stored = last(table("bookings"));
        assertEquals("Evening", stored.getString("shift"));
        assertEquals("3000 per Shift", stored.getString("price"));

        tap(booking.findViewById(61));
        tap(booking.findViewById(62));
        // When today plus two days falls in the next month, for example from the 30th of a 31-day
        // month, the calendar must move forward one month first.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) tap(booking.findViewById(R.id.nextMonth));
        // Calendar cells are tagged with the day number, a space, a hyphen, the full English month
        // name, another hyphen and the year, so the cell is found by that tag.
        tap(booking.findViewById(R.id.calendar).findViewWithTag(new SimpleDateFormat("d -MMMM-yyyy", Locale.ENGLISH).format(day.getTime())));
        View slots = booking.findViewById(R.id.bookingListContainer);
        assertTrue(shows(slots, "Evening"));
        assertTrue(shows(slots, "Asha Verma"));
    }

    /**
     * My Bookings splits one current and one past booking; cancelling the pending parking booking
     * after confirmation marks it cancelled on the server and in the list.
     */
    @Test
    public void myBookingsListsCurrentAndPastAndCancelsAPendingOne() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home.findViewById(R.id.ll_Bookings));
        tap(AppHost.shown(BookingDialog.class).findViewById(R.id.btnMyBooking));
        MyBookingDialog mine = AppHost.shown(MyBookingDialog.class);
        ListView current = (ListView) mine.findViewById(R.id.listViewCurrentBooking);
        ListView past = (ListView) mine.findViewById(R.id.listViewPastBooking);
        assertEquals(1, current.getAdapter().getCount());
        assertEquals(1, past.getAdapter().getCount());
        View parking = row(current, "PARKING");
        assertTrue(shows(parking, "DL 01 AB 1234"));
        tap(parking.findViewById(R.id.btnCancel));
        ConfirmationDialog sure = AppHost.shown(ConfirmationDialog.class);
        assertEquals("SURE YOU WANT TO CANCEL?", ((TextView) sure.findViewById(R.id.txtMsg)).getText().toString());
        tap(sure.findViewById(R.id.btnYes));
        assertEquals("cancelled", stored("bookings", "73").getString("status"));
        // The row already on screen is updated in place to show CANCEL.
        assertEquals("CANCEL", ((TextView) parking.findViewById(R.id.txtChild2)).getText().toString());
        // A row built afresh from the adapter must also show CANCEL, and its cancel button has no
        // click listener left.
        View redrawn = current.getAdapter().getView(0, null, current);
        assertEquals("CANCEL", ((TextView) redrawn.findViewById(R.id.txtChild2)).getText().toString());
        assertFalse(redrawn.findViewById(R.id.btnCancel).hasOnClickListeners());
    }

    /**
     * The residents list exposes an A-to-Z index for fast scrolling that follows the search
     * filter; the important numbers page lists emergency numbers.
     */
    @Test
    public void directoryListsResidentsByAToZAndSearchesThem() {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home.findViewById(R.id.ll_Directory));
        DirectoryDialog directory = AppHost.shown(DirectoryDialog.class);
        RecyclerView residents = (RecyclerView) ((ViewGroup) directory.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.my_recycler_view);
        FastScrollRecyclerViewInterface index = (FastScrollRecyclerViewInterface) residents.getAdapter();
        // The index keys come out in this order, a hash sign then A to Z, so the map keeps its
        // keys sorted or in insertion order.
        assertEquals("#ABCDEFGHIJKLMNOPQRSTUVWXYZ", String.join("", index.getMapIndex().keySet()));
        // Before searching, the first resident under R sits at list position 2.
        assertEquals(Integer.valueOf(2), index.getMapIndex().get("R"));
        assertTrue(shows(residents, "Meera Verma"));
        tap(directory.findViewById(R.id.btnSearch));
        ((EditText) directory.findViewById(R.id.autoSearch)).setText("ravi");
        AppHost.settle();
        // A found resident's row shows flat, role and phone on separate lines.
        assertTrue(shows(row(residents, "Ravi Kumar"), "B-101, Tower B\nTenant\n9876500002"));
        assertTrue(!shows(residents, "Meera Verma"));
        // After the search leaves only that resident, the index for R points at position 0, so the
        // index is rebuilt from the filtered list.
        assertEquals(Integer.valueOf(0), index.getMapIndex().get("R"));
        tap(directory.findViewById(R.id.btnImportantNumber));
        // The important numbers page is the third page of the pager.
        View numbers = ((ViewGroup) directory.findViewById(R.id.viewPager)).getChildAt(2);
        assertTrue(shows(row(numbers.findViewById(R.id.my_recycler_view), "Ambulance"), "102"));
    }

    /**
     * The communities list shows two communities; tapping one opens its page with address,
     * description and, for a visitor not logged in, the register prompt, contact details, quick
     * look and map.
     */
    @Test
    public void communitiesListOpensACommunitysPage() {
        Home_Activity home = AppHost.launch();
        tap(home.findViewById(R.id.ll_Community));
        RWAListDialog communities = AppHost.shown(RWAListDialog.class);
        ListView list = (ListView) communities.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View greenPark = row(list, "Green Park Residency");
        assertTrue(shows(greenPark, "City : New Delhi"));
        // Clicks the row through the list with its child index as position and 0 as id, which is
        // what the item-click listener reads.
        list.performItemClick(greenPark, list.indexOfChild(greenPark), 0);
        AppHost.settle();
        RwaDetailDialog page = AppHost.shown(RwaDetailDialog.class);
        assertEquals("Green Park Residency", ((TextView) page.findViewById(R.id.txtRwaName)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.txtAdd)).getText().toString().startsWith("Sector 21, Green Park"));
        assertTrue(((TextView) page.findViewById(R.id.txtDesc)).getText().toString().startsWith("A gated society"));
        // A logged-out visitor is asked to register; the contact details, quick look and map show.
        for (int id : new int[]{R.id.txtRegister, R.id.txtContactDetail, R.id.txtQuickLooks, R.id.webViewMap}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertTrue(shows(page.findViewById(R.id.txtRegister), "REGISTER ME HERE"));
        assertTrue(shows(page.findViewById(R.id.txtContactDetail), "Phone : 01140001111"));
        assertTrue(shows(page.findViewById(R.id.txtQuickLooks), "Flats : 8"));
    }

    /** Asha's bills, opened from the home tile. */
    private static ActivityController<PaymentsActivity> bills(Home_Activity home) {
        // The bills belong to this one seeded user, so the amounts below are that user's.
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home.findViewById(R.id.ll_Payment));
        // The payment screen is a separate activity, built from the intent the home tile started.
        ActivityController<PaymentsActivity> bills = Robolectric.buildActivity(PaymentsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppHost.settle();
        return bills;
    }

    /** Taps Pay, and hands the gateway stand-in's answer back to the bills screen. */
    private static String pay(ActivityController<PaymentsActivity> bills) {
        tap(bills.get().findViewById(R.id.btnPay));
        // Builds the gateway activity from the intent Pay started; during setup it starts the
        // answer intent that goes back to the bills screen.
        Activity gateway = Robolectric.buildActivity(PaymentActivity.class, shadowOf(bills.get()).getNextStartedActivity()).setup().get();
        // Delivers the gateway's answer as a new intent to the bills screen, whose new-intent
        // handling checks the payment.
        bills.newIntent(shadowOf(gateway).getNextStartedActivity());
        TextView title = (TextView) bills.get().findViewById(R.id.tv_payment_success_title);
        // Waits until the outcome title has text and the latest dialog, the progress shown while
        // checking, has closed.
        AppHost.settleUntil(() -> title.getText().length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return title.getText().toString();
    }

    /**
     * The breakup shows two bills whose total, including a late fee, is Rs. 7070.0; the gateway's
     * default unpaid answer fails the transaction and leaves both bills unpaid.
     */
    @Test
    public void billsShowTheirBreakupAndAnUnpaidAnswerLeavesThemUnpaid() throws Exception {
        ActivityController<PaymentsActivity> bills = bills(AppHost.launch());
        ExpandableListView breakup = (ExpandableListView) bills.get().findViewById(R.id.expandable_listview);
        assertEquals(2, breakup.getExpandableListAdapter().getGroupCount());
        assertEquals("Rs. 7070.0", ((TextView) bills.get().findViewById(R.id.txtAmount)).getText().toString());
        // Builds child 1 of group 0 directly from the adapter, so the group does not need
        // expanding first.
        View lateFee = breakup.getExpandableListAdapter().getChildView(0, 1, false, null, breakup);
        assertTrue(shows(lateFee, "Late fee") && shows(lateFee, "Rs. 70.0"));
        assertEquals("Transaction Failed", pay(bills));
        assertTrue(!stored("bills", "1101").getBoolean("paid"));
        assertTrue(!stored("bills", "1102").getBoolean("paid"));
    }

    @Test
    public void aPaidAnswerIsRecordedWithTheServer() throws Exception {
        ActivityController<PaymentsActivity> bills = bills(AppHost.launch());
        // The paid answer is a static switch, so it is reset in finally; otherwise it would leak
        // into later tests in the same process.
        PaymentActivity.setAnswerPaidForTests(true);
        try {
            assertEquals("Thanks for payment!", pay(bills));
        } finally {
            PaymentActivity.setAnswerPaidForTests(false);
        }
        // A paid answer marks both bills paid on the server.
        assertTrue(stored("bills", "1101").getBoolean("paid"));
        assertTrue(stored("bills", "1102").getBoolean("paid"));
    }

    /**
     * The history tab lists the one paid bill; downloading its receipt saves a PDF under the app's
     * files directory and opens it with a view intent.
     */
    @Test
    public void paymentHistoryListsPaidBillsAndDownloadsAReceipt() {
        ActivityController<PaymentsActivity> bills = bills(AppHost.launch());
        PaymentsActivity screen = bills.get();
        // Tapping the tab's custom view switches to tab 1; the history list sits on the pager's
        // second page.
        tap(((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).getCustomView());
        ListView history = (ListView) ((ViewGroup) screen.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
        View paid = history.getAdapter().getView(0, null, history);
        assertTrue(shows(paid, "Rs. 3500.00"));
        tap(paid.findViewById(R.id.btnDwn));
        tap(AppHost.shown(PaymentReceiptDownloadDialog.class).findViewById(R.id.btnReceipt));
        // The receipt is fetched and written before the view intent starts, so the test waits for
        // a started activity.
        AppHost.settleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The file name joins the community name, "Receipt" and the receipt number, under a
        // downloads folder.
        assertTrue(new File(screen.getFilesDir(), "downloads/Green Park Residency_Receipt_GP-2024-01-A101.pdf").length() > 0);
    }

    /**
     * Forms refuse missing input without changing the server: an empty service request, a
     * cancellation with Other chosen but no reason, and a completion missing the review, then
     * missing the rating.
     */
    @Test
    public void serviceFormsRefuseWhatIsMissing() throws Exception {
        Home_Activity home = AppHost.launch();
        View services = services(home).getWindow().getDecorView();
        AppHost.tapText(services, "PLUMBER");
        ServiceRequestDialog request = AppHost.shown(ServiceRequestDialog.class);
        tap(request.findViewById(R.id.btnSubmit));
        assertEquals("Write Your Request...", ((EditText) request.findViewById(R.id.edtComment)).getError().toString());
        // The requests table still has its three seeded rows, so nothing was sent.
        assertEquals(3, table("requests").length());
        request.dismiss();

        AppHost.tapText(services, "2 SERVICE REQUEST IN PROGRESS.");
        View cards = AppHost.shown(ServicesStatusDialog.class).findViewById(R.id.my_recycler_view);
        tap(row(cards, "Plumber").findViewById(R.id.btnCancel));
        ServiceCancelDialog cancel = AppHost.shown(ServiceCancelDialog.class);
        tap(cancel.findViewById(R.id.btnOther));
        tap(cancel.findViewById(R.id.btnYes));
        // With Other chosen and no reason written, Yes keeps the cancel dialog open and the
        // request stays PENDING.
        assertTrue(cancel.isShowing());
        assertEquals("PENDING", stored("requests", "42").getString("status"));
        cancel.dismiss();

        tap(row(cards, "Electrician").findViewById(R.id.btnTaskCompleted));
        ServiceTaskCompleteDialog complete = AppHost.shown(ServiceTaskCompleteDialog.class);
        tap(complete.findViewById(R.id.btnSubmit));
        // The review is checked before the rating, so an empty form shows the review toast first.
        assertEquals("Please write something...", ShadowToast.getTextOfLatestToast());
        ((EditText) complete.findViewById(R.id.edtReview)).setText("Fine.");
        tap(complete.findViewById(R.id.btnSubmit));
        assertEquals("Please rate this service...", ShadowToast.getTextOfLatestToast());
        // Neither refused completion changes request 41 from ASSIGNED.
        assertEquals("ASSIGNED", stored("requests", "41").getString("status"));
    }

    /**
     * The booking form checks its fields in a set order: start date, end date, start time, end
     * time. Each tap shows the toast for the first field still missing, and nothing is stored.
     */
    @Test
    public void bookingFormRefusesWhatIsMissing() throws Exception {
        Home_Activity home = AppHost.launch();
        AppHost.logIn(home, "asha@example.com", "asha123");
        tap(home.findViewById(R.id.ll_Bookings));
        BookingDialog booking = AppHost.shown(BookingDialog.class);
        AppHost.settleUntil(() -> ((ImageView) booking.findViewById(61)).getDrawable() != null);
        tap(booking.findViewById(R.id.btnMakeBooking));
        MakeBookingDialog form = AppHost.shown(MakeBookingDialog.class);
        tap(form.findViewById(R.id.btnMakeBooking));
        assertEquals("Please Select Start Date", ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.txtPickStartDate));
        tap(AppHost.shown(DatePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        tap(form.findViewById(R.id.btnMakeBooking));
        assertEquals("Please Select End Date", ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.txtPickAEndDate));
        tap(AppHost.shown(DatePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE));
        tap(form.findViewById(R.id.btnMakeBooking));
        assertEquals("Please Select Start Time", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinnerStartTime)).setSelection(4);
        AppHost.settle();
        tap(form.findViewById(R.id.btnMakeBooking));
        assertEquals("Please Select End Time", ShadowToast.getTextOfLatestToast());
        // The bookings table keeps its three seeded rows.
        assertEquals(3, table("bookings").length());
    }

    /**
     * A paid answer whose amount differs from the bills' total is refused: the transaction fails
     * and the bill stays unpaid.
     */
    @Test
    public void aGatewayAnswerWhoseAmountIsNotTheBillsFails() throws Exception {
        ActivityController<PaymentsActivity> bills = bills(AppHost.launch());
        tap(bills.get().findViewById(R.id.btnPay));
        // The paid switch is set only while the gateway is built, because its answer is created
        // during setup, and it is reset right after.
        PaymentActivity.setAnswerPaidForTests(true);
        Activity gateway;
        try {
            gateway = Robolectric.buildActivity(PaymentActivity.class, shadowOf(bills.get()).getNextStartedActivity()).setup().get();
        } finally {
            PaymentActivity.setAnswerPaidForTests(false);
        }
        Intent answer = shadowOf(gateway).getNextStartedActivity();
        // Rewrites the Amount inside the payment_id JSON to 3500.00, which differs from the Rs.
        // 7070.0 total shown, before delivering the answer.
        answer.putExtra("payment_id", new JSONObject(answer.getStringExtra("payment_id")).put("Amount", "3500.00").toString());
        bills.newIntent(answer);
        AppHost.settle();
        assertEquals("Transaction Failed", ((TextView) bills.get().findViewById(R.id.tv_payment_success_title)).getText().toString());
        assertTrue(!stored("bills", "1101").getBoolean("paid"));
    }
}
