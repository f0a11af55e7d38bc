/*
 * A RecyclerView that draws nothing itself but computes an alphabetical section index column on
 * its right edge and jumps to a section's first item when that column is touched or dragged. The
 * section strings are the sorted keys of the adapter's map index, and the column geometry is
 * computed lazily on the first draw after the adapter or its data changes. The public fields
 * (sections, section, showLetter, scaledWidth, scaledHeight, sx, sy) are read by the item
 * decoration that paints the column and the preview letter. Touches update section and scroll the
 * list, and a handler clears the preview 100 ms after the finger lifts. Ordinary scrolling keeps
 * section in step with the first visible item's title, and data changes swap visibility with an
 * optional empty view.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class FastScrollRecyclerView extends RecyclerView {
    private Context ctx;
    /**
     * Sorted section keys; null until setupThings runs with an adapter implementing
     * FastScrollRecyclerViewInterface, and while null every touch goes to the default RecyclerView
     * handling.
     */
    public String[] sections;
    /**
     * True while the decoration should draw the preview circle; set by index touches and cleared
     * by ListHandler.
     */
    public boolean showLetter = false;
    /**
     * Current section: either a string picked from the index, or the upper-cased first character
     * of the first visible item's title.
     */
    public String section;
    /**
     * Index cell size in dp, multiplied by screen density in setupThings; because these are
     * static, a shrink made by one instance carries over to every later instance in the process.
     */
    public static int indWidth = 25;
    public static int indHeight = 18;
    public float scaledWidth;
    public float scaledHeight;
    /**
     * sy is the pixel top of the index column and sx its text start; touch hit-testing treats
     * everything right of sx - scaledWidth as the index.
     */
    public float sy;
    public float sx;
    /**
     * Geometry-valid flag; cleared by setAdapter and by data changes so the next draw recomputes
     * sections and positions.
     */
    private boolean setupThings = false;
    private Handler listHandler;
    /**
     * True between ACTION_DOWN and ACTION_UP, so onScrolled does not overwrite the section the
     * finger chose with the scroll it causes.
     */
    private boolean touchDown;
    private View emptyView;

    public FastScrollRecyclerView(Context context) {
        super(context);
        ctx = context;
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
    }

    /**
     * Runs only for an adapter implementing the interface; otherwise the flag stays false and the
     * attempt repeats on every draw. Example: density 2 gives scaledHeight 36 px, and 30 sections
     * need 1080 px; in an 800 px view sy = (800 - 1080) / 2 = -140, so the sizes shrink and the
     * method recurses until the column fits.
     */
    private void setupThings() {
        if (getAdapter() instanceof FastScrollRecyclerViewInterface) {
            Set<String> sectionLetters = ((FastScrollRecyclerViewInterface) getAdapter())
                    .getMapIndex().keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

            // Natural String order, so uppercase keys sort before lowercase ones.
            Collections.sort(sectionList);

            sections = new String[sectionList.size()];

            int i = 0;
            for (String section : sectionList) {
                sections[i] = section;
                i++;
            }

            scaledWidth = indWidth * ctx.getResources().getDisplayMetrics().density;
            scaledHeight = indHeight * ctx.getResources().getDisplayMetrics().density;

            // Example: width 1080, no right padding and scaledWidth 50 give sx = 1080 - 60 = 1020.
            sx = (float) (getWidth() - getPaddingRight()) - (float) (1.2 * scaledWidth);
            sy = (float) ((getHeight() - scaledHeight * sections.length) / 2.0);

            // Shrink the index until it fits vertically.
            if (sy < 0) {
                // The recursive call recomputes every derived field with the smaller sizes; the
                // outer call then also sets the flag after it returns.
                indHeight--;
                indWidth--;
                setupThings();
            }
            setupThings = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Deferred to drawing because getWidth and getHeight are still zero before the first
        // layout.
        if (!setupThings) {
            setupThings();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if (!touchDown) {
            LayoutManager mLayoutManager = getLayoutManager();

            if (mLayoutManager instanceof LinearLayoutManager
                    && getAdapter() instanceof FastScrollRecyclerViewInterface) {
                // Exceptions thrown by getTitle, or by a null or empty title, are caught and
                // printed, leaving section unchanged.
                try {
                    section = ""
                            + ((FastScrollRecyclerViewInterface) getAdapter())
                            .getTitle(((LinearLayoutManager) mLayoutManager)
                                    .findFirstVisibleItemPosition())
                            .toUpperCase().charAt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Integer index;
        int position;
        float y = event.getY();
        float x = event.getX();
        int sectionIndex;

        // Before setup there is no column to hit, so the list scrolls normally.
        if (sections == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set even when the touch lands outside the index, so scroll-driven section
                // updates pause for any touch.
                touchDown = true;
                // Left of the hit area, above the column or below its last row, the event is
                // treated as an ordinary list touch.
                if (x < sx - scaledWidth || y < sy
                        || y > sy + scaledHeight * sections.length) {
                    return super.onTouchEvent(event);
                }
                // when you put your thumb down in the list.
                index = (int) Math.floor((y - getPaddingTop()
                        - getPaddingBottom() - sy)
                        / scaledHeight);

                if (index < 0)
                    index = 0;

                if (index >= sections.length)
                    sectionIndex = sections.length - 1;
                else
                    sectionIndex = index;

                section = sections[sectionIndex];
                showLetter = true;

                // Item 0 is the fallback; the lookup uses the upper-cased section, so a key that
                // differs only in case also falls back to 0.
                position = 0;
                if (((FastScrollRecyclerViewInterface) getAdapter())
                        .getMapIndex().containsKey(section.toUpperCase())) {
                    position = ((FastScrollRecyclerViewInterface) getAdapter())
                            .getMapIndex().get(section.toUpperCase());
                }

                scrollToPosition(position);
                // Redraws so the decoration shows the new highlight and preview letter.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                touchDown = false;
                // A new handler on each lift; after 100 ms it hides the preview and redraws.
                listHandler = new ListHandler();
                listHandler.sendEmptyMessageDelayed(0, 100);

                // Consumes a lift inside the index so the list does not treat it as a click or
                // fling.
                if (x < sx - scaledWidth || y < sy
                        || y > sy + scaledHeight * sections.length)
                    return super.onTouchEvent(event);
                else
                    return true;
            case MotionEvent.ACTION_MOVE:
                // Once showLetter is true, dragging anywhere keeps selecting sections, even off
                // the column; here the row ignores padding.
                if (showLetter
                        || (x >= sx - scaledWidth && y >= sy && y <= sy
                        + scaledHeight * sections.length)) {
                    index = (int) Math.floor((y - sy) / scaledHeight);
                    if (index < 0)
                        index = 0;

                    // Dragging past the last row clamps to the last section, and above the column
                    // clamps to the first.
                    if (index >= sections.length)
                        sectionIndex = sections.length - 1;
                    else
                        sectionIndex = index;

                    section = sections[sectionIndex];
                    showLetter = true;
                    position = 0;

                    if (((FastScrollRecyclerViewInterface) getAdapter())
                            .getMapIndex().containsKey(section.toUpperCase())) {
                        position = ((FastScrollRecyclerViewInterface) getAdapter())
                                .getMapIndex().get(section.toUpperCase());
                    }

                    scrollToPosition(position);
                    invalidate();
                } else {
                    // Ordinary drag: section follows the first visible title and the event goes on
                    // to the list.
                    LayoutManager mLayoutManager = getLayoutManager();
                    if (mLayoutManager instanceof LinearLayoutManager) {
                        String mTitle = ((FastScrollRecyclerViewInterface) getAdapter())
                                .getTitle(((LinearLayoutManager) mLayoutManager)
                                        .findFirstVisibleItemPosition());

                        if (mTitle != null && mTitle.length() > 0) {
                            section = "" + mTitle.toUpperCase().charAt(0);
                        }
                    }

                    return super.onTouchEvent(event);
                }
                break;
        }
        // Index touches are consumed.
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        LayoutManager mLayoutManager = getLayoutManager();
        if (mLayoutManager instanceof LinearLayoutManager) {
            if (getAdapter() instanceof FastScrollRecyclerViewInterface) {
                int mPosition = position;
                // Example: with a header, a section the map places at 5 scrolls to adapter
                // position 6; offset 0 puts that item at the very top.
                if (((FastScrollRecyclerViewInterface) getAdapter()).hasHeader()) {
                    mPosition++;
                }
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(mPosition, 0);
            }
        } else {
            super.scrollToPosition(position);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Each call registers a fresh observer on the new adapter; only onChanged is overridden,
        // so item-range notifications neither reset geometry nor toggle the empty view.
        setupThings = false;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    setupThings = false;
                    Adapter a = getAdapter();
                    // Needs setEmptyView first; an empty adapter shows the empty view and hides
                    // the list, otherwise the reverse.
                    if (a != null && emptyView != null) {
                        if (a.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            FastScrollRecyclerView.this.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            FastScrollRecyclerView.this.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Fires the observer right away so the empty-view state matches the initial item
            // count.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect at the next onChanged.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Posts to the looper of the thread that created it, which for touch handling is the UI
     * thread.
     */
    private class ListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLetter = false;
            invalidate();
        }
    }
}
