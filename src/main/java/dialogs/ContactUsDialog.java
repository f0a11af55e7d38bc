/*
 * Shows a full-screen contact page whose name, email, phone and map are fetched from the
 * contact-us endpoint each time show() runs, after it records a screen view. The constructor only
 * inflates the layout and finds the views; the response handler fills them and attaches the click
 * actions for dialling and mailing.
 */
package dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class ContactUsDialog extends Dialog {
	private Context context;
	private TextView txtName;
	private TextView txtEmail;
	private TextView txtPhone;
	private WebView webView;

	public ContactUsDialog(Context context) {
		super(context, R.style.DialogCustomTheme);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;

		setContentView(R.layout.contact_us_layout);
		this.context = context;

		ImageView backImg = (ImageView) findViewById(R.id.btnBack);
		backImg.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg_new),
				PorterDuff.Mode.SRC_ATOP);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		txtName = (TextView) findViewById(R.id.txtName);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		webView = (WebView) findViewById(R.id.googlemap_webView);
	}


	/**
	 * Uses only the first entry of the cityspidey array; a missing key or an empty array throws
	 * JSONException, which is logged and leaves the remaining fields as they were.
	 */
	private void loadContactDataFromServer(String url) {
		AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response == null) {
						new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
					} else {
						JSONArray cityspidey = response.getJSONArray("cityspidey");
						JSONObject contactDetail = cityspidey.getJSONObject(0);
						txtName.setText(contactDetail.getString("name"));
						final String email = contactDetail.getString("email");
						txtEmail.setText("EMAIL : " + email);
						final String phone = contactDetail.getString("phone");
						txtPhone.setText("PHONE : " + phone);
						txtPhone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dashes are removed before dialling, e.g. 011-2345-6789 is
								// dialled as 01123456789.
								Utils.dialNumber(context, phone.replaceAll("-", ""));
							}
						});
						txtEmail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								// The message/rfc822 type and the chooser offer mail apps, with
								// the address prefilled; the catch shows a toast when no app can
								// take the intent.
								intent.setType("message/rfc822");
								intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

								try {
									context.startActivity(Intent.createChooser(intent, "Send mail..."));
								} catch (ActivityNotFoundException ex) {
									Utils.showToast(context, "There are no email clients installed.");
								}
							}
						});


						String map = contactDetail.getString("map");
						// The prefixed style lets any iframe in the map HTML shrink to the WebView
						// width; the combined HTML is then loaded as UTF-8 with JavaScript turned
						// on.
						map = "<style type=text/css>iframe{display: inline;height: auto;max-width: 100%;}</style>" + map;
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebChromeClient(new WebChromeClient());
						webView.setBackgroundResource(R.color.linkColor);
						webView.loadData(map, "text/html", "utf-8");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, context.getString(R.string.loading));
	}

	@Override
	public void show() {
		// Each call shows the dialog, logs the screen and fetches again, so the fields are
		// refreshed from the server on every show.
		super.show();
		AppController.getInstance().postScreen("Contact Us Screen");
		loadContactDataFromServer(Api.API_CONTACT_US());
	}
}
