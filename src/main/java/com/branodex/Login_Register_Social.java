package com.branodex;

import android.app.Activity;
import android.os.Bundle;

import dialogs.Login_Register_Popup;

import model.AppController;

/**
 * Offers sign-up (email form, Facebook or Google) to a reader who wants to comment on a story
 * without a session. The popup goes on the home screen, since the login it leads to finishes
 * there (LoginPage calls Home_Activity.login); this screen itself closes at once.
 */
public class Login_Register_Social extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup is built on the context AppController supplies, not on this activity, which is
        // about to finish.
        new Login_Register_Popup(AppController.getInstance().getContext()).show();
        // This screen has no layout of its own. Finishing at once leaves only the popup.
        finish();
    }
}
