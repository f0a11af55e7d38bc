/*
 * Checks that touches on the IndexScroller's letter bar move the ListView to the first row of the
 * touched section. The list subclass records setSelection instead of scrolling, and the adapter
 * supplies three fixed sections. The list is laid out at 400 by 608 pixels, and the expected bar
 * position and letter cells are derived from the screen density.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexScrollerTest {

    /** Sections A, B, C starting at rows 0, 10 and 25. */
    static class Indexed extends ArrayAdapter<String> implements SectionIndexer {
        Indexed(Context context) {
            // Layout resource 0 and no items; the rows expected below come only from
            // getPositionForSection.
            super(context, 0);
        }

        public Object[] getSections() {
            return new String[]{"A", "B", "C"};
        }

        public int getPositionForSection(int section) {
            return new int[]{0, 10, 25}[section];
        }

        public int getSectionForPosition(int position) {
            // Always section 0; none of the assertions maps a row back to a section.
            return 0;
        }
    }

    /**
     * Last row passed to setSelection; -1 means the list was never moved.
     */
    private int selected = -1;

    private boolean touch(IndexScroller scroller, int action, float x, float y) {
        // Down time, event time and meta state are all 0, so only the action and the coordinates
        // vary between calls.
        return scroller.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void touchingALetterMovesTheListToItsSection() {
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context) {
            @Override
            public void setSelection(int position) {
                selected = position;
            }
        };
        // Gives the list bounds without attaching it to a window, so the scroller has a size to
        // measure from.
        list.layout(0, 0, 400, 608);
        IndexScroller scroller = new IndexScroller(context, list);
        scroller.setAdapter(new Indexed(context));
        float density = context.getResources().getDisplayMetrics().density;
        // An x 10 dp in from the right edge, expected to fall inside the bar.
        float bar = 400 - 10 * density;
        // The height left after 4 dp at top and bottom, split into three letter cells. At density
        // 1, cell = 600 / 3 = 200 and y = 4 + 300 = 304, the middle of the second cell, B, which
        // starts at row 10.
        float cell = (608 - 8 * density) / 3;

        // False means the scroller did not consume the touch and the selection stays at -1.
        assertFalse("a touch left of the bar is the list's", touch(scroller, MotionEvent.ACTION_DOWN, 10, 300));
        assertEquals(-1, selected);
        assertTrue(touch(scroller, MotionEvent.ACTION_DOWN, bar, 4 * density + cell * 1.5f));
        assertEquals(10, selected);
        // A y of 700 lies below the 608 px list, and the selection is expected to clamp to the
        // last section, C at row 25.
        assertTrue(touch(scroller, MotionEvent.ACTION_MOVE, bar, 700));
        assertEquals("dragging past the end holds the last letter", 25, selected);
        assertTrue(touch(scroller, MotionEvent.ACTION_UP, bar, 700));
        // After the finger is lifted, a move on the bar without a new down is not consumed.
        assertFalse(touch(scroller, MotionEvent.ACTION_MOVE, bar, 300));
    }
}
