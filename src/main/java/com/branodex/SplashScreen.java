package com.branodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, also the target of the app shortcuts: it hands its extras and data on to
 * Home_Activity and closes, so it shows nothing of its own.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setData is needed as well: putExtras copies only the extras, not the data URI that a
        // link or shortcut carries.
        startActivity(new Intent(this, Home_Activity.class).setData(getIntent().getData()).putExtras(getIntent()));
        finish();
    }
}
