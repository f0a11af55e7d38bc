/*
 * Lists a user's service requests as rows with an icon, name, description, posted date and status,
 * plus cancel and complete buttons for pending requests. A Filter searches service names in
 * tempItems and rewrites the adapter's list with the matches. Cancel and complete each call a
 * server endpoint through AppController. On a response whose error field is success, the request
 * is removed from both the displayed list and tempItems; cancel first plays a slide-out animation
 * through deleteCell. Rows are recycled through ViewHolder, so button visibility and listeners are
 * set again on every bind.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

public class ServiceCheckAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private ArrayList<JSONObject> data;
    /**
     * Result list of the latest filtering run, rebuilt each time.
     */
    private ArrayList<JSONObject> suggestions;
    private ArrayList<JSONObject> tempItems;

    public ServiceCheckAdapter(Context context, ArrayList<JSONObject> arrayList) {
        super(context, R.layout.pending_service_list_view, arrayList);

        this.context = context;
        this.data = arrayList;
        suggestions = new ArrayList<JSONObject>();
        // Filtering searches this construction-time copy, less the requests removed since.
        tempItems  = new ArrayList<JSONObject>(data);

    }

    @Override
    public Filter getFilter() {
        return serviceFilter;
    }

    Filter serviceFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String str = "";
            try{
                // Shown in the input when a suggestion is picked; an object without serviceName
                // yields an empty string.
                str = ((JSONObject)resultValue).getString("serviceName");
            }
            catch (Exception ex){}

            return str ;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if(constraint != null) {
                suggestions = new ArrayList<JSONObject>();
                for (JSONObject obj : tempItems) {

                    try{

                        // Case-insensitive substring match on serviceName, where an empty
                        // constraint keeps every item. An item lacking serviceName is left out.
                        if (obj.getString("serviceName").toLowerCase().contains(constraint.toString().toLowerCase())
                                || constraint.length() == 0) {

                            suggestions.add(obj);

                        }

                    }catch (Exception e){
                        Utils.showToast(context, "Error : " + e.getMessage());
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                // A null constraint restores the whole snapshot.
                suggestions = new ArrayList<JSONObject>();
                for (JSONObject obj : tempItems) {

                    suggestions.add(obj);

                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and re-adding changes data, the list getView indexes; with zero matches the
            // list is left empty.
            List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;
            clear();
            if (results.count > 0) {
                for (JSONObject jsonobj : filterList){
                    add(jsonobj);
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Slides the row out and removes the request only once the animation has finished, so the row
     * stays on screen while it slides.
     */
    private void deleteCell(View v, JSONObject obj){
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        final JSONObject obj_ = obj;
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes by object identity from the shared list and from tempItems, so the item
                // stays gone on the next filter.
                tempItems.remove(obj_);
                remove(obj_);
                notifyDataSetChanged();
            }
        });
    }

    static class ViewHolder{
        ImageView icon;
        TextView name;
        TextView desc;
        TextView postedOn;
        TextView status;
        TextView cancelButton;
        TextView completeButton;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null){
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.pending_service_list_view, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imgServiceIcon);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.desc = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.postedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);
            holder.status = (TextView) convertView.findViewById(R.id.txtChild2);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.btnCancelRequest);
            holder.completeButton = (TextView) convertView.findViewById(R.id.btnTaskComplete);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the button listeners and network callbacks below can capture it.
        final JSONObject obj = data.get(position);

        try{

            final ViewHolder viewHolder = holder;

            // Picasso loads the icon from the URL in the background. Only after a successful load
            // is the service_bg colour applied with SRC_ATOP, which tints the icon's opaque pixels
            // and keeps its transparency.
            Picasso.with(context)
                    .load(obj.getString("serviceIcon"))
                    .into(holder.icon, new Callback() {

                        @Override
                        public void onSuccess() {

                            viewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.service_bg), PorterDuff.Mode.SRC_ATOP);
                        }

                        @Override
                        public void onError() {
                        }
                    });

            holder.name.setText(obj.getString("serviceName").toUpperCase());
            holder.desc.setText(obj.getString("desc"));
            // createdDate is formatted by Utils.formateDate and then upper-cased.
            holder.postedOn.setText(Utils.formateDate(obj.getString("createdDate"), context).toUpperCase());
            String service_status = obj.getString("service_status");
            holder.status.setText("Status: " + service_status);


            // Only a status equal to pending, ignoring case, gets working buttons.
            if (service_status.compareToIgnoreCase("pending") == 0){

                // a recycled row may have had its buttons hidden
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.completeButton.setVisibility(View.VISIBLE);

                // The row view is captured so that a successful cancel animates this row.
                final View row = convertView;
                // Listeners are set again on each bind, replacing any left by the item this row
                // showed before.
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The request id goes into the cancel endpoint. The row is removed
                            // only when the response's error field equals success, ignoring case;
                            // other responses and any exception leave the list unchanged.
                            AppController.getInstance().getJsonObjectDataFromAPI(Api.API_MY_SERVICES_CANCEL(obj.getString("id")), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                            deleteCell(row, obj);

                                        }
                                    } catch (Exception ex) {

                                    }
                                }

                            },
                                    context.getString(R.string.please_wait));
                        }catch (Exception ex) {

                        }
                    }
                });

                holder.completeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Same call pattern against the complete endpoint, but a success
                            // removes the request at once, without the slide-out animation.
                            AppController.getInstance().getJsonObjectDataFromAPI(Api.API_MY_SERVICES_COMPLETE(obj.getString("id")), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("error").compareToIgnoreCase("success") == 0) {

                                            // Removing from tempItems as well keeps the completed
                                            // request out of later filter results.
                                            tempItems.remove(obj);
                                            remove(obj);

                                        }
                                    } catch (Exception ex) {

                                    }
                                }

                            },
                                    context.getString(R.string.please_wait));
                        }catch (Exception ex) {

                        }
                    }
                });
            }else{
                // Non-pending rows hide both buttons, and GONE also takes them out of the row's
                // layout.
                holder.cancelButton.setVisibility(View.GONE);
                holder.completeButton.setVisibility(View.GONE);
            }

        }catch (Exception ex){
            // A missing key shows the exception message as a toast and leaves the remaining views
            // as the recycled row had them.
            Utils.showToast(context, ex.getMessage());
        }
        return convertView;
    }
}
