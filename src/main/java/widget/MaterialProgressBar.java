package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin loading bar at the top of a page: a horizontal progress bar that runs indeterminate,
 * since the page's loading reports no amount.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as defStyleAttr gives the thin bar. Attributes from the
        // layout still apply over it.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
