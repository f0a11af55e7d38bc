/*
 * Shows the user's services and their statuses in a list that can be filtered, refreshed by
 * pulling down, and opened at one chosen service. The constructor fixes the request URL and sets
 * up the views. show() triggers the first load 100 ms later, and refresh and reload start later
 * loads; every load goes through makeJSONObjectRequest into init, which rebuilds the adapter from
 * the "services" array. The adapter's isDataChanged flag decides at dismissal whether the outer
 * listener's done() is called. The back key closes an open search box before it closes the dialog.
 */
package dialogs;

import adapters.ServiceStatusAdapter;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;

import views.FastScrollRecyclerView;

public class ServicesStatusDialog extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The service whose cell opens after a load; null means none, and reload replaces it.
     */
    private String serviceId;
    /**
     * Notified only at dismissal, and only when the adapter was flagged as changed.
     */
    private TaskListener taskListener;
    private AutoCompleteTextView edtSearch;
    /**
     * Stays null until the first load that returns services, and is replaced by each later such
     * load.
     */
    private ServiceStatusAdapter serviceStatusAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FastScrollRecyclerView recyclerView;
    TextView emptyListView;

    /**
     * Opens the list with no service preselected.
     */
    public ServicesStatusDialog(Context context, TaskListener listener) {
        this(context, listener, null);
    }

    public ServicesStatusDialog(Context context, TaskListener listener, final String serviceId) {
        super(context, "My Services");
        setContentView(R.layout.service_status_layout);
        this.serviceId=serviceId;
        this.taskListener=listener;
        // The URL goes into the inherited url field once, so every load uses the user id and rwaid
        // read at construction.
        url= Api.API_SERVICE_STATUS(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        TextView txtGenre = ((TextView)findViewById(R.id.txtGenre));
        txtGenre.setText(context.getResources().getString(R.string.my_services));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.service_bg));

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        emptyListView = (TextView) findViewById(R.id.empty_list_view);
        emptyListView.setTextColor(Color.WHITE);

        recyclerView.setEmptyView(emptyListView);

        findViewById(R.id.btnInfo).setOnClickListener(this);

        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        edtSearch.setHint("Service ID/Name/Status");
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the first successful load does nothing because there is no adapter
                // yet; the adapter does the filtering.
                if (serviceStatusAdapter != null) {
                    serviceStatusAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.service_reload_color_list));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Stops the pull-to-refresh spinner first, so the null, empty and error paths all end it.
     */
    private void init(JSONObject response) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (response == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                // A missing key or an empty array only shows the empty view; an adapter from an
                // earlier load stays attached.
                if (!response.has("services") || response.getJSONArray("services").length() <= 0) {
                    emptyListView.setVisibility(View.VISIBLE);
                } else {
                    JSONArray services = response.getJSONArray("services");
                    ArrayList<JSONObject> arrayList = new ArrayList<>();
                    for (int index = 0; index < services.length(); index++) {
                        arrayList.add(services.getJSONObject(index));
                    }

                    // A new adapter on each load resets its filter and its isDataChanged flag. Its
                    // done callback reloads using the serviceId field as it stands at that moment.
                    serviceStatusAdapter = new ServiceStatusAdapter(context, arrayList, recyclerView, new TaskListener() {
                        @Override
                        public void done(String... params) {
                            reload(serviceId);
                        }

                        @Override
                        public void fail(String error) {

                        }
                    });

                    recyclerView.setAdapter(serviceStatusAdapter);

                    // Touching the list hides the keyboard; returning false lets the touch still
                    // scroll the list.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ((InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                            return false;
                        }
                    });

                    // The search button is registered only here, so it is wired only after a load
                    // that returned services.
                    findViewById(R.id.btnSearch).setOnClickListener(this);

                    // Opening the preselected cell counts as a change, so dismiss will call the
                    // outer listener.
                    if (serviceId != null) {
                        serviceStatusAdapter.openCell(context, serviceId);
                        ((ServiceStatusAdapter) recyclerView.getAdapter()).isDataChanged = true;
                    }

                }
            }
        } catch (Exception e) {
            // Any failure while parsing, such as a bad array entry, is only printed; the spinner
            // has already been stopped.
            e.printStackTrace();
        }
    }

    /**
     * With isProgress true the "loading" text is shown; refresh passes false because the swipe
     * layout shows its own spinner.
     */
    private void makeJSONObjectRequest(boolean isProgress){

        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }

        }, isProgress ? context.getString(R.string.loading) : null);
    }

    @Override
    public void dismiss() {
        // The Controller is told first, then the listener, then the base dismissal.
        Controller.getInstance().dismissDialog(this);

        // All three conditions must hold; for example, a load that returned no services leaves the
        // adapter null, so done() is not called.
        if (taskListener != null && recyclerView.getAdapter() != null && ((ServiceStatusAdapter)recyclerView.getAdapter()).isDataChanged) {
            taskListener.done();
        }

        super.dismiss();
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public void onBackPressed() {
        // Back first clears and hides the search box, which also resets the filter through the
        // text watcher; only a second press closes the dialog.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(slideUp);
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
            // Closing the search box hides the keyboard and sets it to GONE only when the close
            // animation ends.
            if (edtSearch.getVisibility() == View.VISIBLE) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

                Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                edtSearch.startAnimation(slideUp);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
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
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // The keyboard is forced open, then the box is shown empty and focused with the
                // open animation.
                edtSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                edtSearch.requestFocus();

                Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                edtSearch.setAnimation(slideUp);
            }

        }else if(v.getId() == R.id.btnInfo){
            // The help screen shown is the one for the My Services category.
            HelpDialog.getInstance(context).show(HelpDialog.category.MY_SERVICES);
        }
    }

    /**
     * Clearing the search first means the refreshed list is not filtered.
     */
    @Override
    public void onRefresh() {
        edtSearch.setText("");
        makeJSONObjectRequest(false);
    }

    /**
     * Storing the id before loading makes init open that service's cell once the new data arrives.
     */
    public void reload(String serviceId) {
        this.serviceId = serviceId;
        makeJSONObjectRequest(true);


    }

    @Override
    public void show() {

        super.show();
        AppController.getInstance().postScreen("My Service Screen");

        // The first load starts 100 ms after showing. The help flag is set before the help is
        // shown, so the automatic help appears only once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest(true);
                if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.MY_SERVICES.toString())){
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.MY_SERVICES.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_SERVICES);
                }
            }
        }, 100);


    }


}
