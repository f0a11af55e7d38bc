/*
 * Shows a two-column grid of service entries loaded from the URL under "category_url" in the given
 * JSON, and lets the user drill down from a service to its providers inside the same grid. show()
 * posts a short delayed task that may show the help dialog once and then calls loadData(true).
 * loadData fetches the JSON and passes it to init(), which builds the services adapter (type 123)
 * from "shop_list" and wires item clicks. A service with "providers" either opens a request dialog
 * directly or swaps in a providers adapter (type 124). Back press, the search box and
 * pull-to-refresh all branch on which of the two adapters is attached, and they share
 * savedScrollPosition and reloadePage.
 */
package dialogs;

import adapters.ServicesList_LocalBizAdapter;
import adapters.ServicesSubList_LocalBizAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

import my_interface.OnItemClickListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;

import views.FastScrollRecyclerView;

/**
 * Listens for both pull-to-refresh and clicks on its own header buttons, so onRefresh and onClick
 * are entry points alongside show() and onBackPressed().
 */
public class ServiceSubList_LocalBizDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * The category entry this dialog was opened for; only its "category_url" is read, on each
     * load.
     */
    private JSONObject jsonObject;
    private FastScrollRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoCompleteTextView edtSearch;
    private ServicesSubList_LocalBizAdapter serviceListAdapter;
    /**
     * Rebuilt on every drill-down click, so it always holds the providers of the last service
     * tapped.
     */
    private ServicesList_LocalBizAdapter serviceListAdapterProviders;
    /**
     * The first visible grid position of the services list, taken just before the providers list
     * replaces it and restored when back returns to it.
     */
    int savedScrollPosition = 0;
    /**
     * Set when a request made from the providers list completes. Back press then reloads the
     * services list once and clears the flag.
     */
    private boolean reloadePage;

    public ServiceSubList_LocalBizDialog(Context context, JSONObject jsonObject) {
        super(context);
        setContentView(R.layout.service_list_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        this.jsonObject = jsonObject;
        TextView txtGenre = ((TextView) findViewById(R.id.txtGenre));
        txtGenre.setText(context.getResources().getString(R.string.services));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.service_bg));
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        TextView txtEmpty = (TextView) findViewById(R.id.empty_list_view);
        txtEmpty.setTextColor(Color.WHITE);
        recyclerView.setEmptyView(txtEmpty);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.service_reload_color_list));
        /*--for search---*/
        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        // A zero drop-down height keeps suggestions from showing, so the AutoCompleteTextView acts
        // only as a filter box.
        edtSearch.setDropDownHeight(0);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter type 124 is the providers list, 123 the services list
                if(((ServicesSubList_LocalBizAdapter)recyclerView.getAdapter()).getAdapterType() == 124){
                    if(serviceListAdapterProviders != null) serviceListAdapterProviders.getFilter().filter(s.toString());
                }else {
                    if (serviceListAdapter != null) serviceListAdapter.getFilter().filter(s.toString());
                }
            }
        });
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void init(JSONObject response) {
        try {
            // Stopped before the null check so the pull-to-refresh spinner also ends when the load
            // fails.
            swipeRefreshLayout.setRefreshing(false);
            if (response == null) {
                // A null response is treated as a network failure, and the current list stays as
                // it is.
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                // Every element must be a JSON object. Otherwise the cast throws, the outer catch
                // swallows it, and the previous adapter stays attached.
                JSONArray tempJSONArr = (JSONArray) response.get("shop_list");
                ArrayList<JSONObject> jsonObjs = new ArrayList<>();
                for (int i = 0; i < tempJSONArr.length(); i++) {
                    jsonObjs.add((JSONObject) tempJSONArr.get(i));
                }
                // A fresh services adapter replaces the old one on every load, so a refresh also
                // drops any earlier filter state.
                serviceListAdapter = new ServicesSubList_LocalBizAdapter(context, jsonObjs, 123, new OnItemClickListener() {
                    @Override
                    public void OnItemClicked(JSONObject jsonObject) {
                        // Only entries carrying a "providers" key drill down. Any other entry
                        // opens the services status dialog instead.
                        if (jsonObject.has("providers")) {
                            try {
                                // With "open_central" true, the request goes straight to a
                                // ServiceRequestDialog for this service. When it is done, the
                                // services list reloads with a loading message and reloadePage is
                                // cleared, because the list now showing is already fresh.
                                if (jsonObject.getBoolean("open_central")) {
                                    try {
                                        Controller.getInstance().showDialog(new ServiceRequestDialog(context, jsonObject.getString("service_id"), jsonObject.getString("service_cat_id"), new TaskListener() {
                                            @Override
                                            public void done(String... results) {
                                                loadData(true);
                                                reloadePage = false;
                                            }
                                            @Override
                                            public void fail(String result) {
                                            }
                                        }));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // If parsing stops partway through, the providers list keeps
                                    // the entries read before the failure.
                                    ArrayList<JSONObject> jsonObjs = new ArrayList<>();
                                    try {
                                        JSONArray tempJSONArr = (JSONArray) jsonObject.get("providers");
                                        for (int i = 0; i < tempJSONArr.length(); i++) {
                                            jsonObjs.add((JSONObject) tempJSONArr.get(i));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    serviceListAdapterProviders = new ServicesList_LocalBizAdapter(context, jsonObjs, 124, new OnItemClickListener() {
                                        @Override
                                        public void OnItemClicked(JSONObject jsonObject) {
                                            try {
                                                Controller.getInstance().showDialog(new ServiceRequestDialog(context, jsonObject.getString("service_id"), jsonObject.getString("service_cat_id"), new TaskListener() {
                                                    @Override
                                                    public void done(String... results) {
                                                        // Nothing reloads here because the providers list is
                                                        // on screen. The flag defers the services reload
                                                        // until back press returns to it.
                                                        reloadePage = true;
                                                    }

                                                    @Override
                                                    public void fail(String result) {
                                                    }
                                                }));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Must be read before setAdapter below. After the swap, the
                                    // layout manager's positions refer to the providers list.
                                    savedScrollPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    // Cleared while the services adapter is still attached, so its
                                    // filter resets to empty before it is hidden.
                                    edtSearch.setText("");
                                    recyclerView.setAdapter(serviceListAdapterProviders);
                                    edtSearch.setHint("Service provider Name");
                                    // Refresh is disabled because init() would attach the services
                                    // adapter again while the providers list is meant to be
                                    // showing.
                                    swipeRefreshLayout.setEnabled(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On done, the services list reloads with a loading message.
                            Controller.getInstance().showDialog(new ServicesStatusDialog(context, new TaskListener() {
                                @Override
                                public void done(String... results) {
                                    loadData(true);
                                }
                                @Override
                                public void fail(String result) {
                                }
                            }));
                        }
                    }
                });
                // The hint and text are reset after attaching, so the empty-text filter applies to
                // the new services adapter.
                recyclerView.setAdapter(serviceListAdapter);
                edtSearch.setHint("Service Name");
                edtSearch.setText("");
                // The search toggle gets its listener only after the first successful load, so
                // tapping it earlier does nothing.
                findViewById(R.id.btnSearch).setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadData(boolean isShowDialog) {
        try {
            // If "category_url" is missing, the JSONException is caught and no request is made.
            String url = jsonObject.getString("category_url");
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    init(response);
                }
            }, isShowDialog ? context.getString(R.string.loading) : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // The Controller is told about the dismissal before the dialog itself is dismissed.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in three steps: first it closes an open search box, then it leaves the
        // providers list, and only then does it dismiss the dialog.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(animation);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        } else if (recyclerView.getAdapter() != null && ((ServicesSubList_LocalBizAdapter)recyclerView.getAdapter()).getAdapterType() == 124) {
            // The services list is reloaded only if a provider request finished while the
            // providers list was shown.
            if (reloadePage) {
                loadData(true);
                reloadePage = false;
            }
            recyclerView.setAdapter(serviceListAdapter);
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(savedScrollPosition);
            edtSearch.setHint("Service Name");
            edtSearch.setText("");
            swipeRefreshLayout.setEnabled(true);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnSearch) {
            // The same button toggles the search box. When it is open, the keyboard is hidden and
            // the close animation plays, and the text is cleared and the box hidden only when the
            // animation ends, so it stays visible while animating.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                edtSearch.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the keyboard open, since the box was hidden and has no focus yet.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                edtSearch.requestFocus();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(animation);
            }
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
        }

    }

    @Override
    public void onRefresh() {
        // Reloads without a loading message. init() stops the spinner once the response arrives.
        loadData(false);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Local Biz Directory Screen");
        // Runs 100 ms after show(). The help flag is saved before the help dialog opens, so help
        // appears only the first time, and the data load starts in the same task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.SERVICES.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.SERVICES.toString(),true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
                }
                loadData(true);
            }
        }, 100);
    }
}
