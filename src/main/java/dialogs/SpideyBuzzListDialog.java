/*
 * Shows a list of items fetched as JSON, which can be sorted three ways, filtered by search text,
 * pulled to refresh and extended page by page through a footer row. Calling show() schedules the
 * first getData(0, true). getData builds the request URL from the stored user ids, the sort key, a
 * skip offset and the search text. Its response hands the "spidey" array to loadData, which fills
 * or extends the adapter. The scroll listener asks for further pages, using getRowCount as the
 * offset. The fields currentShorting, searchTag and isLoading, together with the footer's
 * visibility, carry the state between these calls.
 */
package dialogs;

import Ads.AdsController;

import adapters.SpideyBuzzAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

/**
 * Acts as its own listener for pull-to-refresh, for clicks on the icon, tab, search and info
 * views, and for list item clicks.
 */
public class SpideyBuzzListDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private View loadingView;
    private SpideyBuzzAdapter spideyPicListAdapter;
    /**
     * The sort mode. 1 means latest, 2 means most viewed and 3 means popular. getData uses it to
     * pick the URL key and the tab styles, and loadData passes it to the adapter.
     */
    private int currentShorting = 1;
    private TextView btnLatest, btnPopular, btnMostViewed;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoCompleteTextView edtSearch;
    /**
     * The trimmed search text, sent with every request. search() sets it and onBackPressed clears
     * it.
     */
    private String searchTag = "";
    /**
     * Set when a request goes out and cleared when its response arrives. It only holds back
     * requests for further pages.
     */
    private boolean isLoading;

    public SpideyBuzzListDialog(Context context) {
        super(context);
        setContentView(R.layout.spidey_listing_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);
        TextView txtTitle = (TextView) findViewById(R.id.txtGenre);
        txtTitle.setText(context.getResources().getString(R.string.spidey_pick));
        txtTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.spidey_pic_bg));
        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.spidey_pic_bg), false, false, false, false));
        listView.setDividerHeight(Utils.dpToPx(2));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // ignore
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The list count includes the footer row, so the last index is the footer
                        // itself whenever it is attached.
                        int itemsLastIndex = listView.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The footer is visible only after a full page of 20 or more rows. So
                            // a further page is requested only when the scroll stops with the
                            // footer row in view.
                            if (loadingView.getVisibility() == View.VISIBLE && listView.getLastVisiblePosition() >= itemsLastIndex) {
                                // The skip offset counts only the rows returned so far, not the
                                // inserted null entries.
                                getData(getRowCount(), false);
                            }
                        }
                    }
                }
        );
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the list. Returning false lets the list still
                // scroll and take clicks.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                return false;
            }
        });
        listView.setOnItemClickListener(this);
        // Inflated without a parent. loadData attaches it as a footer only when a page is full.
        loadingView = LayoutInflater.from(context).inflate(R.layout.load_more_footer_view, null);
        btnLatest = (TextView) findViewById(R.id.txtLatest);
        btnPopular = (TextView) findViewById(R.id.txtPopular);
        btnMostViewed = (TextView) findViewById(R.id.txtMostViewed);
        btnLatest.setOnClickListener(this);
        btnPopular.setOnClickListener(this);
        btnMostViewed.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.spidey_reload_color_list));
        findViewById(R.id.btnInfo).setOnClickListener(this);

        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action runs the same search as the search button.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnSearch).setOnClickListener(this);
        // The ad view can be null, in which case no ad is added to the layout.
        adView = AdsController.getInstance().getAdsView(AdsController.Type.ADS_300x50, context);
        if (adView != null) {
            ((LinearLayout) findViewById(R.id.addLayout)).addView(adView);
        }
    }

    private void getData(int skip, boolean isShowDialog) {
        // Only a further page waits for the load in progress; a reload from the first row (a tab,
        // a search or a refresh) always goes out.
        if(isLoading && skip > 0)
            return;
        isLoading = true;

        // The selected tab is styled before the response arrives, so the highlight changes at
        // once.
        btnLatest.setTextAppearance(context, (currentShorting == 1 ? R.style.ShortingStyleSelect : R.style.ShortingStyleUnSelect));
        btnMostViewed.setTextAppearance(context, (currentShorting == 2 ? R.style.ShortingStyleSelect : R.style.ShortingStyleUnSelect));
        btnPopular.setTextAppearance(context, (currentShorting == 3 ? R.style.ShortingStyleSelect : R.style.ShortingStyleUnSelect));
        // Any sort value other than 1 or 2 maps to "popular".
        String url = Api.API_SPIDEY_BUZZ_LIST(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(), (currentShorting == 1 ? "latest" : (currentShorting == 2 ? "view" : "popular")), skip,searchTag);
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Cleared before anything else, so a null response or a parse failure still
                    // lets the next page request go out.
                    isLoading = false;

                    // Stop Refresh
                    swipeRefreshLayout.setRefreshing(false);

                    if (response == null) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    } else {
                        // If the "spidey" key is absent, get throws a JSONException, which is
                        // printed, and the list stays as it was.
                        JSONArray array = (JSONArray) response.get("spidey");
                        // An offset of 0 means a fresh load, so the old rows are replaced rather
                        // than appended to.
                        loadData(array, skip == 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, (isShowDialog ? context.getResources().getString(R.string.loading) : null));
    }

    private void loadData(JSONArray array, boolean isClearOldData) throws JSONException {
        TextView txtEmpty = (TextView) findViewById(R.id.empty_list_view);
        txtEmpty.setTextColor(Color.WHITE);
        listView.setEmptyView(txtEmpty);

        // A page of fewer than 20 rows is taken as the last one. Removing and hiding the footer
        // stops the scroll listener from asking for more.
        if (array.length() < 20) {
            listView.removeFooterView(loadingView);
            loadingView.setVisibility(View.GONE);
        } else {
            // The footer count check keeps a second full page from attaching the footer twice.
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(loadingView);

            loadingView.setVisibility(View.VISIBLE);
        }
        ArrayList<JSONObject> listItem = new ArrayList<JSONObject>();


        // Inserts a null entry before rows 5, 10 and 15 of each page. For example, 12 rows become
        // rows 0 to 4, null, rows 5 to 9, null, rows 10 and 11, which is 14 entries. The count
        // restarts with each appended page.
        for (int i = 0; i < array.length(); i++) {
            if(i > 0 && i % 5 == 0) {
                listItem.add(null);
            }
            listItem.add((JSONObject) array.get(i));
        }
        // The first response always creates the adapter, whatever isClearOldData is.
        if (spideyPicListAdapter == null) {
            spideyPicListAdapter = new SpideyBuzzAdapter(context, listItem, R.layout.spidey_pic_list_view, currentShorting);
            listView.setAdapter(spideyPicListAdapter);
        } else if (isClearOldData) {
            spideyPicListAdapter.setCurrentSorting(currentShorting);
            spideyPicListAdapter.clear();
            spideyPicListAdapter.addAll(listItem);
            spideyPicListAdapter.notifyDataSetChanged();
            // After a replace, the list jumps back to the top.
            listView.setSelectionAfterHeaderView();
        } else {
            spideyPicListAdapter.setCurrentSorting(currentShorting);
            spideyPicListAdapter.addAll(listItem);
            spideyPicListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts only the non-null entries. For example, a full page of 20 rows holds 23 entries, 3 of
     * them null, and this returns 20 as the next offset.
     */
    private int getRowCount() {
        int count = 0;
        for (int i = 0; i < spideyPicListAdapter.getCount(); i++) {
            if (spideyPicListAdapter.getItem(i) != null)
                count++;
        }
        return count;
    }

    /**
     * A search always restarts from the first row and shows the loading dialog.
     */
    private void search() {
        searchTag = edtSearch.getText().toString().trim();
        getData(0, true);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
    }

    @Override
    public void dismiss() {
        // Hands the dialog back to the controller and releases the ad animation before the base
        // dismissal.
        Controller.getInstance().dismissDialog(this);
        AdsController.getInstance().disposeAnim(adView);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // While the search box is visible, back closes the box instead of the dialog. If a search
        // was active, it also clears it and reloads the unfiltered first page.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            if(searchTag.length()>0)
            {
                edtSearch.setText("");
                searchTag = "";
                getData(0,true);
            }
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(animation);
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
        } else if (v.getId() == R.id.txtLatest) {
            // Tapping the tab that is already selected does nothing. Each new sort reloads from
            // the first row.
            if (currentShorting != 1) {
                currentShorting = 1;
                getData(0, true);
            }
        } else if (v.getId() == R.id.txtMostViewed) {
            if (currentShorting != 2) {
                currentShorting = 2;
                getData(0, true);
            }
        } else if (v.getId() == R.id.txtPopular) {
            if (currentShorting != 3) {
                currentShorting = 3;
                getData(0, true);
            }
        } else if (v.getId() == R.id.btnSearch) {
            // The first tap reveals an empty search box and forces the keyboard open. A tap while
            // the box is visible runs the search.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                search();
            } else {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(animation);
                edtSearch.requestFocus();
            }
        } else if(v.getId()==R.id.btnInfo)
        {
            HelpDialog.getInstance(context).show(HelpDialog.category.SPIDEY_PIC);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The click position is used as the index into the adapter's data list, and the detail
            // dialog gets that whole list plus the clicked item's id. Any exception, such as one
            // from a missing id, is printed and no detail opens.
            Controller.getInstance().showDialog(new SpideyBuzzDetailDialog(context, spideyPicListAdapter.getData(), spideyPicListAdapter.getData().get(position).getString("id")));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the first page without the loading dialog. The spinner is
        // stopped in the response handler.
        getData(0, false);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Spidey Buzz List Screen");
        // After 100 ms, the help dialog is shown once, with its flag stored before it opens, and
        // then the first page is loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.SPIDEY_PIC.toString()))
                {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.SPIDEY_PIC.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.SPIDEY_PIC);
                }
                getData(0, true);
            }
        },100);
    }
}
