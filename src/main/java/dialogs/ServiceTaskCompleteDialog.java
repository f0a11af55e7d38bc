/*
 * Collects a written review and a star rating for a finished service and submits them to the
 * server. The constructor loads the layout, sizes the window and wires the close and submit
 * buttons. Submit checks the input and sends one API request. When the response's "error" field
 * reads success, the listener gets the review and rating and the dialog closes; a null response
 * shows a network message and leaves the dialog open.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class ServiceTaskCompleteDialog extends Dialog {

    private RatingBar ratingBar;
    private EditText edtReview;
    public ServiceTaskCompleteDialog(final Context context, final String serviceId, final TaskListener listener) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.service_task_complete_layout);

        // The isTablet resource picks the width: full screen width on phones, a fixed dialog-width
        // dimension on tablets, with the height always wrapping the content.
        if(!context.getResources().getBoolean(R.bool.isTablet)){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }else{
            getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        edtReview = (EditText)findViewById(R.id.edtReview);
        edtReview.getBackground().setColorFilter(Color.parseColor("#e2e2e2"), PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed text is what gets sent and what the listener later receives.
                final String review = edtReview.getText().toString().trim();

                // The rating is cut down to a whole number, so 3.5 stars sends 3 and a half star
                // (0.5) becomes 0, which the check below rejects.
                final int rating = (int)ratingBar.getRating();

                // The review is checked before the rating, so only one prompt appears per tap.
                if(edtReview.getText().length() == 0){
                    Utils.showToast(context, "Please write something...");
                }else if(rating == 0){
                    Utils.showToast(context, "Please rate this service...");
                }else {
                    // The request is built from the service id, the trimmed review and the
                    // whole-number rating, and a "please wait" message is shown while it runs.
                    AppController.getInstance().getJsonObjectDataFromAPI(Api.API_SERVICE_TASK_COMPLETE(serviceId, review, rating), new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if(response == null){
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                }else {
                                    // The match ignores case; any other value leaves the dialog
                                    // open with no message, and a missing "error" key throws and
                                    // is caught below.
                                    if(response.getString("error").compareToIgnoreCase("success") == 0){
                                        if (listener != null) {
                                            // The rating reaches the listener as text, so 4 stars
                                            // arrives as "4".
                                            listener.done(review, rating+"");
                                        }

                                        dismiss();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, context.getString(R.string.please_wait));
                }
            }
        });


    }

    @Override
    public void dismiss() {
        // The review field is disabled before the base dismissal; this path runs for both the
        // close button and a successful submit.
        edtReview.setEnabled(false);
        super.dismiss();
    }
}
