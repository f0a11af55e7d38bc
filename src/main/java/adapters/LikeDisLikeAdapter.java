/*
 * Shows users in a RecyclerView, each row with name, address, formatted time and a round profile
 * photo, and filters them by display name. data is the list being shown and is replaced wholesale
 * by each filter result. dataTemp is a copy taken at construction that every filter pass searches.
 * The filter is created on first request and reused.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CircleTransform;
import utils.Utils;

public class LikeDisLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * getItemCount and binding read data; dataTemp is the fixed source for filtering.
     */
    private ArrayList<JSONObject> data, dataTemp;
    private RecordFilter fRecords;

    public LikeDisLikeAdapter(ArrayList<JSONObject> data) {
        this.data = data;
        this.dataTemp = new ArrayList<>(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.like_dislike_cell, parent, false);
        //Returning ViewHolder
        ViewHolder v = new ViewHolder(view);
        return v;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is to the inner ViewHolder, which onCreateViewHolder always creates.
        ViewHolder.class.cast(holder).onBind(data.get(position));
    }

    @Override
    public Filter getFilter() {
        if (fRecords == null) {
            fRecords = new RecordFilter();
        }
        return fRecords;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAdd, txtTime;
        private ImageView imgPic;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtAdd = (TextView) itemView.findViewById(R.id.txtAdd);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
        }

        public void onBind(JSONObject obj) {
            try {
                txtName.setText(obj.getString("displayname"));
                txtAdd.setText(obj.getString("address"));
                txtTime.setText(Utils.formateDateNoPrefix(obj.getString("datetime"), itemView.getContext()));
                // Picasso loads the photo asynchronously, scales it to 200 by 200 pixels, crops
                // the centre and applies CircleTransform before setting it.
                Picasso.with(itemView.getContext())
                        .load(obj.getString("profilephoto"))
                        .resize(200, 200)
                        .centerCrop()
                        .transform(new CircleTransform()).into(imgPic);
            } catch (Exception e) {
                // An exception stops binding where it occurred, so later fields keep the values of
                // the recycled row.
                e.printStackTrace();
            }

        }

    }

    private class RecordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
            // Only the constraint is trimmed, so "  ann " matches "Joann". A constraint of only
            // spaces has a nonzero length but trims to "", which every name contains, so it keeps
            // all rows.
            if (constraint != null && constraint.length() != 0) {
                List<JSONObject> fixtureList = new ArrayList<>();
                for (final JSONObject fData : LikeDisLikeAdapter.this.dataTemp) {
                    try {

                        if (fData.getString("displayname").toLowerCase().contains(constraint.toString().toLowerCase().trim())) {
                            fixtureList.add(fData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                results.values = fixtureList;
                results.count = fixtureList.size();
            } else {
                // The copy itself is returned, not a new list, so after publishResults data and
                // dataTemp are the same list.
                results.values = LikeDisLikeAdapter.this.dataTemp;
                results.count = LikeDisLikeAdapter.this.dataTemp.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Swapping the reference and notifying redraws every row from
            // the new list.
            LikeDisLikeAdapter.this.data = (ArrayList<JSONObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
