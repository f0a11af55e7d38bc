/*
 * Builds one page of the like/dislike dialog: an inflated list layout whose RecyclerView is given
 * a vertical layout in the constructor. load fills the list with the objects of a JSON array, and
 * filter passes a query to the adapter's Filter. The adapter exists only after a successful load,
 * so filtering before that does nothing.
 */
package dialogs;

import adapters.LikeDisLikeAdapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branodex.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.FastScrollRecyclerView;

public class LikeDislikeTab {

    private Context context;
    private ViewGroup parentView;
    private FastScrollRecyclerView mRecyclerView;
    private LikeDisLikeAdapter adapter;

    public LikeDislikeTab(Context context) {

        this.context = context;

        // Inflated with no parent, because the pager adapter adds the view to its container later.
        parentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.indexsable_list_layout_recycle_view, null);

        // The swipe container is disabled, so pulling the list does nothing.
        parentView.findViewById(R.id.swipeLayout).setEnabled(false);

        mRecyclerView = (FastScrollRecyclerView) parentView.findViewById(R.id.my_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    private void init(JSONArray list) {

        try {

            // If any element is not an object, the exception skips creating the adapter, and the
            // list stays as it was.
            ArrayList<JSONObject> data = new ArrayList<>();

            for (int i = 0; i < list.length(); i++) {

                data.add(list.getJSONObject(i));

            }

            adapter = new LikeDisLikeAdapter(data);
            mRecyclerView.setAdapter(adapter);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public void filter(String query) {

        if (adapter != null) adapter.getFilter().filter(query);

    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void load(JSONArray array) {

        this.init(array);

    }

}
