/*
 * Image view that is always as tall as the width its normal measurement chose.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height from the normal pass is discarded; a measured 300 by 180 becomes 300 by 300.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
