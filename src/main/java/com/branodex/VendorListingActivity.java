package com.branodex;

import android.app.Activity;
import android.os.Bundle;

import dialogs.ServiceList_LocalBizDialog;

import model.AppController;
import model.Controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the local business listing at the extra "url". The listing goes on the home screen like
 * every other listing, because the service requests made from it need Home_Activity; this screen
 * itself closes at once.
 */
public class VendorListingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // JSONObject.put drops the key when the value is null, so a missing "url" extra gives
            // a listing without "is_local_dir_url".
            JSONObject listing = new JSONObject().put("is_local_dir_url", getIntent().getStringExtra("url"));
            // The dialog gets the app context from AppController, not this activity, because this
            // activity finishes at once.
            Controller.getInstance().showDialog(new ServiceList_LocalBizDialog(AppController.getInstance().getContext(), listing));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even when the listing could not be built, so this screen never stays open.
        finish();
    }
}
