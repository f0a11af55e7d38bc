/*
 * Collects a new member's name, contact, optional house number, password, relationship and up to
 * four document images, then sends them in one upload request. The constructor builds the form,
 * fills the relationship spinner from the given JSON array and applies per-RWA attachment rules
 * through setAttachmentRaws. In those rules 0 hides a row, any positive value shows it and 2 makes
 * it required. Upload buttons go through onClick to picImage, which checks storage permission
 * before getImage stores the picked file as a Bitmap field; performAction replaces or removes an
 * image already chosen. addMember checks the same rule fields before posting the bitmaps and
 * password and reporting the server's reply.
 */
package my_profile;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dialogs.MsgDialog;
import dialogs.RemoveAttachmentConfirmationDialog;

import image_handling.LoadImage;

import image_upload.UploadFileToServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.RwaData;

import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

public class AddMemberDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Slot codes that tell getImage, recycleBitmap and performAction which of the four bitmap
	 * fields and upload buttons a pick belongs to.
	 */
	public static final int PICK_ELECTRICITY_BILL_FILE = 444;
	public static final int PICK_ID_PROOF_FILE = 333;
	public static final int PICK_POLICE_VERIFICATION_FILE = 222;
	public static final int PICK_RENT_AGREEMENT_FILE = 555;


	private TextView btnUploadElectricityBill;
	private TextView btnUploadIdProof;
	private TextView btnUploadPoliceVerification;
	private TextView btnUploadRentAgreement;
	private EditText edtHno;
	private JSONArray relationList;
	private ImageView btnTogglePassShow;
	/**
	 * Attachment rule for the electricity bill, set in setAttachmentRaws: 0 hides its row, a
	 * positive value shows it, and 2 also makes it required in addMember. houseNo, id_proof,
	 * police_verification and rent_agreement follow the same scheme.
	 */
	private int electricity_bill;
	private EditText edtContactDetails;
	private EditText edtName;
	private int id_proof;
	/**
	 * Stays false when the RWA data is null; when false, setAttachmentRaws zeroes every rule, so
	 * all optional rows are hidden and nothing is required.
	 */
	private boolean isNormalRegistration;
	/**
	 * Null means no image chosen for that slot; onClick uses a non-null value to offer change or
	 * remove instead of a fresh pick.
	 */
	private Bitmap bitmapEB;
	private Bitmap bitmapIDP;
	private Bitmap bitmapPV;
	private Bitmap bitmapRA;
	private Context context;
	private int houseNo;
	private EditText edtPass;
	private int police_verification;
	private String propertyId;
	private int rent_agreement;
	private Spinner spinnerRelation;
	private TaskListener taskListener;
	private String rwaID;

	private TextView txtHno;
	private TextView txtIdP;
	private TextView txtPoliceV;
	private TextView txtElec;
	private TextView txtRentA;

	public AddMemberDialog(Context context, JSONArray relationList, String
			propertyId, String rwaID, String hno, TaskListener taskListener)
	{
		super(context, R.style.ThemeDialog);

		getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
		setContentView(R.layout.add_member_layout);

		this.context = context;
		this.taskListener = taskListener;
		this.relationList = relationList;
		this.propertyId = propertyId;
		this.rwaID = rwaID;


		// Phones get a full-width dialog; tablets get the fixed width read from the dimension
		// resource.
		if (!context.getResources().getBoolean(R.bool.isTablet))
			getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
		else
			getWindow().setLayout((int) context.getResources().getDimension
					(com.facebook.R.dimen.abc_config_prefDialogWidth), WRAP_CONTENT);
		// Colour 0 is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		findViewById(R.id.btnCancel).setOnClickListener(new
		View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		edtName = (EditText) findViewById(R.id.edtName);
		edtContactDetails = (EditText) findViewById(R.id.edtContactDetails);
		btnUploadElectricityBill = (TextView) findViewById(R.id
				.btnUploadElectricityBill);
		btnUploadIdProof = (TextView) findViewById(R.id.btnUploadIdProof);
		btnUploadPoliceVerification = (TextView) findViewById(R.id
				.btnUploadPoliceVerification);
		btnUploadRentAgreement = (TextView) findViewById(R.id
				.btnUploadRentAgreement);
		edtPass = (EditText) findViewById(R.id.edtPass);
		btnTogglePassShow = (ImageView) findViewById(R.id.btnTogglePassShow);
// mask the password by default
		edtPass.setTransformationMethod(new PasswordTransformationMethod());

		edtHno = (EditText) findViewById(R.id.edtHno);
		// The house number passed in is only a prefill; the user can still edit it before
		// submitting.
		edtHno.setText(hno);

		findViewById(R.id.btnUploadPoliceVerification)
				.setOnClickListener(this);
		findViewById(R.id.btnUploadIdProof).setOnClickListener(this);
		findViewById(R.id.btnUploadElectricityBill).setOnClickListener(this);
		findViewById(R.id.btnUploadRentAgreement).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);

		txtHno = (TextView) findViewById(R.id.txtHno);
		txtIdP = (TextView) findViewById(R.id.txtIdP);
		txtPoliceV = (TextView) findViewById(R.id.txtPoliceV);
		txtElec = (TextView) findViewById(R.id.txtElec);
		txtRentA = (TextView) findViewById(R.id.txtRentA);


		// Clears any error shown on the field as soon as the user edits it; the contact and
		// password fields below do the same.
		edtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int
					count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int
					before, int count) {
				edtName.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtContactDetails.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int
					count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int
					before, int count) {
				edtContactDetails.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int
					count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int
					before, int count) {
				edtPass.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

//---------------------spinner--------------------------------------------
		spinnerRelation = (Spinner) findViewById(R.id.spinnerRelation);

		ImageView imgIndi = (ImageView) findViewById(R.id.imgIndi);
		imgIndi.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

		// Position 0 is a prompt, so relationList entry i appears at position i + 1; two relations
		// give three items. An entry whose name fails to parse is skipped, which shifts later
		// items up by one. addMember rejects position 0.
		List list = new ArrayList();
		list.add("SPECIFY RELATIONSHIP");
		for (int i = 0; i < relationList.length(); i++)
		{
			try {
				list.add(relationList.getJSONObject(i).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter adap = new ArrayAdapter(context, R.layout
				.spiner_child, list);
		adap.setDropDownViewResource(android.R.layout
				.simple_spinner_dropdown_item);
		spinnerRelation.setAdapter(adap);
//---------------------------------------------------------------------------

		setAttachmentRaws(RwaData.getInstance().getRwaDataThroughId(rwaID));

		btnTogglePassShow.setOnClickListener(this);
	}

	/**
	 * Runs every check instead of stopping at the first failure, so every invalid input is marked
	 * at once. flag records overall validity, and because focus is requested only while flag is
	 * still true, focus goes to the first invalid text field in the order house number, name,
	 * contact.
	 */
	private void addMember()
	{
		boolean flag = true;
		// The house number is required only when its rule is 2; with rule 1 the row is shown but
		// may stay empty.
		if (houseNo == 2)
		{

			if (!Validation.hasText( edtHno))
			{
				edtHno.requestFocus();
				flag = false;
			}
		}

		if (!Validation.isOnlyAlphabet(edtName, true)) {
			if (flag)
				edtName.requestFocus();
			flag = false;
		}
		// Fails only when neither validator accepts the text, so the field may hold either an
		// email address or a phone number.
		if (!Validation.isEmailAddress(edtContactDetails, true) &&
				!Validation.isPhoneNumber(edtContactDetails, true)) {
			if (flag)
				edtContactDetails.requestFocus();
			flag = false;
		}

		// A required attachment with no image turns its upload button red; getImage restores the
		// grey colour once an image is picked.
		if (police_verification == 2)
		{
			if (bitmapPV == null)
			{
				btnUploadPoliceVerification.setTextColor(Color.RED);
				flag = false;
			}
		}

		if (rent_agreement == 2)
		{
			if (bitmapRA == null)
			{
				btnUploadRentAgreement.setTextColor(Color.RED);
				flag = false;
			}
		}

		if (id_proof == 2)
		{
			if (bitmapIDP == null)
			{
				btnUploadIdProof.setTextColor(Color.RED);
				flag = false;
			}
		}

		if (electricity_bill == 2)
		{
			if (bitmapEB == null)
			{
				btnUploadElectricityBill.setTextColor(Color.RED);
				flag = false;
			}
		}

		// A relationship still at the prompt turns the selected spinner text red.
		if (spinnerRelation.getSelectedItemPosition() == 0)
		{
			((TextView) spinnerRelation.getSelectedView()).setTextColor(Color
					.RED);
			flag = false;
		}

		if (flag)
		{
			// The map always holds all four keys; slots with no image carry null values.
			HashMap<String, Bitmap> list = new HashMap<>();
			list.put(Utils.ELECTRIC_BILL, bitmapEB);
			list.put(Utils.ID_PROOF, bitmapIDP);
			list.put(Utils.POLICE_VERIFICATION, bitmapPV);
			list.put(Utils.RENT_AGREEMENT, bitmapRA);

			// The relationship is sent by its display name, not by its id.
			String text = spinnerRelation.getSelectedItem().toString();
			String url = Api.API_ADD_MEMBER(rwaID, AppPreference.getInstance
					(context).getUserId(), edtName.getText().toString()
					.trim(), edtContactDetails.getText().toString().trim(),
					edtHno.getText().toString().trim(), text, propertyId);
			UploadFileToServer uploadFileToServerTask = new
					UploadFileToServer(context, url, list, new
					Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try
					{
						// A null response is shown as a network connection problem.
						if (response == null) {
							new MsgDialog(context, context.getResources()
									.getString(R.string
											.please_check_network_connection
									)).show();
						} else {
							// Success is an "error" value equal to "success", ignoring case. The
							// task listener is notified before the message is shown and the dialog
							// closes. Any other value shows "error_msg" and leaves the dialog
							// open. A missing key throws, is caught below and only printed.
							if (response.getString("error").compareToIgnoreCase
									("success") == 0)
							{
								if (taskListener != null)
									taskListener.done();

								new MsgDialog(context, response.getString
										("success_msg")).show();

								dismiss();
							} else {
								new MsgDialog(context, response.getString
										("error_msg")).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			((Home_Activity) context).progressDialog =
					uploadFileToServerTask.progressDialog;
			// The password goes as an extra request field instead of in the URL, and execute
			// starts the upload.
			uploadFileToServerTask.addField("password", edtPass.getText().toString().trim()).execute();
		}
	}

	/**
	 * Asks LoadImage for a file path, decodes that file with Picasso into a Target, and in
	 * onBitmapLoaded stores the bitmap in the slot picked by requestCode. It also resets the
	 * button colour to grayBg and shows a fixed file name. A failed load or a cancel leaves the
	 * slot unchanged.
	 */
	private void getImage(final int requestCode)
	{
		LoadImage.getInstance(context).getImageUri
				(new LoadImage
						.LoadImageCollBack() {
					@Override
					public void imageUri(String path) {
						Picasso.with(context).load(new File(path)).into(new
								Target() {
									@Override
									public void onBitmapLoaded(Bitmap bitmap,
										Picasso.LoadedFrom from)
									{
										switch (requestCode)
										{
											case
													PICK_ELECTRICITY_BILL_FILE
											:
												bitmapEB = bitmap;
												btnUploadElectricityBill.setTextColor(ContextCompat
														.getColor(context, R
																.color
																.grayBg)
												);
												btnUploadElectricityBill.setText
														("e_bill.jpg");
												break;

											case PICK_ID_PROOF_FILE:
												bitmapIDP = bitmap;
												btnUploadIdProof.setTextColor(ContextCompat
														.getColor(context, R
																.color
																.grayBg)
												);
												btnUploadIdProof.setText
														("id_proof.jpg");
												break;

											case
													PICK_POLICE_VERIFICATION_FILE
											:
												bitmapPV = bitmap;
												btnUploadPoliceVerification
														.setTextColor
																(ContextCompat
																		.getColor(context, R
																				.color.grayBg));
												btnUploadPoliceVerification
														.setText("police_verif" +
																".jpg");
												break;

											case
													PICK_RENT_AGREEMENT_FILE
											:
												bitmapRA = bitmap;
												btnUploadRentAgreement
														.setTextColor
																(ContextCompat
																		.getColor(context, R
																				.color.grayBg));
												btnUploadRentAgreement.setText
														("rent_agree.jpg");
												break;

										}
									}

									@Override
									public void onBitmapFailed(Drawable
										errorDrawable)
									{
									}

									@Override
									public void onPrepareLoad(Drawable
										placeHolderDrawable) {

									}
								});
					}

					@Override
					public void taskCancel() {
					}
				}, false, false);
	}

	/**
	 * Maps the selected spinner name back to its "id" with a case-insensitive name match. It
	 * returns an empty string when no entry matches, for example while the prompt at position 0 is
	 * selected.
	 */
	private String getRelationID()
	{
		String selectedItem = (String) spinnerRelation.getSelectedItem();

		for (int i = 0; i < relationList.length(); i++) {
			try {
				JSONObject jsonObject = relationList.getJSONObject(i);
				if (jsonObject.getString("name").compareToIgnoreCase
						(selectedItem) == 0)
					return jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Used when a slot already has an image. Both callback choices free the bitmap and restore the
	 * upload label; "change" then starts a new pick for the same slot.
	 */
	private void performAction(final int requestCode, final TextView textView)
	{
		RemoveAttachmentConfirmationDialog.CallBack callBack = new
				RemoveAttachmentConfirmationDialog.CallBack() {
					@Override
					public void change()
					{
						recycleBitmap(requestCode);
						textView.setText(context.getString(R.string
								.upload_file));
						picImage(requestCode);
					}

					@Override
					public void remove()
					{
						recycleBitmap(requestCode);
						textView.setText(context.getString(R.string
								.upload_file));
					}
				};
		RemoveAttachmentConfirmationDialog dialog = new
				RemoveAttachmentConfirmationDialog(context, callBack);
		dialog.show();
	}

	/**
	 * With storage permission already granted the pick starts at once. Otherwise permission is
	 * requested with code 111, and a listener set on the host activity resumes getImage with the
	 * same slot code on grant, or explains the refusal. The context must be a Home_Activity.
	 */
	private void picImage(final int requestCode)
	{
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED)
		{
			int PERMISSION_REQUEST_CODE = 111;
			ActivityCompat.requestPermissions((Home_Activity) context,
					new String[]{Manifest.permission
							.WRITE_EXTERNAL_STORAGE},
					PERMISSION_REQUEST_CODE);

			((Home_Activity) context).setOnRequestPermissionResultListener
					(new OnRequestPermissionResultListener() {
						@Override
						public void onRequestPermissionsResult(int
							permissionRequestCode, String[] permissions, int[]
							grantResults)
						{
							switch (permissionRequestCode) {
								case 111:
								// grantResults can be empty when the permission request is
								// interrupted, so its length is checked before reading the first
								// result.
								if (grantResults.length > 0 &&
										grantResults[0] ==
												PackageManager.PERMISSION_GRANTED)
								{
									getImage(requestCode);
								} else {
									new MsgDialog(context, "This app " +
											"dose not have access to your " +
											"photos or videos.\n " +
											"Please allow storage " +
											"permission " +
											"first.")
											.show();
								}
								break;
							}
						}
					});
		}
		else
		{
			getImage(requestCode);
		}
	}

	/**
	 * Frees the slot's bitmap memory and nulls the field, so onClick treats the slot as empty and
	 * addMember treats a required slot as missing. The slot must be non-null; performAction, the
	 * only caller, is reached only after onClick has checked that.
	 */
	private void recycleBitmap(int requestCode)
	{
		switch (requestCode)
		{
			case PICK_ELECTRICITY_BILL_FILE
			:
				bitmapEB.recycle();
				bitmapEB = null;
				break;

			case PICK_ID_PROOF_FILE:
				bitmapIDP.recycle();
				bitmapIDP = null;
				break;

			case PICK_POLICE_VERIFICATION_FILE
			:
				bitmapPV.recycle();
				bitmapPV = null;
				break;

			case PICK_RENT_AGREEMENT_FILE
			:
				bitmapRA.recycle();
				bitmapRA = null;
				break;

		}
	}

	/**
	 * Reads five integer rules and the registration flag from the RWA's JSON. A null object gives
	 * all-zero rules. If a key is missing, getInt throws, the fields read so far keep their new
	 * values, and the label and row updates below are skipped.
	 */
	private void setAttachmentRaws(JSONObject rwaData)
	{
		try
		{
			if (rwaData == null)
			{
				houseNo = police_verification = rent_agreement =
						id_proof = electricity_bill = 0;
			}
			else
			{
				houseNo = rwaData.getInt("houseno");
				police_verification = rwaData.getInt("police_verification");
				rent_agreement = rwaData.getInt("rent_agreement");
				id_proof = rwaData.getInt("id_proof");
				electricity_bill = rwaData.getInt("electricity_bill");

				isNormalRegistration =
						rwaData.getBoolean("is_normal_registration");
			}

			// For normal registration, a rule of 2 adds an asterisk to that field's label to mark
			// it required.
			if(isNormalRegistration)
			{
				if(houseNo == 2)
					txtHno.setText(context.getString(R.string.your_house_no) + "*");
				else
					txtHno.setText(context.getString(R.string.your_house_no));

				if(police_verification == 2)
					txtPoliceV.setText(context.getString(R.string.police_verification) + "*");
				else
					txtPoliceV.setText(context.getString(R.string.police_verification));

				if(rent_agreement == 2)
					txtRentA.setText(context.getString(R.string.rent_agreement) + "*");
				else
					txtRentA.setText(context.getString(R.string.rent_agreement));

				if(id_proof == 2)
					txtIdP.setText(context.getString(R.string.id_proof) + "*");
				else
					txtIdP.setText(context.getString(R.string.id_proof));

				if(electricity_bill == 2)
					txtElec.setText(context.getString(R.string.electricity_bill) + "*");
				else
					txtElec.setText(context.getString(R.string.electricity_bill));
			}
			else
			{
				// Without normal registration all rules are forced to 0, so every optional row
				// below is hidden and addMember requires none of them.
				houseNo = police_verification = rent_agreement =
						id_proof = electricity_bill = 0;
			}

			// row5 is the house number row, row1 police verification, row2 rent agreement, row3 ID
			// proof and row4 electricity bill; each shows when its rule is positive.
			if (houseNo > 0)
				findViewById(R.id.row5).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.row5).setVisibility(View.GONE);

			if (police_verification > 0)
				findViewById(R.id.row1).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.row1).setVisibility(View.GONE);

			if (rent_agreement > 0)
				findViewById(R.id.row2).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.row2).setVisibility(View.GONE);

			if (id_proof > 0)
				findViewById(R.id.row3).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.row3).setVisibility(View.GONE);

			if (electricity_bill > 0)
				findViewById(R.id.row4).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.row4).setVisibility(View.GONE);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each upload button opens the change-or-remove dialog when its slot already holds an image,
	 * and starts a fresh pick otherwise.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnUploadPoliceVerification:
				if (bitmapPV != null)
					performAction(PICK_POLICE_VERIFICATION_FILE,
							btnUploadPoliceVerification);
				else
					picImage(PICK_POLICE_VERIFICATION_FILE);
				break;

			case R.id.btnUploadIdProof:
				if (bitmapIDP != null)
					performAction(PICK_ID_PROOF_FILE, btnUploadIdProof);
				else
					picImage(PICK_ID_PROOF_FILE);
				break;

			case R.id.btnUploadRentAgreement:
				if (bitmapRA != null)
					performAction(PICK_RENT_AGREEMENT_FILE,
							btnUploadRentAgreement);
				else
					picImage(PICK_RENT_AGREEMENT_FILE);
				break;

			case R.id.btnUploadElectricityBill:
				if (bitmapEB != null)
					performAction(PICK_ELECTRICITY_BILL_FILE,
							btnUploadElectricityBill);
				else
					picImage(PICK_ELECTRICITY_BILL_FILE);
				break;

			case R.id.btnTogglePassShow:
				// A PasswordTransformationMethod means the text is masked, so removing it shows
				// the password with the open-eye icon; otherwise masking is restored with the
				// closed-eye icon. The cursor is then moved back to the end of the text.
				if (edtPass.getTransformationMethod() instanceof
						PasswordTransformationMethod)
				{
					edtPass.setTransformationMethod(null);
					btnTogglePassShow.setImageResource(R.drawable.eye);
				}
				else
				{
					edtPass.setTransformationMethod(new
							PasswordTransformationMethod());
					btnTogglePassShow.setImageResource(R.drawable.eye_off);
				}
				edtPass.setSelection(edtPass.length());

				break;

			case R.id.btnSubmit:
				addMember();
				break;
		}
	}
}
