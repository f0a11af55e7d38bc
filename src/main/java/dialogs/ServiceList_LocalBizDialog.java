/*
 * Shows a two-column grid of service categories fetched from the URL in the JSON passed to the
 * constructor, and lets the user open a category's providers and file service requests. show()
 * waits 100 ms, shows the help dialog the first time only, then calls loadData, whose response
 * goes to init. init builds the category adapter (type 123), and its clicks open a status dialog,
 * open a request dialog, or swap the grid to a provider adapter (type 124). The search watcher and
 * onBackPressed both read the on-screen adapter's type to pick which list to act on. reloadePage
 * records that a provider request finished, so the categories are refetched when the user goes
 * back.
 */
package dialogs;

import adapters.ServicesList_LocalBizAdapter;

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

public class ServiceList_LocalBizDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Index of the first visible category, saved just before the provider list replaces the
     * categories so onBackPressed can scroll back to it; stays 0 until a provider list is first
     * opened.
     */
    int firstVisiblePosition = 0;
    /**
     * Read only by loadData, for its "is_local_dir_url" string.
     */
    private JSONObject jsonObject;
    private FastScrollRecyclerView recyclerView;
    private ServicesList_LocalBizAdapter serviceListAdapter;
    /**
     * Rebuilt on every drill-down into a category and null before the first one, which is why the
     * search watcher checks it.
     */
    private ServicesList_LocalBizAdapter serviceListAdapterProviders;
    private AutoCompleteTextView edtSearch;
    /**
     * Set when a request made from the provider list completes; onBackPressed then refetches the
     * categories once and clears it.
     */
    private boolean reloadePage;

    public ServiceList_LocalBizDialog(Context context, JSONObject jsonObject) {
        super(context);
        // The constructor only wires views; nothing is fetched until show() runs.
        setContentView(R.layout.service_list_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        this.jsonObject = jsonObject;
        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.services));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context,R.color.service_bg));
        recyclerView = (FastScrollRecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        TextView emptyView = (TextView) findViewById(R.id.empty_list_view);
        emptyView.setTextColor(Color.WHITE);
        recyclerView.setEmptyView(emptyView);
        findViewById(R.id.btnInfo).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.service_reload_color_list));
        edtSearch = (AutoCompleteTextView)findViewById(R.id.autoSearch);
        // A drop-down height of 0 keeps the auto-complete popup from appearing, so the field acts
        // only as a filter box for the grid.
        edtSearch.setDropDownHeight(0);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 124 = provider list, otherwise category list
                if( ((ServicesList_LocalBizAdapter) recyclerView.getAdapter()).getAdapterType() == 124){
                    // Filtering goes to whichever adapter is on screen, so typing while providers
                    // are shown never touches the category filter.
                    if (serviceListAdapterProviders != null) {
                        serviceListAdapterProviders.getFilter().filter(editable.toString());
                    }
                }else {
                    if (serviceListAdapter != null) {
                        serviceListAdapter.getFilter().filter(editable.toString());
                    }
                }
            }
        });
        // One ad request is made per dialog instance, at construction.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Called from loadData's callback. It stops the refresh spinner first, so both pull-to-refresh
     * and the initial load end the spinner even when the response is null. Any exception, such as
     * a missing "category" key, is printed and swallowed, and the previous adapter stays on
     * screen.
     */
    private void init(JSONObject jsonObject){
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (jsonObject == null) {
                MsgDialog msgDialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                msgDialog.show();
            } else {
                // Every element of "category" must be a JSON object; any other element makes the
                // cast throw, and the outer catch then drops the whole load.
                JSONArray jsonArray = (JSONArray) jsonObject.get("category");
                ArrayList<JSONObject> serviceArrList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) (jsonArray.get(i));
                    serviceArrList.add(data);
                }

                // Type 123 marks the category list. The click handler picks one of three paths
                // from the clicked item's keys.
                serviceListAdapter = new ServicesList_LocalBizAdapter(context, serviceArrList, 123, new OnItemClickListener() {
                    @Override
                    public void OnItemClicked( JSONObject jsonObject ) {
                        // Items without "providers" open a status dialog, and its completion
                        // refetches the categories with the loading text.
                        if( !jsonObject.has("providers")){
                            Controller.getInstance().showDialog(new ServicesStatusDialog(context, new TaskListener() {
                                @Override
                                public void done(String... response) {
                                    loadData(true);

                                }
                                @Override
                                public void fail(String errorMessage) {
                                }
                            }));
                        }
                        else {
                            try {
                                // When "open_central" is true, the request dialog opens straight
                                // from the category, skipping the provider list. Its completion
                                // reloads at once and clears reloadePage because the grid is
                                // already being refreshed. If the key is missing, getBoolean
                                // throws, the catch below absorbs it, and nothing opens.
                                if (jsonObject.getBoolean("open_central")) {
                                    try {
                                        Controller.getInstance().showDialog(new ServiceRequestDialog(context, jsonObject.getString("service_id"), jsonObject.getString("service_cat_id"), new TaskListener() {
                                            @Override
                                            public void done(String... response) {
                                                loadData(true);
                                                reloadePage = false;
                                            }

                                            @Override
                                            public void fail(String errorMessage) {
                                            }
                                        }));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A malformed provider array is not fatal: terms keeps the
                                    // providers read before the error, possibly none, and the list
                                    // is still shown.
                                    ArrayList<JSONObject> terms = new ArrayList<>();
                                    try {
                                        JSONArray jArr =(JSONArray) jsonObject.get("providers");
                                        for (int i=0; i< jArr.length(); i++){
                                            JSONObject o = (JSONObject) jArr.get(i);
                                            terms.add(o);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A provider click opens a request with that provider's ids.
                                    // Success only sets reloadePage, so the refresh waits until
                                    // the user goes back to the categories.
                                    serviceListAdapterProviders = new ServicesList_LocalBizAdapter(context, terms, 124, new OnItemClickListener() {
                                        @Override
                                        public void OnItemClicked(JSONObject jsonObject) {
                                            try {
                                                    Controller.getInstance().showDialog(  new ServiceRequestDialog(context, jsonObject.getString("service_id"), jsonObject.getString("service_cat_id"), new TaskListener() {
                                                        @Override
                                                        public void done(String... response) {
                                                            reloadePage = true;
                                                        }

                                                        @Override
                                                        public void fail(String errorMessage) {
                                                        }
                                                    }));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                    // The position must be read before setAdapter; afterwards the
                                    // layout manager reports positions in the provider list.
                                    firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    // Cleared while the category adapter is still attached, so the
                                    // watcher filters the categories with "" and they come back
                                    // unfiltered.
                                    edtSearch.setText("");
                                    recyclerView.setAdapter(serviceListAdapterProviders);
                                    edtSearch.setHint("Service provider Name");
                                    // Pull-to-refresh is off in the provider view because a
                                    // refresh runs init, which would replace the providers with
                                    // the categories.
                                    swipeRefreshLayout.setEnabled(false);
                                }
                            } catch( Exception e ){  e.printStackTrace(); }
                        }
                    }
                });
                // Each successful load reattaches the category adapter, so a reload always lands
                // the user on the categories.
                recyclerView.setAdapter(serviceListAdapter);
                edtSearch.setHint("Service Name");
                edtSearch.setText("");
                // The search button only becomes active after the first successful load.
                findViewById(R.id.btnSearch).setOnClickListener(this);
            }
        }catch( Exception e ){  e.printStackTrace();}
    }

    /**
     * Fetches the category URL and hands the result to init. The loading text is passed only when
     * loadPrg is true; pull-to-refresh passes false because the swipe spinner is already showing.
     * A missing URL key is printed and no request is made.
     */
    private void loadData(boolean loadPrg){
        try {
            String url = jsonObject.getString("is_local_dir_url");
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    init(jsonObject);
                }
            }, (loadPrg ? context.getString(R.string.loading) : null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dismiss() {
        // The dialog is unregistered from Controller before the platform dismissal.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }
    /**
     * Back unwinds one level at a time: first it closes an open search box, then it returns from
     * providers to categories, and only then does it close the dialog.
     */
    @Override
    public void onBackPressed() {
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation serchAnim = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(serchAnim);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        } else if (recyclerView.getAdapter() != null && ((ServicesList_LocalBizAdapter) recyclerView.getAdapter()).getAdapterType() == 124) {
            // The refetch happens only if a provider request completed since the list was opened.
            // Its later init replaces the adapter set below.
            if (reloadePage) {
                loadData(true);
                reloadePage = false;
            }
            // The saved category adapter keeps its items and filter, so the grid returns to the
            // same list at the saved position.
            recyclerView.setAdapter(serviceListAdapter);
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(firstVisiblePosition);
            edtSearch.setHint("Service Name");
            edtSearch.setText("");
            swipeRefreshLayout.setEnabled(true);
        }
        else super.onBackPressed();
    }
    @Override
    public void onClick(View view) {
        if( view.getId() == R.id.img_spidey_icon )
            openSlider();
        else if( view.getId() == R.id.btnSearch ){
            // The search box toggles. Closing hides the keyboard and plays the close animation,
            // and the text is cleared and the box hidden only when the animation ends. Opening
            // forces the keyboard up and shows an empty, focused box.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                Animation serchAnim = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                edtSearch.startAnimation(serchAnim);
                serchAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the text makes the watcher reset the filter on the current list
                        // before the box disappears.
                        edtSearch.setText("");
                        edtSearch.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                edtSearch.requestFocus();
                Animation serchAnim = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(serchAnim);
            }
        }else if( view.getId() == R.id.btnInfo )
            HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
    }

    @Override
    public void onRefresh() {
       // A pull-to-refresh reload runs without the loading text.
       loadData(false);
    }

    @Override
    public void show() {
        // The 100 ms delay runs the help check and the first load after the dialog is on screen.
        // The help flag is saved before the help is shown, so it appears once per install.
        super.show();
        AppController.getInstance().postScreen("Local Biz Directory Screen");
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.SERVICES.toString())){
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.SERVICES.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
                }
                loadData( true );
            }
        },100);


    }

}
