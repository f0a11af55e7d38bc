/*
 * Shows a popup with three sign-up buttons, each of which dismisses the popup after acting. The
 * plain button opens LoginRegisterDialog through Controller. The Facebook button starts a Facebook
 * login asking for public_profile and user_friends. The Google button only dismisses the popup.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.branodex.R;

import java.util.Arrays;

import bravilia.LoginRegisterDialog;

import model.Controller;

public class Login_Register_Popup extends Dialog implements GoogleApiClient.OnConnectionFailedListener {
    public Login_Register_Popup(final Context context) {

        super(context, R.style.ThemeDialog);

        // The same style is used for both the dialog theme and its window animations.
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;

        setContentView(R.layout.login_register_popup);

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Controller.getInstance().showDialog(new LoginRegisterDialog(context, true));

                Login_Register_Popup.this.dismiss();
            }
        });

        findViewById(R.id.btn_fb_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The context must be an Activity; any other context makes this cast throw.
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_friends"));

                Login_Register_Popup.this.dismiss();
            }
        });

        findViewById(R.id.btn_google_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Login_Register_Popup.this.dismiss();
            }
        });

        // A transparent window background means only the layout's own drawing is visible around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Connection failures are ignored; the method body is empty.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
