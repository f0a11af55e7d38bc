/*
 * Verifies a one-time registration code, taken either from the typed field or from an incoming
 * SMS. The constructor wires the resend, close and verify buttons and binds an SmsReceiver
 * listener that feeds verifyOtp directly; dismiss unbinds it. verifyOtp writes the code into
 * edtOtp and calls the verify API with the stored email. On success it calls TaskListener.done and
 * closes the dialog; otherwise it shows the server message.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import receiver.SmsReceiver;

import utils.Utils;
import utils.Validation;

public class VerifyOTPDialog extends Dialog {

    private Context context;
    private String emailId;
    private TaskListener taskListener;

    public VerifyOTPDialog(final Context context, final String email, final String mobile, TaskListener taskListener) {
        super(context, R.style.ThemeDialog);
        this.context = context;
        this.emailId = email;
        this.taskListener = taskListener;

        this.setContentView(R.layout.comment_otp_verify_layout);
        this.getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        // Back presses and outside touches can't close the dialog, so it ends only through the
        // close button or a successful verification.
        this.setCancelable(false);

        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Phones get the display width less 20 pixels, so a 1080-pixel screen gives a
            // 1060-pixel dialog; this path casts context to Activity.
            this.getWindow().setLayout(width - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(
                    (int) context.getResources().getDimension(R.dimen.abc_config_prefDialogWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btnResendOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Api.API_REGISTER_SEND_OTP(email, mobile);
                // Resend passes a null listener, so its response is not handled here and the
                // entered code is left as it is.
                AppController.getInstance().getJsonObjectDataFromAPI(url, null,context.getString(R.string.please_wait));
            }
        });

        findViewById(R.id.btnCross2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btnVerifyOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verification only starts once edtOtp holds some text.
                if (Validation.hasText((EditText) findViewById(R.id.edtOtp)))
                    verifyOtp(((EditText) findViewById(R.id.edtOtp)).getText().toString());
            }
        });
        // A code arriving by SMS skips the hasText check and is verified as soon as it arrives.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String otp) {
                verifyOtp(otp);
            }
        });
    }

    /**
     * The code is written into edtOtp first so an SMS code becomes visible. A null response means
     * a network failure and leaves the dialog open.
     */
    private void verifyOtp(final String otp) {
        ((EditText) findViewById(R.id.edtOtp)).setText(otp);

        String url = Api.API_REGISTER_VERIFY_OTP(emailId,otp);
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject == null){
                        MsgDialog msgDialog = new MsgDialog(context,context.getResources().getString(R.string.please_check_network_connection));
                        msgDialog.show();
                    }
                    else if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
                        // done is called before dismiss; with a null listener the dialog only
                        // closes.
                        if (taskListener != null)
                            taskListener.done();

                        dismiss();

                    } else {
                        MsgDialog msgDialog = new MsgDialog(context, jsonObject.getString("msg"));
                        msgDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },context.getString(R.string.please_wait));
    }

    @Override
    public void dismiss() {
        Utils.hideKeyboard(context);
        // Clearing the binding set in the constructor stops later SMS codes from calling verifyOtp
        // on this closed dialog.
        SmsReceiver.bindListener(null);
        super.dismiss();
    }
}
