/*
 * Dialog that records a guest visit: name, number of guests, mobile, address, a visitor category
 * and whether the visit is personal. onCreate binds the views and then loads the categories for
 * the stored getRwaid value, filling the spinner once they arrive. Send checks every field and,
 * when all pass, posts the guest with the chosen category ID. On success it calls the listener's
 * done, dismisses itself and shows the server's message.
 */
package checkpoint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.MsgDialog;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

public class CPAddGuestDialog extends Dialog implements View.OnClickListener {
	
    private Context context;
	private RadioButton rbtPersonal, rbtOfficial;
	private EditText edtName, edtNoOfGuest, edtAddress, edtMobile;
	private Spinner catSpinner;
	private TaskListener taskListener;
	/**
	 * Category names shown in the spinner; index i here pairs with index i in
	 * arrVisitorCategoryID.
	 */
	private List<String>arrVisitorCategory;
	/**
	 * Stays null until the category request succeeds, which keeps send blocked until then.
	 */
	private List<String>arrVisitorCategoryID;
	
	public CPAddGuestDialog(Context context, TaskListener taskListener) {
		super(context, R.style.CheckpointTheme);
		this.context = context;
		this.taskListener = taskListener;
	}

	/**
	 * The response must have "error" equal to "success", ignoring case; otherwise its "error_msg"
	 * is shown. Both lists are rebuilt on each call, and the spinner is filled only when at least
	 * one category came back.
	 */
	private void VisitorCategory() {
		String url = Api.API_VISITOR_CATEGORY(AppPreference.getInstance(context).getRwaid());
		AppController.getInstance().getJsonObjectDataFromAPI(context, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {

					JSONObject object = jsonObject;

					if (object != null && object.getString("error").compareToIgnoreCase("success") == 0) {
						arrVisitorCategory = new ArrayList<String>();
						arrVisitorCategoryID = new ArrayList<String>();
						JSONArray arrData = object.getJSONArray("categoryList");
						if (arrData.length() > 0) {
							for (int index = 0; index < arrData.length(); index++) {
								JSONObject jsonObject1 = arrData.getJSONObject(index);
                                String categoryName = jsonObject1.getString("category_name");
                                String categoryID = jsonObject1.getString("category_id");

                                arrVisitorCategory.add(categoryName);
                                arrVisitorCategoryID.add(categoryID);
							}
							// Runs once after the loop, so the spinner's adapter gets the complete
							// name list in server order.
							initSpinner();
						}
					} else {
						new MsgDialog(context, object.getString("error_msg")).show();
					}
				} catch (Exception ignored) {
				}
			}
		}, context.getString(R.string.please_wait));
	}

	private void initSpinner() {
        // An empty list leaves the spinner without an adapter, so the range check on send keeps
        // rejecting it.
        if(arrVisitorCategory.size()>0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spiner_child, arrVisitorCategory);
            adapter.setDropDownViewResource(R.layout.spiner_text_view);
            catSpinner.setAdapter(adapter);
        }
	}

	@Override
	public void dismiss() {
		// Hides the keyboard before the dialog goes away, so it does not stay up over the screen
		// below.
		Utils.hideKeyboard(context);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnCancel:
		case R.id.btnBack:
			onBackPressed();
			break;

		case R.id.btnSend:
			// Every check runs, not only up to the first failure, so all fields are validated in
			// one tap.
			boolean cancel = false;
			if (!Validation.hasText(edtName)) cancel = true;
			if (!Validation.hasText(edtNoOfGuest)) cancel = true;
			if (!Validation.isPhoneNumber(edtMobile, true)) cancel = true;
			if (!Validation.hasText(edtAddress)) cancel = true;
			if (arrVisitorCategoryID == null || catSpinner.getSelectedItemPosition() < 0 || catSpinner.getSelectedItemPosition() >= arrVisitorCategoryID.size()) cancel = true;
			
			if(cancel == false) {
				{
					AppController.getInstance().postScreen("CP Add Guest Screen");
					// The check above holds send back until the categories have loaded. The selected
					// position indexes arrVisitorCategoryID directly, so it must stay in step with
					// the spinner's adapter.
					String url = Api.API_ADD_GUEST_VISITOR(AppPreference.getInstance(getContext()).getUserId(),
												           AppPreference.getInstance(getContext()).getRwaid(),
											               edtName.getText().toString().trim(),
											               arrVisitorCategoryID.get(catSpinner.getSelectedItemPosition()),
											               edtNoOfGuest.getText().toString().trim(),
											               edtMobile.getText().toString().trim(),
											               edtAddress.getText().toString().trim(),
											               rbtPersonal.isChecked());
					Log.d("url",url);
					AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							// A null response is shown as a network problem rather than parsed.
							if (jsonObject == null) {
								new MsgDialog(
										getContext(),
										getContext().getResources().getString(
												R.string.please_check_network_connection)).show();
							} else {
								try {
									JSONObject obj = jsonObject;
									if(obj.getString("error").compareToIgnoreCase("success")==0){
										if(taskListener!=null) {
											// Notifies the caller before dismissing, so it can
											// refresh its own list while this dialog closes.
											taskListener.done();
										}
										dismiss();
										new MsgDialog(getContext(), obj.getString("success_msg")).show();
									} else {
										new MsgDialog(getContext(), obj.getString("error_msg")).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, getContext().getString(R.string.please_wait));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_add_guests_layout);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);

		catSpinner = (Spinner) findViewById(R.id.catSpinner);
		rbtPersonal = (RadioButton) findViewById(R.id.rbtPersonal);
		rbtOfficial = (RadioButton) findViewById(R.id.rbtOfficial);
		edtName = (EditText) findViewById(R.id.edtName);
		edtNoOfGuest = (EditText) findViewById(R.id.edtNoOfGuest);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtAddress = (EditText) findViewById(R.id.edtAddress);

		// Called after the views are bound, because a successful response fills catSpinner.
		VisitorCategory();
	}
}
