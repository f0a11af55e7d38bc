/*
 * Runs a three-step password reset inside one dialog that the back key cannot close. First the
 * user enters an email or phone number and asks for a code. Next they enter the code, typed or
 * filled in from an incoming SMS, and the server checks it. Last they post a new password. Each
 * step is a server call, and the view slides on to the next step only when the JSON "error" field
 * equals "success", ignoring case. A 20-second countdown gates resending the code, and the SMS
 * listener bound in the constructor is released in dismiss().
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import model.AppController;

import org.json.JSONObject;

import receiver.SmsReceiver;

import utils.Validation;

public class ForgetPasswordDialog extends Dialog implements  View.OnClickListener{
    private EditText edtEmail;
    private EditText edtOTP;
    private EditText edtNewPass;
    private Button btnSubmit;
    private Button btnResetPass;
    private Button btnVerifyOtp;
    private TextView txtResendOtp;
    /**
     * Starts false and becomes true only when the countdown finishes, so the resend link does
     * nothing until a full 20 seconds have passed since the timer was last started.
     */
    private boolean isResendEnable;
    // The code that the server accepted, sent again with the new password; a later SMS may still
    // change the hidden OTP field.
    private String verifiedOtp;
    private Context context;
    /**
     * Started when the code step appears and on each accepted resend tap, and cancelled when the
     * password step appears.
     */
    private CountDownTimer countDownTimer;
    public ForgetPasswordDialog(final Context context) {
        super(context, R.style.ThemeDialog);
        // The window size must be set after the dialog is constructed: the width comes from a
        // dimension resource and the height wraps the content.
        getWindow().getAttributes().windowAnimations =R.style.ThemeDialog;
        getWindow().setLayout((int) context.getResources().getDimension(
                com.facebook.R.dimen.abc_config_prefDialogWidth),ViewGroup.LayoutParams.WRAP_CONTENT);

        // With back-key cancel off, the close button and a successful reset are the paths that
        // call dismiss(), which is also where the SMS listener is unbound.
        setCancelable(false);
        setContentView(R.layout.forget_password_layout);
        this.context=context;
        edtEmail=(EditText)findViewById(R.id.edtEmail);
        edtNewPass=(EditText)findViewById(R.id.edtNewPass);
        btnSubmit=(Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnResetPass=(Button)findViewById(R.id.btnResetPass);
        btnResetPass.setOnClickListener(this);
        edtOTP=(EditText)findViewById(R.id.edtOTP);
        btnVerifyOtp=(Button)findViewById(R.id.btnOTPVerify);
        btnVerifyOtp.setOnClickListener(this);
        txtResendOtp=(TextView)findViewById(R.id.txtResendOtp);
        txtResendOtp.setOnClickListener(this);
        // The listener is held by SmsReceiver, outside this dialog, so it must be replaced with
        // null on dismiss or it keeps writing into this dialog's hidden field.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String otp) {
                edtOTP.setText(otp);
            }
        });
        findViewById(R.id.btnCross2).setOnClickListener(this);

        // Counts down 20 seconds in 1-second ticks. For example, at 14500 ms left the minutes are
        // 0, giving "00", and 14500 % 60000 / 1000 gives 14, so the text reads "Sending OTP in
        // :00:14".
        countDownTimer=new CountDownTimer(20*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                String min = String.format(Locale.getDefault(), "%02d",TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                int tillMilis=(int) (millisUntilFinished%TimeUnit.MINUTES.toMillis(1));
                int sec =   (tillMilis/1000);
                String strTime="Sending OTP in :"+min + ":"+
                        String.format(Locale.getDefault(), "%02d",sec);
                txtResendOtp.setText(strTime);
            }

            // Swaps the countdown text for a resend link and opens the resend gate.
            public void onFinish() {
                txtResendOtp.setText(Html.fromHtml("Not received your code?<font color=blue> Resend Code</font>"));
                isResendEnable=true;

            }
        };
    }

    /**
     * Called only after the server accepts the send-code request. The OTP views must become
     * visible before their in-animation starts, and any code left from an earlier attempt is
     * cleared.
     */
    private void changeTOGetOtpView(){
        edtOTP.setVisibility(View.VISIBLE);
        btnVerifyOtp.setVisibility(View.VISIBLE);
        txtResendOtp.setVisibility(View.VISIBLE);
        edtOTP.setText("");
        Animation outaniamtion = AnimationUtils.loadAnimation(context, R.anim.move_x_out);
        Animation inaniamtion = AnimationUtils.loadAnimation(context, R.anim.move_x_in);
        // One out-animation instance is shared by the email field and the submit button, so this
        // end callback hides both. It also starts the countdown, so the resend wait begins once
        // the slide finishes, not at the tap.
        outaniamtion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                edtEmail.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
                countDownTimer.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        edtEmail.startAnimation(outaniamtion);
        btnSubmit.startAnimation(outaniamtion);
        btnVerifyOtp.startAnimation(inaniamtion);
        edtOTP.startAnimation(inaniamtion);
        txtResendOtp.startAnimation(inaniamtion);

    }

    /**
     * Called only after the server accepts the code. It brings in the password field and reset
     * button in place of the OTP views.
     */
    private void changeTOResetPassView(){
        edtNewPass.setVisibility(View.VISIBLE);
        btnResetPass.setVisibility(View.VISIBLE);
        Animation outaniamtion = AnimationUtils.loadAnimation(context, R.anim.move_x_out);
        Animation inaniamtion = AnimationUtils.loadAnimation(context, R.anim.move_x_in);
        outaniamtion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              edtOTP.setVisibility(View.GONE);
                btnVerifyOtp.setVisibility(View.GONE);
                txtResendOtp.setVisibility(View.GONE);
                countDownTimer.cancel();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        edtOTP.startAnimation(outaniamtion);
        btnVerifyOtp.startAnimation(outaniamtion);
        txtResendOtp.startAnimation(inaniamtion);
        edtNewPass.startAnimation(inaniamtion);
        btnResetPass.startAnimation(inaniamtion);

    }
    private  boolean isValid(){
        return (Validation.isOnlyNumber(edtEmail,true)?Validation.isPhoneNumber(edtEmail,true):
                Validation.isEmailAddress(edtEmail,true));
    }
    /**
     * The identifier is validated again because it is part of the verify URL together with the
     * code. Only a "success" reply moves the dialog on.
     */
    private void verifyOtp(String otp){
        if(isValid()) {
            AppController.getInstance().getJsonObjectDataFromAPI(Api.API_FORGET_PASS_VERIFY_OTP(edtEmail.getText().toString(), otp), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A null response is reported as a network problem and leaves the dialog
                        // on the code step.
                        if (response == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                            return;
                        }
                        String error = response.getString("error");
                        if (error.compareToIgnoreCase("success") == 0) {
                            // Keeps the exact code the server accepted, because the reset request
                            // sends this stored value rather than the current field text.
                            verifiedOtp = otp;
                            changeTOResetPassView();
                        } else {
                            new MsgDialog(context,"Please Enter a valid OTP").show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },context.getString(R.string.please_wait));
        }
    }

    @Override
    public void dismiss() {
        // Unbinding before the dialog closes stops later SMS messages from reaching this dialog's
        // views.
        SmsReceiver.bindListener(null);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.txtResendOtp){

            // The gate is closed and the timer restarted before the request is made, so taps
            // during the next 20 seconds are ignored whatever the server replies.
            if(isResendEnable){

                countDownTimer.start();
                isResendEnable=false;
                if(isValid()) {
                    try {
                        AppController.getInstance().getJsonObjectDataFromAPI(Api.API_FORGET_PASS_SEND_OTP(edtEmail.getText().toString()), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response == null) {
                                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                        return;
                                    }
                                    String error = response.getString("error");
                                    // A successful resend shows nothing. Only a failure shows the
                                    // server's "forgot_msg" text.
                                    if (error.compareToIgnoreCase("success") != 0) {
                                        new MsgDialog(context, response.getString("forgot_msg")).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },context.getString(R.string.please_wait));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        else if(view.getId()== R.id.btnSubmit){
            // The send-code request fires only for a valid email or phone number. On "success" the
            // view slides to the code step, and otherwise the server's "forgot_msg" is shown.
            if(isValid()) {
                AppController.getInstance().getJsonObjectDataFromAPI(Api.API_FORGET_PASS_SEND_OTP(edtEmail.getText().toString()), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) {
                                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                return;
                            }
                            String error = response.getString("error");
                            if (error.compareToIgnoreCase("success") == 0) {
                                changeTOGetOtpView();
                            } else {
                                new MsgDialog(context, response.getString("forgot_msg")).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },context.getString(R.string.please_wait));
            }
        }
        else if(view.getId()== R.id.btnOTPVerify){
                // The field text is passed as is, empty or not, and verifyOtp checks only the
                // identifier.
                verifyOtp(edtOTP.getText().toString());
        }
        else if(view.getId() == R.id.btnResetPass){

            if(isValid()) {
                try {
                    // Passwords under 6 characters are stopped before any request. An empty field
                    // shows "Required", and for example a 3-character one shows "TOO SMALL".
                    if (edtNewPass.getText().length() < 6) {
                        edtNewPass.setError(edtNewPass.getText().length() == 0 ? "Required" : "TOO SMALL");
                        return;
                    }
                    // The new password and the verified OTP go in the body, so the server can tie
                    // the reset to that OTP and no URL holds the password.
                    HashMap<String, String> fields = new HashMap<>();
                    fields.put("password", edtNewPass.getText().toString());
                    fields.put("otp", verifiedOtp);
                    // The identifier goes in the update URL while the password and stored OTP go
                    // in the posted fields.
                    AppController.getInstance().postJsonObjectDataFromAPI(Api.API_UPDATE_PASSWORD(edtEmail.getText().toString()), fields, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response == null) {
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                    return;
                                }
                                String error = response.getString("error");
                                // On success the server's "forgot_msg" is shown in a separate
                                // dialog, and this dialog is then dismissed, which also unbinds
                                // the SMS listener.
                                if ((error.compareToIgnoreCase("success") == 0)) {
                                    new MsgDialog(context, response.getString("forgot_msg")).show();
                                    dismiss();
                                } else {
                                    // Any reply other than "success" shows the network-connection
                                    // message rather than a server-supplied message.
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },context.getString(R.string.please_wait));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if(view.getId() == R.id.btnCross2){
           // Closing goes through the overridden dismiss(), so the SMS listener is released here
           // too.
           dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports the screen name through AppController each time the dialog is shown, after the
        // window is already up.
        AppController.getInstance().postScreen("Forget Password");
    }
}
