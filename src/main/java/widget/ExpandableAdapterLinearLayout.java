/*
 * Vertical LinearLayout that shows every group and child view of an expandable list adapter at
 * once, with no recycling or collapsing. setAdapter and onAttachedToWindow register a data-set
 * observer, whose callbacks rebuild all rows from scratch, as setAdapter does.
 * onDetachedFromWindow unregisters it. The observerRegistered flag stops the same observer from
 * being registered or unregistered twice.
 */
package widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

public class ExpandableAdapterLinearLayout extends LinearLayout {
    private BaseExpandableListAdapter adapter;
    /**
     * True while dataSetObserver is registered with the current adapter; it is checked before
     * every register or unregister call.
     */
    private boolean observerRegistered;

    /**
     * Rows go in order: group, its children, then the next group. Groups with 2 and 0 children
     * give group0, child0, child1, group1. No old view is passed for reuse, and null views are
     * skipped.
     */
    private void reloadChildViews() {
        removeAllViews();
        // With a null adapter the layout is only emptied.
        if (null != adapter) {
            getChildCount();
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                View view = adapter.getGroupView(i, false, null, null);
                if (null != view) {
                    this.addView(view);
                }
                int childCount = adapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    View childView = adapter.getChildView(i, j, false, null, null);
                    if (null != childView) {
                        this.addView(childView);
                    }
                }
            }
            requestLayout();
        }
    }

    public ExpandableAdapterLinearLayout(Context context) {
        super(context);
        // Vertical orientation makes the rows stack.
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public ExpandableAdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public ExpandableAdapterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching after a detach registers again and rebuilds, so changes made while detached
        // appear.
        if (null != adapter && !observerRegistered) {
            adapter.registerDataSetObserver(dataSetObserver);
            observerRegistered = true;
            reloadChildViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != adapter && observerRegistered) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            observerRegistered = false;
        }
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            reloadChildViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            reloadChildViews();
        }
    };

    /**
     * Setting the same adapter again does nothing. The observer is unregistered from the
     * previous adapter here.
     */
    public void setAdapter(BaseExpandableListAdapter adapter) {
        if (this.adapter != adapter) {
            if (null != this.adapter && observerRegistered) {
                this.adapter.unregisterDataSetObserver(this.dataSetObserver);
                observerRegistered = false;
            }
            this.adapter = adapter;
            // The observer is registered even while detached; a later attach then skips
            // registration because the flag is already set. A null adapter just empties the
            // layout.
            if (null != this.adapter) {
                this.adapter.registerDataSetObserver(this.dataSetObserver);
                observerRegistered = true;
            }
            reloadChildViews();
        }
    }
}
