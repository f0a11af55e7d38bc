/*
 * Shared by IndexableListView, which creates one, hands it the adapter and size changes, and calls
 * draw and the touch methods from its own. setAdapter copies the section labels as strings and
 * lays the bar out again; onSizeChanged places the bar's rectangle along the right edge and fits
 * the letter size to the section count. draw paints the bar and its letters, plus a preview square
 * while currentSection is 0 or more; onTouchEvent sets and clears currentSection and moves the
 * list's selection. indexBar must be set by setAdapter or onSizeChanged before contains, draw or
 * getSectionByPoint run.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter bar that an IndexableListView draws on its right edge. It shows the sections of a
 * SectionIndexer adapter top to bottom; touching or dragging over a letter moves the list to that
 * section's first row and shows the letter large in the middle of the list.
 */
public class IndexScroller {
    private final ListView listView;
    private final float density;
    private final Paint indexBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * indexer and sections are set or cleared together; each public entry reads sections only
     * after checking indexer or currentSection.
     */
    private SectionIndexer indexer;
    private String[] sections;
    private RectF indexBar;
    // The section being touched, or -1.
    private int currentSection = -1;

    public IndexScroller(Context context, ListView listView) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        indexBarPaint.setColor(Color.LTGRAY);
        indexPaint.setColor(Color.BLACK);
        selectionPaint.setColor(Color.DKGRAY);
        selectionPaint.setFakeBoldText(true);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextSize(32 * density);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        selectionPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexBarPaintColor(int color) {
        indexBarPaint.setColor(color);
        // The bar colour is also the preview letter's colour; the preview square uses the
        // selection paint.
        previewTextPaint.setColor(color);
    }

    public void setIndexPaintColor(int color) {
        indexPaint.setColor(color);
    }

    public void setSelectionPaintColor(int color) {
        selectionPaint.setColor(color);
    }

    public void setIndexPaintAlpha(int alpha) {
        indexPaint.setAlpha(alpha);
    }

    void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            Object[] objects = indexer.getSections();
            sections = new String[objects.length];
            for (int i = 0; i < objects.length; i++) {
                // String.valueOf gives each section's label; a null section shows as the text
                // "null".
                sections[i] = String.valueOf(objects[i]);
            }
        } else {
            indexer = null;
            sections = null;
        }
        // Lays the bar out again with the list's current size, so the letter size fits the new
        // section count at once.
        onSizeChanged(listView.getWidth(), listView.getHeight());
    }

    void onSizeChanged(int width, int height) {
        float margin = 4 * density;
        // A bar 20 dp wide, 4 dp in from the right, top and bottom. At density 2 in a 720 x 316
        // list: left 672, right 712, top 8, bottom 308.
        indexBar = new RectF(width - margin - 20 * density, margin, width - margin, height - margin);
        if (sections != null && sections.length > 0) {
            // Letters are at most 12 dp and shrink to 80% of a cell to fit. In that 300 px bar
            // with 26 sections a cell is about 11.54 px, so the size is about 9.23 px, below the
            // 24 px cap.
            float textSize = Math.min(12 * density, indexBar.height() / sections.length * 0.8f);
            indexPaint.setTextSize(textSize);
            selectionPaint.setTextSize(textSize);
        }
    }

    boolean contains(float x, float y) {
        // indexBar.right is not checked, so a touch in the margin right of the bar also counts.
        return indexer != null && sections.length > 0 && x >= indexBar.left && y >= indexBar.top && y <= indexBar.bottom;
    }

    /** The section whose row of the bar holds the height y, clamped to the first and last. */
    int getSectionByPoint(float y) {
        // Divides the offset by the cell height: in the example above, y 100 gives 92 / 11.54,
        // truncated to 7. A touch dragged above or below the bar is clamped to the first or last
        // section.
        int section = (int) ((y - indexBar.top) / (indexBar.height() / sections.length));
        return Math.max(0, Math.min(sections.length - 1, section));
    }

    void draw(Canvas canvas) {
        if (indexer == null || sections.length == 0) {
            return;
        }
        canvas.drawRoundRect(indexBar, 5 * density, 5 * density, indexBarPaint);
        float cell = indexBar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            Paint paint = i == currentSection ? selectionPaint : indexPaint;
            // Ascent is negative and descent positive, so this baseline puts the text's middle at
            // the cell's middle.
            float baseline = indexBar.top + cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(sections[i], indexBar.centerX(), baseline, paint);
        }
        if (currentSection >= 0) {
            float half = 32 * density;
            float cx = listView.getWidth() / 2f;
            float cy = listView.getHeight() / 2f;
            // The preview is a 64 dp square at the list's centre, filled with the selection paint.
            canvas.drawRoundRect(new RectF(cx - half, cy - half, cx + half, cy + half), 5 * density, 5 * density, selectionPaint);
            canvas.drawText(sections[currentSection], cx, cy - (previewTextPaint.ascent() + previewTextPaint.descent()) / 2, previewTextPaint);
        }
    }

    /** Handles a touch that starts on the bar, and the moves and lift that follow it. */
    boolean onTouchEvent(MotionEvent event) {
        // A gesture belongs to the bar only if its DOWN lands inside it; MOVE and UP then act
        // while currentSection is 0 or more, so a drag off the bar keeps jumping, clamped. A false
        // return lets IndexableListView hand the event to the list.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!contains(event.getX(), event.getY())) {
                    return false;
                }
                jumpTo(getSectionByPoint(event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSection < 0) {
                    return false;
                }
                jumpTo(getSectionByPoint(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentSection < 0) {
                    return false;
                }
                // Clearing the section and redrawing hides the highlight and the preview square.
                currentSection = -1;
                listView.invalidate();
                return true;
            default:
                // Other actions, such as a second finger, are consumed while a bar drag is in
                // progress.
                return currentSection >= 0;
        }
    }

    private void jumpTo(int section) {
        currentSection = section;
        // The list jumps straight to the section's first row, as given by the indexer.
        listView.setSelection(indexer.getPositionForSection(section));
        listView.invalidate();
    }
}
