/*
 * Supplies an expandable side-panel list. groupItem holds the group titles, and childItem holds,
 * at the same index, a list of strings for that group's children. setInflater must be called
 * before the list draws, because both view methods inflate through minflater. Child strings of the
 * form name_count fill two text fields, and a group titled NOTIFICATION, in any case, is hidden.
 */
package adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

/**
 * Adapter of Slider Panel
 */
public class SliderPanelAdapter extends BaseExpandableListAdapter {

	public LayoutInflater minflater;
	public Activity activity;
	public ArrayList<String> groupItem;
	public ArrayList<Object> childItem = new ArrayList<>();
	public ArrayList<String> tempChild;

	public SliderPanelAdapter(ArrayList<String> grList, ArrayList<Object> childItem) {
		this.groupItem = grList;
		this.childItem = childItem;
	}

	public void setInflater(LayoutInflater mInflater,
			Activity activity) {
		this.minflater = mInflater;
		this.activity = activity;
	}

	/**
	 * Returns the whole child list of one group, unlike the two-argument override.
	 */
	public Object getChild(int arg0) {
		return childItem.get(arg0);
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		return null;
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View v = convertView;
		Log.d("TAGGGG", groupPosition + "");
		// Every childItem entry must be an ArrayList<String>; any other type makes this cast
		// throw.
		tempChild = (ArrayList<String>) childItem.get(groupPosition);

		if (v == null) {
			v = minflater.inflate(R.layout.slider_panal_child_layout, null);
		}

		TextView txt_name = (TextView) v.findViewById(R.id.txt_name);
		TextView txt_count = (TextView) v.findViewById(R.id.txt_count);

		String str = tempChild.get(childPosition);

		// "Inbox_12" gives name "Inbox" and count "12", and "a_b_c" shows only "a" and "b". With
		// limit -1, "Inbox_" gives an empty count. Without an underscore the count is cleared, so
		// a reused view loses its old value.
		if (str.contains("_")) {

			txt_name.setText(str.split("_", -1)[0]);
			txt_count.setText(str.split("_", -1)[1]);

		} else {
			txt_name.setText(str);
			txt_count.setText("");
		}

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int c = 0;
		// A group with no entry in childItem, or a null childItem, reports zero children.
		if (childItem != null && childItem.size() > groupPosition) {
			c = ((ArrayList<String>) childItem.get(groupPosition)).size();
		}
		return c;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return super.getCombinedGroupId(groupId);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupItem.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = minflater.inflate(R.layout.slider_panel_group_layout, null);
		}

		// Only a TextView root is configured. A NOTIFICATION row is hidden and cut to one pixel
		// high. Other rows reset visibility and height because convertView may be a recycled
		// NOTIFICATION row.
		if (v instanceof TextView) {
			String group = groupItem.get(groupPosition);
			if (group.compareToIgnoreCase("NOTIFICATION") == 0) {
				((TextView) v).setVisibility(View.GONE);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				v.setLayoutParams(layoutParams);
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				((TextView) v).setVisibility(View.VISIBLE);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(layoutParams);
				((TextView) v).setText(groupItem.get(groupPosition));
			}
		}
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
