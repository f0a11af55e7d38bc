package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for a list that sits inside a ScrollView: it measures itself tall enough to
 * show every row, so the outer ScrollView does all the scrolling.
 */
public class CustomeExpandableListview extends ExpandableListView {

    public CustomeExpandableListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a MeasureSpec can carry, as a limit, makes the list measure all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
