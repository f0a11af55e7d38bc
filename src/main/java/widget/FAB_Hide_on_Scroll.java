/*
 * CoordinatorLayout behavior that links a floating action button to an AppBarLayout.
 * layoutDependsOn makes the coordinator call onDependentViewChanged whenever the app bar moves.
 * That method shifts the button vertically in proportion to the bar's y position.
 */
package widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class FAB_Hide_on_Scroll extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * Fixed divisor in pixels for the scroll ratio; it is not read from any toolbar.
     */
    private int toolbarHeight = 20;

    public FAB_Hide_on_Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
        if (dependency instanceof AppBarLayout) {
            float y = dependency.getY();
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            // With a divisor of 20, a bar at y -10 and a height plus margin of 72 give a
            // translation of 36, half the distance; at y -20 the full 72, and further scroll keeps
            // pushing.
            int dependencyHeight = fab.getHeight()+ lp.bottomMargin;

            // Move the button off-screen in proportion to how far the app bar has scrolled
            fab.setTranslationY(-((float) dependencyHeight * (y / toolbarHeight)));
        }

        // Returning true tells the coordinator that the button's position changed.
        return true;
    }
}
