/*
 * Builds one tab page listing the user's domestic helpers, with pull-to-refresh and text
 * filtering, and fills it from an API call the first time it is shown. The constructor inflates
 * the layout and wires up the RecyclerView and SwipeRefreshLayout. show() schedules load(true)
 * until a load has succeeded. load() fetches the list for the stored user and getRwaid ids and
 * passes the response to init(), which builds a new CPVisitorsAdapter in DOMESTIC_HELPER mode. A
 * null response is treated as a network failure: a message is shown, and an empty adapter is set
 * only if none exists yet.
 */
package checkpoint;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.MsgDialog;

import java.util.ArrayList;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;

import views.FastScrollRecyclerView;

public class DomesticHelperTab {
    private ViewGroup parentView;
    private FastScrollRecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CPVisitorsAdapter mAdapter;
    private Context context;
    private Dialog dialog;
    /**
     * Set only after a response parses, so show() keeps scheduling loads until then.
     */
    private boolean isLoaded;

    public DomesticHelperTab(Context context, final Dialog parentDialog) {
        this.context = context;
        this.dialog = parentDialog;
        parentView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.indexsable_list_layout_recycle_view, null);
        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.cp_reload_color_list));
        // The parent dialog must be a CPListDialog, because the refresh callback casts to it
        // before reloading without the loading dialog.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((CPListDialog) parentDialog).onRefresh();
                load(false);
            }
        });
        mRecyclerView = (FastScrollRecyclerView) parentView.findViewById(R.id.my_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        TextView emptyTextView = (TextView) parentView.findViewById(R.id.empty_list_view);
        emptyTextView.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
        mRecyclerView.setEmptyView(emptyTextView);

    }

    private void init(final JSONObject jsonObject) {
        // Stops the refresh spinner on both success and failure.
        refreshLayout.setRefreshing(false);
        if (jsonObject == null) {
            MsgDialog msgDialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
            msgDialog.show();
            // Only sets an empty adapter when none is present, so a failed refresh leaves the last
            // loaded list on screen.
            if (mRecyclerView.getAdapter() == null){
                mRecyclerView.setAdapter(new CPVisitorsAdapter(new ArrayList<JSONObject>(), CPVisitorsAdapter.DOMESTIC_HELPER, null));
            }
        } else {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("mydomestichelpers");


                ArrayList<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    list.add(jsonObj);
                }

                // Each success builds a new adapter, so a filter query applied to the old adapter
                // is not applied to the new list. The listener is empty because helper rows open
                // their own dialog on click.
                mAdapter = new CPVisitorsAdapter(list, CPVisitorsAdapter.DOMESTIC_HELPER, new TaskListener() {
                    @Override
                    public void done(String... response) {
                    }

                    @Override
                    public void fail(String message) {

                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                isLoaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void load(boolean isPresentLoadingDialog) {
        // Builds the request URL from the user id and getRwaid value stored in AppPreference.
        String url = Api.API_DOMESTIC_HELPER_LIST(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());

        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                init(response);
            }
        }, isPresentLoadingDialog ? context.getString(R.string.loading) : null);
    }


    public void filter(String query) {
        // mAdapter stays null until the first successful load, so earlier queries are dropped.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(query);
        }

    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void show() {

        if (!isLoaded) {
            // Waits 100 ms and then runs load(true) on the UI thread, which requires context to be
            // an AppCompatActivity. Several calls before the first response each schedule their
            // own load, because isLoaded changes only in init.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load(true);
                        }
                    });
                }
            }, 100);
        }
    }

}
