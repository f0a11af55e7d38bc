/*
 * An ExpandableListView that keeps one internal scroll listener installed for its whole life and
 * turns its callbacks into direction, top-reached, bottom-reached and idle events for an
 * OnDetectScrollListener. setOnScrollListener is overridden to store the caller's listener rather
 * than replace the internal one, which then forwards scroll-state changes to it and forwards
 * onScroll when the detect path does not return early. Direction is found by comparing the first
 * visible position and its child's top pixel with the values seen on the previous callback.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {


    /**
     * Receives derived events; when null, onScroll does no detection.
     */
    private OnDetectScrollListener onDetectScrollListener;
    /**
     * Caller's plain listener, stored by the overridden setter and called from inside the internal
     * listener.
     */
    private OnScrollListener onScrollListener;

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr);
    }

    public MyExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        onCreate(context, attrs, null);
    }

    public MyExpandableListView(Context context)
    {
        super(context);
        onCreate(context, null, null);
    }

    /**
     * The arguments are unused; every constructor only installs the internal listener.
     */
    private void onCreate(Context context, AttributeSet attrs, Integer defStyleAttr)
    {
        setListeners();
    }

    private void setListeners()
    {

        // Calls the superclass setter directly because this class's own setter only stores the
        // listener.
        super.setOnScrollListener(new OnScrollListener() {
            // Both start at 0, so a first callback at item 0 with top 0 reports no direction.
            private int oldTop;
            private int oldFirstVisibleItem;

            // Same first item: a larger top means content moved down, reported as scrolling up.
            // Example: item 3 top -40 then -20 gives onUpScrolling. A different first item: a
            // smaller index means up, a larger one down.
            private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {

                View view = absListView.getChildAt(0);
                // An empty list counts as top 0.
                int top = (view == null) ? 0 : view.getTop();

                if (firstVisibleItem == this.oldFirstVisibleItem) {
                    if (top > this.oldTop) {
                        onDetectScrollListener.onUpScrolling();
                    } else if (top < this.oldTop) {
                        onDetectScrollListener.onDownScrolling();
                    }
                } else {
                    if (firstVisibleItem < this.oldFirstVisibleItem) {
                        onDetectScrollListener.onUpScrolling();
                    } else {
                        onDetectScrollListener.onDownScrolling();
                    }
                }
                this.oldTop = top;
                this.oldFirstVisibleItem = firstVisibleItem;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // This return also leaves the method, so onScroll is not forwarded to the
                    // plain listener while no detect listener is set.
                    if (onDetectScrollListener == null) {
                        return;
                    }
                    // detect scroll direction
                    onDetectedListScroll(view, firstVisibleItem);

                    // The bottom is reached when the last item is visible and its child's bottom
                    // edge is within the list's height.
                    int bottom = view.getHeight();
                    View child = view.getChildAt(0);
                    if (child != null) {
                        int top = child.getTop();

                        int lastChild = visibleItemCount - 1;
                        View lastChildView = view.getChildAt(lastChild);
                        int bottomChild = lastChildView.getBottom();


                        // Only reports top or bottom for callbacks about this list itself.
                        if (view.getId() == MyExpandableListView.this.getId()) {
                            // The top counts as reached only when item 0 is first and its top edge
                            // sits at exactly 0.
                            if (firstVisibleItem == 0 && top == 0) {
                                //  scroll view is at top
                                onDetectScrollListener.onReachedTop();
                            } else if (firstVisibleItem + visibleItemCount == totalItemCount && bottom >= bottomChild) {
                                //  scroll view is at bottom
                                onDetectScrollListener.onReachedBottom();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Exceptions from detection or listeners are printed and swallowed, so
                    // forwarding below still runs.
                    e.printStackTrace();
                }

                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The plain listener hears the state change before onIdle is sent.
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
                // notify user that scroll view stops
                if (onDetectScrollListener != null && scrollState == SCROLL_STATE_IDLE) {
                    onDetectScrollListener.onIdle();
                }

            }
        });
    }

    public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }

    /**
     * The internal listener stays registered; this one is called from it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Callbacks arrive from the list's scroll callbacks, so on the thread that delivers them.
     */
    public interface OnDetectScrollListener {

        void onUpScrolling();

        void onDownScrolling();

        void onReachedBottom();

        void onReachedTop();

        void onIdle();


    }

}
