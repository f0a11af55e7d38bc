package com.branodex;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import checkpoint.CPVisitorDialog;

import org.json.JSONObject;

/**
 * Full-screen approve/deny prompt for the visitor named by a push (extra PUSH_RECEIVE_EVENT, whose
 * link carries the visitor id as in Home_Activity.checkMessage). Closes with the visitor dialog.
 */
public class VisitorApproveDenyActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String visitorId = null;
        try {
            JSONObject push = new JSONObject(getIntent().getStringExtra("PUSH_RECEIVE_EVENT"));
            // A push carries its link in one of two forms: "u" holds a JSON string whose "url" is
            // the link, otherwise "l" is the link itself.
            String link = push.has("u") ? new JSONObject(push.getString("u")).getString("url") : push.getString("l");
            visitorId = Uri.parse(link).getQueryParameter("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra, a malformed push or a link without "id" all end here, with no prompt
        // shown.
        if (visitorId == null) {
            finish();
            return;
        }
        CPVisitorDialog dialog = new CPVisitorDialog(this, visitorId, null);
        // Any way the dialog closes also closes this activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
