/*
 * Lists the user's own comments in a full-screen dialog with pull-to-refresh and a banner ad.
 * show() records the screen, shows the help the first time, and calls loadData(true); a swipe
 * calls loadData(false). Both paths pass the JSON reply to init, which stops the refresh spinner
 * and then either fills the list with a MyCommentAdapter or reveals the empty view.
 */
package dialogs;

import adapters.MyCommentAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class MyCommentsDialog extends Dialog {

    private ListView listView;
    private Context context;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public MyCommentsDialog(Context context) {
        super(context, R.style.DialogCustomTheme);
        Window window = getWindow();
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        window.setLayout(-1, -1);
        window.getAttributes().windowAnimations = R.style.DialogCustomTheme;

        setContentView(R.layout.my_comment_layout);

        this.context = context;
        ImageView imageView = (ImageView) findViewById(R.id.btnBack);
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setItemsCanFocus(true);


        // With an adapter of zero rows the ListView shows this placeholder on its own.
        listView.setEmptyView(findViewById(R.id.empty_list_view));

        findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog.getInstance(context).show(HelpDialog.category.MY_COMMENTS);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Passes false, so no loading message appears and the swipe spinner is the
                        // only indicator.
                        loadData(false);
                    }
                }
        );
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(R.color.slider_panel_bg,
                R.color.slider_panel_bg,
                R.color.slider_panel_bg);

        // The banner ad request is sent once, when the dialog is built, and not on each show.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void init(JSONObject myComments) {
        try {
            // Runs first so the spinner also stops on a null reply or a parse error.
            swipeRefreshLayout.setRefreshing(false);
            if (myComments == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                // A reply without my_comments forces the empty view visible in black. A present
                // but empty array still gets an adapter, and the empty view shows through
                // setEmptyView.
                if (myComments.has("my_comments")) {

                    JSONArray jsonArray = myComments.getJSONArray("my_comments");
                    ArrayList<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add((JSONObject) jsonArray.get(i));
                    }
                    MyCommentAdapter dTopicListAdapter = new MyCommentAdapter(context, list);
                    listView.setAdapter(dTopicListAdapter);
                    listView.setDivider(null);
                    listView.setDividerHeight(Utils.dpToPx(5));

                } else {
                    TextView tv = (TextView) findViewById(R.id.empty_list_view);
                    tv.setTextColor(Color.BLACK);
                    tv.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progressBar true passes the loading string as the progress message, and false passes null.
     */
    private void loadData(boolean progressBar){
        String urlJsonObj = Api.API_MY_COMMENTS(AppPreference.getInstance(context).getUserId());
        AppController.getInstance().getJsonObjectDataFromAPI(urlJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                init(jsonObject);
            }
        }, progressBar ? context.getString(R.string.loading):null);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("My Comments Screen");
        // The flag is stored before the help opens, so the automatic help appears only once; the
        // info button still opens it on demand.
        if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.MY_COMMENTS.toString())) {
            AppPreference.getInstance(context).setHelpShown(HelpDialog.category.MY_COMMENTS.toString(), true);
            HelpDialog.getInstance(context).show(HelpDialog.category.MY_COMMENTS);
        }
        // The first load always runs with the loading message, after the help check.
        loadData(true);
    }
}
