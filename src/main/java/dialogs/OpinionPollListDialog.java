/*
 * Shows the opinion poll list in a dialog. show() waits 100 ms, then makeJSONObjectRequest fetches
 * polls for the stored user, sorted by latest or popular, and init builds a PollAdapter from the
 * response's "poll" array. Tapping an item sends the user, by the poll's end time and vote status,
 * either to a result dialog or to a voting dialog whose callback marks the item voted in place.
 * The search field shares the list's adapter, and the search button or back key shows and hides
 * it. Both the field and the search button's listener exist only after init has parsed a response.
 * Pull-to-refresh and the two sort tabs fetch again through the same request method.
 */
package dialogs;

import adapters.PollAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

/**
 * The dialog is itself the refresh and click listener, so one onClick that switches on view id
 * serves the menu icon, both sort tabs, the info button and the search button.
 */
public class OpinionPollListDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Null until init handles a non-null response. onBackPressed checks for null, while onClick
     * can reach this field only through btnSearch, whose listener is set in that same step of
     * init.
     */
    private AutoCompleteTextView edtSearch;

    private boolean isLatest = true;       //------By default the list is sorted by latest.
    private ListView listView;
    /**
     * Rebuilt on every parsed response. The item click callback and the search field both use it,
     * so init binds the search field to the new adapter each time.
     */
    private PollAdapter pollListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Only wires views and listeners and starts the ad load; no poll data is requested until
     * show() runs.
     */
    public OpinionPollListDialog(Context context) {
        super(context);
        setContentView(R.layout.opinionpoll_listing_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.opinion_polls));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.opinion_poll_bg));

        listView = (ListView) findViewById(R.id.listView);

        final TextView txtLatest = (TextView) findViewById(R.id.txtLatest);
        final TextView txtPopular = (TextView) findViewById(R.id.txtPopular);
        txtLatest.setOnClickListener(this);
        txtPopular.setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.opinion_poll_reload_color_list));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    //------Fills the list view from the poll response, or reports a network problem when there is none.
    private void init(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                swipeRefreshLayout.setRefreshing(false);
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                TextView txtEmpty = (TextView) findViewById(R.id.empty_list_view);
                txtEmpty.setTextColor(Color.WHITE);
                listView.setEmptyView(txtEmpty);

                // Stops the pull-to-refresh spinner once a response arrives. A null response stops
                // it in the branch above.
                swipeRefreshLayout.setRefreshing(false);

                if (jsonObject != null) {
                    // Casts the "poll" value to JSONArray. A missing key or a value of another
                    // type throws, and the catch at the end only logs it, so the list stays as it
                    // was, or empty if showLoading had cleared it.
                    JSONArray jsonArray = (JSONArray) jsonObject.get("poll");
                    // Copies the array items into a list of JSONObjects for the adapter; an item
                    // that is not an object makes the cast throw.
                    final ArrayList<JSONObject> dummy = new ArrayList<JSONObject>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dummy.add((JSONObject) jsonArray.get(i));
                    }

                    pollListAdapter = new PollAdapter(context, dummy, R.layout.opinion_poll_list_view);
                    listView.setAdapter(pollListAdapter);

                    listView.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.opinion_poll_bg), false, false, false, false));
                    listView.setDividerHeight(Utils.dpToPx(2));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A logged-out user only gets the login prompt; no poll dialog opens.
                            if (!AppPreference.getInstance(context).isLogin()) {
                                new pleaseLoginDialog(context, null).show();
                            } else {
                                // The item comes from the adapter's own getItem rather than from
                                // the list built above, so the position is resolved against
                                // whatever the adapter currently holds.
                                final JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                                try {
                                    // All eight keys are required: if any one is missing, the call
                                    // throws before a dialog opens and only a toast with the
                                    // exception message appears. The item's "url" is passed on as
                                    // detailPageApiUrl, which the result dialog appends to the API
                                    // base URL.
                                    Bundle data = new Bundle();
                                    data.putString("id", jsonObject.getString("id"));
                                    data.putString("title", jsonObject.getString("title"));
                                    data.putString("startPoll", jsonObject.getString("startPoll"));
                                    data.putString("endPoll", jsonObject.getString("endPoll"));
                                    data.putString("image", jsonObject.getString("image"));
                                    data.putString("genre", jsonObject.getString("genre"));
                                    data.putString("detailPageApiUrl", jsonObject.getString("url"));
                                    data.putBoolean("isVoted", jsonObject.getBoolean("votedstatus"));

                                    // An ended poll always opens the results, labelled by whether
                                    // this user voted. An open poll shows results only once the
                                    // user has voted; otherwise it opens the voting dialog.
                                    if (Utils.isExpire(data.getString("endPoll"))) {
                                        Controller.getInstance().showDialog(new OpinionPollResultDialog(context, data, data.getBoolean("isVoted") ? OpinionPollResultDialog.RESULT_STATE.VOTED_EARLIER : OpinionPollResultDialog.RESULT_STATE.NOT_VOTED));
                                    } else {
                                        if (data.getBoolean("isVoted")) {
                                            Controller.getInstance().showDialog(new OpinionPollResultDialog(context, data, OpinionPollResultDialog.RESULT_STATE.AFTER_VOTE));
                                        } else {
                                            Controller.getInstance().showDialog(new OpinionPollDetailDialog(context, data, new OpinionPollDetailDialog.CallBack() {
                                                @Override
                                                public void onVote() {
                                                    try {
                                                        // Changes the same JSONObject the adapter holds, so
                                                        // after notifyDataSetChanged the row shows the vote
                                                        // without a new fetch, and a later tap on it opens
                                                        // the AFTER_VOTE results.
                                                        jsonObject.put("votedstatus", true);
                                                        pollListAdapter.notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        Utils.showToast(context, e.getMessage());
                                                    }
                                                }
                                            }));
                                        }
                                    }
                                } catch (Exception e) {
                                    Utils.showToast(context, e.getMessage());
                                }
                            }
                        }
                    });

                    edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
                    edtSearch.setAdapter(pollListAdapter);
                    // AutoCompleteTextView needs a Filterable adapter. With the popup height at
                    // zero, typing drives the shared adapter's filter without showing a suggestion
                    // list.
                    edtSearch.setDropDownHeight(0);
                    edtSearch.setFocusable(true);
                    edtSearch.setFocusableInTouchMode(true);

                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                            // Returning false lets the list still scroll and take clicks after the
                            // keyboard is hidden.
                            return false;
                        }
                    });

                    findViewById(R.id.btnSearch).setOnClickListener(this);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The first load and sort changes pass true, which clears the list when the response arrives
     * and passes a loading message. Pull-to-refresh passes false and a null message, so the old
     * rows stay and the swipe spinner shows progress.
     */
    private void makeJSONObjectRequest(final boolean showLoading) {

        // The sort order is read from isLatest at call time, so onClick must flip it before it
        // calls this method.
        String url = Api.API_POLL(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(), isLatest);

        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (showLoading) {
                    listView.setAdapter(null);
                }
                init(response);
            }
        }, showLoading ? context.getString(R.string.loading) : null);
    }

    @Override
    public void dismiss() {
        // Removes this dialog from Controller before the platform dismiss runs.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open search field and clears its text; it closes the dialog only
        // when no search field is showing.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(anim);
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

            // Fetches again only when the sort order actually changes, so tapping the tab that is
            // already selected does nothing.
            if (!isLatest) {

                isLatest = true;
                ((TextView) v).setTextAppearance(context, R.style.ShortingStyleSelect);

                TextView txtPopular = (TextView) findViewById(R.id.txtPopular);
                txtPopular.setTextAppearance(context, R.style.ShortingStyleUnSelect);

                makeJSONObjectRequest(true);
            }
        } else if (v.getId() == R.id.txtPopular) {

            // Mirrors the Latest branch: it restyles both tabs and fetches again only when
            // switching away from latest.
            if (isLatest) {

                isLatest = false;

                ((TextView) v).setTextAppearance(context, R.style.ShortingStyleSelect);

                TextView txtLatest = (TextView) findViewById(R.id.txtLatest);
                txtLatest.setTextAppearance(context, R.style.ShortingStyleUnSelect);

                makeJSONObjectRequest(true);
            }
        } else if (v.getId() == R.id.btnSearch) {

            // When closing, the field is hidden only once the close animation ends, so it stays
            // visible while it animates. When opening, the field shows at once with its text
            // cleared and the keyboard forced up.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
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
            } else {
                ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");

                Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(anim);

            }

        } else if (v.getId() == R.id.btnInfo) {
            // The info button shows the poll help on demand, whatever the first-time flag that
            // show() checks.
            HelpDialog.getInstance(context).show(HelpDialog.category.OPINION_POLL);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh fetches without the loading message and without clearing the current
        // rows.
        makeJSONObjectRequest(false);
    }

    @Override
    public void show() {
        super.show();

        AppController.getInstance().postScreen("Opinion Polls List Screen");

        // Keeps the search field from taking focus, and the keyboard, when the dialog opens; init
        // makes it focusable again once data is shown.
        findViewById(R.id.autoSearch).setFocusable(false);

        // Runs 100 ms after show. The help flag is saved before the help dialog opens, so the help
        // appears automatically only while that stored flag is unset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest(true);

                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.OPINION_POLL.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.OPINION_POLL.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.OPINION_POLL);
                }

            }
        }, 100);
    }
}
