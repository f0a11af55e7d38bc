/*
 * Shows a bookings screen with a month calendar grid, a horizontal strip of bookable facilities
 * and a list of bookings for a tapped day. The constructor builds the views and the first month's
 * GridCellAdapter. show() then posts, 100 ms later, the request whose response init() turns into
 * facility icons and whose booking list it hands to the adapter. Tapping a facility refetches that
 * facility's bookings into the adapter, and tapping a day fetches that date for the selected
 * facility, which loadList() draws as rows. The month arrows swap in a new adapter that keeps the
 * current booking list.
 */
package dialogs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.GridCellAdapter;
import utils.Utils;

public class BookingDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Pattern for the month heading above the grid: the full month name followed by the four-digit
     * year.
     */
    private static final String dateTemplate = "MMMM yyyy";
    private HorizontalScrollView facilityScrollView;
    private LinearLayout bookingListContainer, facilityContainer;
    /**
     * Holds the month shown in the heading; its day is set to the 1st whenever the arrows change
     * month.
     */
    private Calendar _calendar;
    /**
     * month is 1-based (1 to 12), unlike Calendar.MONTH, and year is the full year; both are
     * passed to GridCellAdapter in that form.
     */
    private int month, year;
    /**
     * A new instance replaces this on every month change, so code that updates bookings must read
     * this field at that moment rather than keep an earlier reference.
     */
    private GridCellAdapter adapter;
    private GridView calendarView;
    private TextView currentMonth;
    private ImageView prevMonth, nextMonth;
    /**
     * One icon per entry of the response's facility array, in the same order; each icon's view id
     * holds the facility id and its tag holds the uppercased name.
     */
    private ImageView[] facilities;
    /**
     * Index into facilities of the selected facility; it starts at 0, so the first facility is
     * selected after init().
     */
    private int currentSelectedFacilities = 0;
    /**
     * Booking list URL for the stored rwaid, built once in the constructor and requested from
     * show().
     */
    private String url;
    /**
     * Latest booking list received; kept so that a new month's adapter shows the same bookings.
     */
    private JSONArray bookingList;
    private CalendarView calendar;
    /**
     * JSON entry of the selected facility, handed to MakeBookingDialog.
     */
    JSONObject selectedFacility;
    /**
     * Callback through which the calendar adapter reports a tapped day.
     */
    public interface OnDateClickListener {
        void onClick(Date date);
    }

    /**
     * Fetches the tapped day's bookings for the selected facility and draws them through
     * loadList(). It does nothing until init() has created at least one facility icon.
     */
    OnDateClickListener dateClickListener = new OnDateClickListener() {
        @Override
        public void onClick(Date date) {
            if (facilities != null && facilities.length > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The date is year-month-day with no zero padding and 1 added to the zero-based
                // month, so month index 2 and day 5 end in "-3-5". The facility id is the icon's
                // view id set in init().
                String url = Api.API_BOOKING_LIST_DATE_WISE(AppPreference.getInstance(context).getRwaid(), cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH), facilities[currentSelectedFacilities].getId());
                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadList(response);
                    }
                }, context.getResources().getString(R.string.loading));
            }
        }
    };

    public BookingDialog(Context context) {
        super(context);
        // The request itself waits until show(), so the views built below exist before any
        // response arrives.
        url = Api.API_BOOKING_LIST(AppPreference.getInstance(context).getRwaid());

        setContentView(R.layout.booking_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        ((ImageView) findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.txtGenre);
        title.setText(context.getString(R.string.bookings));
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.booking_bg));

        facilityScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewFacilityContainer);
        facilityContainer = (LinearLayout) findViewById(R.id.facilityContainer);

        // Must run before any response is handled, because init() and the month arrows use the
        // adapter it creates.
        initializeCalendar();

        bookingListContainer = (LinearLayout) findViewById(R.id.bookingListContainer);

        findViewById(R.id.btnMyBooking).setOnClickListener(this);
        findViewById(R.id.btnMakeBooking).setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);

        // Requests a banner ad built with default request settings.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds the facility strip from the first response and loads its booking list into the
     * calendar adapter. A null response only shows the network message. Any parsing exception is
     * printed and ends the rest of the method.
     */
    private void init(JSONObject response) {
        try {
            if (response == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                // A JSON null for this key reads back as the text null, so this check tells an
                // absent facility list from a real array. With no list, or an empty one, the
                // make-booking button is hidden.
                if (response.getString("rwa_facility").compareToIgnoreCase("null") != 0) {
                    JSONArray facilityArray = response.getJSONArray("rwa_facility");
                    if (facilityArray.length() <= 0) {
                        findViewById(R.id.btnMakeBooking).setVisibility(View.GONE);
                    }

                    facilities = new ImageView[facilityArray.length()];

                    // All facility views go into this single row, which is added to
                    // facilityContainer after the loop.
                    LinearLayout facilityHorizontalContainer = new LinearLayout(context);
                    for (int i = 0; i < facilityArray.length(); i++) {
                        JSONObject facilityObj = (JSONObject) facilityArray.get(i);

                        View v = LayoutInflater.from(context).inflate(R.layout.booking_facility_view, null);
                        final ImageView facilityIcon = (ImageView) v.findViewById(R.id.imgBookingFacilityIcon);
                        facilities[i] = facilityIcon;
                        // Tinting can only happen once the image has loaded, so it is done in the
                        // Picasso callback: the selected facility gets the booking colour, the rest
                        // the inactive colour. Load failures leave the icon untinted.
                        Picasso.with(context).load(facilityObj.getString("facilityImg")).into(facilityIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                Drawable drawable = facilityIcon.getDrawable();
                                if (drawable != null) {
                                    if (facilityIcon == facilities[currentSelectedFacilities]) {
                                        drawable.setColorFilter(ContextCompat.getColor(context, R.color.booking_bg), PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        drawable.setColorFilter(ContextCompat.getColor(context, R.color.notice_inactive), PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });
                        TextView facilityTxt = (TextView) v.findViewById(R.id.txtBookingFacilityName);
                        String facilityName = facilityObj.getString("facilityName").toUpperCase();
                        facilityTxt.setText(facilityName);
                        // Both values are read back later: the tag as the facility name for
                        // MakeBookingDialog, and the id as the facility id in request URLs.
                        facilityIcon.setTag(facilityName);
                        facilityIcon.setId(facilityObj.getInt("facility_id"));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // 10 dp on the left, right and bottom, and none on top.
                        int margin = Utils.dpToPx(10);
                        params.setMargins(margin, 0, margin, margin);
                        facilityHorizontalContainer.addView(v, params);

                        // A tap on the icon that is already selected does nothing. Otherwise the
                        // loop tints the tapped icon with the booking colour and the others with
                        // the inactive colour. It also clears the day's booking rows, stores the
                        // new index and requests that facility's bookings for this user and rwaid.
                        facilityIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (v != facilities[currentSelectedFacilities]) {
                                    for (int i = 0; i < facilities.length; i++) {
                                        ImageView imageView = facilities[i];
                                        Drawable drawable = imageView.getDrawable();
                                        if (v == imageView) {
                                            bookingListContainer.removeAllViews();
                                            currentSelectedFacilities = i;
                                            if (drawable != null) {
                                                drawable.setColorFilter(ContextCompat.getColor(context, R.color.booking_bg), PorterDuff.Mode.SRC_ATOP);
                                            }

                                            String url = Api.API_BOOKING_LIST_FACILITIES_WISE(AppPreference.getInstance(context).getUserId(),
                                                    AppPreference.getInstance(context).getRwaid(), v.getId());
                                            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    try {
                                                        if (response == null) {
                                                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                                        } else {
                                                            // A null list becomes an empty array, so the
                                                            // calendar drops the previous facility's bookings
                                                            // instead of keeping them.
                                                            if (response.getString("booking_list").compareToIgnoreCase("null") != 0) {
                                                                bookingList = response.getJSONArray("booking_list");
                                                                // The adapter field is read when the response
                                                                // arrives, so the list reaches whichever month's
                                                                // adapter is on screen then.
                                                                adapter.setBookingList(bookingList);
                                                                adapter.notifyDataSetChanged();
                                                            } else {
                                                                bookingList = new JSONArray();
                                                                adapter.setBookingList(bookingList);
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, context.getString(R.string.please_wait));

                                        } else {
                                            if (drawable != null) {
                                                drawable.setColorFilter(ContextCompat.getColor(context, R.color.notice_inactive), PorterDuff.Mode.SRC_ATOP);
                                            }
                                        }
                                    }
                                    // Runs after the loop so it uses the index just stored.
                                    try {
                                        selectedFacility = (JSONObject) facilityArray.get(currentSelectedFacilities);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    facilityContainer.addView(facilityHorizontalContainer, params);

                    // The first facility, index 0, is the initial selection. Unlike the
                    // facility-wise response, booking_list is read here without the null-text
                    // check, so a non-array value throws and the exception is only printed.
                    selectedFacility = (JSONObject) facilityArray.get(currentSelectedFacilities);
                    bookingList = response.getJSONArray("booking_list");
                    adapter.setBookingList(bookingList);
                    adapter.notifyDataSetChanged();
                } else {
                    findViewById(R.id.btnMakeBooking).setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the grid for the current month in the default locale and wires the arrow views. This
     * first adapter gets the dialog's context, while later months get the application context.
     */
    private void initializeCalendar() {
        _calendar = Calendar.getInstance(Locale.getDefault());
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        calendarView = (GridView) findViewById(R.id.calendar);
        calendarView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // month is already 1-based here, matching what setGridCellAdapterToDate passes later.
        adapter = new GridCellAdapter(context, R.id.calendar_day_gridcell, month, year);
        adapter.notifyDataSetChanged();
        adapter.setListener(dateClickListener);
        calendarView.setAdapter(adapter);

        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        currentMonth = (TextView) findViewById(R.id.currentMonth);
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        // Seven columns, one for each weekday.
        setGridViewHeightBasedOnChildren(calendarView, 7);

    }

    /**
     * Replaces the rows under the calendar with one row per booking_list entry, showing its time
     * and its createdby value. Exceptions are swallowed, so rows added before a bad entry stay on
     * screen.
     */
    private void loadList(JSONObject response) {
        try {
            bookingListContainer.removeAllViews();
            JSONArray bookingArray = response.getJSONArray("booking_list");
            for (int i = 0; i < bookingArray.length(); i++) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.booking_list_view, null);
                JSONObject bookingObj = (JSONObject) bookingArray.get(i);
                TextView date = (TextView) v.findViewById(R.id.txtDate);
                // When both times are midnight, the free-text time field is shown. Otherwise start
                // and end are each converted by Utils.getTimeINAMPMFormat and joined with " - ".
                if (bookingObj.getString("starttime").equalsIgnoreCase("00:00:00") && bookingObj.getString("endtime").equalsIgnoreCase("00:00:00")) {
                    date.setText(bookingObj.getString("time"));
                } else {
                    date.setText(Utils.getTimeINAMPMFormat(bookingObj.getString("starttime")) + " - " + Utils.getTimeINAMPMFormat(bookingObj.getString("endtime")));
                }
                TextView name = (TextView) v.findViewById(R.id.txtName);
                name.setText(bookingObj.getString("createdby"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, Utils.dpToPx(2), 0, 0);
                bookingListContainer.addView(v, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the given URL and passes the response to init() with the please-wait text.
     */
    private void makeJSONObjectRequest(String url) {
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }
        }, context.getResources().getString(R.string.please_wait));
    }

    /**
     * Swaps in a new adapter for the given 1-based month and year. The heading calendar moves to
     * the 1st of that month, using month - 1 because Calendar months start at 0. The saved booking
     * list and the date listener are copied over, so the new month behaves like the old one.
     */
    private void setGridCellAdapterToDate(int month, int year) {
        adapter = new GridCellAdapter(context.getApplicationContext(), R.id.calendar_day_gridcell, month, year);
        _calendar.set(year, month - 1, 1);
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        adapter.setBookingList(bookingList);
        adapter.setListener(dateClickListener);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
        setGridViewHeightBasedOnChildren(calendarView, 7);

    }

    @Override
    public void dismiss() {
        // Tells Controller this dialog is going away before the window closes.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v == prevMonth) {
            // Wraps across years: going back from month 1 gives month 12 of the previous year.
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setGridCellAdapterToDate(month, year);
        } else if (v == nextMonth) {
            // Since month stays within 1 to 12, this means month 12, which rolls over to month 1
            // of the next year.
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            setGridCellAdapterToDate(month, year);
        } else if (v.getId() == R.id.btnMyBooking) {
            Controller.getInstance().showDialog(new MyBookingDialog(context));
        } else if (v.getId() == R.id.btnMakeBooking) {
            // Does nothing until init() has created the icons.
            if (facilities != null) {
                Drawable drawableTmp = facilities[currentSelectedFacilities].getDrawable();
                Drawable drawable = null;
                if (drawableTmp != null)
                    drawable = drawableTmp.getConstantState().newDrawable();
                // The facility name comes from the icon tag and the facility id from its view id,
                // both set in init().
                Controller.getInstance().showDialog(new MakeBookingDialog(context, (String) facilities[currentSelectedFacilities].getTag(),
                        drawable, "" + facilities[currentSelectedFacilities].getId(), selectedFacility));
            }
        } else if (v.getId() == R.id.btnLeft) {
            // Moves the facility strip one arrow step to the left; btnRight does the same to the
            // right.
            facilityScrollView.arrowScroll(View.FOCUS_LEFT);
        } else if (v.getId() == R.id.btnRight) {
            facilityScrollView.arrowScroll(View.FOCUS_RIGHT);
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.BOOKINGS);
        }
    }

    /**
     * Sizes a GridView so all its rows show without scrolling. The first cell is measured
     * unconstrained, since measure(0, 0) passes UNSPECIFIED specs, and its height is multiplied by
     * the row count. The adapter must hold at least one item, because position 0 is always
     * measured.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {

            int items = listAdapter.getCount();

            View listItem = listAdapter.getView(0, null, gridView);
            listItem.measure(0, 0);
            int totalHeight = listItem.getMeasuredHeight();


            // items / columns is integer division done before the float cast, so 42 cells in 7
            // columns give 6 rows and 45 cells also give 6. With 7 or fewer cells the height stays
            // at one row.
            if (items > columns) {
                float x = items / columns;
                int rows = (int) x;
                totalHeight *= rows;
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("BookingScreen");
        // The first request and the help check run 100 ms after the window is shown, on the thread
        // that called show().
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest(url);
                // The flag is stored before the help dialog opens, so the help appears on its own
                // only on the first visit.
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.BOOKINGS.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.BOOKINGS.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.BOOKINGS);
                }
            }
        }, 100);
    }
}
