/*
 * Shows a swipe-to-refresh list of visitors inside a dialog, filled from a remote visitor-list
 * request. load() sends the request through AppController, and the response goes to init(), which
 * builds a new adapter and updates the pending-count badge. show() starts the first load after a
 * short delay, and only while no response has been parsed yet. setPendingCountView must be called
 * before a non-null response arrives, because init() writes to that view. filter() does nothing
 * until the first adapter exists.
 */
package checkpoint;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class VisitorsTab {

    private CPVisitorsAdapter mAdapter;
    private Context context;
    private TextView pendingCountView;
    private boolean isLoaded;
    private ViewGroup parentView;
    private SwipeRefreshLayout refreshLayout;
    private FastScrollRecyclerView mRecyclerView;
    private Dialog dialog;
    /**
     * Single placeholder row marked pendingApproval true. It fills the list when there is no data,
     * and it is put at the top when the waiting count is zero.
     */
    private final JSONObject emptyObject;

    public VisitorsTab(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        // Inflated without a parent; callers attach the result through getParentView().
        parentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.indexsable_list_layout_recycle_view, null);
        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.cp_reload_color_list));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((CPListDialog) VisitorsTab.this.dialog).onRefresh();
                // The swipe spinner already shows progress, so no loading message is requested.
                load(false);
            }
        });

        mRecyclerView = (FastScrollRecyclerView) parentView.findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        emptyObject = new JSONObject();
        try {
            emptyObject.put("pendingApproval", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(JSONObject o) {
        // Stops the refresh spinner in both branches, whether or not data arrived.
        refreshLayout.setRefreshing(false);
        // A null response shows the network message. The placeholder adapter is set only when no
        // adapter exists yet, so a list that was loaded before stays on screen.
        if (o == null) {
            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            if (mRecyclerView.getAdapter() == null) {
                ArrayList<JSONObject> list = new ArrayList<>();
                list.add(emptyObject);
                mRecyclerView.setAdapter(new CPVisitorsAdapter(list, 123, null));
            }
        } else {
            Log.d("response", o.toString());
            try {
                JSONArray jsonArray = o.getJSONArray("myvisitorlist");
                ArrayList<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Marks each received row false, which keeps it apart from the placeholder
                    // row.
                    jsonObject.put("pendingApproval", false);
                    list.add(jsonObject);
                }

                // The key is read as spelled. Zero puts the placeholder at index 0 and hides the
                // badge. For example, 3 shows "3" and leaves only the received rows.
                int waitingCount = o.getInt("watingcount");
                if (waitingCount == 0) {
                    list.add(0, emptyObject);
                    pendingCountView.setVisibility(View.GONE);
                } else {
                    pendingCountView.setVisibility(View.VISIBLE);
                    pendingCountView.setText(waitingCount + "");
                }

                // A new adapter is built for each response. When its listener reports done, the
                // list reloads without a loading message, and failures are ignored.
                mAdapter = new CPVisitorsAdapter(list, 123, new TaskListener() {
                    @Override
                    public void done(String... s) {
                        load(false);
                    }

                    @Override
                    public void fail(String message) {

                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Set only after a full parse. A null response or a JSONException leaves it false,
                // so the next show() tries again.
                isLoaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    public void filter(String query) {
        if (mAdapter != null) {
            mAdapter.getFilter().filter(query);
        }
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void load(boolean loader) {
        // The URL comes from the user id and rwaid stored in AppPreference.
        String url = Api.API_GENERAL_VISITOR_LIST(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                VisitorsTab.this.init(response);
            }
        }, loader ? context.getString(R.string.loading) : null);
    }

    public void setPendingCountView(View view) {
        // Hidden until a response reports a non-zero waiting count.
        view.setVisibility(View.GONE);
        pendingCountView = (TextView) view;

    }

    public void show() {

        // After a 100 ms delay the load runs on the UI thread; context must be an
        // AppCompatActivity for the cast.
        if (!isLoaded) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
