/*
 * Shows the user's vehicles in a pull-to-refresh list, fetched from the server for the stored user
 * id and RWA id. show() loads once and a swipe reloads at any time. Both go through load, whose
 * response init turns into a MyVehicleAdapter on the ListView. addVehicle opens a dialog and
 * appends the result to the current adapter without fetching again. isLoaded is the state shared
 * by these paths and stops show() from loading twice.
 */
package my_profile;

import adapters.MyVehicleAdapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.AddEditVehicleDialog;
import dialogs.MsgDialog;

import java.util.ArrayList;

import model.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyVehicle {
    private View view;
    private Context context;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listViewVehicle;
    /**
     * Set true after any non-null response that parses, including a non-success one shown as an
     * empty list. Set false after an exception, and left unchanged by a null response.
     */
    private boolean isLoaded;

    public MyVehicle(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.my_vehicle_layout, null), context);
    }

    public MyVehicle(View view, Context context) {
        this.view = view;
        this.context = context;


        listViewVehicle = (ListView) view.findViewById(R.id.listView);
        // The ListView shows empty_list_view whenever it has no adapter or an empty one, which
        // includes the time before the first load.
        listViewVehicle.setEmptyView(view.findViewById(R.id.empty_list_view));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A swipe reloads even after a successful load. It passes true so that no loading
                // message is shown on top of the refresh spinner.
                load(true);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.slider_panel_bg,
                R.color.slider_panel_bg,
                R.color.slider_panel_bg);
    }

    private void init(JSONObject object) {
        try {
            // The spinner is stopped first so it ends on every outcome, including a null response
            // that returns right after.
            swipeRefreshLayout.setRefreshing(false);

            if (object == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                return;
            }
            if (object.getString("error").compareToIgnoreCase("success") == 0) {
                JSONArray vehicleList = object.getJSONArray("my_vehicle_list");
                ArrayList<JSONObject> data = new ArrayList<>();
                for (int x = 0; x < vehicleList.length(); x++) {
                    data.add((JSONObject) vehicleList.get(x));
                }
                MyVehicleAdapter adapter = new MyVehicleAdapter(context, data);
                listViewVehicle.setAdapter(adapter);
            }
            else {
                // A non-success response replaces the list with an empty adapter and still counts
                // as loaded, so show() will not retry and only a swipe fetches again.
                ArrayList<JSONObject> data = new ArrayList<>();
                MyVehicleAdapter adapter = new MyVehicleAdapter(context, data);
                listViewVehicle.setAdapter(adapter);
            }
            isLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            isLoaded = false;
        }

        // Only an exception reaches this toast, because a null response returns before this point.
        if (!isLoaded)
            Utils.showToast(context, "Please check network connection...");
    }

    private void load(boolean isSwiped) {
        // With isSwiped false the loading string is passed to the request. With true it is null,
        // since the swipe layout already shows progress.
        String url = Api.API_MY_VEHICLE(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                init(object);
            }
        }, isSwiped ? null : context.getString(R.string.loading));
    }

    /**
     * Uses the MyVehicleAdapter set by init, or sets an empty one if none is set yet. The new
     * vehicle is only added to the adapter and no list is fetched again.
     */
    public void addVehicle() {
        AddEditVehicleDialog dialog = new AddEditVehicleDialog(context, false, null, new AddEditVehicleDialog.Listener() {
            @Override
            public void done(JSONObject vehicle) {
                MyVehicleAdapter adapter = (MyVehicleAdapter) listViewVehicle.getAdapter();
                if (adapter == null) {
                    adapter = new MyVehicleAdapter(context, new ArrayList<JSONObject>());
                    listViewVehicle.setAdapter(adapter);
                }
                adapter.add(vehicle);
            }
        });
        dialog.show();
    }

    public ViewGroup getParentView() {
        return (ViewGroup) view;
    }

    public void show() {
        if (!isLoaded) {
            load(false);
        }
    }
}
