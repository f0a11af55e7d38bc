/*
 * Asks the user to confirm cancelling a service and to pick one reason: the mistake label, the
 * solved label, or free text typed into the edit box. Each box and its label button goes to the
 * same onClick, which keeps one box checked at a time and shows the edit box only for the
 * free-text reason. On Yes, the chosen reason text and the service ID go to the cancel endpoint.
 * On a success reply, the listener gets the cancel value, the cancel time and the reason, and a
 * message dialog shows the server's text.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Validation;

import views.check_box.SmoothCheckBox;

public class ServiceCancelDialog extends Dialog implements View.OnClickListener {
    /**
     * Read when Yes is tapped to pick the reason text; the check state is set only through
     * onClick.
     */
    private EditText edtCancelBox;
    private SmoothCheckBox cbByMistake, cbProbSolved, cbOther;
    /**
     * msg is rendered as HTML into a scrolling text view, serviceID goes into the cancel request,
     * and listener may be null.
     */
    public ServiceCancelDialog(final Context context, final String serviceID, String msg, final TaskListener listener) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.service_cancel_layout);
        // Phones get a full-width window; tablets get a fixed width from the preference-dialog
        // width dimension.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if(!isTablet)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else{
            int width = (int)context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.txtMsg)).setText(Html.fromHtml(msg));
        ((TextView) findViewById(R.id.txtMsg)).setMovementMethod(new ScrollingMovementMethod());
        edtCancelBox = (EditText) findViewById(R.id.edtCancelBox);
        // SRC_ATOP paints the grey over the background drawable's own pixels, so the drawable's
        // shape stays and only its colour changes.
        edtCancelBox.getBackground().setColorFilter(Color.parseColor("#e2e2e2"), PorterDuff.Mode.SRC_ATOP);
        cbByMistake = (SmoothCheckBox) findViewById(R.id.cbByMistake);

        cbProbSolved = (SmoothCheckBox) findViewById(R.id.cbProbSolved);

        cbOther = (SmoothCheckBox) findViewById(R.id.cbOther);

        // Clears any touch listener on the boxes; selection changes go through onClick below.
        cbByMistake.setOnTouchListener(null);
        cbProbSolved.setOnTouchListener(null);
        cbOther.setOnTouchListener(null);
        // Starts on the mistake reason, so tapping Yes straight away sends the mistake label's
        // text.
        cbByMistake.setChecked(true,true);

        final TextView mistakeButton = (TextView) findViewById(R.id.btnMistake);
        mistakeButton.setOnClickListener(this);
        cbByMistake.setOnClickListener(this);

        final TextView solvedButton = (TextView) findViewById(R.id.btnSolved);
        solvedButton.setOnClickListener(this);
        cbProbSolved.setOnClickListener(this);

        TextView otherButton = (TextView) findViewById(R.id.btnOther);
        otherButton.setOnClickListener(this);
        cbOther.setOnClickListener(this);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            // Held as a field so the response callback can pass the same reason text to the
            // listener; it is reset on each tap.
            private String msg;
            @Override
            public void onClick(View view) {
                msg = null;
                // The free-text reason is checked first, then mistake, and solved is the fallback.
                // If Validation.hasText rejects the box, nothing is sent and the dialog stays
                // open.
                if((cbOther.isChecked())){
                    if(!Validation.hasText(edtCancelBox))
                        return;
                    msg = edtCancelBox.getText().toString().trim();
                }else if((cbByMistake.isChecked()))
                    msg = mistakeButton.getText().toString();
                else
                    msg = solvedButton.getText().toString();
                // The please-wait string is passed as the last argument of the request.
                AppController.getInstance().getJsonObjectDataFromAPI(Api.API_SERVICE_CANCEL_UNHAPPY(serviceID, false, msg),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jResult) {
                                try {
                                    if (jResult != null) {
                                        // Success means the "error" field equals "success",
                                        // ignoring case; any other value skips both the listener
                                        // and the message dialog.
                                        if (jResult.getString("error").compareToIgnoreCase("success") == 0) {
                                            if (listener != null) {
                                                // If either cancel field is missing, the listener is
                                                // not called, but the success message below is still
                                                // shown.
                                                try {
                                                    String cancelDate = jResult.getString("user_cancel_datetime");
                                                    listener.done(jResult.getString("cancel"), cancelDate, msg);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            new MsgDialog(context, jResult.getString("error_msg")).show();
                                        }
                                    }
                                    // Runs for a null reply and for a non-success reply too. If
                                    // reading "error" or "error_msg" throws, this line is skipped
                                    // and the dialog stays open.
                                    ServiceCancelDialog.this.dismiss();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();

                                }
                            }
                        }, context .getString(R.string.please_wait));
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything.
                ServiceCancelDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A label button and its box share a case. The tapped reason is checked with animation,
        // the other two are unchecked, and the edit box visibility is set for that reason.
        switch (v.getId()) {
            case R.id.btnMistake:
            case R.id.cbByMistake:
                if(!cbByMistake.isChecked())
                    cbByMistake.setChecked(true,true);
                    // Not governed by the if above it; runs on every tap of this reason and hides
                    // the edit box.
                    edtCancelBox.setVisibility(View.GONE);
                if(cbProbSolved.isChecked())
                    cbProbSolved.setChecked(false,true);
                if(cbOther.isChecked())
                    cbOther.setChecked(false,true);
             break;
            case R.id.btnSolved:
            case R.id.cbProbSolved:
                if(!cbProbSolved.isChecked())
                    cbProbSolved.setChecked(true,true);
                    edtCancelBox.setVisibility(View.GONE);
                if(cbOther.isChecked())
                      cbOther.setChecked(false,true);
                if(cbByMistake.isChecked())
                     cbByMistake.setChecked(false,true);
            break;
            case R.id.btnOther:
            case R.id.cbOther:
                if(!cbOther.isChecked())
                    cbOther.setChecked(true,true);
                    // The free-text reason is the only case that shows the edit box.
                    edtCancelBox.setVisibility(View.VISIBLE);
                if(cbProbSolved.isChecked())
                    cbProbSolved.setChecked(false,true);
                if(cbByMistake.isChecked())
                    cbByMistake.setChecked(false,true);
            break;
        }
    }

}
