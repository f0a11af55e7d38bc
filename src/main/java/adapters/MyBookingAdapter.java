/*
 * Lists a user's bookings with facility, date, time span, status and an optional vehicle number,
 * and offers cancellation for upcoming pending bookings. Cancelling asks for confirmation, then
 * calls the booking-cancel API through AppController with the user id and the booking's rwaid and
 * id. On a success reply it writes "CANCEL" into the booking object and its row. isPast, fixed at
 * construction, hides the cancel button on every row. A filter searches a copy of the bookings
 * made at construction and rewrites the shared list that getView reads.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.ConfirmationDialog;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyBookingAdapter extends ArrayAdapter<JSONObject> {
    /**
     * data is the list given to super and read by getView; tempItems is the copy the filter
     * searches.
     */
    private ArrayList<JSONObject> data, tempItems;
    private Context context;
    /**
     * When true, the cancel button is hidden on every row, whatever the status.
     */
    private boolean isPast;

    // this is the suggestions arraylist that will be filltered.
    private ArrayList<JSONObject> suggestions;

    public MyBookingAdapter(Context context, ArrayList<JSONObject> data, boolean isPast) {
        super(context, R.layout.my_booking_child_view, data);
        this.context = context;
        this.data = data;
        this.isPast = isPast;
        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(data);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context is cast to Activity for its inflater, so it must be an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.my_booking_child_view,
                    parent, false);
            holder = new ViewHolder();
            holder.txtFacility = (TextView) convertView.findViewById(R.id.txtFacility);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtStartTime = (TextView) convertView.findViewById(R.id.txtStartTime);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtChild2);
            holder.btnCancel = (TextView) convertView.findViewById(R.id.btnCancel);
            holder.txtVehicleNo = (TextView) convertView.findViewById(R.id.txtVno);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject booking = data.get(position);
        // The listener is cleared before binding, so a recycled row never keeps the cancel action
        // of the booking it showed before. Only a pending booking that is not past sets a new one
        // below.
        holder.btnCancel.setOnClickListener(null);
        try {
            holder.txtFacility.setText(booking.getString("facilityName").toUpperCase());
            String vno = booking.getString("vehicle_number");
            // Vehicle numbers of four characters or fewer, including an empty one, hide the field.
            if (vno.length() > 4) {
                holder.txtVehicleNo.setVisibility(View.VISIBLE);
                holder.txtVehicleNo.setText(vno);
            } else
                holder.txtVehicleNo.setVisibility(View.GONE);
            // Only the text before the first space is formatted, so a date-and-time value shows
            // just its date.
            holder.txtDate.setText(Utils.formateOnlyDate(booking.getString("booking_start_date")
                    .split(" ")[0], context));
            // When both times are "00:00:00", the stored "time" text is shown as it is. Otherwise
            // each time goes through Utils.getTimeINAMPMFormat, and the two are joined by a
            // hyphen.
            if (booking.getString("starttime").equalsIgnoreCase("00:00:00") && booking.getString
                    ("endtime").equalsIgnoreCase("00:00:00")) {
                holder.txtStartTime.setText(booking.getString("time"));
            } else {
                holder.txtStartTime.setText(Utils.getTimeINAMPMFormat(booking.getString("starttime")) + "-"
                        + Utils.getTimeINAMPMFormat(booking.getString("endtime")));
            }
            String status = booking.getString("status");
            holder.txtStatus.setText(status);
            if (isPast)
                holder.btnCancel.setVisibility(View.GONE);
            else {
                // Only a "pending" status, in any case, gets a cancel button; other statuses clear
                // its text and listener.
                if (status.compareToIgnoreCase("pending") == 0) {
                    holder.btnCancel.setText(context.getResources().getString(R.string.cancel));
                    // A final copy of the holder lets the response callback update this row's
                    // views.
                    final ViewHolder viewHolder = holder;
                    holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ConfirmationDialog(context, new ConfirmationDialog.ActionListener() {
                                @Override
                                public void yes() {
                                    try {
                                        // The request carries the user id from AppPreference and
                                        // the booking's rwaid and id; the last argument is the
                                        // loading text.
                                        AppController.getInstance().getJsonObjectDataFromAPI
                                                (Api.API_BOOKING_CANCEL(
                                                        AppPreference.getInstance(context).getUserId(),
                                                        booking.getString("rwaid"),
                                                        booking.getString("id")), new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            // Success means the reply's "error" field equals
                                                            // "success", ignoring case. Any other reply, or one
                                                            // without that key, changes nothing.
                                                            if (response.getString("error").compareToIgnoreCase
                                                                    ("success") == 0) {
                                                                // Updating the JSON object too means a later redraw
                                                                // shows CANCEL with no button, since the status is
                                                                // no longer pending.
                                                                booking.put("status", "CANCEL");
                                                                viewHolder.btnCancel.setText("");
                                                                viewHolder.btnCancel.setOnClickListener(null);
                                                                viewHolder.txtStatus.setText("CANCEL");
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }, context.getString(R.string.loading));
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void no() {

                                }

                            }, "SURE YOU WANT TO CANCEL?").show();
                        }
                    });
                } else {
                    holder.btnCancel.setText("");
                    holder.btnCancel.setOnClickListener(null);
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing key, shows its message and leaves the fields
            // after it unbound.
            Utils.showToast(context, "Error : " + e.getMessage());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView txtFacility, txtDate, txtStartTime, txtStatus, btnCancel, txtVehicleNo;

    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Filters the bookings by title, status or description.
     */
    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Returns the title, or an empty string when the value has none or is not a
            // JSONObject.
            String str = "";

            try {
                JSONObject object = (JSONObject) (resultValue);
                str = object.getString("title");
            } catch (Exception e) {

            }
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null and empty constraints both keep every booking. Otherwise title, status and desc
            // are lowercased and checked in that order, and the first match ends the checks, so
            // "pend" keeps a booking whose status is "PENDING". A missing title throws before
            // status or desc are tried, so that booking is left out and a toast shows the message.
            if (constraint != null) {
                suggestions = new ArrayList<>();

                for (JSONObject str : tempItems) {
                    try {
                        // Compare item in original list if it contains constraints.
                        if (str.getString("title").toLowerCase().contains(constraint.toString().toLowerCase())
                                || str.getString("status").toLowerCase().contains(constraint.toString().toLowerCase())
                                || str.getString("desc").toLowerCase().contains(constraint.toString().toLowerCase())
                                || constraint.length() == 0) {
                            suggestions.add(str);
                        }
                    } catch (Exception e) {
                        Utils.showToast(context, "Error : " + e.getMessage());
                    }
                }
                // Now assign the values and count to the FilterResults
                // object
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                suggestions = new ArrayList<>();
                for (JSONObject obj : tempItems) {
                    suggestions.add(obj);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }

        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread. clear() and add() rewrite the data list shared with super, so
            // getView then shows only the matches.
            List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;


            // clear the adapter and notify the changes.
            clear();
            // A count of zero leaves the list empty after clear().
            if (results.count > 0) {
                // add the filtered values to the adapter.
                for (JSONObject tag : filterList) {
                    add(tag);
                }

            }
            notifyDataSetChanged();
        }
    };
}
