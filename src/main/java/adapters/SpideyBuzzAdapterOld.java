/*
 * Backs a list of JSON items, each drawn as a row with an image, a title and one detail line that
 * depends on the current sorting mode. The constructor keeps the given list as data and takes a
 * separate snapshot, tempItems, that the filter always searches, so narrowing the list never loses
 * items. The filter matches the typed text against each item's "title" and refills the adapter
 * with clear and add. getView reads data by position and fills a reused row through its
 * ViewHolder.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

public class SpideyBuzzAdapterOld extends ArrayAdapter<JSONObject> {


    /**
     * Used for inflating rows and for showing toasts; getView casts it to Activity, so it must be
     * one.
     */
    private Context context;
    /**
     * Fetched from AppController on the first getView and kept for later rows.
     */
    private ImageLoader imageLoader;
    /**
     * Chooses the detail line in getView: 1 shows the formatted "releaseYear", 2 shows
     * "pageviewcount" with "VIEWS", 3 shows "likes".
     */
    private int currentSorting;
    private ArrayList<JSONObject> data;

    int layoutResource;


    public SpideyBuzzAdapterOld(Context context, ArrayList<JSONObject> objects, int layoutResource,
                                int currentSorting) {
        super(context, layoutResource, objects);
        this.context = context;
        this.currentSorting = currentSorting;
        this.data = objects;
        suggestions = new ArrayList<>();
        // Snapshot taken once, so later changes to the adapter's contents do not change what the
        // filter searches.
        tempItems = new ArrayList<>(objects);
        this.layoutResource = layoutResource;
    }

    public ArrayList<JSONObject> getData() {
        return data;
    }

    /**
     * Reused by every filtering pass and cleared at its start; results are handed on as a new list
     * built from it.
     */
    private ArrayList<JSONObject> suggestions;
    private ArrayList<JSONObject> tempItems;


    /**
     * Returned by getFilter, so every caller shares this one instance and its suggestions list.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            if (constraint != null) {
                suggestions.clear();
                for (JSONObject obj : tempItems) {
                    try {
                        // Case-insensitive substring match, and an empty constraint keeps every
                        // item. For example, "moon" matches the title "Red Moon Rising".
                        if (obj.getString("title").toLowerCase()
                                .contains(constraint.toString().toLowerCase()) || constraint.length() == 0) {
                            suggestions.add(obj);
                        }
                    } catch (Exception e) {
                        // An item without a "title" is skipped and the error is shown, while the
                        // other items are still matched.
                        Utils.showToast(context, "Error : " + e.getMessage());
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = new ArrayList<>(suggestions);
                filterResults.count = suggestions.size();
            } else {
                // A null constraint gives the same result as an empty one: every snapshot item.
                suggestions.clear();
                for (JSONObject object : tempItems) {
                    suggestions.add(object);
                }
                filterResults = new FilterResults();
                filterResults.values = new ArrayList<>(suggestions);
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The results hold their own copy of the suggestions list, so the next performFiltering
            // call cannot change them. The items are copied into the adapter here.
            List<JSONObject> suggestionsToAdd = (ArrayList<JSONObject>) results.values;
            clear();
            if (results.count > 0) {
                for (JSONObject p : suggestionsToAdd) {
                    add(p);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Stays empty when the item has no "title", so the text box gets "" rather than an
            // exception.
            String s = "";
            try {
                s = ((JSONObject) (resultValue)).getString("title");
            } catch (Exception e) {

            }
            return s;
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // Inflates and binds the four views only for a new row; a recycled row brings its holder
        // back through its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder();
            holder.image = (NetworkImageView) row.findViewById(R.id.imgGroup);
            holder.groupName = (TextView) row.findViewById(R.id.txtGroupName);
            holder.postedOn = (TextView) row.findViewById(R.id.txtPostedOn);
            holder.likeIcon = (ImageView) row.findViewById(R.id.imgLike);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        JSONObject object = data.get(position);
        try {
            if (imageLoader == null) {
                imageLoader = AppController.getInstance().getImageLoader();
            }
            // Set before the URL so the placeholder shows while the image loads or if it fails to
            // load.
            holder.image.setDefaultImageResId(R.drawable.placeholder_image_grid_view);
            holder.image.setImageUrl(object.getString("image"), imageLoader);
            // The title goes through Html.fromHtml, so markup or entities in it are rendered, not
            // shown as raw text.
            holder.groupName.setText(Html.fromHtml(object.getString("title")));
            switch (currentSorting) {
                case 1:
                    holder.likeIcon.setVisibility(View.GONE);
                    holder.postedOn.setVisibility(View.VISIBLE);
                    holder.postedOn.setText(Utils.formateDate(object.getString("releaseYear"), context)
                            .toUpperCase());
                    break;
                case 2:
                    holder.likeIcon.setVisibility(View.GONE);
                    holder.postedOn.setVisibility(View.VISIBLE);
                    // The count is read as a string and parsed as a long; a non-numeric value
                    // throws, which the catch below shows as a toast.
                    String views = Utils.format(Long.parseLong(object.getString("pageviewcount")));
                    holder.postedOn.setText((views + " " + "VIEWS").toUpperCase());
                    break;
                case 3:
                    String bloglikes = object.getString("likes");
                    // With zero likes, both the icon and the text are hidden. Otherwise both are
                    // made visible again, so a recycled row shows a non-zero count.
                    if (Integer.parseInt(bloglikes) == 0) {
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.postedOn.setVisibility(View.GONE);
                    } else {
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.postedOn.setVisibility(View.VISIBLE);
                        holder.postedOn.setText(bloglikes.toUpperCase());
                    }
                    break;
            }

        } catch (Exception e) {
            // Any missing key or bad number stops filling this row and leaves the rest of it as it
            // was.
            Utils.showToast(context, e.getMessage());
        }
        return row;
    }

    /**
     * Only stores the mode; rows pick it up the next time they are drawn, since the adapter is not
     * notified here.
     */
    public void setCurrentSorting(int currentSorting) {
        this.currentSorting = currentSorting;
    }

    static class ViewHolder {
        NetworkImageView image;
        TextView groupName;
        TextView postedOn;
        ImageView likeIcon;
    }
}
