/*
 * Feeds a view pager with one ImageDetailFragment per URL. The fragments are all built in the
 * constructor and kept in a list, so page count and page lookup come straight from that list.
 */
package brivator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImageShowPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mLists = new ArrayList<Fragment>();

    public ImageShowPagerAdapter(FragmentManager fm, ArrayList<String> url) {
        super(fm);
        // A null URL list gives an adapter with zero pages.
        if (null != url) {
            for (String u : url) {
                mLists.add(ImageDetailFragment.newInstance(u));
            }
        }
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages carry an empty title.
        return "";
    }
}
