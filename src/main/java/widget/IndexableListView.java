package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with an IndexScroller letter bar on its right edge in place of the platform's fast
 * scroller: setFastScrollEnabled(true) turns the bar on, and its adapter must be a SectionIndexer.
 */
public class IndexableListView extends ListView {
    // No initializer: AbsListView's constructor may already call setFastScrollEnabled.
    private IndexScroller mScroller;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexScroller getmScroller() {
        return mScroller;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is never called, so the platform's own fast scroller stays off and this bar
        // replaces it.
        if (!enabled) {
            mScroller = null;
        } else if (mScroller == null) {
            mScroller = new IndexScroller(getContext(), this);
            // This picks up an adapter set before the bar was turned on.
            mScroller.setAdapter(getAdapter());
        }
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (mScroller != null) {
            mScroller.setAdapter(adapter);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The bar is drawn after the rows so it lies on top of them.
        super.draw(canvas);
        if (mScroller != null) {
            mScroller.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the bar is the bar's, not the row's below it.
        if (mScroller != null && mScroller.contains(ev.getX(), ev.getY())) {
            // Intercepting sends this gesture's events on to onTouchEvent below, where the bar
            // takes them.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The bar gets the event first. When it declines, the list scrolls as usual.
        if (mScroller != null && mScroller.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScroller != null) {
            mScroller.onSizeChanged(w, h);
        }
    }
}
