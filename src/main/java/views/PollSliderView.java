/*
 * Slider page for a poll. getView inflates its layout and fills the description and the button
 * label from the slide's bundle. It then binds the view through bindEventAndShow.
 */
package views;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.branodex.R;

import utils.Utils;

public class PollSliderView extends TextSliderView {

    private TextView txtDesc, btnVote;

    public PollSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.opinion_pool_sliding_layout, null);
        v.setClickable(true);

        ImageView target = (ImageView) v.findViewById(R.id.imgFack);
        txtDesc = (TextView) v.findViewById(R.id.txtDesc);
        btnVote = (TextView) v.findViewById(R.id.btnVoteNow);

        if (getBundle() != null) {
            // The title is rendered as HTML.
            if (getBundle().getString("title") != null)
                txtDesc.setText(Html.fromHtml(getBundle().getString("title")));

            // An expired poll shows FINAL RESULT whatever the vote state. Otherwise votedStatus
            // true shows CURRENT RESULT, and false or a missing key shows VOTE NOW!.
            boolean endStatus = Utils.isExpire(getBundle().getString("endPoll"));

            btnVote.setText(endStatus ? "FINAL RESULT" : getBundle().getBoolean("votedStatus") ? "CURRENT RESULT" : "VOTE NOW!");

        }

        bindEventAndShow(v, target);

        return v;
    }
}
