/*
 * Binds group entries held as JSON objects to rows with an image, a title, a description, a footer
 * and a "new" marker, and lets a title filter narrow the list. getView reads the list shared with
 * ArrayAdapter, while the filter always searches the copy in tempItems, so clearing the constraint
 * restores every group. Selection mode and marked positions live in isEnable and selectedPos, are
 * set through setSelection and toggle, and apply only when rows are next drawn. Tapping a
 * membership badge opens a MyGroupsDialog for that row's group id.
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
import com.branodex.R;

import dialogs.GroupForumsDialog;
import dialogs.MyGroupsDialog;

import java.util.ArrayList;
import java.util.List;

import model.AppController;
import model.Controller;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

import views.check_box.SmoothCheckBox;

/**
 * Adapter for group rows. The footer content depends on the sort mode given at construction. The
 * row shows the membership badge of a group the user belongs to; in selection mode it shows the
 * checkbox state instead.
 */
public class GroupAdapter extends ArrayAdapter<JSONObject> {
    private ArrayList<JSONObject> data;
    private ImageLoader imageLoader;
    private Context context;
    private boolean isEnable;
    private ArrayList<Integer> selectedPos = new ArrayList<>();
    int layoutId;
    /**
     * The sort mode from the constructor, compared with the GroupForumsDialog constants to choose
     * the footer text. Nothing changes it after construction.
     */
    private int currentShorting;
    /**
     * A copy of the rows taken at construction. Every filter pass searches it, so a filter never
     * loses groups for good.
     */
    private ArrayList<JSONObject> tempItems;

    // this is the suggestions arraylist that will be filltered.
    private ArrayList<JSONObject> suggestions;

    public GroupAdapter(Context context, ArrayList<JSONObject> data, int layoutId, int shortBy) {
        super(context, layoutId, data);
        this.context = context;
        this.currentShorting = shortBy;
        this.data = data;
        suggestions = new ArrayList<>();
        tempItems = new ArrayList<>(this.data);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity, because it is cast to reach the layout inflater.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imgGroup = (NetworkImageView) convertView.findViewById(R.id.imgGroup);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.txtFooter = (TextView) convertView.findViewById(R.id.txtFooter);
            holder.txtIdentifier = (TextView) convertView.findViewById(R.id.txtIdentifier);
            holder.imgNew = (ImageView) convertView.findViewById(R.id.imgNew);
            holder.checkBox = (SmoothCheckBox) convertView.findViewById(R.id.rbChecked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject obj = data.get(position);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        try {
            // The id is read first, so a row missing it fails before any view changes. It is final
            // so the badge click listener can use it.
            final int id = obj.getInt("id");
            // A "new_group" value of "1", in any case, shows the marker. INVISIBLE keeps the
            // marker's space in the row.
            if (obj.getString("new_group").compareToIgnoreCase("1") == 0)
                holder.imgNew.setVisibility(View.VISIBLE);
            else
                holder.imgNew.setVisibility(View.INVISIBLE);
            final String groupMember = obj.getString("groupMember");
            // This branch runs in selection mode or when the user has no membership value. Outside
            // selection mode the box is hidden, but its checked state is still synced with
            // selectedPos.
            if (isEnable || groupMember.length() <= 0) {
                holder.txtIdentifier.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
                holder.checkBox.setOnTouchListener(null);
                if (selectedPos.contains(position)) {
                    if (!holder.checkBox.isChecked())
                        holder.checkBox.setChecked(true, true);
                } else {
                    if (holder.checkBox.isChecked())
                        holder.checkBox.setChecked(false, true);
                }
            } else {
                holder.txtIdentifier.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                // replaceAll with an empty pattern matches at every position, so a newline goes
                // between and around the characters. trim drops the outer newlines, so "member"
                // shows as M, E, M, B, E, R on separate lines.
                holder.txtIdentifier.setText(groupMember.replaceAll("", "\n").trim().toUpperCase());
                holder.txtIdentifier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A "member" value, in any case, opens the dialog with one mode code, and
                        // any other non-empty membership value opens it with the other. Both pass
                        // this row's group id.
                        if (groupMember.compareToIgnoreCase("member") == 0)
                            Controller.getInstance().showDialog(new MyGroupsDialog(context, 333, id));
                        else
                            Controller.getInstance().showDialog(new MyGroupsDialog(context, 111, id));
                    }
                });
            }


            // Volley's NetworkImageView shows this drawable until the URL has loaded.
            holder.imgGroup.setDefaultImageResId(R.drawable.placeholder_image_grid_view);
            holder.imgGroup.setImageUrl(obj.getString("image"), imageLoader);
            holder.txtTitle.setText(Html.fromHtml(obj.getString("title").toUpperCase()));
            String footer = "";
            // LATEST shows the formatted creation date in capitals, POPULAR shows the members text
            // in capitals, and any other mode shows rwa_name as stored.
            if (currentShorting == GroupForumsDialog.LATEST) {
                footer = Utils.formateDate(obj.getString("createdDate"), context).toUpperCase();
            } else if (currentShorting == GroupForumsDialog.POPULAR) {
                footer = obj.getString("members").toUpperCase();
            } else {
                footer = obj.getString("rwa_name");
            }
            holder.txtFooter.setText(footer);
            holder.txtDesc.setText(Html.fromHtml(obj.getString("desc")));
        } catch (JSONException e) {

        }
        // Also reached after a JSONException, which is ignored. Views after the failing key keep
        // the text of the row they were recycled from.
        return convertView;
    }


    /**
     * Only stores the flag; rows change when the list is next redrawn.
     */
    public void setSelection(boolean isEnable) {
        this.isEnable = isEnable;

    }


    /**
     * The Integer parameter makes remove take a value rather than an index, so each call flips one
     * position in or out of selectedPos.
     */
    public void toggle(Integer toString) {
        if (selectedPos.contains(toString))
            selectedPos.remove(toString);
        else
            selectedPos.add(toString);

    }

    static class ViewHolder {
        TextView txtTitle, txtFooter, txtIdentifier, txtDesc;
        ImageView imgNew;
        NetworkImageView imgGroup;
        SmoothCheckBox checkBox;

    }

    @Override
    public Filter getFilter() {
        // The same filter object is returned on every call.
        return filter;
    }

    /**
     * Filters the items by title.
     */
    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Falls back to an empty string when the value has no title or is not a JSONObject.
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
            // A null constraint copies every group. An empty constraint also keeps every group
            // through the length test, and any other constraint keeps groups whose lowercased
            // title contains it. A group without a title is skipped silently.
            if (constraint != null) {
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
            // Runs on the UI thread. clear() and add() rewrite the data list shared with super,
            // which getView indexes.
            List<JSONObject> filterList = (ArrayList<JSONObject>) results.values;


            // clear the adapter and notify the changes.
            clear();
            // With no matches, the list stays empty after clear().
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
