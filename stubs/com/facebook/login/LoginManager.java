// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), which no registry here
// serves. Sign-in services are not rebuilt: asking to log in starts nothing and signs nobody in.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "No Facebook sign-in; nobody signed in (asked for " + permissions + ")");
    }
}
