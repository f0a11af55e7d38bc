/*
 * Backs a grid of JSON news items with an ArrayAdapter. getView inflates a new row on each call,
 * shows the thumbnail through a NetworkImageView and the title parsed as HTML, and fills a caption
 * chosen by currentSorting. A null entry becomes an AdMob banner instead of a row. titleFilter
 * matches titles against tempItems, a copy taken at construction, and publishResults clears the
 * adapter and refills it with the matches.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;

/**
 * This class is used as an Adapter for grid view
 */
public class SpideyBuzzAdapter extends ArrayAdapter<JSONObject> {

    private ImageLoader imageLoader;

    private Context context;
    private ArrayList<JSONObject> data;
    /**
     * Holds the latest filter result; each performFiltering pass replaces it with a new list.
     */
    private ArrayList<JSONObject> suggestions;
    /**
     * Copy of the constructor list. The filter always searches this copy, never the currently
     * filtered rows.
     */
    private ArrayList<JSONObject> tempItems;
    private int currentSorting;
    int layoutResource;

    /**
     * ArrayAdapter keeps data as its own backing list, so clear and add in publishResults change
     * data, and getView and getData see the filtered rows.
     */
    public SpideyBuzzAdapter(Context context, ArrayList<JSONObject> data, int layoutResource, int currentSorting) {
        super(context, layoutResource, data);
        this.context = context;
        this.currentSorting = currentSorting;
        this.data = data;

        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(data);

        this.layoutResource = layoutResource;
    }

    public ArrayList<JSONObject> getData() {
        return data;
    }

    public void setCurrentSorting(int currentSorting) {
        this.currentSorting = currentSorting;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // context must be an Activity for this cast to succeed.
        View row = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.thumbnail = (NetworkImageView) row.findViewById(R.id.imgGroup);
        holder.title = (TextView) row.findViewById(R.id.txtGroupName);
        holder.postedOn = (TextView) row.findViewById(R.id.txtPostedOn);
        holder.likeIcon = (ImageView) row.findViewById(R.id.imgLike);

        row.setTag(holder);
        JSONObject newsItem = data.get(position);

        try {

            // a null entry marks an ad slot
            if (newsItem == null) {
                // A fresh LARGE_BANNER AdView, with the unit id from resources, is built and
                // returned in place of the row each time this slot is drawn.
                AdView adView = new AdView(getContext());
                adView.setAdSize(AdSize.LARGE_BANNER);
                adView.setAdUnitId(context.getString(R.string.ADMOB_BANNER_ID));

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                return adView;
            }

            // Fetched from AppController on the first non-ad row, then reused.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();

            // The placeholder shows until the image from the image key loads, and stays if loading
            // fails.
            holder.thumbnail.setDefaultImageResId(R.drawable.placeholder_image_grid_view);
            holder.thumbnail.setImageUrl(newsItem.getString("image"), imageLoader);

            holder.title.setText(Html.fromHtml(newsItem.getString("title")));

            // Sorting 1 shows the formatted releaseYear, 2 shows the page views passed through
            // Utils.format plus " VIEWS", and 3 shows the likes count; a likes value of "0" hides
            // both the icon and the caption. Any other sorting value leaves the layout's defaults.
            switch (currentSorting) {
                case 1://last updated
                    holder.likeIcon.setVisibility(View.GONE);
                    holder.postedOn.setText(Utils.formateDate(newsItem.getString("releaseYear"), this.context).toUpperCase());
                    break;
                case 2://most viewed
                    holder.likeIcon.setVisibility(View.GONE);
                    String formatValue = Utils.format(Long.parseLong(newsItem.getString("pageviewcount")));
                    holder.postedOn.setText((formatValue + " VIEWS").toUpperCase());
                    break;
                case 3://most liked
                    String likes = newsItem.getString("likes");
                    if (Integer.parseInt(likes) == 0) {
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.postedOn.setVisibility(View.GONE);
                    } else {
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.postedOn.setText(likes.toUpperCase());
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a missing key or a non-numeric count, shows its message as a
            // toast and returns the row filled up to that point.
            Utils.showToast(this.context, e.getMessage());
        }

        return row;
    }

    static class ViewHolder {
        NetworkImageView thumbnail;
        TextView title;
        TextView postedOn;
        ImageView likeIcon;
    }

    @Override
    public Filter getFilter() {
        return titleFilter;
    }

    Filter titleFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Falls back to an empty string when the result has no title.
            String str = "";

            try {
                str = ((JSONObject) resultValue).getString("title");
            } catch (Exception e) {

            }

            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            if (constraint != null) {

                // suggestions is replaced with a new list on each pass, and that list is handed
                // to publishResults.
                suggestions = new ArrayList<>();
                for (JSONObject serviceName : tempItems) {
                    try {
                        // An empty constraint keeps every item, null ad slots included. Otherwise
                        // null slots are dropped and titles match case-insensitively, so "mar"
                        // keeps "Summer Market". Items without a title throw and are skipped.
                        if ((serviceName != null && serviceName.getString("title").toLowerCase().contains(constraint.toString().toLowerCase())) || constraint.length() == 0) {
                            suggestions.add(serviceName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                // A null constraint copies all of tempItems, ad slots included.
                suggestions = new ArrayList<>();
                for (JSONObject serviceName : tempItems) {
                    suggestions.add(serviceName);
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            List<JSONObject> filterList = (ArrayList<JSONObject>) filterResults.values;
            // The adapter is cleared and then refilled one item at a time; a zero count leaves it
            // empty.
            clear();
            if (filterResults.count > 0) {
                for (JSONObject item : filterList) {
                    add(item);
                }
            }
            notifyDataSetChanged();
        }
    };
}
