/*
 * Shows a dialog that, once shown, fetches the like and unlike lists for one comment and shows
 * them as two swipeable pages under a tab strip with icon tabs. The constructor only stores its
 * inputs, and onCreate inflates the layout and styles the search box. show() posts a request 100
 * ms later, and its response goes to init, which builds both LikeDislikeTab pages. Until that
 * response arrives, likeTab and dislikeTab are null, so search queries are ignored. Typing filters
 * whichever page is current, and touching the pager collapses the search view.
 */
package dialogs;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class LikeDislikeListDialog extends Dialog implements SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Identifies the comment whose lists are requested; it is used only to build the request URL
     * in show().
     */
    private final String commentId;
    private Context context;
    private SearchView searchView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Both tabs are created only in init after a non-null response, so every use must allow for
     * null.
     */
    private LikeDislikeTab likeTab;
    private LikeDislikeTab dislikeTab;

    public LikeDislikeListDialog(Context context, String commentId) {

        super(context, R.style.CheckpointTheme);

        this.context = context;

        this.commentId = commentId;

    }

    /**
     * Builds the pages from the response; a null response only shows a network message, and the
     * pager is then left without an adapter.
     */
    private void init(JSONObject obj) {

        if (obj == null) {

            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();

        } else {

            // Page order sets the positions: 0 is Like and 1 is Dislike, which onPageSelected and
            // onQueryTextChange rely on.
            MyPagerAdapter pagerAdapter = new MyPagerAdapter();

            likeTab = new LikeDislikeTab(context);

            pagerAdapter.addPage(likeTab.getParentView(), "Like");

            dislikeTab = new LikeDislikeTab(context);

            pagerAdapter.addPage(dislikeTab.getParentView(), "Dislike");

            // If the "like" key is missing, the exception also skips loading the dislike array, so
            // both lists stay empty while the pager is still set up below.
            try {

                likeTab.load(obj.getJSONArray("like"));

                dislikeTab.load(obj.getJSONArray("unlike"));

            } catch (JSONException e) {

                e.printStackTrace();

            }

            viewPager.setAdapter(pagerAdapter);

            // This creates one tab per adapter page, so tabs 0 and 1 exist only after this call,
            // and the getTabAt calls below depend on it.
            tabLayout.setupWithViewPager(viewPager);

            // Both icons are inflated without a parent because they become custom tab views below.
            final ImageView likeButton = (ImageView) LayoutInflater.from(context).inflate(R.layout.tab_button_like_dislike, null);

            final ImageView dislikeButton = (ImageView) LayoutInflater.from(context).inflate(R.layout.tab_button_like_dislike, null);

            likeButton.setBackgroundResource(R.drawable.like_dislike_left_bg);

            dislikeButton.setBackgroundResource(R.drawable.like_dislike_right_bg);

            dislikeButton.setImageResource(R.drawable.dis_like_story);

            // Starting colours mark page 0 as selected, since the listener added below fires only
            // on later page changes.
            likeButton.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg));

            dislikeButton.setColorFilter(ContextCompat.getColor(context, R.color.white));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // The selected tab's icon gets slider_panel_bg and the other gets white; for
                    // example, selecting position 1 tints the dislike icon slider_panel_bg.
                    if (position == 0) {

                        likeButton.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg));

                        dislikeButton.setColorFilter(ContextCompat.getColor(context, R.color.white));

                    } else {

                        likeButton.setColorFilter(ContextCompat.getColor(context, R.color.white));

                        dislikeButton.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg));

                    }


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The custom icon views replace the text titles that the tabs got from getPageTitle.
            tabLayout.getTabAt(0).setCustomView(likeButton);

            tabLayout.getTabAt(1).setCustomView(dislikeButton);


        }

    }

    /**
     * Restyles the search view's inner search button, text field and bar, found by id; it must run
     * after setContentView.
     */
    private void initSearchView() {

        searchView = (SearchView) findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);

        ImageView imgSearchClose = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        imgSearchClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgSearchClose.setImageResource(R.drawable.ic_search_white_36dp);

        imgSearchClose.setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));

        imgSearchClose.getLayoutParams().width = getContext().getResources().getDimensionPixelOffset(R.dimen.notice_icon_height);
        imgSearchClose.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.notice_icon_height);

        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(com.facebook.R.id.search_src_text);

        searchText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.light_gray_bg));
        searchText.setTextColor(ContextCompat.getColor(getContext(), R.color.grayBg));

        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_14));

        final LinearLayout search_bar = (LinearLayout) searchView.findViewById(com.facebook.R.id.search_bar);

        // Animates the bar's child changes as the search view expands and collapses.
        LayoutTransition transition = new LayoutTransition();

        search_bar.setLayoutTransition(transition);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView default; filtering happens on
        // each text change instead.
        return false;

    }

    @Override
    public void onClick(View v) {
        // Only btnBack is given this listener in onCreate, so the btnInfo case runs only if
        // another view registers it.
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInfo:
                HelpDialog.getInstance(context).show(HelpDialog.category.CHECKPOINT);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.like_dislike_tab_layout);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        findViewById(R.id.btnBack).setOnClickListener(this);

        initSearchView();

        // Any touch on the pager collapses the search view; returning false lets the pager still
        // handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                searchView.onActionViewCollapsed();

                return false;
            }
        });

    }

    @Override
    public boolean onQueryTextChange(String query) {

        // The query goes only to the current page, so the other page keeps whatever filter it last
        // had.
        if (viewPager.getCurrentItem() == 0 && likeTab != null) {

            likeTab.filter(query);

        } else if (viewPager.getCurrentItem() == 1 && dislikeTab != null) {

            dislikeTab.filter(query);

        }

        return false;
    }

    /**
     * Collapses the search view; it needs onCreate to have run, because searchView is set there.
     */
    public void onRefresh() {

        searchView.onActionViewCollapsed();

    }

    /**
     * Keeps the pages in memory in insertion order, with a parallel title list, so destroyItem
     * only detaches a view and never discards it.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private List<ViewGroup> pageList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();


        public void addPage(ViewGroup view, String title) {

            pageList.add(view);
            titleList.add(title);

        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Offsets each page by minus its width times its position; a page that is not yet laid
            // out has width 0, so the offset is 0.
            pageList.get(position).setTranslationX(pageList.get(position).getWidth() * -1 * position);
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return (view == o);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        public ViewGroup getView(int position) {

            return pageList.get(position);

        }
    }

    @Override
    public void show() {

        super.show();

        // The request is posted 100 ms after the dialog appears, and its response is passed to
        // init along with a loading message string.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String url = Api.API_GET_COMMENT_LIKE_UNLIKE_LIST(commentId);

                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        init(response);

                    }
                }, context.getString(R.string.loading));


            }
        }, 100);

    }

}
