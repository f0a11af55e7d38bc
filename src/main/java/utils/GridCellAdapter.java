/*
 * Builds the day cells of a one-month calendar grid as strings and renders each as a button,
 * tinting days that have a booking and passing clicks on booked days to a listener. The
 * constructor runs printMonth once, filling list with "day-COLOUR-Month-year" entries padded with
 * neighbouring-month days to whole weeks. getView splits each entry back into day, month name and
 * year. Both getView and onClick ask hasBooking, which scans the JSON booking list given through
 * setBookingList. Month names travel as strings and are turned back into the zero-based index
 * Calendar uses by getMonthInNumber.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.branodex.R;

import dialogs.BookingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String tag = "GridCellAdapter";
    /**
     * Set once in the constructor from findNumberOfEventsPerMonth, which yields an empty map.
     */
    private final HashMap<String, Integer> eventsPerMonthMap;
    /**
     * Parses cell tags such as "5-March-2024" once onClick has removed their spaces.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "dd-MMM-yyyy", Locale.ENGLISH);
    private final String[] weekdays = new String[]{"Sun", "Mon", "Tue",
            "Wed", "Thu", "Fri", "Sat"};
    private final String[] months = {"January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};
    /**
     * February holds 28 here; printMonth adds the leap day itself.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31,
            30, 31, 30, 31};
    private Context context;
    private Button gridcell;
    private TextView num_events_per_day;

    /**
     * One entry per grid cell in display order, filled only by printMonth.
     */
    private List<String> list;
    private int daysInMonth;
    private int currentDayOfMonth;
    private int currentWeekDay;
    /**
     * Turns Calendar's DAY_OF_WEEK, which runs from 1 (Sunday) to 7, into a zero-based column, so
     * a month starting on Sunday needs no leading cells.
     */
    private static final int DAY_OFFSET = 1;
    private BookingDialog.OnDateClickListener listener;
    /**
     * Null until setBookingList is called; hasBooking treats null as no bookings.
     */
    private JSONArray bookingList;

    /**
     * month is 1-based (1 = January) because printMonth subtracts one for every array lookup;
     * textViewResourceId is not read.
     */
    public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
        this.context = context;
        this.list = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        printMonth(month, year);
        eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
    }

    /**
     * Returns a new empty map whatever year and month are given.
     */
    private HashMap<String, Integer> findNumberOfEventsPerMonth(int year,
                                                                int month) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        return map;
    }

    @Override
    public void onClick(View view) {
        // The tag comes from getView as day-Month-year; current-month days keep a trailing space
        // on the day, e.g. "5 -March-2024".
        String date_month_year = (String) view.getTag();
        try {
            // Spaces are removed so the text fits dd-MMM-yyyy; a tag that still fails to parse is
            // caught below and only printed.
            Date date = dateFormatter.parse(date_month_year.replaceAll(" ", ""));
            String[] tokens = date_month_year.split("-");
            // The month name becomes a zero-based index (March gives 2) to compare with
            // Calendar.MONTH; the listener fires only for booked days and only once one is set.
            if (hasBooking(tokens[0], getMonthInNumber(tokens[1]) + "", tokens[2]) && listener != null)
                listener.onClick(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private String getMonthAsString(int i) {
        return months[i];
    }

    /**
     * Matches full month names case-insensitively and returns the zero-based index, or -1 when
     * nothing matches, which equals no Calendar month.
     */
    private int getMonthInNumber(String month) {
        int ans = -1;
        for (int i = 0; i < months.length; i++) {
            if (months[i].compareToIgnoreCase(month) == 0) {
                ans = i;
                break;
            }
        }
        return ans;
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    /**
     * Takes numeric strings that may carry spaces, with a zero-based month. Each booking's
     * booking_start_date is turned into a Date by Utils.getDate and compared on day, month and
     * year, returning true at the first match. The whole list is scanned on every call, and
     * getView calls this for every cell it binds.
     */
    private boolean hasBooking(String day, String month, String year) {

        if (bookingList != null) {
            for (int i = 0; i < bookingList.length(); i++) {
                // Any failure for one entry, such as a missing key or a non-numeric day, is
                // swallowed and the scan goes on with the next booking.
                try {
                    JSONObject jObj = bookingList.getJSONObject(i);
                    String dateStr = jObj.getString("booking_start_date");
                    Date date = Utils.getDate(dateStr, context);
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        if (calendar.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(day.replaceAll(" ", "")) &&
                                calendar.get(Calendar.MONTH) == Integer.parseInt(month.replaceAll(" ", "")) &&
                                calendar.get(Calendar.YEAR) == Integer.parseInt(year.replaceAll(" ", "")))
                            return true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    /**
     * mm is 1-based. Emits leading cells from the previous month, then every day of mm, then cells
     * of the next month until the count is a multiple of seven.
     */
    private void printMonth(int mm, int yy) {
        String curMonth = getMonthAsString(mm - 1);
        daysInMonth = getNumberOfDaysOfMonth(mm - 1);
        GregorianCalendar cal = new GregorianCalendar(yy, mm - 1, 1);
        int preMonth;
        int preMonthYear;
        int nextMonth;
        int nextMonthYear;
        int preMonthDays;
        // December and January wrap across the year: for mm = 1 the previous month is December of
        // yy - 1, and for mm = 12 the next is January of yy + 1.
        if (mm - 1 == 11) {
            preMonth = mm - 2;
            preMonthDays = getNumberOfDaysOfMonth(preMonth);
            preMonthYear = yy;
            nextMonth = 0;
            nextMonthYear = yy + 1;
        } else if (mm - 1 == 0) {
            preMonth = 11;
            preMonthDays = getNumberOfDaysOfMonth(preMonth);
            preMonthYear = yy - 1;
            nextMonth = 1;
            nextMonthYear = yy;
        } else {
            preMonth = mm - 2;
            preMonthDays = getNumberOfDaysOfMonth(preMonth);
            preMonthYear = yy;
            nextMonth = mm;
            nextMonthYear = yy;
        }

        // Calculate the position from where the month must starts on Grid
        int currentMonth = cal.get(Calendar.DAY_OF_WEEK) - DAY_OFFSET;

        // Leap years are judged on yy: February gets its 29th day when shown, and when March is
        // shown the previous-month count becomes 29 so the leading days end on February 29.
        if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
            if (mm == 2) {
                ++daysInMonth;
            } else if (mm == 3) {
                ++preMonthDays;
            }

        }
        // Trailing Month days
        for (int i = 0; i < currentMonth; i++) {
            // Example: March 2024 starts on a Friday, so currentMonth is 5, and February has 29
            // days, so the leading cells read 25 to 29.
            list.add(String.valueOf((preMonthDays - currentMonth + DAY_OFFSET)
                    + i) + "-GREY-" + getMonthAsString(preMonth) + "-"
                    + preMonthYear);
        }

        // Current Month Days
        for (int i = 1; i <= daysInMonth; i++) {
            if (i == getCurrentDayOfMonth()) {
                // Current-month entries put spaces around the first dash, so after splitting, the
                // day and colour parts carry spaces that readers strip before parsing. Today's day
                // number alone decides which entry is BLUE.
                list.add(String.valueOf(i) + " - BLUE-" + getMonthAsString(mm - 1) + "-" + yy);
            } else {
                list.add(String.valueOf(i) + " - WHITE-" + getMonthAsString(mm - 1) + "-" + yy);
            }
        }

        // Leading Month days
        for (int i = 0; i < list.size() % 7; i++) {
            list.add(String.valueOf(i + 1) + " - GREY-" + getMonthAsString(nextMonth) + "-" + nextMonthYear);
        }
    }

    public int getCount() {
        return list.size();
    }

    public String getItem(int position) {
        return list.get(position);
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, but rebinds the click listener, text and tag on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.screen_gridcell, parent, false);
        }

        gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
        gridcell.setOnClickListener(this);

        // Parts are day, colour token, month name and year, in that order.
        String[] day_color = list.get(position).split("-");
        String theday = day_color[0];
        String themonth = day_color[2];
        String theyear = day_color[3];

        // Set the Day GridCell
        gridcell.setText(theday);
        gridcell.setTag(theday + "-" + themonth + "-" + theyear);

       // Neighbour-month cells are found by position and value: a day above 20 in the first row
       // can only come from the previous month, and a day below 7 after position 29 only from the
       // next. Their text is cleared, but the tag and click listener stay.
       if( position < 7 && Integer.parseInt(theday.replaceAll(" ","")) > 20) {
           gridcell.setText("");
       } else if (position > 29 && Integer.parseInt(theday.replaceAll(" ","")) < 7 ) {
           gridcell.setText("");
       } else if (hasBooking(theday, getMonthInNumber(themonth) + "", theyear)) {
            gridcell.setBackgroundColor(ContextCompat.getColor(context, R.color.booking_bg));
        } else {
            gridcell.setBackgroundColor(Color.parseColor("#727272"));
        }

        return row;
    }

    /**
     * Only stores the array; cells already drawn keep their colours until getView runs again.
     */
    public void setBookingList(JSONArray bookingList) {
        this.bookingList = bookingList;
    }

    public void setListener(BookingDialog.OnDateClickListener listener) {
        this.listener = listener;
    }
}
