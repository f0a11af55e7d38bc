/*
 * Shows a three-page directory of residents, RWA committee and important numbers in a ViewPager,
 * and changeTab keeps the tab buttons and pages in step. The pages are inflated in the constructor
 * but stay empty until show() posts a delayed request for the directory JSON. init then fills each
 * page with a fast-scroll list and a DirectoryAdapter built from the matching array. The adapter
 * list is indexed by tab position, and the search box relies on this to filter only the visible
 * tab. The search bar is closed on tab changes, and on back press before the dialog itself closes.
 */
package dialogs;

import adapters.DirectoryAdapter;
import adapters.MyPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;

import android.support.v7.widget.DividerItemDecoration;
import views.FastScrollRecyclerView;
import views.FastScrollRecyclerViewItemDecoration;

public class DirectoryDialog extends BaseDialog implements View.OnClickListener {
    private Button btnResident, btnRwaCommunity, btnImportantNumber;

    private LayoutInflater inflater;
    /**
     * Page roots in tab order: 0 residents, 1 committee, 2 important numbers.
     */
    private ArrayList<ViewGroup> views;
    /**
     * Filled by loadData in tab order so an index equals a tab position. It stays empty until data
     * arrives.
     */
    private ArrayList<DirectoryAdapter> directoryAdapters = new ArrayList<>();
    private int currentTab;
    private ViewPager viewPager;
    private AutoCompleteTextView edtSearch;
    private HorizontalScrollView horizontalScrollView;

    public DirectoryDialog(Context context) {
        super(context);
        setContentView(R.layout.directory_layout);

        //slider menu
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The size guard skips filtering before init has built the adapters, or when fewer
                // pages loaded than the current tab index. For example, typing on tab 2 with only
                // two adapters does nothing.
                if (directoryAdapters != null && directoryAdapters.size() > currentTab)
                    directoryAdapters.get(currentTab).getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //genre banner text
        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.directory_bg));
        txtGenre.setText(context.getResources().getString(R.string.directory));

        //info button event
        findViewById(R.id.btnInfo).setOnClickListener(this);

        // Page swipes go through changeTab so the highlighted button follows the page.
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                changeTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        btnResident = (Button) findViewById(R.id.btnResident);
        btnRwaCommunity = (Button) findViewById(R.id.btnRwaCommunity);
        btnImportantNumber = (Button) findViewById(R.id.btnImportantNumber);

        btnResident.setOnClickListener(this);
        btnRwaCommunity.setOnClickListener(this);
        btnImportantNumber.setOnClickListener(this);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // Runs before viewPager is assigned, which is why changeTab null-checks it; here it only
        // highlights the first button and scrolls the strip.
        changeTab(0);

        //setup view pager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        inflater = ((Activity) context).getLayoutInflater();
        views = new ArrayList<>();
        // The same layout is inflated three times, so each page gets its own independent view
        // tree.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.indexsable_list_layout_recycle_view, null);
        views.add(view);

        view = (ViewGroup) inflater.inflate(R.layout.indexsable_list_layout_recycle_view, null);
        views.add(view);

        view = (ViewGroup) inflater.inflate(R.layout.indexsable_list_layout_recycle_view, null);
        views.add(view);

        // A limit of 3 keeps every page alive, so the lists are not rebuilt when swiping between
        // tabs.
        viewPager.setOffscreenPageLimit(views.size());
        MyPagerAdapter adapter = new MyPagerAdapter(views);
        viewPager.setAdapter(adapter);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds the fast-scroll section map: one key for '#' and for each letter A to Z, kept in that
     * order by LinkedHashMap. Each key maps to the index of the first item whose upper-cased title
     * starts with that character. Keys with no match fall back to 0, and so do items without a
     * title or with an empty one. For titles [apple, Banana, bob] the map gives A→0, B→1 and 0 for
     * every other key.
     */
    public static HashMap<String, Integer> calculateIndexesForName(final ArrayList<JSONObject> items) {
        HashMap<String, Integer> mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
            Character ch = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i);
            for (int j = 0; j < items.size(); j++) {
                Character character = null;
                try {
                    String title = items.get(j).getString("title");
                    if (title.length() > 0)
                        character = title.toUpperCase().charAt(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (ch == character) {
                    mapIndex.put("" + ch, j);
                    break;
                }
            }
            if (!mapIndex.containsKey("" + ch)) {
                mapIndex.put("" + ch, 0);
            }
        }

        return mapIndex;
    }

    /**
     * Reached from page swipes and, indirectly, from button taps through setCurrentItem. The pager
     * is moved only when it is not already on the page. A value outside 0 to 2 deselects every
     * button and scrolls nothing.
     */
    private void changeTab(int i) {
        closeSearchBar();
        currentTab = i;
        if (viewPager != null && viewPager.getCurrentItem() != i)
            viewPager.setCurrentItem(i);

        btnResident.setSelected(i == 0);
        btnRwaCommunity.setSelected(i == 1);
        btnImportantNumber.setSelected(i == 2);

        switch (i) {
            case 0:
                horizontalScrollView.smoothScrollTo(btnResident.getLeft(), 0);
                break;
            case 1:
                horizontalScrollView.smoothScrollTo(btnRwaCommunity.getLeft(), 0);
                break;
            case 2:
                horizontalScrollView.smoothScrollTo(btnImportantNumber.getLeft(), 0);
                break;
        }
    }


    /**
     * Hides the keyboard and plays the close animation. Only when the animation ends is the text
     * cleared, which refilters through the watcher, and the box hidden. Because this happens after
     * changeTab has updated currentTab, the empty filter goes to the newly selected tab.
     */
    private void closeSearchBar() {
        if (edtSearch.getVisibility() != View.GONE) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
            Animation aniFade = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.startAnimation(aniFade);
            aniFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    edtSearch.setText("");
                    edtSearch.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * A null response only shows a network message. Otherwise the search box becomes focusable
     * again, after show() disabled it, and a zero drop-down height stops suggestion lists from
     * appearing. The first rwadetail title becomes the header on all three pages. A missing key or
     * a wrong type jumps to the catch and skips the remaining pages.
     */
    private void init(JSONObject jsonObject) {

        try {

            if (jsonObject == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                edtSearch.setDropDownHeight(0);
                edtSearch.setFocusable(true);
                edtSearch.setFocusableInTouchMode(true);

                JSONArray rwadetail = (JSONArray) jsonObject.get("rwadetail");
                String rwaName = ((JSONObject) rwadetail.get(0)).getString("title");

                JSONArray residents = (JSONArray) jsonObject.get("member");
                loadData(rwaName, residents, views.get(0), DirectoryAdapter.TYPE.RESIDENT);

                JSONArray rwaCommunity = (JSONArray) jsonObject.get("rwacommunity");
                loadData(rwaName, rwaCommunity, views.get(1), DirectoryAdapter.TYPE.RWA_COMMITTEE);

                JSONArray importantNumbers = (JSONArray) jsonObject.get("importantnumbers");
                loadData(rwaName, importantNumbers, views.get(2), DirectoryAdapter.TYPE.IMPORTANT_NUMBER);

                //searchbar
                findViewById(R.id.btnSearch).setOnClickListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadData(String rwaName, JSONArray jsonArray, ViewGroup viewGroup, DirectoryAdapter.TYPE type) {
        try {
            // Pull-to-refresh is turned off for this page, since data is loaded only once per
            // show.
            viewGroup.findViewById(R.id.swipeLayout).setEnabled(false);
            ArrayList<JSONObject> jsonObjects = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObjects.add((JSONObject) jsonArray.get(i));
            }

            FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) viewGroup.findViewById(R.id.my_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // The header is inflated with the recycler view as parent for layout params but is not
            // attached; it is handed to the adapter through setHeader.
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.directory_header_layout, recyclerView, false);

            //rwa name
            TextView txtRwaName = (TextView) header.findViewById(R.id.txtRwaName);
            txtRwaName.setText(rwaName);

            recyclerView.setEmptyView(viewGroup.findViewById(R.id.empty_list_view));

            // The same copied list feeds both the adapter and the section index map, so the
            // indexes line up with adapter positions.
            DirectoryAdapter directoryAdapter = new DirectoryAdapter(context, jsonObjects, calculateIndexesForName(jsonObjects), type);
            directoryAdapter.setHeader(header);

            directoryAdapters.add(directoryAdapter);

            recyclerView.setAdapter(directoryAdapter);

            FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(context);
            recyclerView.addItemDecoration(decoration);

            // Orientation 1 is vertical, so a divider is drawn between rows.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, 1);
            itemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.divider_directory));
            recyclerView.addItemDecoration(itemDecoration);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Touching the list hides the keyboard; returning false lets the touch still scroll
            // the list.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeJSONObjectRequest() {
        // The URL carries the stored RWA id, and the response goes straight to init with the
        // loading string passed along.
        String url = Api.API_DIRECTORY_LIST(AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }
        }, context.getString(R.string.loading));
    }

    /**
     * Forces the keyboard open, then shows, clears, animates and focuses the search box.
     */
    private void openSearchBar() {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        edtSearch.setVisibility(View.VISIBLE);
        edtSearch.setText("");
        Animation aniFade = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
        edtSearch.setAnimation(aniFade);
        edtSearch.requestFocus();
    }

    @Override
    public void dismiss() {
        // Tells the Controller about the dismissal before the dialog is actually closed.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box at once, and clearing its text resets the filter.
        // Only a press with the box hidden dismisses the dialog.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation aniFade = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(aniFade);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnSearch) {
            if (edtSearch.getVisibility() == View.VISIBLE) {
                closeSearchBar();
            } else {
                openSearchBar();
            }
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.DIRECTORY);
        } else if (v.getId() == R.id.btnResident) {
            // Clearing the text resets the current tab's filter before the pager moves. If the
            // page changes, the page listener then routes to changeTab.
            edtSearch.setText("");
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.btnRwaCommunity) {
            edtSearch.setText("");
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.btnImportantNumber) {
            edtSearch.setText("");
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Directory List Screen");
        // The search box stays unfocusable until init enables it.
        findViewById(R.id.autoSearch).setFocusable(false);
        // The request is posted 100 ms later on the Handler's looper. The help dialog appears only
        // once, with the flag stored in preferences before it is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest();

                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.DIRECTORY.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.DIRECTORY.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.DIRECTORY);
                }
            }
        }, 100);
    }
}
