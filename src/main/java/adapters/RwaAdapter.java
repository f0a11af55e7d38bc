/*
 * Adapts JSON objects to rows with a network image, title, city and address, and supplies a Filter
 * for type-ahead search. The filter searches tempItems, a copy of the list taken in the
 * constructor. publishResults then clears the adapter and re-adds the matches, so data, which
 * getView reads, holds only the current matches. A constraint containing zone_id selects by area
 * instead of by text. The image loader is fetched from AppController on the first getView and
 * reused afterward.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

public class RwaAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private ArrayList<JSONObject> data;
    /**
     * Latest filter result; a new list is assigned on every filtering run.
     */
    private ArrayList<JSONObject> suggestions;
    /**
     * Snapshot of the constructor's list. Filtering always starts from it, so items dropped by an
     * earlier filter come back when the constraint widens.
     */
    private ArrayList<JSONObject> tempItems;
    /**
     * Row layout chosen by the caller, used both for the super constructor and for inflation.
     */
    int layoutResId;

    public RwaAdapter(Context context, ArrayList<JSONObject> arrayList, int row_layout) {
        super(context, row_layout, arrayList);
        this.context = context;
        this.data = arrayList;
        suggestions = new ArrayList<JSONObject>();
        tempItems  = new ArrayList<JSONObject>(data);
        this.layoutResId = row_layout;

    }

    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    Filter suggestionFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String str = "";
            try{
                str = ((JSONObject)resultValue).getString("title");
            }
            catch (Exception ex){}

            return str ;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if(constraint != null) {
                suggestions = new ArrayList<JSONObject>();
                // Each item is tested on its own, so an exception such as a missing key only drops
                // that item. Text mode matches case-insensitively on title or city, and an empty
                // constraint matches every item.
                for (JSONObject obj : tempItems) {
                    try {

                        // A constraint such as zone_id:7 is split on colons, and parts[1], here 7,
                        // is compared with each object's area_id. A non-numeric or absent part
                        // throws, and the catch below then skips that item.
                        if (constraint.toString().contains("zone_id")) {
                            String[] parts = constraint.toString().split(":");
                            if (obj.getInt("area_id") == Integer.parseInt(parts[1])) {
                                suggestions.add(obj);
                            }
                        } else if (obj.getString("title").toLowerCase().contains(constraint.toString().toLowerCase())
                                || obj.getString("city").toLowerCase().contains(constraint.toString().toLowerCase())
                                || constraint.length() == 0) {

                            suggestions.add(obj);

                        }
                    }catch (Exception ex){}
                }
                // suggestions is a new list on each run, so a later filter leaves the list an
                // earlier result still points to untouched.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                // A null constraint returns every item of the snapshot.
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
            // Clearing and re-adding rewrites the list the adapter holds, which getView indexes as
            // data; with a zero count the adapter is left empty.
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

    static class ViewHolder{
        NetworkImageView image;
        TextView name;
        TextView description;
        TextView city;
        TextView address;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null){
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.image = (NetworkImageView) convertView.findViewById(R.id.imgRwaPic);
            holder.name = (TextView) convertView.findViewById(R.id.txtRwaName);
            holder.description = (TextView) convertView.findViewById(R.id.txtRwaDesc);
            holder.city = (TextView) convertView.findViewById(R.id.txtRwaCity);
            holder.address = (TextView) convertView.findViewById(R.id.txtRwaAdd);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = data.get(position);

        try{

            // Looked up on the first bind and kept in the field for later rows.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            // Placeholder shown while the image loads or when none arrives.
            holder.image.setDefaultImageResId(R.drawable.placeholder_image_grid_view);
            holder.image.setImageUrl(obj.getString("image"), imageLoader);

            holder.name.setText(obj.getString("title"));
            holder.description.setText("Read More");

            holder.city.setText("City : " + obj.getString("city"));
            holder.address.setText("Address : " + obj.getString("adr"));

        }catch (Exception ex){
            // A missing key shows the exception message as a toast; views set before the failure
            // keep their new values, the rest keep the recycled row's.
            Utils.showToast(context, ex.getMessage());
        }

        return convertView;
    }

    private ImageLoader imageLoader;
}
