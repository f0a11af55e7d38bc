/*
 * Verifies a mobile number with an OTP using two panels of one dialog. The first panel sends the
 * last ten characters of the number to the send endpoint. On a success reply, that panel slides
 * out and the second panel, hidden until then, slides in. The second panel sends the same number
 * with the typed code to the verify endpoint. On success it stores the returned id as the
 * controller's temporary user id and closes. Every close runs through the overridden dismiss,
 * which hides the keyboard and unbinds the SmsReceiver listener.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import bravilia.LoginRegisterDialog;

import model.AppController;
import model.Controller;

import org.json.JSONException;
import org.json.JSONObject;

import receiver.SmsReceiver;

import utils.Utils;
import utils.Validation;

public class CommentPostOTPDialog extends Dialog {
    /**
     * Kept for the callbacks, which use it after the constructor returns to build MsgDialogs, load
     * animations and read strings.
     */
    private Context context;
    public CommentPostOTPDialog(final Context context) {
        super(context, R.style.ThemeDialog);
        this.context = context;
        setContentView(R.layout.comment_otp_viewpager_layout);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        // The back key and outside touches do not close the dialog; only the two cross buttons,
        // the login button and a successful verification call dismiss.
        setCancelable(false);
        // Phones take the full display width less 20 pixels, so a 1080-pixel-wide display gives
        // 1060; this branch casts the context to Activity, so on phones the dialog must be built
        // from one. Tablets use a fixed width from a dimension resource.
        if (false == context.getResources().getBoolean(R.bool.isTablet)) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            getWindow().setLayout(width - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((int) context.getResources().getDimension(R.dimen.abc_config_prefDialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The OTP panel stays hidden until the send request succeeds.
        findViewById(R.id.secondView).setVisibility(View.GONE);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the field passes Validation.isPhoneNumber.
                if (Validation.isPhoneNumber((EditText)findViewById(R.id.edtMobile), true)) {
                    String mobile = ((EditText)findViewById(R.id.edtMobile)).getText().toString();
                    // Only the last ten characters are sent, so any prefix is dropped: a
                    // 13-character entry keeps characters 3 to 12.
                    String url = Api.API_COMMENT_SEND_OTP(mobile.substring(mobile.length()-10));
                    AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A null response is reported as a network problem.
                                if (response == null) {
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                } else {
                                    // Success means the error field equals success in any letter
                                    // case; any other value shows the server's msg text, and a
                                    // missing field throws an exception that is caught and
                                    // printed, leaving the dialog unchanged.
                                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                        Animation outToLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.move_x_out);
                                        Animation inFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.move_x_in);
                                        // The first panel is hidden only when its slide-out ends,
                                        // so it stays visible while it moves.
                                        outToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                findViewById(R.id.firstView).setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        // The second panel is made visible before its slide-in
                                        // starts, so the animation plays on a shown view while the
                                        // first panel slides out.
                                        findViewById(R.id.secondView).setVisibility(View.VISIBLE);
                                        findViewById(R.id.firstView).startAnimation(outToLeftAnimation);
                                        findViewById(R.id.secondView).startAnimation(inFromRightAnimation);
                                    } else {
                                        new MsgDialog(context, response.getString("msg")).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, context.getString(R.string.please_wait));
                }
            }
        });
        // Resends to the number still in the mobile field with a null listener, so the reply is
        // neither checked nor shown here.
        findViewById(R.id.btnResendOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = ((EditText)findViewById(R.id.edtMobile)).getText().toString();
                String url = Api.API_COMMENT_SEND_OTP(mobile.substring(mobile.length()-10));
                AppController.getInstance().getJsonObjectDataFromAPI(url, null, context.getString(R.string.please_wait));
            }
        });

        findViewById(R.id.btnCross2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Closes this dialog before handing over to the login and registration dialog through
        // Controller.
        findViewById(R.id.btnLogIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Controller.getInstance().showDialog(new LoginRegisterDialog(context, true));
            }
        });

        findViewById(R.id.btnVerifyOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code field does nothing.
                if (Validation.hasText((EditText)findViewById(R.id.edtOtp))) {
                    verifyOtp(((EditText)findViewById(R.id.edtOtp)).getText().toString());
                }
            }
        });

    }

    /**
     * Writes the code back into the OTP field, then sends it with the last ten characters of the
     * mobile field, so that field must still hold the number used for sending. Success stores the
     * returned id and closes; any other error value shows msg. Only JSONException is caught here.
     */
    private void verifyOtp(final String otp) {
        ((EditText)findViewById(R.id.edtOtp)).setText(otp);
        String mobile = ((EditText)findViewById(R.id.edtMobile)).getText().toString();
        String url = Api.API_COMMENT_VERIFY_OTP(mobile.substring(mobile.length()-10), otp);
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response == null) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    } else {
                        if (response.getString("error").compareToIgnoreCase("success") == 0) {
                            Controller.getInstance().setTempUserId(response.getString("id"));
                            dismiss();
                        } else {
                            new MsgDialog(context, response.getString("msg")).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, context.getString(R.string.please_wait));
    }


    /**
     * Each close path ends here: the keyboard is hidden and the SmsReceiver listener is cleared
     * with null before the window goes away.
     */
    @Override
    public void dismiss() {
        Utils.hideKeyboard(context);
        SmsReceiver.bindListener(null);
        super.dismiss();
    }
}
