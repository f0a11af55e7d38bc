/*
 * Shows a full-screen feedback form and sends its contents to the feedback API through
 * AppController. For a logged-in user, the name and contact fields are filled from AppPreference
 * and then hidden, so only the comment is typed. Submit validates the fields and builds a request
 * URL from the form, the Pushwoosh hardware id and the stored user id. On a "success" reply it
 * shows the server message and closes the dialog. Dismissing hides the keyboard first, and each
 * show reports a screen view.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import api.Api;

import com.android.volley.Response;
import com.pushwoosh.Pushwoosh;
import com.branodex.R;

import model.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

public class FeedbackDialog extends Dialog {
    /**
     * Kept for preference lookups, string resources and the keyboard helper after construction.
     */
    private final Context context;

    public FeedbackDialog(final Context context) {
        super(context, R.style.DialogCustomTheme);
        // Makes the dialog fill the whole window instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        setContentView(R.layout.feedback_layout);
        this.context = context;
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg_new), PorterDuff.Mode.SRC_ATOP);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText edtName = (EditText) findViewById(R.id.edtName);
        final EditText edtEmail = (EditText) findViewById(R.id.edtEmail);
        final EditText edtComment = (EditText) findViewById(R.id.edtComment);
        if(AppPreference.getInstance(context).isLogin()){
            edtName.setText(AppPreference.getInstance(context).getMyName());
            String email=AppPreference.getInstance(context).getEmail();
            String mobile=AppPreference.getInstance(context).getMobile();
            // An empty stored email falls back to the mobile number, so the hidden email field may
            // carry a phone number into the request.
            if(email.length()<=0){
                edtEmail.setText(mobile);
            }
            else{
                edtEmail.setText(email);
            }

            edtEmail.setVisibility(View.GONE);
            edtName.setVisibility(View.GONE);
        }

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // every check runs so that each invalid field shows its error
                boolean isValid = Validation.hasText(edtName);
                    // Email format is checked only for guests, since a logged-in user's prefilled
                    // value may be a mobile number that would fail it.
                    if(!AppPreference.getInstance(context).isLogin()) {
                        isValid = Validation.isEmailAddress(edtEmail, true) && isValid;
                    }
                isValid = Validation.hasTextFeedback(edtComment) && isValid;

                if (isValid) {
                    // Arguments are passed as trimmed email, name and comment, then the device
                    // hardware id and the stored user id.
                    String url = Api.API_FEEDBACK(edtEmail.getText().toString().trim(),
                            edtName.getText().toString().trim(),
                            edtComment.getText().toString().trim(),
                            Pushwoosh.getInstance().getHwid(),
                            AppPreference.getInstance(context).getUserId());
                    // The please-wait string is handed over as the loading text shown while the
                    // request runs.
                    AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // A null response is treated as a network problem, and the form
                                // stays open.
                                if (jsonObject == null) {
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                    return;
                                }
                                String error = jsonObject.getString("error");
                                // Only an "error" value equal to "success", ignoring case, closes
                                // the dialog; any other value leaves the form open with no message
                                // shown.
                                if (error.compareToIgnoreCase("success") == 0) {
                                    new MsgDialog(context, jsonObject.getString("message")).show();
                                    dismiss();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },context.getString(R.string.please_wait));
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Runs before the dialog closes, whether closing comes from the back button, a successful
        // submit or any other dismiss call.
        Utils.hideKeyboard(context);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Reported after the dialog is visible, on every call to show.
        AppController.getInstance().postScreen("FeedBack Screen");
    }
}
