package adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branodex.R;

import java.util.HashMap;
import java.util.List;

/**
 * The facilities of an RWA: each facility name is a group whose children are plain text lines
 * (its description). Groups, their rows and the one-open-group rule come from
 * ExpandableListFilterRwaAdapter; only the children differ, being strings instead of JSON.
 */
public class ExpandableListAdapter extends ExpandableListFilterRwaAdapter {

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    /**
     * The parent gets null for its child data. Every child lookup goes through the overrides
     * below, which read listChildData instead.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData, ExpandableListView expandableListView) {
        super(context, listDataHeader, null, expandableListView);
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every header must have a list in the map. A header without one makes get return null,
        // and this throws a NullPointerException.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled, but the text is set on every call, so a reused row never keeps an
        // earlier child's line. The child is read as HTML.
        if (convertView == null) {
            // The layout's root must be a TextView, because the row is cast to one. Inflating with
            // a null parent drops the root's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.filetr_list_child_view, null);
        }
        ((TextView) convertView).setText(Html.fromHtml((String) getChild(groupPosition, childPosition)));
        return convertView;
    }
}
