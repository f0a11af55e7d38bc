package com.branodex;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import my_interface.OnActivityResultListener;
import my_interface.OnRequestPermissionResultListener;

/**
 * Base of the app's activities. Dialogs and adapters that start an activity for a result, or ask
 * for a permission, put their continuation in the single slot for it; a later request replaces the
 * earlier one. Results are handed on after the activity's own handling.
 */
public abstract class SuperActivity extends AppCompatActivity {

    public String companyAddress;
    public int notificationCount;
    private OnActivityResultListener onActivityResultListener;
    private OnRequestPermissionResultListener onRequestPermissionResultListener;

    /**
     * By default an activity counts as online. Activities with an offline mode override this.
     */
    public boolean isOffline() {
        return false;
    }

    /**
     * Ends the session; activities that show it override this.
     */
    public void logout() {
    }

    /**
     * There is one slot: a new listener replaces the old, and null clears it.
     */
    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    public void setOnRequestPermissionResultListener(OnRequestPermissionResultListener onRequestPermissionResultListener) {
        this.onRequestPermissionResultListener = onRequestPermissionResultListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the activity's own handling happens before the listener is called.
        super.onActivityResult(requestCode, resultCode, data);
        // The slot is not cleared after use, so the listener also receives every later result. It
        // must check requestCode.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first here too, and the slot also stays set after use.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (onRequestPermissionResultListener != null) {
            onRequestPermissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
