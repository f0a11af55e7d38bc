/*
 * Pages a fixed list of views in a ViewPager, either once each or, when circular, over
 * Integer.MAX_VALUE positions that map back to a view by position modulo the list size.
 * instantiateItem adds the mapped view to the container and returns the view itself as the page
 * key, which isViewFromObject compares by identity.
 */
package adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
    private ArrayList<ViewGroup> views;
    public final int MIDDLE;
    boolean circular;
    public MyPagerAdapter(ArrayList<ViewGroup> views) {
        this.views = views;
        int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
        // MIDDLE is the largest multiple of the list size not above half the int range, so it maps
        // to view 0. Example: 4 views give 1073741823 - 3 = 1073741820. An empty list throws here
        // on the modulo.
        MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % views.size();
    }

    @Override
    public int getCount() {
        return circular ? Integer.MAX_VALUE : views.size();
    }
    public ViewGroup getView(int index)
    {
        return views.get(index);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }
    public void setCircular(boolean circular) {
        this.circular=circular;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(circular) {
            // The same view instance stands in for many positions. If two positions that map to
            // the same view are instantiated at once, the view is first detached from its current
            // parent.
            if (views.get(position % views.size()).getParent() != null) ((ViewGroup) views.get(position % views.size()).getParent()).removeView(views.get(position % views.size()));
            container.addView(views.get(position % views.size()));
            // Each view is shifted left by its index times its width; index 2 at width 300 moves
            // to -600. Before layout the width is 0, so there is no shift.
            views.get(position % views.size()).setTranslationX(views.get(position % views.size()).getWidth() * -1 * (position % views.size()));
            return views.get(position % views.size());
        }
        else {
            views.get(position).setTranslationX(views.get(position).getWidth()*-1*position);
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }
}
