/*
 * Runs the booking form for one facility. The constructor reads the facility JSON to choose which
 * sections appear: charges, notes, advance-booking days, and either an end date with start and end
 * time spinners or a shift spinner. The start date picker and the two time spinners feed shared
 * state: the isStarDateSet and isEndDateSet flags and the startTime and endTime strings, which
 * setStartTimeAdapter and setEndTimeAdapter read to rebuild the hourly slots. The submit button
 * checks the inputs in a fixed order, builds the request URL from the date texts and selections,
 * and sends it through AppController. The response handler then shows a confirmation dialog and
 * closes this one, or shows a MsgDialog. startDatePickerDialog must exist before either adapter
 * method runs, and endDatePickerDialog exists only after the end date text has been tapped.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

/**
 * Receives clicks for every view the constructor registers, which are the icon, back, both date
 * texts, submit and info, and routes them by view id in onClick.
 */
public class MakeBookingDialog extends BaseDialog implements
        View.OnClickListener {
    /**
     * Assigned at the end of the constructor. A case-insensitive match with "parking" shows the
     * vehicle number field and makes it required on submit, and the name is also sent with the
     * request.
     */
    private final String name;
    /**
     * Its DatePicker holds the current start date, which is read by both adapter methods and used
     * as the end picker's floor. Until the user picks a date, it holds the default of today plus
     * the advance-booking days.
     */
    private DatePickerDialog startDatePickerDialog;
    /**
     * Stays null until the end date text is tapped, and a new instance is built on every tap.
     */
    private DatePickerDialog endDatePickerDialog;
    private TextView txtPickAStartDate, txtPickAEndDate, txtFacilityCharges, txtAdvBkDuration, txtNotesRules;
    private LinearLayout ll_adBooking_Duration,
            ll_facility_chargess, ll_start_date_time, ll_end_date_time,
            ll_notes_rules;
    private String api_url;
    /**
     * startTime and endTime hold the spinner text exactly as selected, including the "START TIME"
     * or "END TIME" placeholder. waiting holds the advance-booking days as a string and is parsed
     * into a day offset.
     */
    private String startTime = "", endTime = "", waiting;
    /**
     * Picking a start date sets the first flag and clears the second, so the end slots fall back
     * to the full-day range until a new end date is picked.
     */
    private boolean isStarDateSet, isEndDateSet;
    private Spinner spinnerStartTime, spinnerEndTime, spinnerShift;
    /**
     * Parallel to arr_shift_price: the shift name at index i is priced by entry i of the other
     * list.
     */
    private ArrayList<String> arr_shift;
    private ArrayList<String> arr_shift_price;
    private JSONObject facilityData;
    private String fId;
    /**
     * The value "0" selects the date-range flow with an hourly charge. The value "1" hides the end
     * date section and the start time spinner and shows the shift spinner.
     */
    private String type;


    /**
     * Each JSON read sits in one try block. A JSONException is printed and skips the rest of that
     * block, but construction continues with the date picker and spinners.
     */
    public MakeBookingDialog(Context context, String name, Drawable icon,
                             String fId, JSONObject object) {
        super(context, "Make Booking");

        // Created before the JSON block so the shift loop and the shift listener always have lists
        // to use.
        arr_shift = new ArrayList<>();
        arr_shift_price = new ArrayList<>();

        setContentView(R.layout.make_booking);

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        TextView txt_genre = (TextView) findViewById(R.id.txtGenre);
        txt_genre.setText(context.getResources().getString(R.string.bookings));
        txt_genre.setBackgroundColor(ContextCompat.getColor(context, R.color.booking_bg));
        this.facilityData = object;
        this.fId = fId;
        txtPickAStartDate = (TextView) findViewById(R.id.txtPickStartDate);
        txtPickAEndDate = (TextView) findViewById(R.id.txtPickAEndDate);
        txtFacilityCharges = (TextView) findViewById(R.id.txtFacilityCharges);
        txtAdvBkDuration = (TextView) findViewById(R.id.txtAdvBkDuration);
        txtNotesRules = (TextView) findViewById(R.id.txtNotesRules);
        ll_adBooking_Duration = (LinearLayout) findViewById(R.id.ll_adBooking_Duration);
        ll_facility_chargess = (LinearLayout) findViewById(R.id.ll_facility_chargess);
        ll_start_date_time = (LinearLayout) findViewById(R.id.ll_start_date_time);
        ll_end_date_time = (LinearLayout) findViewById(R.id.ll_end_date_time);
        ll_notes_rules = (LinearLayout) findViewById(R.id.ll_notes_rules);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);
        spinnerStartTime = (Spinner) findViewById(R.id.spinnerStartTime);
        spinnerEndTime = (Spinner) findViewById(R.id.spinnerEndTime);
        spinnerShift = (Spinner) findViewById(R.id.spinnerShift);
        txtPickAStartDate.setOnClickListener(this);
        txtPickAEndDate.setOnClickListener(this);
        try {
            // getString throws if a key is absent, so a facility object missing any of these four
            // keys skips all the section setup below.
            type = facilityData.getString("type");
            String charge = facilityData.getString("chargePrice");
            waiting = facilityData.getString("advanceBookingDuration");
            String notesRules = facilityData.getString("NotesRules");

            // The charges row is toggled only for type "0" and is shown only when the charge is
            // neither blank nor "0". Other types keep the layout's default visibility.
            if (type.equalsIgnoreCase("0")) {
                if (!charge.trim().equalsIgnoreCase("") && !charge.trim().equalsIgnoreCase("0")) {
                    ll_facility_chargess.setVisibility(View.VISIBLE);
                } else {
                    ll_facility_chargess.setVisibility(View.GONE);
                }
            }
            // Set for every type. For type "1" the shift listener replaces it with the per-shift
            // price.
            txtFacilityCharges.setText("Rs." + charge + " per Hour");

            if (!notesRules.trim().equalsIgnoreCase("")) {
                ll_notes_rules.setVisibility(View.VISIBLE);
                txtNotesRules.setText(notesRules);
            }

            // A blank or zero value becomes "0", so the day offset computed below is zero.
            if (!waiting.trim().equalsIgnoreCase("") && !waiting.trim().equalsIgnoreCase("0")) {
                ll_adBooking_Duration.setVisibility(View.VISIBLE);
                txtNotesRules.setText(notesRules);
                txtAdvBkDuration.setText(waiting + " Days");
            } else {
                waiting = "0";
            }
            // Read before the type test, so a missing "shifting" key throws for any type and skips
            // the shift listener below.
            JSONArray shifting = facilityData.getJSONArray("shifting");
            if (type.equalsIgnoreCase("1")) {
                ll_end_date_time.setVisibility(View.GONE);
                spinnerStartTime.setVisibility(View.GONE);
                spinnerShift.setVisibility(View.VISIBLE);

                JSONArray jsonArray = facilityData.getJSONArray("shifting_price");
                // Indexes the price array by the shift index, so it needs at least as many entries
                // as "shifting". For example, shifts ["Morning","Evening"] with prices
                // ["500","800"] make position 1 show "Rs. 800 per Shift".
                for (int i = 0; i < shifting.length(); i++) {
                    arr_shift.add(shifting.get(i).toString());
                    arr_shift_price.add(jsonArray.get(i).toString());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spiner_child, arr_shift);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerShift.setAdapter(dataAdapter);
            }
            spinnerShift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    txtFacilityCharges.setText("Rs. " + arr_shift_price.get(position) + " per Shift");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }


        ((ImageView) findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);
        Calendar newCalendar = Calendar.getInstance();
        // Moves the default and minimum start date forward by the advance days. With waiting "3"
        // on the 10th, the picker opens on the 13th and earlier days cannot be chosen.
        newCalendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(waiting));
        startDatePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Any new start date invalidates a previously picked end date for slot
                        // purposes.
                        isStarDateSet = true;
                        isEndDateSet = false;
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // Builds d/M/yyyy without zero padding. The month is shifted by one
                        // because Calendar months start at 0, so month index 2 displays as 3.
                        // Submit later splits this text on "/".
                        final String dateDisplayed = newDate
                                .get(Calendar.DAY_OF_MONTH)
                                + "/"
                                + (newDate.get(Calendar.MONTH) + 1)
                                + "/" + newDate.get(Calendar.YEAR);
                        // Keeps the picker's stored date equal to the choice, since the adapter
                        // methods and the end picker read the date back from getDatePicker.
                        startDatePickerDialog.updateDate(year, monthOfYear,
                                dayOfMonth);
                        txtPickAStartDate.setText(dateDisplayed);
                        // Start slots are rebuilt first because picking today limits them to later
                        // hours. End slots then revert to the full range because isEndDateSet was
                        // just cleared.
                        setStartTimeAdapter();
                        setEndTimeAdapter();
                    }
                }, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));

        startDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnMakeBooking).setOnClickListener(this);

        ((ImageView) findViewById(R.id.imgBookingFacilityIcon))
                .setImageDrawable(icon);
        ((TextView) findViewById(R.id.txtFacilityName)).setText(name);

        ((ImageView) findViewById(R.id.imgIndi1)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imgIndi2)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imgIndi3)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.imgIndi4)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Zero-pads day and month, unlike the picked dates, so day 7 of month 9 renders as
        // "07/09/" followed by the year.
        String currDate = context.getResources().getString(R.string.bookings)
                + ": "
                + ((day < 10) ? ("0" + day) : day)
                + "/"
                + ((month < 10) ? ("0" + month) : month)
                + "/"
                + c.get(Calendar.YEAR);
        ((TextView) findViewById(R.id.txtBookingInfo)).setText(currDate);

        // Stores each chosen start time and rebuilds the end slots, so a same-day end list always
        // begins after the start hour.
        spinnerStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                startTime = parent.getItemAtPosition(position).toString();
                setEndTimeAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerEndTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                endTime = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both flags are still false here, so both spinners start with their full 6:00-based
        // ranges.
        setStartTimeAdapter();
        setEndTimeAdapter();
        findViewById(R.id.btnInfo).setOnClickListener(this);
        this.name = name;
        // Only reveals the field; the vehicle number is enforced on submit.
        if (name.compareToIgnoreCase("parking") == 0) {
            findViewById(R.id.edtVehicleNumber).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the end slots. When both dates are set and fall on the same day, the list starts at
     * the hour after startTime's hour; otherwise it runs from 6:00. Hour 24 is listed as "23:59".
     * For example, startTime "14:00" on one day gives "15:00" through "23:00" and then "23:59".
     */
    private void setEndTimeAdapter() {
        List<String> arr_slots_first = new ArrayList<String>();
        List<String> arr_slots = new ArrayList<String>();
        if (isEndDateSet && isStarDateSet) {
            int day1 = startDatePickerDialog.getDatePicker().getDayOfMonth();
            int month1 = startDatePickerDialog.getDatePicker().getMonth();
            int year1 = startDatePickerDialog.getDatePicker().getYear();
            int day2 = endDatePickerDialog.getDatePicker().getDayOfMonth();
            int month2 = endDatePickerDialog.getDatePicker().getMonth();
            int year2 = endDatePickerDialog.getDatePicker().getYear();

            // Compares the pickers' fields rather than the displayed texts, so the test follows
            // the stored dates.
            if (day1 == day2 && month1 == month2 && year1 == year2) {
                try {
                    String[] splt1 = startTime.split(":");
                    // Only the text before the first ":" counts, so minutes in startTime are
                    // ignored.
                    for (int i = Integer.parseInt(splt1[0]) + 1; i <= 24; i++) {
                        if (i == 24)
                            arr_slots.add("23:59");
                        else
                            arr_slots.add(i + ":00");
                    }
                } catch (Exception e) {
                    // Reached when startTime is empty or the "START TIME" placeholder, since
                    // parseInt then throws. The full 6:00 to 23:59 range is offered instead.
                    for (int i = 6; i <= 24; i++) {
                        if (i == 24)
                            arr_slots.add("23:59");
                        else
                            arr_slots.add(i + ":00");
                    }
                }
            } else {
                for (int i = 6; i <= 24; i++) {
                    if (i == 24)
                        arr_slots.add("23:59");
                    else
                        arr_slots.add(i + ":00");
                }
            }
        } else {
            for (int i = 6; i <= 24; i++) {
                if (i == 24)
                    arr_slots.add("23:59");
                else
                    arr_slots.add(i + ":00");
            }
        }
        // The placeholder is always position 0, so no real time sits there; submit rejects it when
        // it is still selected.
        arr_slots_first.add("END TIME");
        arr_slots_first.addAll(arr_slots);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spiner_child, arr_slots_first);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEndTime.setAdapter(dataAdapter);
    }

    /**
     * Chooses the start slots. If the picked start date is today and a date has actually been
     * picked, the slots run from the next whole hour to 23:00; otherwise they run from 6:00 to
     * 23:00. At 16:40 today the list starts at 17:00, and at any time after 23:00 only the
     * placeholder remains.
     */
    private void setStartTimeAdapter() {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(System
                .currentTimeMillis());
        int day = newCalendar
                .get(Calendar.DAY_OF_MONTH);
        int month = newCalendar.get(Calendar.MONTH);
        int year = newCalendar.get(Calendar.YEAR);
        int hour = newCalendar.get(Calendar.HOUR_OF_DAY);

        int dpDay = startDatePickerDialog.getDatePicker()
                .getDayOfMonth();
        int dpMonth = startDatePickerDialog.getDatePicker()
                .getMonth();
        int dpYear = startDatePickerDialog.getDatePicker()
                .getYear();

        List<String> arr_slots_first = new ArrayList<String>();
        List<String> arr_slots = new ArrayList<String>();
        // isStarDateSet keeps the full list while the picker still shows its default date, even
        // when that default is today.
        if (day == dpDay && month == dpMonth && year == dpYear
                && isStarDateSet) {
            for (int i = hour + 1; i < 24; i++) {
                arr_slots.add(i + ":00");
            }
        } else {
            for (int i = 6; i < 24; i++) {
                arr_slots.add(i + ":00");
            }
        }
        arr_slots_first.add("START TIME");
        arr_slots_first.addAll(arr_slots);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spiner_child, arr_slots_first);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStartTime.setAdapter(dataAdapter);
    }

    @Override
    public void dismiss() {
        // Controller is notified before the superclass closes the window.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (view.getId() == R.id.btnBack) {
            dismiss();
        } else if (view.getId() == R.id.txtPickStartDate) {
            // Resets the end date text whenever the start picker opens, so an end date must be
            // chosen again after the start may change.
            txtPickAEndDate.setText(context.getResources().getString(R.string.pick_end_date));
            startDatePickerDialog.show();
        } else if (view.getId() == R.id.txtPickAEndDate) {
            // The end picker opens on the start picker's current date, or on the default start
            // date if none has been picked yet.
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(startDatePickerDialog.getDatePicker()
                            .getYear(),
                    startDatePickerDialog.getDatePicker()
                            .getMonth(),
                    startDatePickerDialog.getDatePicker()
                            .getDayOfMonth());
            endDatePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            isEndDateSet = true;
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            final String dateDisplayed = newDate
                                    .get(Calendar.DAY_OF_MONTH)
                                    + "/"
                                    + (newDate.get(Calendar.MONTH) + 1)
                                    + "/"
                                    + newDate.get(Calendar.YEAR);
                            txtPickAEndDate
                                    .setText(dateDisplayed);
                            setEndTimeAdapter();
                        }
                    }, newCalendar.get(Calendar.YEAR),
                    newCalendar.get(Calendar.MONTH),
                    newCalendar.get(Calendar.DAY_OF_MONTH));
            // The floor comes from the start date with the current time of day, minus one second,
            // so no end date before the start day can be picked.
            endDatePickerDialog.getDatePicker()
                    .setMinDate(newCalendar.getTimeInMillis() - 1000);
            endDatePickerDialog.show();
        } else if (view.getId() == R.id.btnMakeBooking) {

            //START_DATE
            if (txtPickAStartDate.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.pick_start_date)) == 0) {
                // The start date counts as missing while its text still equals the pick_start_date
                // string.
                Utils.showToast(context, "Please Select Start Date");
            } else if (type.equalsIgnoreCase("0") && txtPickAEndDate.getText().toString().compareToIgnoreCase(context.getResources().getString(R.string.pick_end_date)) == 0) {    //END_DATE
                // An end date is required only for type "0"; the shift flow never shows that
                // field.
                Utils.showToast(context, "Please Select End Date");
            } else if (type.equalsIgnoreCase("0") && startTime == null || startTime.compareToIgnoreCase("START TIME") == 0) {    //START_TIME
                Utils.showToast(context, "Please Select Start Time");
            } else if (type.equalsIgnoreCase("0") && endTime == null || endTime.compareToIgnoreCase("END TIME") == 0) {    //END_TIME
                Utils.showToast(context, "Please Select End Time");
            } else if (startTime.compareToIgnoreCase(endTime) == 0 && (txtPickAStartDate.getText().toString()
                    .compareToIgnoreCase(txtPickAEndDate.getText().toString()) == 0)) {    //VALID_TIME
                // A booking whose start and end times and dates are identical has no length, so it
                // is refused.
                Utils.showToast(context, "Please Set Valid Time Interval");
            } else {
                // For a parking facility with an empty vehicle number, nothing is sent and no
                // message appears here.
                if (name.compareToIgnoreCase("parking") != 0
                        || Validation.hasText((EditText) findViewById(R.id.edtVehicleNumber))) {
                    // Both texts are d/M/yyyy and are reassembled below as year-month-day without
                    // padding, so "5/3/" plus year Y becomes "Y-3-5".
                    String[] stdate = txtPickAStartDate.getText().toString()
                            .split("/");
                    String[] eddate = txtPickAEndDate.getText()
                            .toString().split("/");
                    if (type.equalsIgnoreCase("0")) {

                        // The date-range flow sends both dates and both times and leaves the shift
                        // and price arguments empty.
                        api_url = Api.API_MAKE_BOOKING_NEW(
                                AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(),
                                stdate[2] + "-" + stdate[1] + "-"
                                        + stdate[0], startTime, eddate[2]
                                        + "-" + eddate[1] + "-"
                                        + eddate[0], endTime, fId,
                                ((EditText) findViewById(R.id.edtVehicleNumber))
                                        .getText().toString(), name, type,"","");
                    } else {
                        // The shift flow sends only the start date, the selected shift name, and
                        // the charges text with "Rs. " removed, so "Rs. 800 per Shift" becomes
                        // "800 per Shift".
                        api_url = Api.API_MAKE_BOOKING_NEW(
                                AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(),
                                stdate[2] + "-" + stdate[1] + "-"
                                        + stdate[0], "", "", "", fId,
                                ((EditText) findViewById(R.id.edtVehicleNumber))
                                        .getText().toString(), name, type,
                                spinnerShift.getSelectedItem().toString(), txtFacilityCharges.getText().toString().replace("Rs. ",""));
                    }
                    // The please_wait string goes with the request. A null response shows a
                    // network message. An "error" field equal to "success" shows the confirmation
                    // and closes this dialog. Any other value shows error_msg. Exceptions in the
                    // handler are only printed.
                    AppController.getInstance().getJsonObjectDataFromAPI(api_url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response == null) {
                                    MsgDialog dialog = new MsgDialog(
                                            context,
                                            context.getResources().getString(R.string.please_check_network_connection));
                                    dialog.show();
                                } else if (response.getString("error")
                                        .compareToIgnoreCase(
                                                "success") == 0) {
                                    // The confirmation is handed to Controller before this dialog
                                    // closes.
                                    Controller
                                            .getInstance()
                                            .showDialog(
                                                    new BookingRequestConfirmDialog(
                                                            context,
                                                            response.getString("success_msg")));
                                    dismiss();
                                } else {
                                    MsgDialog msgDialog = new MsgDialog(
                                            context,
                                            response.getString("error_msg"));
                                    msgDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }, context.getString(R.string.please_wait));
                }
            }
        } else if (view.getId() == R.id.btnInfo) {
            // Opens the help content for the bookings category.
            HelpDialog.getInstance(context).show(HelpDialog.category.BOOKINGS);
        }
    }


}
