/*
 * Backs a list of forum threads held as JSON objects. Each row shows the title, date, author line
 * and reply count, and titles of unread threads are bold. The list passed to the constructor is
 * shared with ArrayAdapter, while tempItems keeps a copy that the title filter searches, so a
 * narrowing filter can later be widened again. Callers turn on the checkbox column with
 * setSelection and mark rows with toggle. Both only change state that the next getView reads, so
 * the list must be redrawn after either call.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.check_box.SmoothCheckBox;

public class ForumAdapter extends ArrayAdapter<JSONObject> {
    /**
     * This is the same list instance given to super, so clear() and add() in the filter change
     * what getView reads through it.
     */
    private ArrayList<JSONObject> data;
    private ImageLoader imageLoader;
    private Context context;
    private boolean isEnable;
    /**
     * Holds the positions currently marked; getView checks a row's box only when its position is
     * in here. It holds boxed Integers, which decides which remove overload toggle uses.
     */
    private ArrayList<Integer> selectedPos = new ArrayList<>();
    int layoutId;
    /**
     * A copy taken at construction and again in update. Every filter pass searches this copy
     * rather than data, so rows dropped by one constraint return under a shorter one.
     */
    private ArrayList<JSONObject> tempItems;

    // this is the suggestions arraylist that will be filltered.
    private ArrayList<JSONObject> suggestions;

    public ForumAdapter(Context context, ArrayList<JSONObject> data, int layoutId) {
        super(context, layoutId, data);
        this.context = context;
        this.data = data;
        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(this.data);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtCreatedOn = (TextView) convertView.findViewById(R.id.txtCretedOn);
            holder.txtCreatedBy = (TextView) convertView.findViewById(R.id.txtCretedBy);
            holder.txtReplies = (TextView) convertView.findViewById(R.id.txtReplies);
            holder.checkBox = (SmoothCheckBox) convertView.findViewById(R.id.rbChecked);
            // Storing the holder lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject obj = data.get(position);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        try {
            // A "readed" value of "1" marks a read thread and gets normal weight; any other value,
            // such as "0", draws the title bold. A missing key throws into the catch.
            if (obj.getString("readed").compareToIgnoreCase("1") == 0)
                holder.txtTitle.setTypeface(null, Typeface.NORMAL);
            else
                holder.txtTitle.setTypeface(null, Typeface.BOLD);
            holder.txtTitle.setText(Html.fromHtml(obj.getString("title").toUpperCase()));
            holder.txtCreatedOn.setText(Utils.formateDateInYear(obj.getString("createdDate"),
                    context).toUpperCase());
            String optionalLine = obj.getString("street");
            // The author line is createdby alone when street is empty; otherwise the two are
            // joined with a comma, so "Admin" and "Lane 4" give "Admin, Lane 4".
            holder.txtCreatedBy.setText(obj.getString("createdby") + (optionalLine.length() > 0 ?
                    ", " + optionalLine : ""));
            holder.txtReplies.setText("REPLIES: " + obj.getString("replies"));
            if (isEnable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnTouchListener(null);
                // setChecked is called only when the recycled box differs from the stored state,
                // so a box already in the right state is left alone.
                if (selectedPos.contains(position)) {
                    if (!holder.checkBox.isChecked())
                        holder.checkBox.setChecked(true, true);
                } else {
                    if (holder.checkBox.isChecked())
                        holder.checkBox.setChecked(false, true);
                }
            } else
                holder.checkBox.setVisibility(View.GONE);


        } catch (JSONException e) {
            // A missing or mistyped key stops binding midway. Fields set before the failing key
            // keep their new text, and later ones keep what the recycled row had.
            Utils.showToast(context, e.getMessage());
        }
        return convertView;
    }


    /**
     * Only records the flag for getView to read, so the caller must refresh the list for the
     * change to show.
     */
    public void setSelection(boolean isEnable) {
        this.isEnable = isEnable;

    }


    /**
     * With an Integer argument, ArrayList.remove(Object) is chosen, so the position value itself
     * is removed, not the element at that index. Toggling 3 twice leaves the list as it was.
     */
    public void toggle(Integer toString) {
        if (selectedPos.contains(toString))
            selectedPos.remove(toString);
        else
            selectedPos.add(toString);

    }


    /**
     * Replaces the rows in place and takes a new copy for the filter. Nothing here notifies the
     * list, so callers redraw it themselves.
     */
    public void update(ArrayList<JSONObject> data) {
        // Refills the list that super holds, so the count, the filter and getView read the same rows.
        this.data.clear();
        this.data.addAll(data);
        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(this.data);
    }

    static class ViewHolder {
        TextView txtTitle, txtCreatedOn, txtCreatedBy, txtReplies;
        SmoothCheckBox checkBox;
    }

    @Override
    public Filter getFilter() {
        // Returns the same filter instance on every call.
        return filter;
    }

    /**
     * Filters the items by title.
     */
    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Returns an empty string when the value is not a JSONObject or has no title, since
            // the catch leaves str unchanged.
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
            // Null and empty constraints both return every row: null takes the else branch, and an
            // empty one matches through the length test. Both sides are lowercased, so "park"
            // keeps a row titled "Parking Rules". Rows without a title throw and are skipped.
            if (constraint != null) {
                // Each pass fills a new suggestions list, so an earlier result is left as it was.
                suggestions = new ArrayList<>();

                for (JSONObject str : tempItems) {
                    try {
                        // Compare item in original list if it contains constraints.
                        if (str.getString("title").toLowerCase().contains(constraint.toString().toLowerCase()) || constraint.length() == 0) {
                            suggestions.add(str);
                        }
                    } catch (Exception e) {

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
            // Runs on the UI thread after performFiltering. Rebuilding through clear() and add()
            // rewrites the shared data list, which getView then reads by position.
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
