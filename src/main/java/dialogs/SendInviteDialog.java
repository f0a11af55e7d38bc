/*
 * Collects a comma-separated list of email addresses or phone numbers, chosen by isEmails, and
 * sends invitations for group gId. On Send, getEmails removes all spaces and isValidEmails checks
 * every entry for the current mode. The list is then sent with the user id, group id, mode,
 * groupView and stored rwa id. A "success" reply shows the server's "mygroup" message and closes
 * the dialog, while any other reply marks the field with an error and keeps it open.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import model.AppController;

import org.json.JSONObject;

import utils.AppPreference;
import utils.Validation;

public class SendInviteDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private EditText edtEmailsMsg;
	private String gId;
	private boolean isEmails;
	private String groupView;


	public SendInviteDialog(Context context, String initialEmailsMsg, String gId, boolean isEmails,String groupView)
	{
		super(context, R.style.DialogTheme);
		getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
		 // set dialog layout
		setContentView(R.layout.send_invite_layout);
		// Not cancelable, so the back key and outside taps do not cancel the dialog by themselves,
		// which is why onBackPressed dismisses explicitly.
		setCancelable(false);

		// Phones get a full-width window. Tablets get a fixed width read from a dimension
		// resource.
		if (!context.getResources().getBoolean(R.bool.isTablet))
		{
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			getWindow().setLayout((int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth), WindowManager.LayoutParams.WRAP_CONTENT);
		}

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.context = context;
		this.gId = gId;
		this.isEmails = isEmails;
		this.groupView = groupView;
		edtEmailsMsg = (EditText) findViewById(R.id.edtServiceMsg);
		// Fifty lines with no horizontal scrolling let long lists wrap.
		edtEmailsMsg.setLines(50);
		edtEmailsMsg.setHorizontallyScrolling(false);

		if(isEmails)
		{
			edtEmailsMsg.setHint("Enter multiple email ids using a comma to separate them");
			edtEmailsMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else
		{
			edtEmailsMsg.setHint("Enter multiple phone number using a comma to separate them");
			edtEmailsMsg.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		if(initialEmailsMsg != null) edtEmailsMsg.setText(initialEmailsMsg);

		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.shadowLayout).setOnClickListener(this);
		findViewById(R.id.btnCross).setOnClickListener(this);

		// Places the cursor after any prefilled text.
		edtEmailsMsg.setSelection(edtEmailsMsg.getText().length());
	}

	private String getEmails(String str)
	{
		String[] Arr = str.replaceAll(" ","").split(",");

		String emails = null;

		for (int i = 0; i < Arr.length; i++) {
			String emailId = Arr[i];
			if (emails == null) emails = emailId.trim();
			else
				emails = emails + "," + emailId.trim();
		}

		if (emails == null) emails = "";

		return emails;
	}

	private boolean isValidEmails(String emails)
	{
		// Each entry is checked with the validator for the current mode. The first failure returns
		// false, and true means every entry passed.
		String[] Arr = emails.split(",");
		for (int i = 0; i < Arr.length; i++)
		{
			if (isEmails)
			{
				if (!Validation.isEmailAddress(Arr[i])) return false;
			}
			else
			{
				if (!Validation.isPhoneNumber(Arr[i])) return false;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Because the dialog is not cancelable, super.onBackPressed does not close it, and this
		// dismiss() does.
		super.onBackPressed();
		dismiss();
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btnSend)
		{
			// get the String from Edit Text
			String str = edtEmailsMsg.getText().toString();
			String emails = getEmails(str);
			// An empty list is reported before any format check is made.
			if (emails.length() == 0)
			{
				edtEmailsMsg.setError("Write At-least one Email-Id/Phone number...");
			}
			else
			{
				if(!isValidEmails(emails))
				{
					edtEmailsMsg.setError(isEmails?"Enter Valid Email-ids":"Enter Valid Phone number");
				}
				else
				{
					String url = Api.API_MY_GROUP_SEND_INVITE(AppPreference.getInstance(context).getUserId(), gId, emails, isEmails,groupView,AppPreference.getInstance(context).getRwaid());
					Log.d("url=",url);
					AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							try {
								// A null response is treated as a failed request, and the dialog
								// stays open.
								if (json == null) {
									new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
								} else {
									// The outcome is carried in the "error" field, and "success",
									// ignoring case, means the invitations were accepted.
									if (json.getString("error").compareToIgnoreCase("success") == 0) {
										new MsgDialog(context, json.getString("mygroup")).show();
										dismiss();
									} else {
										edtEmailsMsg.setError("Enter Valid Email-ids");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},context.getString(R.string.please_wait));
				}
			}
		}
		else if(v.getId() == R.id.btnCross)
		{
			// Closes without sending anything.
			dismiss();
		}
	}
	@Override
	public void show()
	{
		super.show();
	}
}
