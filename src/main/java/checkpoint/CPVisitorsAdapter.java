/*
 * Backs a RecyclerView list of JSON records in one of four row styles fixed at construction:
 * domestic helpers, visitors, domestic helper reviews or schedule times. The adapterType given to
 * the constructor decides both the layout and holder that onCreateViewHolder builds and the cast
 * that onBindViewHolder applies, so all holders of one adapter share a class. Filtering by name
 * replaces the shown list, data, with a subset of the dataTemp snapshot taken at construction, and
 * an empty query restores the whole snapshot. Schedule time rows share scheduleId with the
 * adapter: a tap stores the row's id and rebinds every row, so only rows whose id matches stay
 * checked.
 */
package checkpoint;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.MyRatingBar;
import views.check_box.SmoothCheckBox;

public class CPVisitorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Modes passed as adapterType; the code only compares them for equality, so each just needs to
     * differ from the others.
     */
    public static final int DOMESTIC_HELPER = 124;
    public static final int DOMESTIC_HELPER_REVIEWS = 125;
    public static final int SCHEDULE_TIME = 126;
    public static final int VISITORS = 123;
    /**
     * Always replaced by the constructor argument, which must be one of the four constants,
     * because onCreateViewHolder and onBindViewHolder have no branch for any other value.
     */
    private int adapterType = VISITORS;
    /**
     * The list currently shown. At first it is the caller's own list object; publishResults later
     * swaps in the filter result.
     */
    private ArrayList<JSONObject> data;
    /**
     * Unfiltered snapshot that every filter pass starts from, so clearing the query brings back
     * all original rows.
     */
    private ArrayList<JSONObject> dataTemp;
    private RecordFilter fRecords;
    /**
     * Handed to CPVisitorDialog when a visitor row is tapped; the caller may pass null.
     */
    private final TaskListener taskListener;
    /**
     * Id of the selected schedule time, read by ScheduleTimeHolder.onBind. It must be set before
     * SCHEDULE_TIME rows bind, because onBind calls compareToIgnoreCase on it.
     */
    private String scheduleId;
    public CPVisitorsAdapter(ArrayList<JSONObject> coinsDataArrayList, int adapterType, TaskListener onAdapterItemClickListener) {
        data = coinsDataArrayList;
        this.taskListener = onAdapterItemClickListener;
        // A new list holding the same JSONObject references, so filtering never removes entries
        // from the snapshot.
        dataTemp = new ArrayList<>(this.data);
        this.adapterType = adapterType;
    }

    @Override
    public android.widget.Filter getFilter() {
        // Created lazily and then reused, so an adapter has one RecordFilter.
        if (fRecords == null) {
            fRecords = new RecordFilter();
        }
        return fRecords;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not the snapshot.
        return data.size();
    }

    public String getScheduleId() {
        return scheduleId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on adapterType rather than viewType; each cast matches the holder class that
        // onCreateViewHolder builds for the same type.
        if (adapterType == DOMESTIC_HELPER) {
            ((DomesticHelperHolder) holder).onBind(data.get(position));
        } else if (adapterType == VISITORS) {
            ((VisitorsHolder) holder).onBind(data.get(position));
        } else if (adapterType == DOMESTIC_HELPER_REVIEWS) {
            ((DomesticHelperReviewHolder) holder).onBind(data.get(position));
        } else if (adapterType == SCHEDULE_TIME) {
            ((ScheduleTimeHolder) holder).onBind(data.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is ignored, so every row of one adapter inflates the same layout.
        if (adapterType == DOMESTIC_HELPER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_domestic_helper_list_row, parent, false);
            viewHolder = new DomesticHelperHolder(parent.getContext(), view);
        } else if (adapterType == VISITORS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitors_list_row, parent, false);
            viewHolder = new VisitorsHolder(parent.getContext(), view);
        } else if (adapterType == DOMESTIC_HELPER_REVIEWS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_review_cell, parent, false);
            viewHolder = new DomesticHelperReviewHolder(view);
        } else if (adapterType == SCHEDULE_TIME) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_schedule_time_cell, parent, false);
            viewHolder = new ScheduleTimeHolder(view);
        }
        return viewHolder;
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their check state until they are
     * next bound.
     */
    public void setCurrentScheduleTimeId(String string) {
        this.scheduleId = string;
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults runs
     * on the UI thread.
     */
    private class RecordFilter extends android.widget.Filter {

        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            ArrayList<JSONObject> list = new ArrayList<>();
            // A null or empty query returns the dataTemp object itself, so afterwards data and
            // dataTemp are the same list.
            if (constraint == null || constraint.length() == 0) {
                result.values = dataTemp;
                result.count = dataTemp.size();
            } else {

                // Keeps a record when its name, lowercased, contains the lowercased and trimmed
                // query. For example, " Ram " becomes "ram" and matches "Ramesh". A query of only
                // spaces trims to "", which every name contains, so all rows are kept.
                for (JSONObject data : dataTemp) {
                    try {
                        // Only DOMESTIC_HELPER and VISITORS have a match rule; in the other two
                        // modes a non-empty query yields an empty list.
                        if (adapterType == DOMESTIC_HELPER) {
                            String searchCompare = data.getString("name");
                            String searchInput = constraint.toString();
                            if (searchCompare.toLowerCase().contains(searchInput.toLowerCase().trim())) {
                                list.add(data);
                            }
                        } else if (adapterType == VISITORS) {
                            String searchCompare = data.getString("visitor_name");
                            String searchInput = constraint.toString();
                            if (searchCompare.toLowerCase().contains(searchInput.toLowerCase().trim())) {
                                list.add(data);
                            }
                        }
                    } catch (JSONException e) {
                        // A record without the name field is logged and skipped, and the loop
                        // continues with the next record.
                        e.printStackTrace();
                    }
                }
                result.values = list;
                result.count = list.size();
            }
            return result;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the filter result and redraws all rows.
            data = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one review row: the resident text, the comment and three separate ratings.
     */
    class DomesticHelperReviewHolder extends RecyclerView.ViewHolder {
        private TextView txtReview, txtTitle;
        private MyRatingBar ratingBarReliable, ratingBarEfficient, ratingBarTrustworthy;
        public DomesticHelperReviewHolder(View itemView) {
            super(itemView);
            txtReview = (TextView) itemView.findViewById(R.id.txtReview);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            ratingBarReliable = (MyRatingBar) itemView.findViewById(R.id.ratingBarReliable);
            ratingBarEfficient = (MyRatingBar) itemView.findViewById(R.id.ratingBarEfficient);
            ratingBarTrustworthy = (MyRatingBar) itemView.findViewById(R.id.ratingBarTrustworthy);
        }

        public void onBind(JSONObject jsonObject) {
            try {
                txtTitle.setText(jsonObject.getString("resedent_details"));
                txtReview.setText(jsonObject.getString("comments"));
                // getInt cuts a fractional value down to its whole part, so a rating of 4.5 shows
                // as 4.
                ratingBarTrustworthy.setRating(jsonObject.getInt("trustworthy_rating"));
                ratingBarReliable.setRating(jsonObject.getInt("reliable_rating"));
                ratingBarEfficient.setRating(jsonObject.getInt("effcient_rating"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class DomesticHelperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtName, txtCatagoury, txtTimeDetail;
        private ImageView imgPorPic;
        private Context context;
        private MyRatingBar ratingBar;
        /**
         * The pending image request, kept so it can be cancelled when this holder is bound to
         * another record.
         */
        private ImageLoader.ImageContainer photoRequest;
        /**
         * Record last bound, read by onClick to find its pass_id.
         */
        private JSONObject jsonObject;

        public DomesticHelperHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            imgPorPic = (ImageView) itemView.findViewById(R.id.imgPorPic);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtCatagoury = (TextView) itemView.findViewById(R.id.txtCatagoury);
            txtTimeDetail = (TextView) itemView.findViewById(R.id.txtTimeDetail);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.ratingBar);
            itemView.setOnClickListener(this);
        }

        public void onBind(final JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            try {
                // A true value means the helper is checked in: the row gets the check-in colour
                // and shows in_datetime. A false value gives the check-out colour and
                // out_datetime.
                if (jsonObject.getBoolean("in_out_status")) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.cp_dh_check_in_bg));
                    String dateTime = jsonObject.getString("in_datetime");
                    // An empty timestamp clears the text, so a recycled row does not keep the
                    // previous row's time.
                    if (dateTime.length() == 0) {
                        txtTimeDetail.setText("");
                    } else {
                        // The timestamp is parsed with the 24-hour pattern "yyyy-MM-dd HH:mm:ss"
                        // and inserted into the entered string resource.
                        txtTimeDetail.setText(context.getString(R.string.entered, Utils.getTimeINAMPMFormat("yyyy-MM-dd HH:mm:ss", dateTime)));
                    }

                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.cp_dh_check_out_bg));
                    String dateTime = jsonObject.getString("out_datetime");
                    if (dateTime.length() == 0) {
                        txtTimeDetail.setText("");
                    } else {
                        txtTimeDetail.setText(context.getString(R.string.exited, Utils.getTimeINAMPMFormat("yyyy-MM-dd HH:mm:ss", dateTime)));
                    }
                }

                txtName.setText(jsonObject.getString("name"));
                txtCatagoury.setText(jsonObject.getString("service_type"));
                ratingBar.setRating(jsonObject.getInt("global_rating"));
                // Any earlier request from this holder is cancelled and the picture cleared, so a
                // recycled row shows only the picture for its current data.
                if (photoRequest != null) {
                    photoRequest.cancelRequest();
                }
                imgPorPic.setImageDrawable(null);
                // Requests the photo at most 1024 by 1024. When the image is not cached, Volley's
                // ImageLoader calls onResponse at once with a null bitmap, so the view stays blank
                // until the real response arrives.
                photoRequest = AppController.getInstance().getImageLoader().get(this.jsonObject.getString("profile_photo"), new ImageLoader.ImageListener() {
                    // Errors are ignored, so the view stays cleared as set above.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        imgPorPic.setImageBitmap(imageContainer.getBitmap());
                    }
                }, 1024, 1024);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // Opens the helper detail dialog for the pass_id of the last bound record.
                new CPDomesticHelperDialog(context, this.jsonObject.getString("pass_id")).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    class VisitorsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtName, txtNumber, txtDetail, txtStatus, txtTime;
        private ImageView imgProPic;
        private View statusLayout;
        /**
         * Read once per holder from the cp_status_color array resource and indexed directly by
         * visitor_status, so the array needs an entry for every code 0 to 5 used below.
         */
        private int[] statusColors;
        private Context context;
        private JSONObject jsonObject;
        private View emptyView, container2;

        public VisitorsHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            txtDetail = (TextView) itemView.findViewById(R.id.txtDetail);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            statusLayout = itemView.findViewById(R.id.statusLayout);

            emptyView = itemView.findViewById(R.id.emptyView);
            container2 = itemView.findViewById(R.id.container2);
            imgProPic = (ImageView) itemView.findViewById(R.id.imgProPic);
            statusColors = context.getResources().getIntArray(R.array.cp_status_color);
            itemView.setOnClickListener(this);
        }

        public void onBind(final JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            try {
                // A pending row shows only emptyView and leaves every other field as it was.
                if (jsonObject.getBoolean("pendingApproval")) {
                    emptyView.setVisibility(View.VISIBLE);
                    container2.setVisibility(View.GONE);
                } else {
                    // Picasso scales the photo to 200 by 200 with a centre crop.
                    Picasso.with(context).load(jsonObject.getString("visitor_photo")).resize(200, 200).centerCrop().into(imgProPic);
                    emptyView.setVisibility(View.GONE);
                    container2.setVisibility(View.VISIBLE);
                    txtName.setText(jsonObject.getString("visitor_name"));
                    txtNumber.setText(jsonObject.getString("contact_no"));
                    txtDetail.setText(jsonObject.getString("visitor_address"));
                    // Falls back to create_date when last_updated_date is empty.
                    String dateTime = jsonObject.getString("last_updated_date");
                    if (dateTime.length() == 0) {
                        dateTime = jsonObject.getString("create_date");
                    }
                    // Converts from the 24-hour input pattern to day-month-year with 12-hour time
                    // and an AM/PM marker.
                    String result = Utils.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy h:mm a", dateTime);
                    txtTime.setText(result);
                    // Row background and name colour are reset to their defaults on every bind.
                    // Codes 0 and 2 do not set them, so without this reset a recycled row would
                    // keep the previous row's highlight.
                    itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.cp_dh_check_in_bg));
                    int status = jsonObject.getInt("visitor_status");
                    txtName.setTextColor(ContextCompat.getColor(context, R.color.grayBg));

                    // Codes 0 and 2 colour only the status strip. Codes 1, 3, 4 and 5 colour the
                    // whole row, turn the strip gray and make the name white. Any other code
                    // matches no case, so the status text and strip keep their values from the
                    // holder's previous bind.
                    switch (status) {
                        case 0:
                            txtStatus.setText("WAITING");
                            statusLayout.setBackgroundColor(statusColors[status]);
                            break;
                        case 1:
                            txtStatus.setText("APPROVED");
                            statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
                            itemView.setBackgroundColor(statusColors[status]);
                            txtName.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                        case 2:
                            txtStatus.setText("PRE APPROVED");
                            statusLayout.setBackgroundColor(statusColors[status]);
                            break;
                        case 3:
                            txtStatus.setText("DENIED");
                            statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
                            itemView.setBackgroundColor(statusColors[status]);
                            txtName.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                        case 4:
                            itemView.setBackgroundColor(statusColors[status]);
                            txtStatus.setText("ENTERED");
                            statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
                            txtName.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                        case 5:
                            itemView.setBackgroundColor(statusColors[status]);
                            txtStatus.setText("EXITED");
                            statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
                            txtName.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // Taps on pending rows do nothing. If the flag can't be read, the exception is
                // logged and the dialog still opens.
                if (jsonObject.getBoolean("pendingApproval")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passes the adapter's taskListener so the dialog can report back to whoever created
            // the adapter.
            new CPVisitorDialog(context, jsonObject, taskListener).show();

        }
    }

    class ScheduleTimeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTime;
        private JSONObject jsonObject;
        private SmoothCheckBox checkBox;

        public ScheduleTimeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkBox = (SmoothCheckBox) itemView.findViewById(R.id.checkbox);
            // Clears any touch listener on the checkbox.
            checkBox.setOnTouchListener(null);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        }

        public void onBind(final JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            try {
                // compareToIgnoreCase returns 0 only for strings that are equal ignoring case, so
                // "AB" selects a row whose id is "ab".
                if (scheduleId.compareToIgnoreCase(jsonObject.getString("schedule_id")) == 0){
                    // setChecked is only called when the state must change, so rebinding a row
                    // whose box is already right leaves it alone.
                    if(!checkBox.isChecked()){
                        checkBox.setChecked(true, true);
                    }
                }else{
                    if(checkBox.isChecked()){
                        checkBox.setChecked(false);
                    }
                }
                txtTime.setText(jsonObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // Stores the tapped id in the adapter and rebinds every row, which unchecks the
                // one selected before; getScheduleId returns this value to callers.
                scheduleId = jsonObject.getString("schedule_id");
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
