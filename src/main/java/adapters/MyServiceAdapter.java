/*
 * Shows a list of service requests, each held as a JSONObject, with a text filter and actions on
 * rows that are still pending. The list passed in is shared with the base ArrayAdapter, and a copy
 * made at construction is what the filter searches; publishing a filter result rewrites the shared
 * list that getView reads by position. Each row shows title and status, description, both dates
 * and an optional reply, and is tinted by status. Pending rows get cancel and complete buttons
 * that call the server and, on success, change the item in place and redraw the list.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

public class MyServiceAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Same list the base adapter holds, so the clear() and add() calls in publishResults change
     * what getView reads at each position.
     */
    private ArrayList<JSONObject> data;

    private Context context;
    private int rColor;
    private int nrColor;

    /**
     * Shallow copy taken once in the constructor and searched by every filter pass, so items added
     * later cannot be found; status edits made with put() still appear here because both lists
     * hold the same JSONObject instances.
     */
    private ArrayList<JSONObject> tempItems;
    private ArrayList<JSONObject> suggestions;


    static class ViewHolder {
        TextView title;
        View container;
        TextView message;
        TextView replyHeading;
        TextView reply;
        TextView requestDate;
        TextView dateComplete;
        TextView cancelButton;
        TextView completeButton;

    }

    public MyServiceAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, R.layout.my_services_child_layout, data);
        this.context = context;
        this.data = data;

        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(data);
        // Resolved once here so binding a row only sets a stored int: pending rows use the first
        // colour, every other status the second.
        rColor = ContextCompat.getColor(context,  R.color.my_service_pending);
        nrColor = ContextCompat.getColor(context, R.color.my_service_complete);

    }

    Filter itemFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String str = "";
            try {
                // An item with no "title" key gives an empty string instead of an exception.
                str = ((JSONObject)(resultValue)).getString("title");
            } catch (Exception exe) {}

            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            // A null constraint copies every item; an empty one also matches every item, because
            // contains("") is true for any string.
            if(constraint != null) {
                suggestions = new ArrayList<>();
                for (JSONObject item : tempItems) {
                    try {
                        // Case-insensitive substring match on title, status or description; for
                        // example "pend" matches an item whose status is "PENDING".
                        if(item.getString("title").toLowerCase().contains(constraint.toString().toLowerCase()) ||
                           item.getString("status").toLowerCase().contains(constraint.toString().toLowerCase()) ||
                           item.getString("desc").toLowerCase().contains(constraint.toString().toLowerCase()) ||
                           constraint.length() == 0) {

                            suggestions.add(item);
                        }
                    } catch (Exception exe) {
                        // An item lacking any of these three keys throws before it is added, so it
                        // is left out of the result.
                        Utils.showToast(context, "Error : " + exe.getMessage());
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

            } else  {
                suggestions = new ArrayList<>();
                for (JSONObject item : tempItems) {
                    suggestions.add(item);
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Each pass builds a fresh suggestions list, so the loop below reads a list that no
            // later pass changes.
            List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;
            // Removes everything from the shared list before re-adding the matches, so with a
            // count of zero the list is left empty.
            clear();
            if (results.count > 0) {
                for (JSONObject item : filterList) {
                    add(item);
                }
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so the lookups happen only for
        // newly inflated rows.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.my_services_child_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) row.findViewById(R.id.txtTitle);
            viewHolder.container = row.findViewById(R.id.container);
            viewHolder.message = (TextView) row.findViewById(R.id.txtMsg);
            viewHolder.replyHeading = (TextView) row.findViewById(R.id.txtReplyHeading);
            viewHolder.reply = (TextView) row.findViewById(R.id.txtReply);
            viewHolder.requestDate = (TextView) row.findViewById(R.id.txtRequestDate);
            viewHolder.dateComplete = (TextView) row.findViewById(R.id.txtDateComplete);
            viewHolder.cancelButton = (TextView) row.findViewById(R.id.btnCancel);
            viewHolder.completeButton = (TextView) row.findViewById(R.id.btnCompleted);

            row.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        final JSONObject service = data.get(position);
        try {
            String status = service.getString("status");
            viewHolder.title.setText(service.getString("title") + " : " + status);
            viewHolder.message.setText(service.getString("desc"));
            viewHolder.requestDate.setText("Request date: " + service.getString("createddate").toUpperCase());
            viewHolder.dateComplete.setText("Date Completed: " + service.getString("completedate").toUpperCase());

            String replyMsg = service.getString("reply_msg");
            // Replies of two characters or fewer count as absent: "OK" hides the reply and its
            // heading, while "Done" shows them.
            if(replyMsg.length() > 2) {
                viewHolder.reply.setVisibility(View.VISIBLE);
                viewHolder.replyHeading.setVisibility(View.VISIBLE);
                viewHolder.reply.setText(replyMsg);
            } else {
                viewHolder.reply.setVisibility(View.GONE);
                viewHolder.replyHeading.setVisibility(View.GONE);
            }


            if(status.compareToIgnoreCase("pending") == 0) {
                viewHolder.container.setBackgroundColor(rColor);
            } else {
                viewHolder.container.setBackgroundColor(nrColor);
            }


            // Listeners are set again on each bind, which replaces those left by the item this
            // recycled row showed before.
            if(status.compareToIgnoreCase("pending") == 0) {
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.completeButton.setVisibility(View.VISIBLE);

                viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The final service reference captured here is the JSONObject edited
                            // in the response callback below.
                            String url = Api.API_MY_SERVICES_CANCEL(service.getString("id"));
                            AppController.getInstance().getJsonObjectDataFromAPI(
                                    url,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                String status = response.getString("error");
                                                // Success is read from the "error" field; any other
                                                // value, or a response without it, leaves the item
                                                // unchanged.
                                                if(status.compareToIgnoreCase("success") == 0) {
                                                    // After this change the row is no longer pending, so
                                                    // the redraw hides both buttons and switches to the
                                                    // non-pending colour.
                                                    service.put("status", "CANCELLED");
                                                    service.put("completedate", response.getString("completedate"));
                                                    notifyDataSetChanged();
                                                }
                                            } catch (Exception exe) {}
                                        }
                                    },
                                    context.getString(R.string.please_wait)
                            );
                        } catch (Exception exe) {}
                    }
                });

                viewHolder.completeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String url = Api.API_MY_SERVICES_COMPLETE(service.getString("id"));
                            AppController.getInstance().getJsonObjectDataFromAPI(
                                    url,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                String status = response.getString("error");
                                                if(status.compareToIgnoreCase("success") == 0) {
                                                    // Same flow as cancel, but the status becomes
                                                    // "RESOLVED".
                                                    service.put("status", "RESOLVED");
                                                    service.put("completedate", response.getString("completedate"));
                                                    notifyDataSetChanged();
                                                }
                                            } catch (Exception exe) {}
                                        }
                                    },
                                    context.getString(R.string.please_wait)
                            );
                        } catch (Exception exe) {}
                    }
                });

            } else {
                viewHolder.cancelButton.setVisibility(View.GONE);
                viewHolder.completeButton.setVisibility(View.GONE);
            }

        } catch (Exception exe) {
            Utils.showToast(context, "Error : " + exe.getMessage());
        }
        return row;
    }

}
