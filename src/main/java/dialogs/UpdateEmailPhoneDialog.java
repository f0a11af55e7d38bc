/*
 * Asks for a new email address or mobile number, chosen by key, and sends it to the payment update
 * API together with the stored user id and rwaid. The constructor sets the hint and title for the
 * key, sizes the window and routes both buttons to onClick. onClick validates the single input
 * field according to key and then calls update. On success the response handler calls
 * ActionListener.yes, closes the dialog and toasts the server message; on failure it only toasts
 * the error message.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

public class UpdateEmailPhoneDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText edtEmail;
    private TextView title;
    private ActionListener actionListener;
    private String key;

    public UpdateEmailPhoneDialog(Context context, ActionListener actionListener,String key) {
        super(context, R.style.ThemeDialog);
        this.getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        this.setContentView(R.layout.update_email_phone_layout);

        // Phones get a full-width window, tablets the preference-dialog width; the height wraps
        // the content in both cases.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            this.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(
                    (int) context.getResources().getDimension(
                            R.dimen.abc_config_prefDialogWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.context = context;
        this.key = key;
        edtEmail = (EditText) findViewById(R.id.edtEmail);

        title = (TextView) findViewById(R.id.title);
        // Any key other than "email", in any letter case, gets the mobile hint and title.
        if(key.equalsIgnoreCase("email")) {
            edtEmail.setHint(R.string.update_email_ingt);
            title.setText(R.string.update_email);
        }else {
            edtEmail.setHint(R.string.update_mobile_hint);
            title.setText(R.string.update_mobile);
        }
        findViewById(R.id.btnSubscribe).setOnClickListener(this);
        findViewById(R.id.btnCross2).setOnClickListener(this);
        this.actionListener = actionListener;
    }

    private void update() {
        try {
            // The same edtEmail field carries either an email address or a phone number; the API
            // call receives it unchanged as the third value.
            AppController.getInstance().getJsonObjectDataFromAPI(Api.API_PAYMENT_UPDATE_EMAIL_MOBILE(
                    AppPreference.getInstance(context).getUserId(),
                    AppPreference.getInstance(context).getRwaid(),edtEmail.getText().toString())
                    , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject == null) {
                                    MsgDialog msgDialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                                    msgDialog.show();
                                } else {
                                    // On success yes runs before dismiss, and a null listener is
                                    // skipped; the toast then uses the stored context rather than
                                    // this closing window.
                                    if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
                                        if(actionListener != null)
                                            actionListener.yes();
                                        dismiss();
                                        Utils.showToast(context,jsonObject.getString("msg"));
                                    }
                                    // An "unsuccess" value toasts error_msg and keeps the dialog
                                    // open for another attempt; any third value produces no
                                    // feedback.
                                    if (jsonObject.getString("error").compareToIgnoreCase("unsuccess") == 0) {
                                        Utils.showToast(context, jsonObject.getString("error_msg"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, context.getString(R.string.please_wait));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        // Covers both the close button and the success branch in update.
        Utils.hideKeyboard(context);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubscribe) {
            // Only the keys "email" and "phone", ignoring case, reach update after their own
            // validation, so with any other key this button does nothing.
            if(key.equalsIgnoreCase("email")) {
                if (Validation.isEmailAddress(edtEmail, true)) {
                   update();
                }
            }else if (key.equalsIgnoreCase("phone")) {
                if (Validation.isPhoneNumber(edtEmail, true)) {
                    update();
                }
            }
        } else if (view.getId() == R.id.btnCross2) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Callback for the caller; yes runs only after the server reports success.
     */
    public interface ActionListener{
        void yes();
    }
}
