/*
 * Shows either the terms and conditions or the privacy text in a full-screen dialog, chosen by the
 * isTandC flag. The constructor sets the matching title and a tinted back arrow that closes the
 * dialog, but loads nothing. show then builds the URL from the same flag and has
 * makeJSONObjectRequest fetch the JSON. While that request runs a progress dialog is on screen,
 * and the "desc" HTML of the reply fills txtContent.
 */
package dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

public class TermAndConditionDialog extends Dialog {

    private boolean isTandC;
    private Context context;

    public TermAndConditionDialog(Context context,boolean isTandC) {
        super(context, R.style.DialogCustomTheme);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the window fills the screen in both
        // directions.
        this.getWindow().setLayout(-1,-1);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        this.setContentView(R.layout.t_and_c_layout);

        this.isTandC = isTandC;
        this.context = context;

        TextView textView = (TextView) findViewById(R.id.txtTitle);
        textView.setText(isTandC ? context.getResources().getString(R.string.terms_and_conditions)
                : context.getResources().getString(R.string.privacy));

        ImageView arrow = (ImageView) findViewById(R.id.btnBack);
        // SRC_ATOP paints the arrow's visible pixels in the panel colour while keeping its
        // transparent areas.
        arrow.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg_new), PorterDuff.Mode.SRC_ATOP);
        arrow.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Making json object request
     * */
    private void makeJSONObjectRequest(String url) {
        // A new progress dialog is created for each request, so every call to show opens its own
        // spinner.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        JsonObjectRequest movieReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A null response shows the network message instead of content;
                            // otherwise the "desc" string is rendered as HTML, and a missing key
                            // is caught so the spinner below still closes.
                            if (response == null){
                                MsgDialog msgDialog = new MsgDialog(context,context.getResources().getString(R.string.please_check_network_connection));
                                msgDialog.show();
                                return;
                            }else {
                                TextView textView = (TextView) findViewById(R.id.txtContent);
                                textView.setText(Html.fromHtml(response.getString("desc")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MsgDialog msgDialog = new MsgDialog(context,context.getResources().getString(R.string.please_check_network_connection));
                msgDialog.show();
                progressDialog.dismiss();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(movieReq,
                "json_obj_req_T_AND_C");
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Terms&Conditions Screen");
        // Loading starts after super.show so the spinner appears over this dialog; each show
        // fetches the text again.
        makeJSONObjectRequest(Api.API_T_AND_C_PRIVACY(isTandC));
    }
}
