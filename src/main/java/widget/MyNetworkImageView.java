package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley's NetworkImageView that can also show a bitmap kept on the device, for the notices saved
 * offline. The same layouts serve both, so online code may treat it as a NetworkImageView.
 */
public class MyNetworkImageView extends NetworkImageView {

    public MyNetworkImageView(Context context) {
        super(context);
    }

    public MyNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap and drops any URL set before. The bitmap is also the default image, which
     * NetworkImageView puts back on each layout pass when it has no URL.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        // The default is set first so that the layout pass after the URL is cleared puts back this
        // bitmap and not an older default.
        setDefaultImageBitmap(bitmap);
        // With no URL, a response for an earlier URL is not shown over this bitmap.
        setImageUrl(null, null);
        // The bitmap is shown at once, without waiting for a layout pass.
        setImageBitmap(bitmap);
    }
}
