/*
 * Builds the login form and sends its credentials to the login API. The constructor inflates the
 * layout and wires three buttons to onClick, which opens password recovery, runs login, or starts
 * an email chooser. login normalizes and validates the entered ID, then posts it with the
 * password. The response callback either hands the user's profile to the host activity and
 * dismisses the dialog, or shows the error in the warning text. The success path needs the context
 * to be a Home_Activity.
 */
package bravilia;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.pushwoosh.Pushwoosh;
import com.branodex.Home_Activity;
import com.branodex.R;

import dialogs.ForgetPasswordDialog;
import dialogs.MsgDialog;

import java.util.Collections;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;
import utils.Validation;

public class LoginPage implements View.OnClickListener {

    private Context context;
    private ViewGroup parentView;
    private TextView txtWarning;
    private EditText edtEmail,edtPass;
    private Dialog dialog;

    public LoginPage(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        // Inflated without a parent, so the caller attaches the view itself through getParentView.
        parentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.login_layout, null);
        txtWarning = (TextView) parentView.findViewById(R.id.txtWarning);
        // Stays hidden until a failed or errored login sets a message.
        txtWarning.setVisibility(View.INVISIBLE);
        edtEmail = (EditText) parentView.findViewById(R.id.edtMail);
        edtPass = (EditText) parentView.findViewById(R.id.edtPass);

        parentView.findViewById(R.id.btnForgetPass).setOnClickListener(this);
        parentView.findViewById(R.id.txtContect).setOnClickListener(this);
        parentView.findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    private boolean isValid(EditText editText) {

        if (!Validation.hasText(editText))
            return false;

        if (Validation.isOnlyNumber(editText, true))
            return Validation.isPhoneNumber(editText, true);

        return Validation.isEmailAddress(editText, true);
    }

    private void login() {
        txtWarning.setVisibility(View.INVISIBLE);

        String loginId = edtEmail.getText().toString();
        // Only IDs without "@" are passed through updateNumber. isValid below reads the raw field
        // text, not this normalized value.
        if (!loginId.contains("@"))
            loginId = Utils.updateNumber(loginId);
        String password = edtPass.getText().toString();

        // If validation fails, no request is sent and the warning cleared above stays hidden.
        if (isValid(edtEmail) && Validation.hasText(edtPass)) {

            // The trimmed ID and the device hardware ID go into the URL. The password is sent
            // separately, in the request's parameter map.
            String url = Api.API_LOGIN(loginId.trim(), Pushwoosh.getInstance().getHwid());

            AppController.getInstance().postJsonObjectDataFromAPI(url, Collections.singletonMap("password", password.trim()), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A null response is treated as a network failure rather than a login
                        // failure.
                        if (response == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                        } else if (response.getString("error").compareToIgnoreCase("success") == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", response.getString("uid"));
                            bundle.putString("rwaid", response.getString("rwaid"));
                            bundle.putString("rwaname", response.getString("rwaname"));
                            bundle.putString("photo", response.getString("photo"));

                            // Profile fields sit in a nested "user" object. A missing key throws
                            // here, and the catch below shows that exception's message in the
                            // warning.
                            JSONObject userDetails = (JSONObject) response.get("user");
                            bundle.putString("name", userDetails.getString("name"));
                            bundle.putString("email", userDetails.getString("email"));
                            bundle.putString("mobile", userDetails.getString("mobile"));
                            bundle.putString("updateddate", userDetails.getString("updateddate"));
                            bundle.putBoolean("is_parent", userDetails.getBoolean("is_parent"));
                            ((Home_Activity) context).login(bundle);
                            dialog.dismiss();
                            AppController.getInstance().postEvent("Login","Login","Success");
                            Utils.hideKeyboard(context);

                        } else {
                            // On a rejected login, the server's error_msg is shown in the warning
                            // text.
                            AppController.getInstance().postEvent("Login","Login","Fail");
                            txtWarning.setVisibility(View.VISIBLE);
                            txtWarning.setText(response.getString("error_msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtWarning.setVisibility(View.VISIBLE);
                        txtWarning.setText(e.getMessage());
                    }
                }
            },context.getString(R.string.please_wait));
        }
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForgetPass:
                new ForgetPasswordDialog(context).show();
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.txtContect:
                // The message/rfc822 type limits the chooser to apps that accept email. If no app
                // handles it, the catch shows a toast instead of crashing.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mailbox.example"});
                try {
                    context.startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Utils.showToast(context, "There are no email clients installed.");
                }
                break;
        }
    }
}
