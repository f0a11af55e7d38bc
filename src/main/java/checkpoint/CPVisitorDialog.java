/*
 * Shows one visitor's details and lets a guard approve or deny that visitor. The dialog is built
 * either from a JSON object already in hand or from a visitor id whose details are fetched after
 * showing. In both cases init() fills the views from the shared data field and keeps visitor_id
 * and visitor_status_id for the approve/deny requests. After a successful action the caller's
 * TaskListener is told, the data is refreshed from the reply, and the dialog closes.
 */
package checkpoint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import dialogs.ImageViewerDialog;
import dialogs.MsgDialog;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class CPVisitorDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context context;
	private JSONObject data;
	/**
	 * visitorId is used only for fetching. visitor_id and visitor_status_id come from the
	 * visitor's data and are sent back with approve/deny.
	 */
	private String visitorId, visitor_id, visitor_status_id;
	private TaskListener taskListener;

	/**
	 * Use this constructor when only the id is known. data stays null, which makes show() fetch
	 * the details.
	 */
	public CPVisitorDialog(Context context, String visitorId,
			TaskListener taskListener) {
		super(context, R.style.CheckpointTheme);
		this.context = context;
		this.visitorId = visitorId;
		this.taskListener = taskListener;
	}

	/**
	 * Use this constructor when the visitor JSON is already loaded. onCreate renders it at once
	 * and no request is made.
	 */
	public CPVisitorDialog(Context context, JSONObject obj,
			TaskListener taskListener) {
		super(context, R.style.CheckpointTheme);
		data = obj;
		this.context = context;
		this.taskListener = taskListener;
	}

	/**
	 * Requires data to be set and the layout to be inflated. A missing key throws JSONException,
	 * which stops the filling partway and is only printed.
	 */
	private void init() {
		try {
			visitor_id = data.getString("visitor_id");
			visitor_status_id = data.getString("visitor_status_id");

			int status = data.getInt("visitor_status");
			// Any status other than 0 (waiting) hides both action buttons, so only waiting
			// visitors can be approved or denied.
			if (status != 0) {
				findViewById(R.id.btnDeny).setVisibility(View.GONE);
				findViewById(R.id.btnApprove).setVisibility(View.GONE);
			}

			// The photo is requested at no more than 500x500. Errors are ignored, so the image
			// view keeps whatever it showed before.
			AppController.getInstance().getImageLoader()
					.get(data.getString("visitor_photo"), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer container,
								boolean isImmediate) {
							((ImageView) findViewById(R.id.imgPic))
									.setImageBitmap(container.getBitmap());
						}
					}, 500, 500);

			// The status number is used directly as an index into the cp_status_color array.
			View viewStatus = findViewById(R.id.imgStatus);
			viewStatus
					.setBackgroundColor(getContext().getResources()
							.getIntArray(R.array.cp_status_color)[status]);

			// A blank name, contact or address shows "NA", while a blank vehicle number shows
			// nothing.
			String str = data.getString("visitor_name");
			((TextView) findViewById(R.id.txtName)).setText(Utils.isBlank(str) ? "NA"
                    : str);
			str = data.getString("contact_no");

			((TextView) findViewById(R.id.txtMobile)).setText(Utils.isBlank(str) ? "NA"
                    : str);
			str = data.getString("vehichle_no");
			((TextView) findViewById(R.id.txtVNo)).setText(Utils.isBlank(str) ? ""
                    : str);
			str = data.getString("visitor_address");
			((TextView) findViewById(R.id.txtFrom)).setText(Utils.isBlank(str) ? "NA"
                    : str);

			if(data.has("category"))
				((TextView) findViewById(R.id.txtCategory)).setText(data.getString("category"));
			((TextView) findViewById(R.id.txtPurpose)).setText(data.getString("purpose").equals("0") ? "Personal":"Official");
			
			TextView txtInfo, txtDH, txtDeparted;
			txtInfo = (TextView) findViewById(R.id.txtInfo);
			txtDH = (TextView) findViewById(R.id.txtDH);
			txtDeparted = (TextView) findViewById(R.id.txtDeparted);
			switch (status) {
			// Waiting visitors hide both txtDH and the departed time. Denied visitors hide only
			// txtDH.
			case 0:
				txtInfo.setText("WAITING");
				txtDH.setVisibility(View.GONE);
				txtDeparted.setVisibility(View.GONE);
				break;
			case 1:
				txtInfo.setText("APPROVED");
				break;
			case 2:
				txtInfo.setText("PRE APPROVED");
				break;
			case 3:
				txtInfo.setText("DENIED");
				txtDH.setVisibility(View.GONE);
				break;
			case 4:
				txtInfo.setText("ENTERED");
				break;
			case 5:
				txtInfo.setText("EXITED");
				break;
			default:
				break;
			}
			// Reformats the server's "yyyy-MM-dd HH:mm:ss" text into "dd-MM-yyyy h:mm a". A blank
			// value leaves the field empty.
			str = data.getString("last_updated_date");
			txtDeparted.setText(Utils.isBlank(str) ? "" : Utils.formatDate(
					"yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy h:mm a", str));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the detail reply. On success only the first entry of "myvisitorlist" is used. On a
	 * server error the dialog closes and the error message is shown instead.
	 */
	private void init(JSONObject jsonObject) {
		if (jsonObject == null) {
			new MsgDialog(context, context.getResources().getString(
					R.string.please_check_network_connection)).show();
			return;
		}

		try {
			if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
				data = jsonObject.getJSONArray("myvisitorlist").getJSONObject(0);
				init();
			} else {
				dismiss();
				new MsgDialog(context, jsonObject.getString("error_msg")).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void load() {
		String url = Api.API_VISITOR_DETAIL(AppPreference.getInstance(context)
				.getUserId(), AppPreference.getInstance(context).getRwaid(),
				visitorId);
		AppController.getInstance().getJsonObjectDataFromAPI(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						init(response);
					}
				}, context.getString(R.string.loading));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		// Opens the photo currently shown in a viewer, which may be whatever placeholder is there
		// if loading failed.
		case R.id.imgPic:
			ImageViewerDialog dialog = new ImageViewerDialog(getContext(),
					(((ImageView) view).getDrawable()));
			dialog.show();
			break;
		case R.id.btnDeny:
			// Deny sends status code 3, which matches the "DENIED" label in init.
			String url = Api.API_APPROVE_DENY_VISITOR(AppPreference.getInstance(getContext()).getUserId(),
					AppPreference.getInstance(getContext()).getRwaid(), 3, visitor_id, visitor_status_id);
			AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					if(response == null){
						new MsgDialog(getContext(), getContext().getResources().getString(
								R.string.please_check_network_connection)).show();
					} else {
						try {
							if (response.getString("error").compareToIgnoreCase("success") == 0) {
								// The caller is told before the dialog refreshes and closes. A
								// deny success closes at once, with no message.
								if(taskListener != null)
									taskListener.done();
								data = response.getJSONArray("myvisitorlist").getJSONObject(0);
								init();
								dismiss();
							} else {
								new MsgDialog(getContext(), response.getString("error_msg")).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, getContext().getString(R.string.please_wait));
			break;
		case R.id.btnApprove:
			// Approve sends status code 1, which matches the "APPROVED" label in init.
			url = Api.API_APPROVE_DENY_VISITOR(AppPreference.getInstance(getContext()).getUserId(),
					AppPreference.getInstance(getContext()).getRwaid(), 1, visitor_id, visitor_status_id);
			AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					if(response == null){
						new MsgDialog(getContext(), getContext().getResources().getString(
								R.string.please_check_network_connection)).show();
					} else {
						try {
							if (response.getString("error").compareToIgnoreCase("success") == 0) {
								if(taskListener != null)
									taskListener.done();
								// Refreshing data here hides the buttons, because the new status
								// is no longer 0. The dialog then stays open until the success
								// message is acknowledged.
								data = response.getJSONArray("myvisitorlist").getJSONObject(0);
								init();
								new MsgDialog(getContext(), response
										.getString("success_msg"), new TaskListener() {
									@Override
									public void done(String... strings) {
										dismiss();
									}

									@Override
									public void fail(String message) {
									}
								}).show();
							} else {
								new MsgDialog(getContext(), response.getString("error_msg")).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, getContext().getString(R.string.loading));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_visitor_layout);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDeny).setOnClickListener(this);
		findViewById(R.id.btnApprove).setOnClickListener(this);
		findViewById(R.id.imgPic).setOnClickListener(this);
		// Renders at once only for the JSON constructor. The id constructor waits for load() to
		// fill data.
		if (data != null)
			init();
	}

	@Override
	public void show() {
		super.show();
		AppController.getInstance().postScreen("CP_APPROVAL_PAGE");
		// The fetch is delayed by 100 ms after showing. It is skipped when data was supplied or
		// has already been loaded.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (data == null)
					load();
			}
		}, 100);
	}
}
