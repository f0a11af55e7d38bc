/*
 * Shows a two-column grid of services loaded for the stored rwaid and user ID, with
 * pull-to-refresh, a search box that filters the current grid, and a help dialog shown once. One
 * RecyclerView holds two levels: the services adapter (type 123) and, after tapping a service that
 * has providers and does not open central, that service's providers adapter (type 124). Back
 * returns from providers to services and restores the scroll position. loadData fetches the list
 * and hands it to init, which rebuilds the services adapter. Request and status dialogs opened
 * from the grid either reload at once or flag a reload that runs when the user goes back.
 */
package dialogs;

import adapters.ServicesListAdapter;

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

import api.Api;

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

public class ServiceListDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    /**
     * serviceListAdapter is rebuilt by each init; serviceListAdapterProviders is rebuilt on each
     * tap of a provider service.
     */
    private ServicesListAdapter serviceListAdapter, serviceListAdapterProviders;
    /**
     * The first visible services cell, saved on entering the providers level and scrolled back to
     * on back.
     */
    int firstVisiblePosition = 0;
    private AutoCompleteTextView edtSearch;
    private FastScrollRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a request completes from the providers level; onBackPressed reloads once and clears
     * it.
     */
    private boolean reloadePage;

    public ServiceListDialog(final Context context) {
        super(context);
        setContentView(R.layout.service_list_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.services));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.service_bg));
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        TextView emptyTextView = (TextView) findViewById(R.id.empty_list_view);
        emptyTextView.setTextColor(Color.WHITE);
        // FastScrollRecyclerView shows this text view when the grid has no items.
        recyclerView.setEmptyView(emptyTextView);

        findViewById(R.id.btnInfo).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.service_reload_color_list));

        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        // A zero drop-down height keeps AutoCompleteTextView's suggestion list hidden, so the
        // field works as a plain search box.
        edtSearch.setDropDownHeight(0);
        edtSearch.addTextChangedListener(new TextWatcher() {

                private ServicesListAdapter adapter;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void afterTextChanged(Editable editable) {
                    // Filters whichever list is showing. Each setText("") elsewhere also lands
                    // here and resets the filter of the adapter attached at that moment.
                    adapter = (ServicesListAdapter) recyclerView.getAdapter();
                    /*124: providers list*/
                    if (adapter.getAdapterType() == 124) {
                        if (serviceListAdapterProviders != null)
                            serviceListAdapterProviders.getFilter().filter(editable.toString());
                    } else if (serviceListAdapter != null)
                        serviceListAdapter.getFilter().filter(editable.toString());
                }
        });
        // The banner ad loads once, when the dialog is built.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Stops the refresh spinner first, so a pull-to-refresh always ends here. A null reply shows a
     * network message. Otherwise the "service" array becomes the services grid. A missing key or a
     * wrong type is caught below, and the adapter already shown stays in place.
     */
    private void init(JSONObject jResult) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (jResult == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            }
            else {
                JSONArray jsonArray = (JSONArray) jResult.get("service");
                final String is_local_directory = jResult.getString("is_local_directory");
                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                // For example, services [A, B, C] with flag "1" become [A, localdir, B, C].
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add((JSONObject) jsonArray.get(i));
                }
                // The local directory entry goes in at index 1, the second cell. An empty service
                // array has no status cell to follow, so the entry is left out.
                if(is_local_directory.equals("1") && list.size() > 0)/*Display if is local directory*/
                    list.add(1, (JSONObject) jResult.get("localdir"));

                /*123: services list*/
                serviceListAdapter = new ServicesListAdapter(context, is_local_directory, list, 123, new OnItemClickListener() {
                    @Override
                    public void OnItemClicked(final JSONObject item) {
                        // Items without a "providers" key open the status dialog, and its
                        // completion reloads the grid with the loading text.
                        if(!item.has("providers")){/*Item without providers*/
                            Controller.getInstance().showDialog(new ServicesStatusDialog(context, new TaskListener() {
                                @Override
                                public void done(String... msg) {
                                    loadData(true);
                                }

                                @Override
                                public void fail(String error) {
                                }
                            }));
                        } else {
                            try {
                                /*If "open_central"= true*/
                                if (item.getBoolean("open_central")) {
                                    try {
                                        Controller.getInstance().showDialog(new ServiceRequestDialog(context, item.getString
                                                ("service_id"), item.getString("service_cat_id"), new TaskListener() {
                                            @Override
                                            public void done(String... msg) {
                                                   // Reloads right away, so any pending reload flag is
                                                   // no longer needed.
                                                   loadData(true);
                                                    reloadePage = false;
                                            }

                                            @Override
                                            public void fail(String error) {
                                            }
                                        }));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else { /*(If is "open_central" = false)*/
                                    /*Show the providers list of the service*/
                                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                                    // A parse error stops the copy, and the providers shown are
                                    // those read before it.
                                    try {
                                        JSONArray jsnArray = (JSONArray) item.get("providers");
                                        for (int i = 0; i < jsnArray.length(); i++) {
                                            list.add((JSONObject) jsnArray.get(i));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    serviceListAdapterProviders = new ServicesListAdapter(context,is_local_directory, list,
                                            124, new OnItemClickListener() {
                                        @Override
                                        public void OnItemClicked(final JSONObject item) {
                                            try {
                                                Controller.getInstance().showDialog(new ServiceRequestDialog(context, item.getString("service_id"),
                                                        item.getString("service_cat_id"), new TaskListener() {
                                                    @Override
                                                    public void done(String... msg) {
                                                        // Only flags the reload; it runs when back returns
                                                        // to the services level.
                                                        reloadePage = true;
                                                    }

                                                    @Override
                                                    public void fail(String error) {
                                                    }
                                                }));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // The scroll position is saved, and the text cleared, while
                                    // the services adapter is still attached, so the services
                                    // filter resets to all items before the swap.
                                    firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    edtSearch.setText("");
                                    recyclerView.setAdapter(serviceListAdapterProviders);
                                    edtSearch.setHint("Service provider Name");
                                    // A refresh would run init, which puts the services adapter
                                    // back, so pull-to-refresh is off on the providers level.
                                    swipeRefreshLayout.setEnabled(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });/*End of Get JSON array item click*/
                // Every successful load shows the services level.
                recyclerView.setAdapter(serviceListAdapter);
                edtSearch.setHint("Service Name");
                edtSearch.setText("");
                // The search button works only after the first successful load.
                findViewById(R.id.btnSearch).setOnClickListener(this);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * The URL uses the stored rwaid and user ID. Loading text is shown only when isShowLoading is
     * true; pull-to-refresh passes false because the swipe spinner is already showing. Any reply,
     * including null, goes to init.
     */
    private void loadData(boolean isShowLoading){
        String url = Api.API_SERVICES(AppPreference.getInstance(context).getRwaid(), AppPreference.getInstance
                (context).getUserId());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                init(object);
            }
        }, isShowLoading ? context.getString(R.string.loading) : null);
    }

    @Override
    public void dismiss() {
        // Unregisters from Controller before the window closes.
        Controller.getInstance().dismissDialog(ServiceListDialog.this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back works in order: close the search box, then leave the providers level, then close
        // the dialog.
        if(edtSearch != null && edtSearch.getVisibility() == View.VISIBLE){
            edtSearch.setText("");
            Animation cl = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(cl);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        }else if (recyclerView.getAdapter() != null && (((ServicesListAdapter) recyclerView.getAdapter()).getAdapterType() == 124)) {
            // loadData is asynchronous, so the old services adapter set below shows until init
            // replaces it.
            if(reloadePage){
                loadData(true);
                reloadePage = false;
            }
            recyclerView.setAdapter(serviceListAdapter);
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Goes back to the cell saved when the providers level was opened.
            layoutManager.scrollToPosition(firstVisiblePosition);
            edtSearch.setHint("Service Name");
            edtSearch.setText("");
            swipeRefreshLayout.setEnabled(true);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_spidey_icon)
            openSlider();
        else if(v.getId() == R.id.btnSearch){
            // Toggles the search box. When it is open, the keyboard is hidden and the box is
            // cleared and hidden when the close animation ends. When it is closed, the keyboard is
            // forced up and the box is shown empty and focused.
            if(edtSearch.getVisibility() == View.VISIBLE){
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                Animation cl = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                edtSearch.startAnimation(cl);
                cl.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the text runs afterTextChanged, so the visible grid goes back
                        // to all items.
                        edtSearch.setText("");
                        edtSearch.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }else {
                InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                edtSearch.requestFocus();
                Animation cm = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(cm);
            }
        }else if(v.getId() == R.id.btnInfo){
            // Opens the help for services on demand, apart from the one-time help in show.
            HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
        }
    }

    @Override
    public void onRefresh() {
        // No loading text here; init stops the swipe spinner when the reply arrives.
        loadData(false);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Service List Screen");
        // After 100 ms, the services help is shown once: the flag is saved before showing, so it
        // is not shown again. The first load then starts with the loading text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.SERVICES.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.SERVICES.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
                }
                loadData(true);
            }
        }, 100);
    }
}
