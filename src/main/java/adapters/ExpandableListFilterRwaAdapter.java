/*
 * Feeds an ExpandableListView with one group per header title. Under each group it shows the
 * objects of the first JSONArray stored for that title, each by its "zone_name". Group labels get
 * a " + " or " - " prefix depending on whether the group is open, and both labels and child text
 * pass through Html.fromHtml. Expanding a group collapses every other group, so at most one stays
 * open, and ids are plain positions.
 */
package adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListFilterRwaAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private HashMap<String, ArrayList<JSONArray>> _listDataChild;

    /**
     * Kept so that onGroupExpanded can collapse the other groups.
     */
    private ExpandableListView expandableListView;

    public ExpandableListFilterRwaAdapter(Context context, List<String> listDataHeader, HashMap<String, ArrayList<JSONArray>> listChildData, ExpandableListView expandableListView) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.expandableListView = expandableListView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        Object object = "";
        try {
            // Only the first array in the title's list is read. An index outside it, or an element
            // that is not an object, throws JSONException, and the empty string is returned
            // instead.
            object = this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(0).getJSONObject(childPosititon);
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = "";
        try {
            JSONObject object = (JSONObject) getChild(groupPosition, childPosition);
            // A child without "zone_name" leaves the text empty.
            childText = object.getString("zone_name");
        } catch (JSONException e) {
        }
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the layout's root must be a TextView, since the view is
            // cast to one below.
            convertView = infalInflater.inflate(R.layout.filetr_list_child_view, null);
        }

        TextView txtListChild = (TextView) convertView;

        txtListChild.setText(Html.fromHtml(childText));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header must map to a list whose first array exists, because the count is that
        // array's length.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(0).length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // For example, an expanded group "North" shows as " - North".
        String headerTitle = (isExpanded ? " - " : " + ") + (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.filetr_list_view, null);
        }

        TextView lblListHeader = (TextView) convertView;

        lblListHeader.setText(Html.fromHtml(headerTitle));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        int len = this.getGroupCount();
        // Collapses every group except the one just expanded; collapsing a group that is already
        // closed changes nothing.
        for (int idx = 0; idx < len; ++idx) {
            if (idx != groupPosition) {
                this.expandableListView.collapseGroup(idx);
            }
        }
    }
}
