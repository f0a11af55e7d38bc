/*
 * Shows an HTML-formatted message and lets the user mark a service as unhappy. The smiley button
 * sends one cancel/unhappy request for the service, always with a true flag and empty text. On
 * success the listener receives the response's "unhappy" value and a message dialog shows the
 * server's "error_msg". Any non-null response then closes this dialog, whether it succeeded or
 * not, while a null response shows a network message and keeps it open.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUnhappyDialog extends Dialog {
    private RatingBar ratingBar;
    private EditText edtReview;

    /**
     * typeText is read as HTML and rendered into the message view; the width rules match the other
     * service dialogs.
     */
    public ServiceUnhappyDialog(final Context context, final String serviceId, String typeText, final TaskListener listener) {
        super(context, R.style.ThemeDialog);
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.service_unhappy_layout);

        if(!context.getResources().getBoolean(R.bool.isTablet)){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }else{
            getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        ((TextView)findViewById(R.id.txtMsg)).setText(Html.fromHtml(typeText));

        findViewById(R.id.btnSmiley).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the empty text are fixed here, so this button only ever sends the
                // one kind of request.
                AppController.getInstance().getJsonObjectDataFromAPI(Api.API_SERVICE_CANCEL_UNHAPPY(serviceId, true, ""), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if(response == null){
                                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                            }else {
                                // The match ignores case, so "SUCCESS" also counts.
                                if(response.getString("error").compareToIgnoreCase("success") == 0){
                                    if (listener != null) {
                                        // If the response has no "unhappy" key this throws before
                                        // the message and the dismissal, and the dialog stays
                                        // open.
                                        listener.done(response.getString("unhappy"));
                                    }

                                    new MsgDialog(context, response.getString("error_msg")).show();;
                                }
                                // This sits outside the success check, so a non-null failure
                                // response still closes the dialog, without a message.
                                dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, context.getString(R.string.please_wait));
            }
        });


    }

}
