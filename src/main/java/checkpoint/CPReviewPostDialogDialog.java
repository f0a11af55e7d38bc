/*
 * Shows a form where the user reviews a service provider: how many years and months they have used
 * the provider, three star ratings and a written comment. The provider's name, service, photo and
 * pass id come from the Bundle keys name, service_type, imgUrl and passId. On submit, onClick
 * checks every field, marks the invalid ones and focuses the first of them. Valid input is sent as
 * a single request URL. On success the server's message is shown and the caller's listener is told
 * at once; the dialog closes when that message is acknowledged.
 */
package checkpoint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import dialogs.MsgDialog;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

public class CPReviewPostDialogDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText txtYear;
    private EditText edtReview;
    private RatingBar ratingBarTrustworthy;
    private RatingBar ratingBarReliable;
    private RatingBar ratingBarEfficient;
    private EditText txtMonth;
    /**
     * Supplies passId, service_type, imgUrl and name; the keys are read in onCreate and at submit
     * time.
     */
    private Bundle bundle;
    /**
     * May be null; it is called only after a successful submit.
     */
    private TaskListener taskListener;

    public CPReviewPostDialogDialog(Context context, Bundle bundle, TaskListener taskListener) {
        super(context, R.style.CheckpointTheme);
        this.context = context;
        this.taskListener = taskListener;
        this.bundle = bundle;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before closing, so it does not stay up over the screen beneath.
        Utils.hideKeyboard(context);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // only the first invalid field gets the focus
                boolean isValid = true;
                // An empty year gets focus but no error text. Text that is not an integer gets an
                // error message instead.
                if (!Validation.hasText(txtYear)) {
                    isValid = false;
                    txtYear.requestFocus();
                } else if (!isWholeNumber(txtYear.getText().toString())) {
                    txtYear.setError("Please enter years as a whole number");
                    isValid = false;
                    txtYear.requestFocus();
                }
                // Months are only checked for presence; the 0 to 12 filter set in onCreate limits
                // what can be typed.
                if (!Validation.hasText(txtMonth)) {
                    if (isValid) {
                        txtMonth.requestFocus();
                    }
                    isValid = false;
                }
                // A zero rating means the bar was not touched. The red border it gets is cleared
                // by the rating listener from onCreate once the user rates.
                if (ratingBarTrustworthy.getRating() == 0) {
                    if (isValid) {
                        ratingBarTrustworthy.requestFocus();
                    }
                    ratingBarTrustworthy.setBackgroundResource(R.drawable.red_border);
                    isValid = false;
                }
                if (ratingBarReliable.getRating() == 0) {
                    if (isValid) {
                        ratingBarReliable.requestFocus();
                    }
                    ratingBarReliable.setBackgroundResource(R.drawable.red_border);
                    isValid = false;
                }
                if (ratingBarEfficient.getRating() == 0) {
                    if (isValid) {
                        ratingBarEfficient.requestFocus();
                    }
                    ratingBarEfficient.setBackgroundResource(R.drawable.red_border);
                    isValid = false;
                }
                if (!Validation.hasText(edtReview)) {
                    // Any earlier field error is cleared; a toast reports the missing comment
                    // instead.
                    edtReview.setError(null);
                    Utils.showToast(context, "Please write comment also");
                    if (isValid) {
                        edtReview.requestFocus();
                    }
                    isValid = false;
                }

                if (isValid) {
                    // Builds the duration text with singular or plural units: "1" and "3" give "1
                    // Year 3 Months", while "0" and "1" give "0 Year 1 Month". The year text has
                    // already been checked above to be a plain integer that fits in an int.
                    String years = txtYear.getText().toString();
                    String months = txtMonth.getText().toString();
                    // The casts drop any fraction, so a 3.5 rating is sent as 3. The comment is
                    // trimmed before it goes into the URL.
                    String url = Api.API_DOMESTIC_HELPER_POST_REVIEW(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(),
                            bundle.getString("passId"),
                            bundle.getString("service_type"),
                            years + (Integer.parseInt(years) > 1 ? " Years " : " Year ") + months + (Integer.parseInt(months) > 1 ? " Months" : " Month"),
                            (int) ratingBarTrustworthy.getRating(),
                            (int) ratingBarReliable.getRating(),
                            (int) ratingBarEfficient.getRating(),
                            edtReview.getText().toString().trim());
                    AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null response is reported as a network problem.
                            if (response == null) {
                                MsgDialog dialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                                dialog.show();
                            } else {
                                try {
                                    // The "error" field is compared without regard to case. On
                                    // success the dialog closes only when the message dialog
                                    // reports done.
                                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                        new MsgDialog(context, response.getString("success_msg"), new TaskListener() {
                                            @Override
                                            public void done(String... params) {
                                                dismiss();
                                            }

                                            @Override
                                            public void fail(String msg) {

                                            }
                                        }).show();
                                        // The caller is notified right after the success message
                                        // appears, without waiting for the user to acknowledge it.
                                        if (taskListener != null) {
                                            taskListener.done();
                                        }
                                    } else {

                                        // The server's error_msg is shown and the form stays open,
                                        // so the user can correct it and submit again.
                                        new MsgDialog(context, response.getString("error_msg")).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, context.getString(R.string.please_wait));
                }

                break;

            // Cancel and back both go through onBackPressed, which for a Dialog cancels it.
            case R.id.btnCancel:
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_review_domestic_helper_layout);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        // The photo is requested at no more than 500 by 500 pixels and cropped to a circle. A
        // failed load or a missing bitmap leaves the layout's default image.
        AppController.getInstance().getImageLoader().get(bundle.getString("imgUrl"), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    ((ImageView) findViewById(R.id.imgPic)).setImageBitmap(Utils.getCircularBitmap(response.getBitmap()));
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, 500, 500);

        ((TextView) findViewById(R.id.txtName)).setText(bundle.getString("name"));
        ((TextView) findViewById(R.id.txtServiceName)).setText(bundle.getString("service_type"));
        txtYear = ((EditText) findViewById(R.id.txtYear));
        txtMonth = ((EditText) findViewById(R.id.txtMonth));
        // Limits what can be typed into months to the range 0 to 12.
        txtMonth.setFilters(new InputFilter[]{new InputFilterMinMax("0", "12")});
        edtReview = (EditText) findViewById(R.id.edtReview);
        ratingBarTrustworthy = (RatingBar) findViewById(R.id.ratingBarTrustworthy);
        ratingBarReliable = (RatingBar) findViewById(R.id.ratingBarReliable);
        ratingBarEfficient = (RatingBar) findViewById(R.id.ratingBarEfficient);

        // One listener is shared by all three bars: a positive rating removes the red border and a
        // rating of zero puts it back.
        RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating > 0) {
                    ratingBar.setBackgroundDrawable(null);
                } else {
                    ratingBar.setBackgroundResource(R.drawable.red_border);
                }
            }
        };

        ratingBarTrustworthy.setOnRatingBarChangeListener(onRatingBarChangeListener);
        ratingBarReliable.setOnRatingBarChangeListener(onRatingBarChangeListener);
        ratingBarEfficient.setOnRatingBarChangeListener(onRatingBarChangeListener);

        ((TextView) findViewById(R.id.txtReviewHeading)).setText(getContext().getResources().getString(R.string.let_others_know_your_experience_of, bundle.getString("name")));
    }

    /**
     * Returns true only for text that Integer.parseInt accepts: an optional sign and digits within
     * int range. For example, "-3" passes, while "2.5", "" and "9999999999" fail.
     */
    private boolean isWholeNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
