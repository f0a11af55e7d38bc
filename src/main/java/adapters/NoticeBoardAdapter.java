/*
 * Shows notice-board entries from JSONObjects, mixing ordinary notices with ad placeholders marked
 * by an "ads" key. A filter searches a copy of the list made at construction and keeps ads only
 * after a matching notice. Each notice row strips HTML from its description, loads its icon and
 * image over the network, and is greyed out when inactive. Rows are sized to the tallest one
 * measured so far: a layout listener records heights, and a new maximum triggers a redraw so every
 * row takes that minimum height.
 */
package adapters;

import Ads.AdsController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import org.jsoup.Jsoup;

import utils.Utils;

public class NoticeBoardAdapter extends ArrayAdapter<JSONObject> {
    static class ViewHolder {
        TextView name;
        TextView description;
        TextView postedOn;
        NetworkImageView iconImage;
        NetworkImageView noticeImage;
    }

    private ArrayList<JSONObject> data;

    private Context context;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    int layoutResId;

    /**
     * Copy made in the constructor; filtering always runs over it, so items added to the adapter
     * later are not searched.
     */
    private ArrayList<JSONObject> tempItems;
    private ArrayList<JSONObject> suggestions;
    /**
     * Holds the last ad view returned by getView so onDetachedFromWindow can reach it.
     */
    private View adsView;
    /**
     * Within this class it only grows, set from measured row heights, and it is applied as every
     * row's minimum height.
     */
    public float MAX_HEIGHT = 0;

    public NoticeBoardAdapter(Context context, ArrayList<JSONObject> data, int layoutResourceId) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;

        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(data);

        this.layoutResId = layoutResourceId;
       // Note : should be inflated from context of activity
        inflater = ((Activity)context).getLayoutInflater();
    }

    Filter itemFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String str = "";
            try {
                // Ad placeholders have no title, so they turn into an empty string.
                str = ((JSONObject)(resultValue)).has("ads") ? "" : ((JSONObject)(resultValue)).getString("title");
            } catch (Exception exe) {}

            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if(constraint != null) {
                suggestions = new ArrayList<>();
                for (JSONObject item : tempItems) {
                    try {
                        if(item.has("ads") ||
                            (item.getString("title").toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                item.getString("desc").toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                constraint.length() == 0))   {

                           // An ad is kept only when a notice is already in the result, so a
                           // result never begins with an ad: for [ad, A, ad, B] where only A
                           // matches, the result is [A, ad].
                           if(item.has("ads")) {
                               if(suggestions.size() > 0) suggestions.add(item);
                           } else {
                              suggestions.add(item);
                          }
                        }
                    } catch (Exception exe) {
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
            List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;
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
    public View getView(int position, View row, final ViewGroup parent) {

        // A new row is inflated on every call and the recycled row is ignored, so the ViewHolder
        // serves only this one binding.
        final View convertView = inflater.inflate(layoutResId, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) convertView.findViewById(R.id.txtName);
        viewHolder.description = (TextView) convertView.findViewById(R.id.txtDecs);
        viewHolder.postedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);
        viewHolder.iconImage = (NetworkImageView) convertView.findViewById(R.id.imgNoticeIcon);
        viewHolder.noticeImage = (NetworkImageView) convertView.findViewById(R.id.imgNotice);
        convertView.setTag(viewHolder);

        viewHolder = (ViewHolder) convertView.getTag();


        JSONObject item = data.get(position);
        try {
            // Ad placeholders skip the notice fields and the height listener completely.
            if(item.has("ads")) {
                // Ad rows return the ad view; if none is available, an empty view is returned.
                adsView = AdsController.getInstance().getAdsView(AdsController.Type.ADS_320x100, context);
                if(adsView != null) {
                    return  adsView;
                }
                return new View(context);
            }

            viewHolder.name.setText(item.getString("title"));
            // The shared image loader is fetched on the first notice row and reused after that.
            if(imageLoader == null) {
                imageLoader = AppController.getInstance().getImageLoader();
            }

            viewHolder.iconImage.setImageUrl(item.getString("icon"), imageLoader);
            viewHolder.noticeImage.setImageUrl(item.getString("image"), imageLoader);
            viewHolder.noticeImage.setDefaultImageResId(R.drawable.notice_default_img);
            // cleaning the html codes
            String html = item.getString("desc");
            String text = Jsoup.parse(html).text();
            viewHolder.description.setText(text);

            String date = item.getString("releaseYear");
            date = Utils.formateDate(date, context).toUpperCase();
            // "Inactive" in any case marks a notice as archived, shown in grey; every other status
            // is shown in white as posted.
            if(item.getString("status").compareToIgnoreCase("Inactive") == 0) {

                viewHolder.postedOn.setText("ARCHIVED "+date);
                viewHolder.description.setTextColor(0xFFcecece);
                viewHolder.postedOn.setTextColor(0xFFcecece);
                viewHolder.name.setTextColor(0xFFcecece);
            } else {

                viewHolder.description.setTextColor(Color.WHITE);
                viewHolder.postedOn.setTextColor(Color.WHITE);
                viewHolder.name.setTextColor(Color.WHITE);
                viewHolder.postedOn.setText("POSTED "+date);
            }

        } catch (Exception exe) {
            // The whole item is included in the message so the entry with a missing or bad key can
            // be seen.
            Utils.showToast(context, item.toString() + "Error : " + exe.getMessage());
        }

        // The row's height is known only after layout, so it is read in a layout listener rather
        // than here.
        ViewTreeObserver viewTreeObserver = convertView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed once the row has a height; redraws stop once no
                    // row is taller than the saved maximum.
                    if (convertView.getHeight() > 0) {
                        convertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (convertView.getHeight() > MAX_HEIGHT) {
                        // For example, rows measuring 120 and then 180 pixels set the maximum to
                        // 120 and then 180; the second redraw gives every row a minimum of 180.
                        MAX_HEIGHT = convertView.getHeight();
                        notifyDataSetChanged();
                    }
                    convertView.destroyDrawingCache();
                }
            });
        }

        // Uses the maximum known at bind time; a row is stretched further only after a later
        // redraw.
        convertView.setMinimumHeight(Math.round(MAX_HEIGHT));

        return convertView;
    }

    /**
     * Not called from inside this class; it stops any animation on the last ad view handed out.
     */
    public void onDetachedFromWindow() {
        if(adsView != null) {
            adsView.clearAnimation();
        }
    }

}
