/*
 * Shows a swipe-to-refresh list of notice-board entries loaded from the server and opens a detail
 * dialog for the entry the user taps. The constructor only wires views and the banner ad; the
 * first load starts from show() 100 ms after the dialog appears, and each response goes through
 * init(), which rebuilds the adapter. Pull-to-refresh repeats the same request without the loading
 * message. The search button toggles an autocomplete field that shares the list's adapter, and
 * back closes that field before it closes the dialog.
 */
package dialogs;

import Ads.AdsController;

import adapters.NoticeBoardAdapter;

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

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class NoticeBoardListDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView listView;
    /**
     * Null until the first non-null response reaches init(), so every use outside init() has to
     * allow for that.
     */
    private NoticeBoardAdapter noticeBoardListdapter;
    private AutoCompleteTextView edtSearch;

    public NoticeBoardListDialog(Context context) {
        super(context);
        setContentView(R.layout.notice_service_listing_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.notice_board));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_board_bg));

        listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);

        findViewById(R.id.btnInfo).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.notice_reload_color_list));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Turns a server response into list rows; exceptions are only printed, so a response without a
     * "notice" array leaves the list as it was.
     */
    private void init(JSONObject result) {
        try {
            // Stopped before the null check so the refresh spinner ends whether the request failed
            // or succeeded.
            swipeRefreshLayout.setRefreshing(false);
            if (result == null) {
                MsgDialog dialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                dialog.show();
            } else {
                TextView empty_view = (TextView) findViewById(R.id.empty_list_view);
                empty_view.setTextColor(Color.WHITE);
                listView.setEmptyView(empty_view);
                JSONArray jsonArray = (JSONArray) result.get("notice");
                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add((JSONObject) jsonArray.get(i));
                }

                // Adds a placeholder row marked "ads" only when there is at least one notice and a
                // 320x100 ad is available. With 5 notices it goes in at index 2, the third row;
                // with 1 notice it goes in at index 1, after that notice.
                if (list.size() > 0 && AdsController.getInstance().hasAds(AdsController.Type.ADS_320x100)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ads", true);
                    list.add(list.size() > 1 ? 2 : list.size(), jsonObject);
                }

                noticeBoardListdapter = new NoticeBoardAdapter(context, list, R.layout.notice_board_list_view);
                listView.setAdapter(noticeBoardListdapter);
                listView.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.notice_board_bg), false, false, false, false));
                listView.setDividerHeight(Utils.dpToPx(2));
                // AutoCompleteTextView only accepts a Filterable adapter, so text typed in the
                // search field runs this adapter's filter. The dropdown is set to zero height, so
                // nothing shows beside the list, which uses the same adapter.
                edtSearch.setAdapter(noticeBoardListdapter);
                edtSearch.setDropDownHeight(0);
                // Hides the keyboard when the list is touched; returning false lets the list still
                // scroll and handle taps.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(),0);
                        return false;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                            // Skips the ad placeholder. A notice without "url", "genre" or
                            // "status" makes getString throw, and the message is shown as a toast.
                            if (!jsonObject.has("ads")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("detailPageApiUrl", jsonObject.getString("url"));
                                bundle.putString("genre", jsonObject.getString("genre"));
                                bundle.putString("status", jsonObject.getString("status"));
                                Controller.getInstance().showDialog(new NoticeBoardDetailDialog(context, bundle));
                            }
                        } catch (Exception e) {
                            Utils.showToast(context, e.getMessage());
                        }

                    }
                });
                // The search button gets its listener only here, so it does nothing until one
                // response has loaded.
                findViewById(R.id.btnSearch).setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list URL from the stored user id and rwaid. A loading message is passed only when
     * isShowDialog is true; for a refresh, null is passed because the swipe spinner is already
     * showing.
     */
    private void makeJSONObjectRequest(boolean isShowDialog) {
        String api = Api.API_NOTICE_BOARD_LIST(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(api, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }
        }, isShowDialog ? context.getString(R.string.loading) : null);
    }

    @Override
    public void dismiss() {
        // Removes this dialog from the Controller before the real dismiss.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // While the search field is open, back clears its text, which resets the filter to all
        // rows, and hides the field instead of closing the dialog.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(animation);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnSearch) {
            // Closing search: the field is set to GONE only when the close animation ends, so it
            // stays visible while it animates out.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                //Opened then Close the Keyboard and view.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                edtSearch.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                //Closed then Open the Edit Box and view.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opening search forces the keyboard up and clears any old query before the field
                // animates in.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(animation);
                edtSearch.requestFocus();
            }
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.NOTICE_BOARD);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The adapter is told about the detach only if a response has already created it.
        if (noticeBoardListdapter != null)
            noticeBoardListdapter.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public void onRefresh() {
        makeJSONObjectRequest(false);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Notice List Screen");

        // The first load and the help check wait 100 ms after the dialog is shown. The help flag
        // is saved before the help dialog opens, so it appears automatically only the first time;
        // after that it opens only from the info button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest(true);
                if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.NOTICE_BOARD.toString())){
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.NOTICE_BOARD.toString(),true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.NOTICE_BOARD);
                }
            }
        }, 100);
    }
}
