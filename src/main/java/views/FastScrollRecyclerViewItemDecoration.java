/*
 * Draws the section index and the preview letter over a FastScrollRecyclerView, after the items,
 * using the geometry and state that view publishes in its public fields. The preview is a filled
 * circle at the view's centre with the current section letter on it, drawn only while showLetter
 * is true. The index draws each section in one column, in the selected paint if it matches the
 * current section ignoring case, otherwise in the plain paint. All four paints are built once in
 * the constructor from color and dimension resources.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.branodex.R;

public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private Paint indexSelectedPaint;
    private Paint indexPaint;
    private Paint previewTextPaint;
    private Paint previewCirclePaint;

    /**
     * All paints are anti-aliased, dithered fills; their colors come from color resources.
     */
    public FastScrollRecyclerViewItemDecoration(Context context) {
        mContext = context;

        indexSelectedPaint = new Paint();
        indexSelectedPaint.setStyle(Paint.Style.FILL);
        indexSelectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        indexSelectedPaint.setColor(ContextCompat.getColor(context, R.color.index_selected_text_color));
        indexSelectedPaint.setFakeBoldText(true);

        indexPaint = new Paint();
        indexPaint.setStyle(Paint.Style.FILL);
        indexPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        indexPaint.setColor(ContextCompat.getColor(context, R.color.index_text_color));
        indexSelectedPaint.setFakeBoldText(false);

        previewTextPaint = new Paint();
        previewTextPaint.setStyle(Paint.Style.FILL);
        previewTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        previewTextPaint.setColor(ContextCompat.getColor(context, R.color.preview_text_color));
        previewTextPaint.setFakeBoldText(true);
        // getDimension returns pixels, so the preview size already accounts for density.
        previewTextPaint.setTextSize(mContext.getResources().getDimension(R.dimen.fast_scroll_overlay_text_size));
        previewTextPaint.setTextAlign(Paint.Align.CENTER);

        previewCirclePaint = new Paint();
        previewCirclePaint.setStyle(Paint.Style.FILL);
        previewCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        previewCirclePaint.setColor(ContextCompat.getColor(context, R.color.preview_circle_color));
        previewCirclePaint.setFakeBoldText(true);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The parent must be a FastScrollRecyclerView; these values come from its setupThings,
        // which its onDraw runs before decorations draw over it.
        float sWidth = ((FastScrollRecyclerView) parent).scaledWidth;
        float startX = ((FastScrollRecyclerView) parent).sx;
        float scHeight = ((FastScrollRecyclerView) parent).scaledHeight;
        float startY = ((FastScrollRecyclerView) parent).sy;
        String[] sec = ((FastScrollRecyclerView) parent).sections;
        String section = ((FastScrollRecyclerView) parent).section;

        // The preview shows only while showLetter is set and the section is non-empty.
        if (section != null & ((FastScrollRecyclerView) parent).showLetter) {

            if (!section.equals("")) {

                float mTextPaintHalfTextSize = previewTextPaint.getTextSize() / 2;

                // The circle radius is half the preview text size plus 20 px, centred on the
                // parent.
                c.drawCircle(parent.getWidth() / 2,
                        parent.getHeight() / 2,
                        mTextPaintHalfTextSize + 20.0F,
                        previewCirclePaint);


                int mViewCenterX = c.getWidth() / 2;
                // ascent is negative, so shifting the baseline by -(ascent + descent) / 2 centres
                // the glyphs vertically; for ascent -30 and descent 8 the baseline lands 11 px
                // below centre.
                int mViewCenterY = (int) (c.getHeight() / 2 - ((previewTextPaint.descent() + previewTextPaint.ascent()) / 2));
                c.drawText(section.toUpperCase(), mViewCenterX, mViewCenterY, previewTextPaint);

            }
        }

        // Row i's baseline is the bottom of that row: with sy 100, no top padding and scHeight 36,
        // the first letter sits on y 136. Text size is half the cell width.
        for (int i = 0; i < sec.length; i++) {
            if (section != null && !section.equals("") && sec[i].toUpperCase().equals(section.toUpperCase())) {
                indexSelectedPaint.setTextSize(sWidth / 2);
                c.drawText(sec[i].toUpperCase(), startX + indexSelectedPaint.getTextSize() / 2, startY + parent.getPaddingTop() + (i + 1) * scHeight, indexSelectedPaint);
            } else {
                indexPaint.setTextSize(sWidth / 2);
                c.drawText(sec[i].toUpperCase(), startX + indexPaint.getTextSize() / 2, startY + parent.getPaddingTop() + (i + 1) * scHeight, indexPaint);
            }
        }
    }
}
