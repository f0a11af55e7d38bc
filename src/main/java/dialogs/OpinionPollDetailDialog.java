/*
 * Shows one opinion poll and lets the user vote on it. The constructor builds the detail URL from
 * the bundle's detailPageApiUrl and loads a banner ad. show fetches the poll after a short delay
 * and passes the reply to init, which fills the title, dates and image and adds one colored button
 * per option. Tapping an option sends a vote for the stored poll id. A successful vote notifies
 * the callback, opens the result dialog and closes this one.
 */
package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class OpinionPollDetailDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Called after the server confirms a vote, before the result dialog is shown.
     */
    public interface CallBack {
        void onVote();
    }

    private ImageView imgPic;
    private TextView txtPostedOn;
    private TextView txtVoteEnd;
    private LinearLayout optionContainer;
    /**
     * id is set only once init has parsed the poll, so votes rely on the detail load finishing
     * first; url is fixed in the constructor.
     */
    private String id, url;
    private CallBack callBack;
    private Bundle bundle;

    public OpinionPollDetailDialog(Context context, Bundle bundleDetail, CallBack callBack) {
        super(context);
        setContentView(R.layout.opinion_poll_detail_layout);
        bundle = bundleDetail;
        this.callBack = callBack;
        // The security key is added as the only query parameter, so detailPageApiUrl is expected
        // to carry no query string of its own.
        url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "?" + "skey=" + Api.SECURITY_KEY;
        Log.d("Opinion Poll Url=", url);
        imgPic = (ImageView) findViewById(R.id.imgPoll);
        txtPostedOn = (TextView) findViewById(R.id.txtPostedOn);
        txtVoteEnd = (TextView) findViewById(R.id.txtVoteEnds);
        optionContainer = (LinearLayout) findViewById(R.id.relOptionContainer);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.btnCurrentResult).setOnClickListener(this);
        // The info button is hidden and given no listener, so its branch in onClick is not reached
        // from this layout.
        findViewById(R.id.btnInfo).setVisibility(View.GONE);
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        // generate banner ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void init(JSONObject response) {
        try {
            if (response == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                // Only the first entry of polldetail is used; any error, such as a missing key, is
                // caught below and leaves the dialog partly filled.
                JSONArray jsonArray = (JSONArray) response.get("polldetail");
                JSONObject pollDetail = (JSONObject) jsonArray.get(0);
                id = pollDetail.getString("id");
                TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
                txtGenre.setText(pollDetail.getString("genre"));
                txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.opinion_poll_bg));
                TextView txtTitle = (TextView) findViewById(R.id.txtName);
                txtTitle.setText(pollDetail.getString("title"));
                txtPostedOn.setText(("POSTED " + Utils.formateDate(pollDetail.getString("startPoll"), context)).toUpperCase() + "/");
                txtVoteEnd.setText(("VOTING ENDS ON " + Utils.formateDateTIME(pollDetail.getString("endPoll"), context)).toUpperCase());
                JSONArray options = (JSONArray) pollDetail.get("option");
                for (int i = 0; i < options.length(); i++) {
                    // Rows are inflated without a parent and then appended, so each call to init
                    // adds a fresh set of option rows.
                    ViewGroup row = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.opinion_poll_option_view, null);
                    TextView title = (TextView) row.findViewById(R.id.txtTitle);
                    TextView button = (TextView) row.findViewById(R.id.btnOption);
                    // Each option button is tinted with the option's own color string, and its
                    // view id is replaced by the option id that onClick later sends.
                    button.getBackground().setColorFilter(Color.parseColor(((JSONObject) options.get(i)).getString("color")), PorterDuff.Mode.SRC_ATOP);
                    title.setText(((JSONObject) options.get(i)).getString("options"));
                    button.setId(((JSONObject) options.get(i)).getInt("id"));
                    optionContainer.addView(row);
                    button.setOnClickListener(this);
                }

                // The image is requested at no more than 1024 by 1024; on error the wide
                // placeholder is shown instead.
                AppController.getInstance().getImageLoader().get(pollDetail.getString("image"), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imgPic.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imgPic.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_image_wide));
                    }
                }, 1024, 1024);

                imgPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets whatever drawable is showing at tap time, which is the
                        // placeholder or nothing if the image has not loaded.
                        new ImageViewerDialog(context, imgPic.getDrawable()).show();

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        Controller.getInstance().dismissDialog(OpinionPollDetailDialog.this);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Any click not matching the three known view ids is taken as an option button, so option
        // ids must not equal those resource ids.
        if (view.getId() == R.id.img_spidey_icon)
            openSlider();
        else if (view.getId() == R.id.btnInfo)
            HelpDialog.getInstance(context).show(HelpDialog.category.OPINION_POLL);
        else if (view.getId() == R.id.btnCurrentResult)
            Controller.getInstance().showDialog(new OpinionPollResultDialog(context, bundle, OpinionPollResultDialog.RESULT_STATE.ONGOING_RESULT));
        else {
            // option buttons carry the poll option id as their view id
            String voteUrl = Api.API_POLL_VOTE(AppPreference.getInstance(context).getUserId(), id, view.getId() + "");
            AppController.getInstance().getJsonObjectDataFromAPI(voteUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only a success reply continues; other replies and read errors end
                        // silently, leaving this dialog open.
                        if (response.getString("error").compareToIgnoreCase("success") == 0) {
                            if (callBack != null) {
                                callBack.onVote();
                            }
                            Controller.getInstance().showDialog(new OpinionPollResultDialog(context, bundle, OpinionPollResultDialog.RESULT_STATE.AFTER_VOTE));
                            dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            }, context.getString(R.string.please_wait));
        }
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Opinion Vote Screen");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The poll is fetched 100 ms after the dialog is shown, with the loading text
                // passed to the request.
                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        init(response);
                    }
                }, context.getString(R.string.loading));
            }
        }, 100);
    }
}
