/*
 * Collects an email address and subscribes it to the newsletter through an API call, then shows
 * the server's reply in a MsgDialog. The constructor picks a layout from the from argument, sizes
 * the window for phone or tablet and routes the Subscribe and close buttons to onClick. onClick
 * validates the field before any request is sent, and dismiss hides the soft keyboard first on
 * every close.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

import utils.Utils;
import utils.Validation;

public class SubscribeEmailDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText edtEmail;

    public SubscribeEmailDialog(Context context,String from) {
        super(context, R.style.ThemeDialog);
        this.getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        // Only a from value of "buzz", in any letter case, selects the buzz layout; every other
        // value uses the default layout, and a null from throws here.
        if(from.equalsIgnoreCase("buzz"))
            this.setContentView(R.layout.subscribe_news_letter_layout_buzz);
        else
            this.setContentView(R.layout.subscribe_news_letter_layout);

        // Phones get a full-width window; tablets get a fixed width from the preference-dialog
        // dimension, and the height wraps the content either way.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            this.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(
                    (int) context.getResources().getDimension(
                            R.dimen.abc_config_prefDialogWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.context = context;
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        findViewById(R.id.btnSubscribe).setOnClickListener(this);
        findViewById(R.id.btnCross2).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Runs on both close paths, the close button and the close after a successful subscribe,
        // so the keyboard never outlives the dialog.
        Utils.hideKeyboard(context);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubscribe) {
            // No request is sent unless Validation accepts the field as an email address.
            if (Validation.isEmailAddress(edtEmail, true)) {
                try {
                    AppController.getInstance().getJsonObjectDataFromAPI(Api.API_SUBSCRIBE_EMAIL(edtEmail.getText().toString())
                            , new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        // A null response is reported as a network problem and the
                                        // dialog stays open; otherwise the dialog closes only when
                                        // "error" equals "success" ignoring case, and any other
                                        // value shows nothing.
                                        if (jsonObject == null){
                                            MsgDialog msgDialog = new MsgDialog(context,context.getResources().getString(R.string.please_check_network_connection));
                                            msgDialog.show();
                                        }else if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
                                            dismiss();
                                            MsgDialog msgDialog = new MsgDialog(context,jsonObject.getString("subscribe_msg"));
                                            msgDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },context.getString(R.string.please_wait));
                } catch (Exception e) {
                }
            }
        } else if (view.getId() == R.id.btnCross2) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Subscribe Newsletter Screen");
    }
}
