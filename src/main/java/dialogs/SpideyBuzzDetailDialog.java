/*
 * Pages through buzz items by numeric id in a ViewPager, with one SpideyBuzzPage per id. The three
 * constructors turn their input into a list of ids and a start index. init builds every page up
 * front but updates only the page on screen and then each page as it is selected. dismiss goes
 * through the Controller, and show switches the window's animation style one second after the
 * dialog appears.
 */
package dialogs;

import adapters.MyPagerAdapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

import org.json.JSONException;
import org.json.JSONObject;

import fendano.PageTransformer;

public class SpideyBuzzDetailDialog extends BaseDialog implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * One page, starting at index 0.
     */
    public SpideyBuzzDetailDialog(Context context, int id) {
        super(context);

        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(0, id);
        init(arrayList, 0);

    }

    /**
     * A non-numeric id throws NumberFormatException out of the constructor.
     */
    public SpideyBuzzDetailDialog(Context context, String id) {
        super(context);

        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(0, Integer.parseInt(id));
        init(arrayList, 0);
    }

    /**
     * The start index is the matching entry's position among the ids kept. With entries [id 5,
     * null, id 9] and id "9", the null is skipped and current becomes 1. With no match it stays 0,
     * and with duplicates the last match wins.
     */
    public SpideyBuzzDetailDialog(Context context, ArrayList<JSONObject> arrayList, String id) {
        super(context);
        int current = 0;

        ArrayList<Integer> newList = new ArrayList<>();
        for (int index = 0; index < arrayList.size(); index++) {
            try {
                JSONObject object = arrayList.get(index);
                if (object != null) {
                    // This is a string comparison, so "07" does not match "7".
                    if (id.compareToIgnoreCase(object.getString("id")) == 0) {
                        current = (newList.size());
                    }

                    // Only JSONException is caught, so a non-numeric id here ends the constructor.
                    newList.add(Integer.parseInt(object.getString("id")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        init(newList, current);
    }

    private void init(ArrayList<Integer> newList, int current) {
        setContentView(R.layout.spidey_buzz_viewpager);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        TextView txtGenre = ((TextView) findViewById(R.id.txtGenre));
        txtGenre.setText(context.getResources().getString(R.string.spidey_pick));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.spidey_pic_bg));

        // This screen has no search, so the button is hidden but still takes up its space.
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.ANIM_TYPE.Tablet));

        ArrayList<ViewGroup> arrayList = new ArrayList<>();
        for (int index = 0; index < newList.size(); index++) {
            // Each page gets its id as its view id; the content is loaded later by update().
            SpideyBuzzPage page = new SpideyBuzzPage(context, null);
            page.setId(newList.get(index));
            arrayList.add(page);
        }

        final MyPagerAdapter pagerAdapter = new MyPagerAdapter(arrayList);
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.btnInfo).setOnClickListener(this);
        // The jump has no animation, and it happens before the listener is added, so the first
        // page is updated directly on the next line.
        viewPager.setCurrentItem(current, false);

        ((SpideyBuzzPage) pagerAdapter.getView(current)).update();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each selection calls update again, including on a return to a page seen earlier.
            @Override
            public void onPageSelected(final int position) {
                ((SpideyBuzzPage) pagerAdapter.getView(position)).update();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void dismiss() {
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    /**
     * The top icon opens the slider and the info button opens the help for the Spidey Pic
     * category.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();

        } else if(v.getId() == R.id.btnInfo){
            HelpDialog.getInstance(context).show(HelpDialog.category.SPIDEY_PIC);
        }
    }

    /**
     * The out-animation style is applied only one second after the dialog is shown.
     */
    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Spidey Buzz Details Screen");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setWindowAnimations(R.style.WindowAnimOut);
            }
        }, 1000);
    }


}
