/*
 * Shows a searchable, filterable list of RWA entries in a dialog, loading results from the server
 * and rebuilding the list and the zone filter panel from every response. Every load goes through
 * makeJSONObjectRequest, which builds the URL from a zone id and a search text and passes the JSON
 * reply to init. init then replaces the list adapter, rebuilds the expandable filter from the
 * "zone" array and fills rows from the "rwa" array. The first load runs shortly after show; later
 * loads come from the search field, the search button, the filter header and the filter children.
 * The filter panel and the search field slide in and out, and operateFilterLayout, hideSearchView,
 * onBackPressed and onClick test their visibility to decide what to open or close.
 */
package dialogs;

import adapters.ExpandableListFilterRwaAdapter;
import adapters.RwaAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AppController;
import model.Controller;
import model.RwaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class RWAListDialog extends BaseDialog implements View.OnClickListener {
    private ListView listView;
    private RwaAdapter rwaListAdapter;
    private ExpandableListView expandableFilterListView;
    /**
     * Its visibility is the open/closed flag for the filter panel: GONE means closed, and
     * operateFilterLayout and onBackPressed test exactly this.
     */
    private View filterShadowLayout;
    private TextView txtFilterIcon;
    /**
     * Loaded once here and reused on every panel toggle, so the closing listener set in
     * operateFilterLayout stays on animRightOut between calls.
     */
    private Animation animRightIn, animRightOut;
    private TextView filterTitle;
    /**
     * Its visibility marks whether search mode is open; hideSearchView, onBackPressed and the
     * btnSearch branch of onClick all check it.
     */
    private AutoCompleteTextView edtSearch;

    public RWAListDialog(final Context context) {
        super(context);
        setContentView(R.layout.rwa_listing_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.txtGenre);
        tv.setText(context.getResources().getString(R.string.rwa));
        tv.setBackgroundColor(ContextCompat.getColor(context, R.color.rwa_bg));
        tv.setTextColor(Color.BLACK);
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.btnInfo).setOnClickListener(this);

        // The icon font lets txtFilterIcon draw the glyphs held in the icon_left and icon_right
        // string resources.
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + "icon_font.ttf");
        expandableFilterListView = (ExpandableListView) findViewById(R.id.expandableListViewFilter);
        //Setting blank group icon
        expandableFilterListView.setGroupIndicator(null);
        expandableFilterListView.setDivider(null);

        filterShadowLayout = findViewById(R.id.shadowLayout);
        // The panel starts closed, which operateFilterLayout relies on when it treats GONE as
        // closed.
        filterShadowLayout.setVisibility(View.GONE);
        // Tapping the shaded area outside the panel reaches onClick, which closes the panel.
        filterShadowLayout.setOnClickListener(this);
        txtFilterIcon = (TextView) findViewById(R.id.txtFilterIcon);
        txtFilterIcon.setTypeface(iconFont);

        findViewById(R.id.btnFilter).setOnClickListener(this);
        txtFilterIcon.setOnClickListener(this);
        animRightIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
        animRightOut = AnimationUtils.loadAnimation(context, R.anim.right_out);
        filterTitle = (TextView) findViewById(R.id.filterTitle);

        edtSearch = (AutoCompleteTextView) this.findViewById(R.id.autoSearch);
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action follows the same rule as the search button: an empty query
        // shows an inline error, otherwise the filter title is cleared and results matching the
        // text are loaded for no particular zone (empty zone id), then the keyboard is hidden.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String stringSearchQuery = edtSearch.getText().toString();
                    if (stringSearchQuery.length() == 0) {
                        edtSearch.setError("Write something...");
                    } else {
                        edtSearch.setError(null);
                        filterTitle.setText("");
                        filterTitle.setVisibility(View.GONE);
                        makeJSONObjectRequest("", stringSearchQuery);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    }
                    // The search action is reported as handled even when the query is empty, so
                    // the keyboard does not act on it further; other actions return false and get
                    // default handling.
                    handled = true;
                }
                return handled;
            }
        });
        // Suggestions are the keys of the RwaData map, in HashMap iteration order rather than
        // sorted.
        HashMap<String, String> hm = RwaData.getInstance().getRwaList();
        String[] keyArray = new String[hm.keySet().size()];
        hm.keySet().toArray(keyArray);
        ArrayAdapter<String> adapterAuto = new ArrayAdapter<String>
                (context, android.R.layout.simple_dropdown_item_1line, keyArray);

        // The suggestion dropdown opens only once at least three characters are typed.
        edtSearch.setThreshold(3);
        edtSearch.setAdapter(adapterAuto);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added as the first row of the filter list, above the zone
        // groups.
        TextView headerView = (TextView) inflater.inflate(R.layout.filetr_list_view, null);
        headerView.setText(context.getString(R.string.featured));
        // Header entry reloads the featured list
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty zone id and empty search text are the same request that show() and
                // onBackPressed use, here titled as the featured list; clearing the adapter
                // removes old rows until the reply reaches init.
                makeJSONObjectRequest("","");
                listView.setAdapter(null);
                filterTitle.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                filterTitle.setText(context.getString(R.string.featured_community));
                hideSearchView();
                operateFilterLayout();
            }
        });
        expandableFilterListView.addHeaderView(headerView);

        // One banner ad request is made each time the dialog is constructed.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Acts only while the field is not GONE. The field stays visible during the close animation
     * and becomes GONE only in onAnimationEnd.
     */
    private void hideSearchView() {
        if (edtSearch.getVisibility() != View.GONE)
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
            final Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    edtSearch.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * A null reply means the request failed: a network message is shown and the current list is
     * left alone. Any JSON error (for example a missing "zone" or "rwa" key) is only printed,
     * leaving the adapter cleared.
     */
    private void init(JSONObject jsonData) {
        try {
            if (jsonData == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                // The empty view is set before the adapter so that an empty "rwa" array shows
                // listviewEmptyText. The text is restored here because makeJSONObjectRequest
                // blanks it while a load is pending.
                listView.setEmptyView(findViewById(R.id.empty_list_view));
                listView.setAdapter(null);
                TextView emptyListViewText = (TextView) listView.getEmptyView();
                emptyListViewText.setText(context.getString(R.string.listviewEmptyText));
                JSONArray groups = jsonData.getJSONArray("zone");

                // The filter panel is rebuilt from every response, so group expansion resets on
                // each load.
                initFilterList(groups);
                JSONArray jsonArray = (JSONArray) jsonData.get("rwa");
                ArrayList<JSONObject> myBookingList = new ArrayList<>();
                // Each element is cast to JSONObject. A non-object element throws, the outer catch
                // prints it, and the list keeps no adapter.
                for (int i = 0; i < jsonArray.length(); i++) {
                    myBookingList.add((JSONObject) jsonArray.get(i));
                }
                rwaListAdapter = new RwaAdapter(context, myBookingList, R.layout.rwa_list_view);
                listView.setAdapter(rwaListAdapter);
                listView.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.rwa_bg), false, false, false, false));
                listView.setDividerHeight(Utils.dpToPx(2));
                // Each row holds a JSONObject whose "url" is passed in a Bundle to
                // RwaDetailDialog, shown through Controller. A row without "url" throws inside the
                // try and the tap does nothing.
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                            Bundle bundle = new Bundle() ;
                            bundle.putString("detailPageApiUrl", item.getString("url"));
                            Controller.getInstance().showDialog(new RwaDetailDialog(context, bundle));
                        } catch (Exception e) {
                        }
                    }
                };
                listView.setOnItemClickListener(listener);
                // Touching the list hides the keyboard. Returning false lets the list still scroll
                // and deliver item clicks.
                View.OnTouchListener listAdapterOnTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                        return false;
                    }
                };
                listView.setOnTouchListener(listAdapterOnTouchListener);
                // btnSearch gets its listener here, so it is wired only after a non-null response
                // has arrived, and it is set again on each later load.
                findViewById(R.id.btnSearch).setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each "zone" object gives a group title from "zone_name" and its "subzone" array, wrapped in
     * a one-element list under that title. A zone that fails to parse shows a toast with the
     * exception message.
     */
    private void initFilterList(JSONArray groups) {
        int SIZE = groups.length();
        final List<String> groupList = new ArrayList<>();
        final HashMap<String, ArrayList<JSONArray>> childList = new HashMap<>();
        for (int i = 0; i < SIZE; ++i) {
            try {
                JSONObject jsonObject = (JSONObject) groups.get(i);
                groupList.add(jsonObject.getString("zone_name"));
                ArrayList<JSONArray> itemList = new ArrayList<>();
                itemList.add(jsonObject.getJSONArray("subzone"));
                childList.put(groupList.get(i), itemList);
            } catch (Exception e) {
                Utils.showToast(context, e.getMessage());
            }
        }

        final ExpandableListFilterRwaAdapter filterAdapter = new ExpandableListFilterRwaAdapter(context, groupList, childList, expandableFilterListView);
        expandableFilterListView.setAdapter(filterAdapter);

        // The first group is expanded automatically when there is at least one.
        if(groupList.size()> 0)
            expandableFilterListView.expandGroup(0);

        expandableFilterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child's "id" becomes the zone id for the request and the search text is
                // dropped. The title joins group and child, e.g. group "A" and child zone_name "B"
                // give "A - B".
                final JSONObject selected = (JSONObject) filterAdapter.getChild(groupPosition, childPosition);
                final String groupSelected = (String) filterAdapter.getGroup(groupPosition);
                try {
                    makeJSONObjectRequest(selected.getString("id"),"");
                    listView.setAdapter(null);
                    filterTitle.setVisibility(View.VISIBLE);
                    edtSearch.setText("");
                    filterTitle.setText(groupSelected + " - " + selected.getString("zone_name"));
                    hideSearchView();
                } catch (JSONException e) {
                }
                // The panel is toggled even if reading the child's JSON failed, so every child tap
                // closes it; returning true marks the click consumed.
                operateFilterLayout();
                return true;
            }
        });
    }

    /**
     * Either argument may be empty; Api builds the URL from both. The empty view's text is blanked
     * so a stale empty message does not show during loading. The reply, which init treats as null
     * on failure, goes to init, and the loading string is passed along with the request.
     */
    private void makeJSONObjectRequest(String zoneId, String search) {
        String myUrl = Api.API_RWA_LIST(zoneId,search);
        if (listView.getEmptyView() != null) {
            TextView emptyListViewText = (TextView) listView.getEmptyView();
            emptyListViewText.setText("");
        }
        AppController.getInstance().getJsonObjectDataFromAPI(myUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }
        }, context.getString(R.string.loading));
    }

    /**
     * Opening shows the shade at once and slides the list in. Closing slides it out and hides the
     * shade only when the animation ends, so the panel still reads as VISIBLE during the slide-out
     * and a call in that window starts another close. The icon switches between icon_right (open)
     * and icon_left (closed).
     */
    private void operateFilterLayout() {
        if (filterShadowLayout.getVisibility() == View.GONE) {
            txtFilterIcon.setText(context.getText(R.string.icon_right));
            filterShadowLayout.setVisibility(View.VISIBLE);
            expandableFilterListView.startAnimation(animRightIn);
        } else {
            expandableFilterListView.startAnimation(animRightOut);
            // Set again on every close; an Animation keeps a single listener, so the new one
            // replaces the previous one.
            animRightOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtFilterIcon.setText(context.getText(R.string.icon_left));
                    filterShadowLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
    @Override
    public void dismiss() {
        // The dialog is removed from Controller before the normal dismissal runs.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }



    @Override
    public void onBackPressed() {
        // Back presses unwind in order: first the filter panel closes, then an open search field
        // closes and the list reloads, and only then is the dialog dismissed.
        if (filterShadowLayout.getVisibility() == View.VISIBLE) {
            operateFilterLayout();
        } else if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            final Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            // Unlike hideSearchView, the field is hidden right away; setAnimation only attaches
            // the animation and does not wait for it.
            edtSearch.setAnimation(anim);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
            // Leaving search reloads the list with empty zone and search text and restores the
            // featured title.
            makeJSONObjectRequest("", "");
            filterTitle.setText(context.getString(R.string.featured_community));
            filterTitle.setVisibility(View.VISIBLE);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnSearch) {
            // The button does two jobs. With the field open it submits the query under the same
            // empty-text rule as the keyboard action, but leaves the keyboard up. With the field
            // closed it opens it empty, focuses it and forces the keyboard to show.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                String stringSearchQuery = edtSearch.getText().toString();
                if (stringSearchQuery.length() == 0) {
                    edtSearch.setError("Write something...");
                } else {
                    edtSearch.setError(null);
                    makeJSONObjectRequest("", stringSearchQuery);
                    filterTitle.setText("");
                    filterTitle.setVisibility(View.GONE);
                }
            } else {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                edtSearch.requestFocus();
                final Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(anim);
            }
        }
        else if (v.getId() == R.id.btnFilter  || v.getId() == R.id.txtFilterIcon || v.getId() == R.id.shadowLayout) {
            operateFilterLayout();
        }
        else if (v.getId() == R.id.btnInfo) {
            // Opens the community help on demand, separately from the first-time help in show.
            HelpDialog.getInstance(context).show(HelpDialog.category.COMMUNITY);
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports the screen name to AppController after the dialog is shown.
        AppController.getInstance().postScreen("Community List Screen");
        final Handler handler = new Handler();
        // The first load and the help check run 100 ms after show returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RWAListDialog.this.makeJSONObjectRequest("","");
                // The help opens only the first time for the COMMUNITY category. The flag is
                // stored before the help shows, so it counts as seen even if the help is closed at
                // once.
                if (!AppPreference.getInstance(RWAListDialog.this.context).isHelpShown(HelpDialog.category.COMMUNITY.toString())) {
                    AppPreference.getInstance(RWAListDialog.this.context).setHelpShown(HelpDialog.category.COMMUNITY.toString(),true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.COMMUNITY);
                }
            }
        }, 100);
    }
}
