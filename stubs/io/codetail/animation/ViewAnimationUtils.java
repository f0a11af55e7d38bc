// Stand-in for the CircularReveal library's ViewAnimationUtils (io.codetail.animation), which no
// registry here serves: it hands on to android.view.ViewAnimationUtils.createCircularReveal.
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        // This always uses the platform reveal, which needs API 21; the library has its own reveal
        // below that.
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
