/*
 * Shows the results of one opinion poll. The constructor builds the detail URL from the bundle,
 * show() fetches it after 100 ms, and init draws one row per option with a vote-count badge whose
 * width follows that option's share of all votes. The RESULT_STATE chosen by the caller sets the
 * header texts. Closed polls say voting is closed, with thanks or regrets depending on whether the
 * user voted, while the open-poll states show when the results come out.
 */
package dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class OpinionPollResultDialog extends BaseDialog {

    private String url;
    /**
     * Set once at construction; init reads it to choose the end-info line and the title.
     */
    private RESULT_STATE result_state;
    private LinearLayout resultContainer;
    private TextView txtVotingEndInfo;
    private TextView txtTitle;

    public OpinionPollResultDialog(Context context, Bundle data, RESULT_STATE result_state) {
        super(context);
        setContentView(R.layout.opinion_poll_result_layout);
        // The relative path comes from the list item's url field, and the security key is appended
        // as the query parameter skey.
        this.url = Api.BASE_URL + data.getString("detailPageApiUrl") + "?skey=" + Api.SECURITY_KEY;
        this.result_state = result_state;

        txtVotingEndInfo = (TextView) findViewById(R.id.txtVotingEndInfo);
        resultContainer = (LinearLayout) findViewById(R.id.relResultContainer);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.opinion_polls));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.opinion_poll_bg));
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        findViewById(R.id.img_spidey_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSlider();
            }
        });

        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnInfo).setVisibility(View.GONE);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    private void init(JSONObject jsonObject) {

        try {
            if (jsonObject == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {

                //------Fill Data.
                JSONArray jsonArray = (JSONArray) jsonObject.get("polldetail");
                // Only the first entry of "polldetail" is shown; an empty array throws, and the
                // catch leaves the dialog without rows.
                JSONObject itemObj = (JSONObject) jsonArray.get(0);

                TextView txtName = (TextView) findViewById(R.id.txtName);
                txtName.setText(itemObj.getString("title"));

                // Only the open-poll states show when the results come out; for closed states the
                // switch below replaces this line with the voting-closed text.
                if (result_state == RESULT_STATE.AFTER_VOTE || result_state == RESULT_STATE.ONGOING_RESULT) {
                    String strEndPoll = itemObj.getString("endPoll");
                    txtVotingEndInfo.setText("RESULTS OUT IN " + Utils.formateDateNoPrefix(strEndPoll, context).toUpperCase());
                }


                JSONArray optionArray = (JSONArray) itemObj.get("option");

                // The total must be known before any row is built, because each badge width is a
                // share of it.
                int totalOpinions = 0;
                for (int i = 0; i < optionArray.length(); i++) {
                    totalOpinions += ((JSONObject) optionArray.get(i)).getInt("votes");
                }

                for (int i = 0; i < optionArray.length(); i++) {
                    ViewGroup rowContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.poll_result_child_view, null);
                    TextView txtOpinion = (TextView) rowContainer.findViewById(R.id.txtOption);
                    final TextView txtOpinionCount = (TextView) rowContainer.findViewById(R.id.txtVoteCount);
                    final JSONObject optionObj = (JSONObject) optionArray.get(i);
                    txtOpinion.setText(optionObj.getString("options"));

                    // Tints the badge background with the option's color string. A color that
                    // cannot be parsed throws and stops the loop, and the rows added before it
                    // stay.
                    txtOpinionCount.getBackground().setColorFilter(Color.parseColor(optionObj.getString("color")), PorterDuff.Mode.SRC_ATOP);

                    final int value = optionObj.getInt("votes");
                    txtOpinionCount.setText(value + "");

                    // A zero-vote option gets a centred square badge: once it is laid out, its
                    // width is set to its height. The listener removes itself so this runs only
                    // once.
                    if (value == 0) {
                        txtOpinionCount.setGravity(Gravity.CENTER);
                        txtOpinionCount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                txtOpinionCount.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                txtOpinionCount.setWidth(txtOpinionCount.getHeight());
                            }
                        });
                    } else {
                        // Example: a decor width of 1000 px gives 600. An option with 3 of 12
                        // votes gets 600 × 3 / 12 = 150 px as its minimum width, while an option
                        // holding every vote keeps the full 600.
                        float relWidth = getWindow().getDecorView().getWidth() * 0.60f;
                        if (totalOpinions != value) {
                            relWidth *= ((float) value / (float) totalOpinions);
                        }
                        txtOpinionCount.setMinWidth((int) relWidth);

                        final float finalRelWidth = relWidth;
                        txtOpinionCount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                txtOpinionCount.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                // If the proportional width is narrower than the badge is tall,
                                // the badge becomes a centred square so the count still fits.
                                if (finalRelWidth < txtOpinionCount.getHeight()) {
                                    txtOpinionCount.setGravity(Gravity.CENTER);
                                    txtOpinionCount.setWidth(txtOpinionCount.getHeight());
                                }
                            }
                        });
                    }
                    resultContainer.addView(rowContainer);
                }

                // Runs after the rows are built. For the closed-poll states it overwrites the
                // end-info line set above.
                switch (this.result_state) {
                    case VOTED_EARLIER:
                        txtVotingEndInfo.setText(context.getString(R.string.voting_is_closed));
                        txtTitle.setText(context.getString(R.string.thanks_for_rocking_the_poll));
                        break;

                    case NOT_VOTED:
                        txtVotingEndInfo.setText(context.getString(R.string.voting_is_closed));
                        txtTitle.setText(context.getString(R.string.your_vote_was_sorely_missed));
                        break;

                    case AFTER_VOTE:
                        txtTitle.setText(context.getString(R.string.thanks_for_voting));
                        break;

                    // Stamps the current local time. Calendar.MONTH counts from zero, hence the
                    // +1; day, month and year are not zero-padded, and the time uses hh:mm aa in
                    // the default locale.
                    case ONGOING_RESULT:
                        Calendar cal = Calendar.getInstance();
                        Date date = new Date();
                        cal.setTime(date);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int year = cal.get(Calendar.YEAR);
                        String dateFormat = "hh:mm aa";
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
                        String currentDate = simpleDateFormat.format(date);
                        txtTitle.setText(context.getString(R.string.result_as_on) + " " + day + "/" + month + "/" + year + ", " + currentDate);
                        break;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Removes this dialog from Controller before the platform dismiss runs.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void show() {

        super.show();
        AppController.getInstance().postScreen("Opinion Results Screen");

        // Fetches 100 ms after show with a loading message and hands the response, null included,
        // to init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        init(response);
                    }
                }, context.getString(R.string.loading));
            }
        }, 100);


    }

    /**
     * The list dialog picks AFTER_VOTE for an open poll the user has voted on, and NOT_VOTED or
     * VOTED_EARLIER for an ended poll. ONGOING_RESULT titles the results with the current time.
     */
    public enum RESULT_STATE {
        AFTER_VOTE, NOT_VOTED, VOTED_EARLIER, ONGOING_RESULT
    }
}
