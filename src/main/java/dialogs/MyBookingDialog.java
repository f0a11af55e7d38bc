/*
 * Shows the stored user's bookings on two swipeable pages, current and past, with a pair of tab
 * buttons kept in step with the pager. The constructor builds the pages and finds each page's
 * list. show() starts the fetch shortly after the dialog appears, and makeJSONObjectRequest passes
 * the JSON reply to init, which attaches a MyBookingAdapter to each list. Tapping a tab moves the
 * pager, and swiping the pager calls changeTab, so both paths end with the same button selected.
 * The other buttons open the slider, a new BookingDialog through Controller, or the help screen.
 */
package dialogs;

import adapters.MyBookingAdapter;
import adapters.MyPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyBookingDialog extends BaseDialog implements View.OnClickListener {

    private Button btnPastBooking;
    private Button btnCurrentBooking;
    private ViewPager viewPager;
    /**
     * Holds the two pager pages in a fixed order: index 0 is current bookings and index 1 is past
     * bookings. The list lookups and changeTab's indexes rely on this order.
     */
    private ArrayList<ViewGroup> views;

    private ListView listViewCurrentBooking;
    private ListView listViewPastBooking;

    public MyBookingDialog(Context context) {
        super(context, "Booking");
        setContentView(R.layout.my_booking_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);

        TextView txtGenre = ((TextView) findViewById(R.id.txtGenre));
        txtGenre.setText(context.getResources().getString(R.string.my_bookings));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.booking_bg));

        findViewById(R.id.btnMakeBooking).setOnClickListener(this);
        btnCurrentBooking = (Button) findViewById(R.id.btnCurrentBooking);
        btnPastBooking = (Button) findViewById(R.id.btnPastBooking);

        // Runs only after both tab buttons are looked up, since changeTab dereferences them, and
        // marks the current-bookings tab before the pager exists.
        changeTab(0);

        btnCurrentBooking.setOnClickListener(this);
        btnPastBooking.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab buttons in step when the user swipes between pages instead of
                // tapping a tab.
                changeTab(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The cast requires the dialog to be built with an Activity context; any other Context
        // throws ClassCastException here.
        LayoutInflater inflator = ((Activity) context).getLayoutInflater();
        views = new ArrayList<>();
        views.add((ViewGroup) inflator.inflate(R.layout.current_booking_layout, null));
        views.add((ViewGroup) inflator.inflate(R.layout.past_booking_layout, null));

        viewPager.setAdapter(new MyPagerAdapter(views));

        listViewCurrentBooking = (ListView) views.get(0).findViewById(R.id.listViewCurrentBooking);
        listViewPastBooking = (ListView) views.get(1).findViewById(R.id.listViewPastBooking);


        // Each page has its own view with id empty_list_view, so the lookup is scoped to that
        // page's root and not to the dialog.
        listViewCurrentBooking.setEmptyView(views.get(0).findViewById(R.id.empty_list_view));
        listViewPastBooking.setEmptyView(views.get(1).findViewById(R.id.empty_list_view));
        findViewById(R.id.btnInfo).setOnClickListener(this);
    }

    /**
     * Selects the button that matches the page index: 0 highlights current, 1 highlights past, and
     * any other value clears both.
     */
    private void changeTab(int id) {

        btnCurrentBooking.setSelected(id == 0);
        btnPastBooking.setSelected(id == 1);

    }

    /**
     * A key whose value is JSON null reads back as the string "null" through getString, so that
     * list is skipped and keeps showing its empty view. A missing key or a non-object array
     * element throws and is caught and printed. Current is handled before past, so a failure on
     * the current list also leaves the past list unset.
     */
    private void init(JSONObject myBookings) {
        try {
            if (myBookings == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                if (myBookings.getString("current_booking_list").compareToIgnoreCase("null") != 0) {
                    JSONArray jsonArray = myBookings.getJSONArray("current_booking_list");
                    ArrayList<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add((JSONObject) jsonArray.get(i));
                    }
                    // The third argument is false for current bookings and true for past ones.
                    MyBookingAdapter dTopicListAdapter = new MyBookingAdapter(context, list, false);
                    listViewCurrentBooking.setAdapter(dTopicListAdapter);
                    listViewCurrentBooking.setDivider(null);
                    listViewCurrentBooking.setDividerHeight(Utils.dpToPx(1));
                }

                if (myBookings.getString("past_booking_list").compareToIgnoreCase("null") != 0) {
                    JSONArray jsonArray = myBookings.getJSONArray("past_booking_list");
                    ArrayList<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add((JSONObject) jsonArray.get(i));
                    }
                    MyBookingAdapter dTopicListAdapter = new MyBookingAdapter(context, list, true);
                    listViewPastBooking.setAdapter(dTopicListAdapter);
                    listViewPastBooking.setDivider(null);
                    listViewPastBooking.setDividerHeight(Utils.dpToPx(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeJSONObjectRequest() {
        // The URL is built from the stored user id and getRwaid value, so both must be set in
        // AppPreference before the dialog is shown.
        String urlJsonObj = Api.API_MY_BOOKING(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(urlJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // init treats a null reply as a network failure and shows a message dialog.
                init(jsonObject);
            }
        }, context.getString(R.string.loading));
    }

    @Override
    public void dismiss() {
        // Notifies Controller before the base dismissal runs.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnMakeBooking) {
            Controller.getInstance().showDialog(new BookingDialog(context));
        } else if (v.getId() == R.id.btnCurrentBooking) {
            // setCurrentItem also fires onPageSelected when the page actually changes, so
            // changeTab may run twice with the same index; both calls leave the same state.
            viewPager.setCurrentItem(0);
            changeTab(0);
        } else if (v.getId() == R.id.btnPastBooking) {
            viewPager.setCurrentItem(1);
            changeTab(1);
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.MY_BOOKING);
        }
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("My Bookings Screen");
        findViewById(R.id.autoSearch).setFocusable(false);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest();
                // The flag is saved before the help dialog opens, so the automatic help appears
                // only the first time; the info button can still open it later.
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.MY_BOOKING.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.MY_BOOKING.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_BOOKING);
                }
            }
        }, 100);
    }


}
