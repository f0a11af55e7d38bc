/*
 * Collects a free-text abuse report and sends it to the server with the current user's id, the
 * reported item's id, the abuse type and the item type, showing a thank-you on success. The
 * request runs asynchronously through AppController, and the response callback decides whether the
 * dialog closes.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;

public class ReportAbuseCommentDialog extends Dialog{
    /**
     * id, type and abuseType are not read here; they are passed unchanged into the report URL when
     * the user submits.
     */
    public ReportAbuseCommentDialog(final Context context, final int id, final String type, final String abuseType) {
        super(context, R.style.DialogTheme);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        setContentView(R.layout.repor_abuse_dialog_layout);
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edt = (EditText) findViewById(R.id.edtAbuseComment);
                // A zero-length comment blocks submission with an inline error on the field.
                if (edt.getText().length() == 0) {
                    edt.setError("Please tell us what you didn't like.");
                } else  {
                    try  {
                        // The text is trimmed before being placed in the URL, together with the
                        // user id read from AppPreference.
                        String url = Api.API_REPORT_ABUSE(AppPreference.getInstance(context).getUserId(), id, abuseType, edt.getText().toString().trim(), type);
                        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // On a null response the network message shows and the early
                                    // return skips dismiss, so the dialog stays open and the user
                                    // can submit again.
                                    if (response == null) {
                                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                        return;
                                    } else {
                                        // An "error" field equal to "success" in any letter case
                                        // means the report was accepted. Any other value shows
                                        // nothing, but the dialog is still dismissed below.
                                        if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                            new MsgDialog(context, "Thank you!").show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dismiss();
                            }
                        }, context.getString(R.string.please_wait));
                    } catch (Exception e) {
                        // If building or queuing the request throws, only the network message
                        // appears and the dialog stays open.
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    }
                }
            }
        });
    }
}
