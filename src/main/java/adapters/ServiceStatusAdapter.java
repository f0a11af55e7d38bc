/*
 * Shows a list of service requests, each a JSONObject, as collapsible cards in a RecyclerView,
 * with a text filter and the fast-scroll callbacks. Only one card is expanded at a time, tracked
 * by openCellPosition; tapping a collapsed card or calling openCell changes it, rebinds every row
 * and scrolls the card to the top. The cancel, task-complete and unhappy buttons open dialogs
 * whose success callbacks edit the shared JSONObject in place, set isDataChanged and rebind, so
 * the card redraws from the edited data. Filtering swaps the list that data points to, and
 * positions always refer to that current list.
 */
package adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.branodex.R;

import dialogs.ServiceCancelDialog;
import dialogs.ServiceRequestDialog;
import dialogs.ServiceTaskCompleteDialog;
import dialogs.ServiceUnhappyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import model.Controller;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.FastScrollRecyclerViewInterface;
import views.MyRatingBar;

public class ServiceStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, FastScrollRecyclerViewInterface {
    /**
     * Rows currently shown; getItemCount and onBindViewHolder read it, and publishResults replaces
     * it with each filter result, so it no longer points to the list given to the constructor
     * after the first filter.
     */
    private ArrayList<JSONObject> data;
    /**
     * Unfiltered snapshot taken at construction; every filter pass searches this list, never the
     * filtered one.
     */
    private ArrayList<JSONObject> dataTemp;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Index in data of the single expanded card; starting at 0 means the first row opens expanded,
     * and filtering resets it to 0.
     */
    private int openCellPosition = 0;
    /**
     * Passed on to ServiceRequestDialog when the provider name is tapped.
     */
    private TaskListener taskListener;
    /**
     * Set to true by any dialog success callback below; this class only sets it and never clears
     * it.
     */
    public boolean isDataChanged;

    public ServiceStatusAdapter(Context context, ArrayList<JSONObject> data, RecyclerView recyclerView, TaskListener taskListener) {
        this.data        = data;
        this.context     = context;
        // A new list holding the same JSONObject references, so edits made by the dialog callbacks
        // show in both data and dataTemp.
        this.dataTemp    = new ArrayList<>(data);
        this.recyclerView = recyclerView;
        this.taskListener = taskListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row uses the same card layout and holder class.
        ViewHolderServicesStatus vh = new ViewHolderServicesStatus(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.service_status_cell_new, parent, false));
        return vh;
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ViewHolderServicesStatus.
     */
    @Override public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        ((ViewHolderServicesStatus) vh).onBind(this.data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so later calls return the same filter
        // instance.
        if (fRecords == null) {
            fRecords = new RecordFilter();
        }
        return fRecords;
    }

    private Filter fRecords;

    private class RecordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty or null prefix publishes dataTemp itself, restoring all rows.
            if (prefix == null || prefix.length() == 0) {
                results.values = dataTemp;
                results.count = dataTemp.size();
            } else {
                ArrayList<JSONObject> filterList = new ArrayList<>();
                for (JSONObject item : dataTemp) {
                    try {
                        // Case-insensitive substring match on status, requested service or id,
                        // with both sides trimmed; for example the prefix " pend" matches a status
                        // of "PENDING". An item missing any of these keys throws, is logged and is
                        // left out of the result.
                        if (item.getString("current_status").toUpperCase().trim().contains(prefix.toString().toUpperCase().trim())
                         || item.getString( "service_requested_for").toUpperCase().trim().contains(prefix.toString().toUpperCase().trim())
                         || item.getString("service_id").toUpperCase().trim().contains(prefix.toString().toUpperCase().trim())) {
                            filterList.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; the unchecked cast matches the
            // ArrayList stored in both branches above.
            data = (ArrayList<JSONObject>) results.values;
            // Positions from the old list mean nothing in the new one, so the first result row
            // becomes the expanded card.
            openCellPosition = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one card: a header, an expandable child area whose table is rebuilt on each bind, and
     * three action buttons. The root view and all three buttons share one onClick, told apart by
     * view id; the provider name has its own listener.
     */
    class ViewHolderServicesStatus extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout headerLayout;
        private TextView txtHeader, txtServiceRequestId, txtProviderName, txtTime;
        private TableLayout tableLayout;
        private View expandLayout;
        /**
         * Set by onBind so onClick and the dialog callbacks act on the row bound last.
         */
        private int position;
        private JSONObject jsonObject;
        private LayoutInflater layoutInflater;
        private TextView btnTaskCompleted, btnUnhappy, btnCancel;
        private String service_id, current_status;
        public ViewHolderServicesStatus(final Context context, View view) {
            super(view);
            headerLayout         = (LinearLayout) view.findViewById(R.id.headerLayout);
            view.setOnClickListener(this);
            expandLayout         = view.findViewById(R.id.layoutChild);
            tableLayout          = (TableLayout) view.findViewById(R.id.tbleLayout);
            txtHeader            = (TextView) view.findViewById(R.id.txtHeading);
            txtServiceRequestId  = (TextView) view.findViewById(R.id.txtServiceRequestId);
            txtProviderName      = (TextView) view.findViewById(R.id.txtProviderName);
            txtTime              = (TextView) view.findViewById(R.id.txtTime);
            btnTaskCompleted     = (TextView) view.findViewById(R.id.btnTaskCompleted);
            btnUnhappy           = (TextView) view.findViewById(R.id.btnUnhappy);
            btnCancel            = (TextView) view.findViewById(R.id.btnCancel);
            layoutInflater       = LayoutInflater.from(context);
            btnTaskCompleted.setOnClickListener(this);
            btnUnhappy.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }
        /**
         * Fills the card from the JSON fields. Any exception, such as a missing key, stops the
         * filling at that point and is only logged, but the expand state at the end is still
         * applied.
         */
        public void onBind(final JSONObject jsonObject, final int position) {
            this.jsonObject = jsonObject;
            this.position   = position;
            try {
                current_status   = jsonObject.getString("current_status");
                // The status comparisons are case-insensitive, so "done" and "DONE" both count.
                boolean   isDone = current_status.compareToIgnoreCase("done") == 0;
                service_id       = jsonObject.getString("service_id");
                final String cat_id      = jsonObject.getString("cat_id");
                final String provider_id = jsonObject.getString("provider_service_id");
                if(isDone){ headerLayout.setBackgroundColor(ContextCompat.getColor(layoutInflater.getContext(), R.color.grayBg)); }
                else      { headerLayout.setBackgroundColor(ContextCompat.getColor(layoutInflater.getContext(), R.color.service_bg)); }
                txtServiceRequestId.setText(layoutInflater.getContext().getString(R.string.service_request, service_id));
                txtHeader.setText(jsonObject.getString("service_requested_for"));
                // Chooses the time line by status: DONE shows done_datetime, CANCEL shows the user
                // cancel time or, when that string is empty, the admin cancel time, and any other
                // status shows request_generated_time.
                if(current_status.toUpperCase().equals("DONE")) {
                    txtTime.setText("COMPLETED ON: " + Utils.getDateFormatInMonthFormat(jsonObject.getString("done_datetime")));
                }
                else if(current_status.toUpperCase().equals("CANCEL")) {
                    String cancel_user_datetime = jsonObject.getString("cancel_user_datetime");
                    if(cancel_user_datetime.length()>0) {
                        txtTime.setText("CANCELLED BY USER: " + Utils.getDateFormatInMonthFormat(cancel_user_datetime));
                    }
                    else {
                        txtTime.setText("CANCELLED BY ADMIN: " + Utils.getDateFormatInMonthFormat(jsonObject.getString("cancel_admin_datetime")));
                    }
                }
                else {
                    txtTime.setText("STARTED ON: " + Utils.getDateFormatInMonthFormat(jsonObject.getString("request_generated_time")));
                }
                // optString turns a missing provider name into an empty string instead of
                // throwing; the underline marks the name as tappable.
                txtProviderName.setText(Html.fromHtml("<u>" + jsonObject.optString("provider_name") + "</u>"));
                txtProviderName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener uses the ids captured in this bind; it is replaced on every
                        // bind, so a recycled view never opens the previous row's provider.
                        Controller.getInstance().showDialog(new ServiceRequestDialog(context, provider_id, cat_id, taskListener));
                    }
                });
                // Recycled holders keep the rows added by an earlier bind, so the table is cleared
                // before it is rebuilt.
                tableLayout.removeAllViews();
                // At most one button is shown: DONE shows unhappy, PENDING shows cancel, ASSIGNED
                // shows task-completed only when is_task_completed is true, and any other status
                // shows none.
                if(current_status.compareToIgnoreCase("DONE")==0) { btnTaskCompleted.setVisibility(View.GONE); btnUnhappy.setVisibility(View.VISIBLE); btnCancel.setVisibility(View.GONE);        }
                else if(current_status.compareToIgnoreCase("PENDING")==0){ btnTaskCompleted.setVisibility(View.GONE); btnUnhappy.setVisibility(View.GONE); btnCancel.setVisibility(View.VISIBLE);        }
                else if(current_status.compareToIgnoreCase("ASSIGNED")==0) {
                    if (jsonObject.getBoolean("is_task_completed")) {
                        btnTaskCompleted.setVisibility(View.VISIBLE); btnUnhappy.setVisibility(View.GONE);    btnCancel.setVisibility(View.GONE);
                    }
                    else { btnTaskCompleted.setVisibility(View.GONE);   btnUnhappy.setVisibility(View.GONE);    btnCancel.setVisibility(View.GONE); }
                }
                else { btnTaskCompleted.setVisibility(View.GONE); btnUnhappy.setVisibility(View.GONE);    btnCancel.setVisibility(View.GONE); }
                // Applied after the status rules so it can hide unhappy for a DONE card; for
                // example DONE with is_escalation_remain 0 shows no button at all.
                if(jsonObject.getInt("is_escalation_remain")==0) { btnUnhappy.setVisibility(View.GONE); }
                {
                    // The current status row is always the first row of the table, grayed when the
                    // status is DONE.
                    View childLayout = layoutInflater.inflate(R.layout.service_msg_cell_layout, null);
                    ((TextView) childLayout.findViewById(R.id.txtChild1)).setText(layoutInflater.getContext().getString(R.string.current_status));
                    TextView txtCurrentStatus = (TextView) childLayout.findViewById(R.id.txtChild2);
                    txtCurrentStatus.setText(current_status);
                    if(current_status.compareToIgnoreCase("DONE")==0) {
                        txtCurrentStatus.setTextColor(ContextCompat.getColor(layoutInflater.getContext(), R.color.service_light_gray));
                    }
                    tableLayout.addView(childLayout);
                }
                // Only the first review is shown, placed right after the status row with the bg1
                // background and a 5dp top margin.
                JSONArray reviewRatings = jsonObject.getJSONArray("review_rating");
                if(reviewRatings.length()>0) {
                    JSONObject reviewObject = reviewRatings.getJSONObject(0);
                    View childLayout = layoutInflater.inflate(R.layout.service_review_cell_layout, null);
                    childLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.service_list_bg1));
                    childLayout.findViewById(R.id.txtPostedDetail).setVisibility(View.GONE);
                    MyRatingBar ratingBar = (MyRatingBar) childLayout.findViewById(R.id.ratingBar);
                    ratingBar.setRating(reviewObject.getInt("rating"));
                    TextView reviews = (TextView) childLayout.findViewById(R.id.txtReview);
                    reviews.setTextColor(ContextCompat.getColor(context, R.color.service_light_gray));
                    reviews.setText(Html.fromHtml(reviewObject.getString("review")));
                    TextView txtHeading = (TextView) childLayout.findViewById(R.id.txtHeading);
                    txtHeading.setVisibility(View.VISIBLE);
                    txtHeading.setText("MY REVIEW");
                    childLayout.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = Utils.dpToPx(5);
                    tableLayout.addView(childLayout, params);
                }
                // Messages are added in array order below the status and review rows.
                JSONArray messages = jsonObject.getJSONArray("messages");
                for(int i = 0; i< messages.length(); i++) {
                    JSONObject msg_Object = messages.getJSONObject(i);
                    String msg = msg_Object.getString("msg");
                    // Messages with empty text add no row, but they still advance i, so the
                    // striping below follows array positions.
                    if(msg.length()>0) {
                        View childLayout = layoutInflater.inflate(R.layout.service_msg_cell_layout, null);
                        String date = Utils.getServiceCellDateFormate(msg_Object.getString("date"));
                        ((TextView) childLayout.findViewById(R.id.txtChild1)).setText(date);
                        TextView txtCurrentStatus = (TextView) childLayout.findViewById(R.id.txtChild2);
                        txtCurrentStatus.setTextColor(ContextCompat.getColor(layoutInflater.getContext(), R.color.service_light_gray));
                        txtCurrentStatus.setText(msg);
                        // Stripes start on the color opposite the review row; with a review, i=0
                        // uses bg2 and i=1 uses bg1, and without one, i=0 uses bg1.
                        if(reviewRatings.length()>0) {
                            childLayout.setBackgroundColor(ContextCompat.getColor(layoutInflater.getContext(), i % 2 == 0 ? R.color.service_list_bg2 : R.color.service_list_bg1));
                        }
                        else {
                            childLayout.setBackgroundColor(ContextCompat.getColor(layoutInflater.getContext(), i % 2 == 0 ? R.color.service_list_bg1 : R.color.service_list_bg2));
                        }
                        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = Utils.dpToPx(5);
                        tableLayout.addView(childLayout, params);
                    }
                }
            }
            catch (Exception e) { e.printStackTrace(); }
            // Every bind sets visibility from openCellPosition, which is how notifyDataSetChanged
            // collapses the previously open card.
            if(openCellPosition==position){ expandLayout.setVisibility(View.VISIBLE); }
            else                          { expandLayout.setVisibility(View.GONE);    }
        }
        @Override
        public void onClick(View v) {
            // Buttons act on the jsonObject and service_id from the last onBind; any other id is
            // the root view, meaning a tap on the card itself.
            switch (v.getId()){
                case R.id.btnCancel:
                    try {
                        // The current "cancel" value is passed to the dialog; a missing key throws
                        // before the dialog is shown, so nothing opens.
                        new ServiceCancelDialog(layoutInflater.getContext(), service_id, jsonObject.getString("cancel"),
                                new TaskListener() {
                            @Override
                            public void done(String... result) {
                                try {
                                    // result[0] is the new cancel value, result[1] serves both as
                                    // the user cancel time and as the new message's date, and
                                    // result[2] is the message text. After the rebind the card
                                    // shows "CANCELLED BY USER" and no buttons.
                                    jsonObject.put("current_status", "CANCEL");
                                    jsonObject.put("cancel", result[0]);
                                    jsonObject.put("cancel_user_datetime" , result[1]);
                                    JSONObject msgJson = new JSONObject();
                                    msgJson.put("msg" , result[2]);
                                    msgJson.put("date" , result[1]);
                                    jsonObject.getJSONArray("messages").put(msgJson);
                                    isDataChanged = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Outside the try, so the card is rebound even when an edit failed
                                // partway.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void fail(String msg) {
                            }
                        }).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btnTaskCompleted:
                    // On success the status becomes DONE and a review and a "Job is Done" message
                    // are appended, so the rebind shows the review row and, if escalations remain,
                    // the unhappy button.
                    new ServiceTaskCompleteDialog(layoutInflater.getContext(), service_id, new TaskListener() {
                        @Override
                        public void done(String... result) {
                            try {
                                jsonObject.put("current_status" , "DONE");
                                jsonObject.put("is_task_completed", true);
                                JSONObject rating_json = new JSONObject();
                                rating_json.put("review" , result[0]);
                                // result[0] is the review text and result[1] the rating, stored as
                                // the string the dialog returns.
                                rating_json.put("rating" , result[1]);
                                JSONObject msgJson = new JSONObject();
                                msgJson.put("msg" , "Job is Done");
                                msgJson.put("date" , Utils.getDateTime());
                                jsonObject.getJSONArray("review_rating").put(rating_json);
                                jsonObject.getJSONArray("messages").put(msgJson);
                                isDataChanged = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            notifyDataSetChanged();
                        }

                        @Override public void fail(String msg) {}
                    }).show();
                    break;
                case R.id.btnUnhappy:
                    try {
                        // The current "unhappy" value is passed to the dialog; a missing key
                        // throws and no dialog opens.
                        new ServiceUnhappyDialog(layoutInflater.getContext(), service_id, jsonObject.getString("unhappy"),
                                new TaskListener() {
                            @Override
                            public void done(String... result) {
                                try {
                                    // Each successful complaint uses up one escalation; when the
                                    // count reaches 0 the next bind hides the unhappy button.
                                    jsonObject.put("is_escalation_remain", jsonObject.getInt("is_escalation_remain")-1);
                                    jsonObject.put("unhappy", result[0]);
                                    isDataChanged = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                notifyDataSetChanged();
                            }

                            @Override
                            public void fail(String msg) { }
                        }).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // A tap on an already expanded card does nothing, so a card cannot be
                    // collapsed by tapping it, only by opening another.
                    if(expandLayout.getVisibility()==View.GONE){
                        // Rebinding every row lets the old open card collapse and this one expand.
                        openCellPosition = position;
                        notifyDataSetChanged();
                        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(layoutInflater.getContext()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                // -1 is LinearSmoothScroller.SNAP_TO_START, so the expanded card
                                // scrolls until its top meets the top of the list.
                                return -1;
                            }
                        };
                        smoothScroller.setTargetPosition(position);
                        recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    }
                    break;
            }
        }
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        // An empty index map, with no header or footer, gives the fast scroller no section
        // letters.
        return new HashMap<>();
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    /**
     * Every position returns the same fixed title text.
     */
    @Override
    public String getTitle(int position) { return "test"; }

    /**
     * Expands and scrolls to the first row in the current, possibly filtered, list whose
     * service_id equals the given id as an integer. With no match, nothing changes. A non-numeric
     * id makes Integer.parseInt throw NumberFormatException, which the JSONException catch does
     * not handle.
     */
    public void openCell(Context context, String service_id) {
        for (int i=0; i< data.size(); i++) {
            JSONObject jsonObject = data.get(i);
            try {
                // getInt also accepts a numeric string, so a row holding "42" matches the argument
                // "42"; a row whose id cannot be read is logged and skipped.
                int sId = jsonObject.getInt("service_id");
                if(sId == Integer.parseInt(service_id)) {
                    openCellPosition = i;
                    notifyDataSetChanged();
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return -1;
                        }
                    };
                    smoothScroller.setTargetPosition(i);
                    recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    // Stops at the first match, so duplicate ids open only the earliest row.
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
