/*
 * Runs a resident sign-up form shown inside a dialog. The constructor inflates the layout and
 * wires every listener, and the caller takes the root from getParentView. The association name
 * field drives the form: typing a name refreshes the house-number rows, and picking a name from
 * the dropdown fetches block, property and flat data into three linked spinners. Attachments go
 * through a chooser, a crop screen and Picasso into four bitmap fields, which stay there until
 * they are removed, replaced, reset or uploaded. register() reads the flag fields set by
 * setHouseNoRaws and setAttachmentRaws, validates the form, then runs an OTP request, a
 * verification dialog, a multipart upload and a login, in that order.
 */
package bravilia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.pushwoosh.Pushwoosh;
import com.branodex.Home_Activity;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dialogs.MsgDialog;
import dialogs.RemoveAttachmentConfirmationDialog;
import dialogs.TermAndConditionDialog;
import dialogs.VerifyOTPDialog;

import image_handling.LoadImage;

import image_upload.UploadFileToServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import model.AppController;
import model.RwaData;

import my_interface.OnActivityResultListener;
import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.MyMediaClass;

import utils.Utils;
import utils.Validation;

import views.check_box.SmoothCheckBox;

/**
 * Listens to the association name field as a TextWatcher and handles clicks for the upload rows,
 * remove icons, submit, reset and password toggle.
 */
public class RegisterPage implements TextWatcher, View.OnClickListener {

	/**
	 * Request code for the chooser intent; the result listener matches it to start the crop step.
	 */
	private static final int PICK_IMAGE_CAMERA_REQUEST = 1235;

	/**
	 * Suggestions for the typed house number; its association id is set only when a name is picked
	 * from the association dropdown.
	 */
	private AutocompleteAdapter propertyAdapter;
	private EditText edtName, edtContactDetails, edtPass;
	private ImageView btnTogglePassShow;
	private ViewGroup parentView;
	private Dialog dialog;
	private TextView btnTermAndCondition, txtWarning;
	private String hNo;
	private LinearLayout ll_polV, ll_RentA, ll_IdP, ll_Elec;
	private RadioButton rbtTenanat, rbtOwner;
	private TextView btnUploadElectricityBill, btnUploadIdProof, btnUploadPoliceVerification,
			btnUploadRentAgreement;
	/**
	 * Association id resolved at submit time from the typed name; it becomes "" when the name has
	 * no entry in the list.
	 */
	private String id;
	/**
	 * Shared by all three spinners, so after any rebuild it points at the adapter most recently
	 * built.
	 */
	ArrayAdapter<String> spinnerAdapter;
	// ids of the flats listed in spn_HNo, without the leading "Select" entry
	ArrayList<String> flatIds;
	private Spinner spn_Block, spn_Property, spn_HNo;
	/**
	 * Flags read from association data. For each document flag, 0 hides its row, any value above 0
	 * shows it, and 2 marks it with "*" and makes it required for tenants in register(). houseNo
	 * above 0 shows rows 5–8, and 2 makes the typed house number required.
	 */
	private int houseNo, police_verification, rent_agreement, id_proof, electricity_bill;
	private ImageView img_polV, img_RentA, img_IdP, img_Elec;
	private RadioGroup radioGroup;
	private SmoothCheckBox cBoxAgree;
	private TextView txtBlock, txtProperty, txtHno, txtPoliceV, txtRentA, txtIdP, txtElec;
	/**
	 * propertyId is set from a house-number suggestion; flat_id and flat_no are the values sent
	 * with the registration.
	 */
	private String propertyId = "";
	private String flat_id = "";
	private String flat_no = "";
	Context context;


	/**
	 * One bitmap per attachment; null means nothing attached. onClick uses the null check to
	 * choose between picking and the remove/change dialog, and register() checks and uploads them.
	 */
	private Bitmap bitmapPV;
	private Bitmap bitmapIDP;
	private Bitmap bitmapRA;
	private Bitmap bitmapEB;
	/**
	 * Held in a field because Picasso keeps only a weak reference to a Target; without this strong
	 * reference the target could be collected before onBitmapLoaded runs.
	 */
	private Target imageTarget;
	/**
	 * These request codes also serve as the attachment-type keys in every switch that picks a
	 * bitmap slot.
	 */
	public static final int PICK_ID_PROOF_FILE = 333;
	public static final int PICK_POLICE_VERIFICATION_FILE = 222;
	public static final int PICK_RENT_AGREEMENT_FILE = 555;
	public static final int PICK_ELECTRICITY_BILL_FILE = 444;

	private AutoCompleteTextView rwaName;
	private AutoCompleteTextView edtHno;

	public RegisterPage(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
		// Inflated without a parent; the owner attaches the view returned by getParentView.
		parentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.register_layout_new, null);
		rbtTenanat = (RadioButton) parentView.findViewById(R.id.rbtTenanat);
		rbtOwner = (RadioButton) parentView.findViewById(R.id.rbtOwner);
		radioGroup = (RadioGroup) parentView.findViewById(R.id.radioGroup);
		txtHno = (TextView) parentView.findViewById(R.id.txtHno);
		txtProperty = (TextView) parentView.findViewById(R.id.txtProperty);
		txtBlock = (TextView) parentView.findViewById(R.id.txtBlock);
		txtIdP = (TextView) parentView.findViewById(R.id.txtIdP);
		txtPoliceV = (TextView) parentView.findViewById(R.id.txtPoliceV);
		txtElec = (TextView) parentView.findViewById(R.id.txtElec);
		txtRentA = (TextView) parentView.findViewById(R.id.txtRentA);

		edtName = (EditText) parentView.findViewById(R.id.edtName);
		edtContactDetails = (EditText) parentView.findViewById(R.id.edtContactDetails);
		edtPass = (EditText) parentView.findViewById(R.id.edtPass);
		btnTogglePassShow = (ImageView) parentView.findViewById(R.id.btnTogglePassShow);
		edtHno = (AutoCompleteTextView) parentView.findViewById(R.id.edtHno);
		txtWarning = (TextView) parentView.findViewById(R.id.txtRegWarning);
		cBoxAgree = (SmoothCheckBox) parentView.findViewById(R.id.cBoxAgree);
		btnUploadElectricityBill = (TextView) parentView.findViewById(R.id.btnUploadElectricityBill);
		btnUploadIdProof = (TextView) parentView.findViewById(R.id.btnUploadIdProof);
		btnUploadPoliceVerification = (TextView) parentView.findViewById(R.id.btnUploadPoliceVerification);
		btnUploadRentAgreement = (TextView) parentView.findViewById(R.id.btnUploadRentAgreement);
		ll_polV = (LinearLayout) parentView.findViewById(R.id.ll_polV);
		ll_RentA = (LinearLayout) parentView.findViewById(R.id.ll_rentA);
		ll_IdP = (LinearLayout) parentView.findViewById(R.id.ll_IdP);
		ll_Elec = (LinearLayout) parentView.findViewById(R.id.ll_Elec);

		propertyAdapter = new AutocompleteAdapter(context, android.R.layout.simple_dropdown_item_1line);
		edtHno.setAdapter(propertyAdapter);
		spn_Block = (Spinner) parentView.findViewById(R.id.spn_Block);
		spn_Property = (Spinner) parentView.findViewById(R.id.spn_Property);
		spn_HNo = (Spinner) parentView.findViewById(R.id.spn_HNo);

		// Picking a suggestion stores its id and the query text that produced it, then puts the
		// suggestion's name into the field.
		edtHno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String name = propertyAdapter.getItem(position).getName();
				propertyId = propertyAdapter.getItem(position).getId();
				hNo = propertyAdapter.getConstraint().toString();
				edtHno.setText(name);
			}
		});

		// Choosing Tenant re-reads the current association's settings so that the document rows
		// match its flags.
		rbtTenanat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAttachmentRaws(RwaData.getInstance().getRwaData(rwaName.getText().toString()));
				rbtTenanat.setError(null);
			}
		});

		// Choosing Owner hides the whole upload section; register() only enforces documents while
		// Tenant is checked.
		rbtOwner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.findViewById(R.id.ll_Upload).setVisibility(View.GONE);
				parentView.findViewById(R.id.row1).setVisibility(View.GONE);
				parentView.findViewById(R.id.row2).setVisibility(View.GONE);
				parentView.findViewById(R.id.row3).setVisibility(View.GONE);
				parentView.findViewById(R.id.row4).setVisibility(View.GONE);
				rbtTenanat.setError(null);
			}
		});

		// The password starts masked; btnTogglePassShow switches between masked and plain text.
		edtPass.setTransformationMethod(new PasswordTransformationMethod());

		// This watcher and the next three only clear the field's error as soon as the user edits
		// it.
		edtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				edtName.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		edtContactDetails.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				edtContactDetails.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		edtPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				edtPass.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		edtHno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				edtHno.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Colours the terms line white with blue links when checked and red when unchecked.
		// btnTermAndCondition is assigned further down, before any check change can fire.
		cBoxAgree.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
				if (isChecked) {
					btnTermAndCondition.setTextColor(Color.parseColor("#FFFFFF"));
					btnTermAndCondition.setLinkTextColor(Color.parseColor("#2576d4"));
				} else {
					btnTermAndCondition.setTextColor(Color.RED);
					btnTermAndCondition.setLinkTextColor(Color.RED);
				}
			}
		});

		rwaName = (AutoCompleteTextView) parentView.findViewById(R.id.edtRwaName);
		// Every edit of the association name reaches afterTextChanged, which re-applies the
		// house-number rows for that name.
		rwaName.addTextChangedListener(this);
		// The dropdown lists the association map's keys in the map's own iteration order.
		String a[] = new String[RwaData.getInstance().getRwaList().keySet().size()];
		RwaData.getInstance().getRwaList().keySet().toArray(a);
		ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, a);
		// Suggestions appear only after three characters have been typed.
		rwaName.setThreshold(3);
		rwaName.setAdapter(adapter);
		rwaName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selectedValue = parent.getAdapter().getItem(position).toString();

				String s = null;
				// Names of one character or fewer map to a null id, which is passed to both the
				// adapter and the property request.
				if (selectedValue.length() <= 1) {
					s = null;
				} else {
					s = RwaData.getInstance().getRwaList().get(selectedValue);
				}
				// Only a dropdown pick, not typing alone, fetches the association's property data.
				propertyAdapter.setRwaId(s);
				rwaPropertyData(s);
			}
		});

		btnTermAndCondition = (TextView) parentView.findViewById(R.id.btnTermAndCondition);
		initTandCBtn(btnTermAndCondition);

		// The four upload containers open a picker or the remove/change dialog, and the four image
		// views remove an attachment without asking.
		parentView.findViewById(R.id.btnUploadPoliceVerification_ll).setOnClickListener(this);
		parentView.findViewById(R.id.btnUploadIdProof_ll).setOnClickListener(this);
		parentView.findViewById(R.id.btnUploadElectricityBill_ll).setOnClickListener(this);
		parentView.findViewById(R.id.btnUploadRentAgreement_ll).setOnClickListener(this);
		parentView.findViewById(R.id.btnReset).setOnClickListener(this);
		parentView.findViewById(R.id.ll_submit).setOnClickListener(this);
		btnTogglePassShow.setOnClickListener(this);

		parentView.findViewById(R.id.img_polV).setOnClickListener(this);
		parentView.findViewById(R.id.img_RentA).setOnClickListener(this);
		parentView.findViewById(R.id.img_IdP).setOnClickListener(this);
		parentView.findViewById(R.id.img_Elec).setOnClickListener(this);
	}

	/**
	 * Loads a picked file through LoadImage and Picasso, stores the bitmap in the slot chosen by
	 * imageType, and relabels that slot's button with a fixed file name.
	 */
	private void getImage(final int imageType) {
		LoadImage.getInstance(context).getImageUri(new LoadImage.LoadImageCollBack() {

			@Override
			public void imageUri(String imageUrl) {
				// skipMemoryCache bypasses Picasso's memory cache, so the file is decoded again
				// each time.
				Picasso.with(context).load(new File(imageUrl)).skipMemoryCache().into(imageTarget = new Target() {

					@Override
					public void onPrepareLoad(Drawable drawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

						switch (imageType) {
							case PICK_POLICE_VERIFICATION_FILE:
								bitmapPV = bitmap;
								btnUploadPoliceVerification.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
								btnUploadPoliceVerification.setText("police_verif.jpg");
								break;

							case PICK_ID_PROOF_FILE:
								bitmapIDP = bitmap;
								btnUploadIdProof.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
								btnUploadIdProof.setText("id_proof.jpg");
								break;

							case PICK_RENT_AGREEMENT_FILE:
								bitmapRA = bitmap;
								btnUploadRentAgreement.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
								btnUploadRentAgreement.setText("rent_agree.jpg");
								break;

							case PICK_ELECTRICITY_BILL_FILE:
								bitmapEB = bitmap;
								btnUploadElectricityBill.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
								btnUploadElectricityBill.setText("e_bill.jpg");
								break;

						}
					}

					@Override
					public void onBitmapFailed(Drawable drawable) {
					}
				});
			}

			@Override
			public void taskCancel() {
			}
		}, false, false);
	}

	/**
	 * Two-stage flow through one result listener: the chooser result starts a crop activity, and
	 * the crop result is loaded at 200×200 into the slot for imageType. The context must be both
	 * an AppCompatActivity and a SuperActivity.
	 */
	private void getImageFromCamera(final int imageType) {
		final Intent cameraIntent = MyMediaClass.getPickImageChooserIntent(context, "", false);
		// Display name only; for example, 14:05:09 on 3 March gives "DSC0303140509.jpg".
		String DATE_FORMAT_NOW = "MMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());
		final String fileName = "DSC" + sdf.format(new Date()) + ".jpg";
		((AppCompatActivity) context).startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA_REQUEST);
		((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == PICK_IMAGE_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
					// File path taken from the chooser intent's "file_path" extra; it is used when
					// the result carries no content URI.
					final String path =
							cameraIntent.getStringExtra("file_path");
					// A result URI is cropped as a 1:1 rectangle, and so is the path when the URI
					// is null. With no result intent at all, the path is cropped with only
					// guidelines set.
					if (data != null) {
						Uri imageUri = data.getData();
						if (imageUri == null) {
							CropImage.activity(Uri.parse(path))
									.setCropShape(CropImageView.CropShape.RECTANGLE)
									.setGuidelines(CropImageView.Guidelines.ON_TOUCH)
									.setAspectRatio(1, 1)
									.start((AppCompatActivity) context);
						} else {
							CropImage.activity(imageUri).setCropShape(CropImageView.CropShape.RECTANGLE)
									.setGuidelines(CropImageView.Guidelines.ON_TOUCH)
									.setAspectRatio(1, 1)
									.start((AppCompatActivity) context);
						}
					} else {
						CropImage.activity(Uri.parse(path))
								.setGuidelines(CropImageView.Guidelines.ON_TOUCH)
								.start((AppCompatActivity) context);
					}
				} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
					CropImage.ActivityResult result = CropImage.getActivityResult(data);
					if (resultCode == Activity.RESULT_OK) {
						Uri resultUri = result.getUri();
						final ImageView view = new ImageView(context);
						// The image is loaded into a throwaway ImageView so that the scaled bitmap
						// can be read from its drawable once loading succeeds.
						Picasso.with(context)
								.load(new File(resultUri.getPath()))
								.resize(200, 200)
								.into(view, new Callback() {
									@Override
									public void onSuccess() {
										// Picasso's drawable is a BitmapDrawable subclass, so the
										// cast gives the 200×200 bitmap that will later be
										// uploaded.
										Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
										switch (imageType) {
											case PICK_POLICE_VERIFICATION_FILE:
												bitmapPV = bitmap;
												btnUploadPoliceVerification.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
												// Each case shows that attachment's file row,
												// labelled with the generated name, so its remove
												// icon becomes usable.
												parentView.findViewById(R.id.ll_polV).setVisibility(View.VISIBLE);
												txtPoliceV.setText(fileName);
												break;

											case PICK_ID_PROOF_FILE:
												bitmapIDP = bitmap;
												btnUploadIdProof.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
												parentView.findViewById(R.id.ll_IdP).setVisibility(View.VISIBLE);
												txtIdP.setText(fileName);
												break;

											case PICK_RENT_AGREEMENT_FILE:
												bitmapRA = bitmap;
												btnUploadRentAgreement.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
												parentView.findViewById(R.id.ll_rentA).setVisibility(View.VISIBLE);
												txtRentA.setText(fileName);
												break;

											case PICK_ELECTRICITY_BILL_FILE:
												bitmapEB = bitmap;
												btnUploadElectricityBill.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
												parentView.findViewById(R.id.ll_Elec).setVisibility(View.VISIBLE);
												txtElec.setText(fileName);
												break;

										}
									}

									@Override
									public void onError() {
									}
								});
					} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
						Exception error = result.getError();
					}
				}
			}
		});
	}

	/**
	 * Expects jArray[0].addressdetail to be a list of {property_type, property_name[], flat[]},
	 * where flat[j] is an object keyed by property_name[j] that holds {flat_no, id} items. An
	 * empty list switches the form to the typed house-number field.
	 */
	private void initPropertyData(JSONArray jArray) {
		final ArrayList<String> blockTypes = new ArrayList<String>();
		blockTypes.add("Select");
		try {
			final JSONArray addressDetails = jArray.getJSONObject(0).getJSONArray("addressdetail");
			// With no address details, the block and property rows are hidden and the typed field
			// replaces the flat spinner.
			if (addressDetails.length() <= 0) {
				parentView.findViewById(R.id.row7).setVisibility(View.GONE);
				parentView.findViewById(R.id.row8).setVisibility(View.GONE);
				parentView.findViewById(R.id.row5).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.edtHno).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.frame_spn).setVisibility(View.GONE);
			} else {
				parentView.findViewById(R.id.row7).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.row8).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.row5).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.edtHno).setVisibility(View.GONE);
				parentView.findViewById(R.id.frame_spn).setVisibility(View.VISIBLE);
				// blockTypes keeps "Select" at index 0, so spinner position i maps to
				// addressDetails[i-1].
				for (int i = 0; i < addressDetails.length(); i++) {
					blockTypes.add(addressDetails.getJSONObject(i).getString("property_type"));
				}

				spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, blockTypes);
				// Specify the layout to use when the list of choices appears
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				spn_Block.setAdapter(spinnerAdapter);
				spn_Block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapter, View view, int index, long itemId) {
						String type = null;
						// Index 0 still resolves to the first real type, but its property list
						// gets only "Select". The list has at least two entries here, so index + 1
						// is in range.
						if (index != 0) {
							type = blockTypes.get(index);
							txtBlock.setTextColor(Color.WHITE);
						} else {
							type = blockTypes.get(index + 1);
						}
						// The property spinner is rebuilt for every entry whose type matches, so
						// with repeated types the last match wins.
						for (int i = 0; i < addressDetails.length(); i++) {
							try {
								final ArrayList<String> propertyNames = new ArrayList<String>();
								JSONObject jObj = addressDetails.getJSONObject(i);
								if (jObj.getString("property_type").equalsIgnoreCase(type)) {
									propertyNames.add("Select");
									final JSONArray propertyNameArray = jObj.getJSONArray("property_name");
									final JSONArray flatArray = jObj.getJSONArray("flat");
									if (index != 0) {
										for (int j = 0; j < propertyNameArray.length(); j++) {
											propertyNames.add(propertyNameArray.get(j).toString());
										}
									}
									spinnerAdapter = new ArrayAdapter<String>(context,
											android.R.layout.simple_spinner_item, propertyNames);
									// Specify the layout to use when the list of choices appears
									spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									// Apply the adapter to the spinner
									spn_Property.setAdapter(spinnerAdapter);
									spn_Property.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
											String selectedProperty = propertyNames.get(index);
											try {
												final ArrayList<String> flatNames = new ArrayList<String>();
												// flatIds runs parallel to flatNames without its
												// "Select" head. For flatNames
												// ["Select","101","102"] and flatIds ["7","8"],
												// position 2 maps to flatIds[1] = "8" in register().
												flatIds = new ArrayList<String>();
												flatNames.add("Select");
												if (index != 0) {
													txtProperty.setTextColor(Color.WHITE);
													// index - 1 skips the "Select" entry; for property
													// "B" at position 2, the flats come from
													// flat[1].getJSONArray("B").
													JSONArray flatObject = flatArray.getJSONObject(index - 1).getJSONArray(selectedProperty);
													for (int k = 0; k < flatObject.length(); k++) {
														flatNames.add(flatObject.getJSONObject(k).getString("flat_no"));
														flatIds.add(flatObject.getJSONObject(k).getString("id"));
													}
												}
												spinnerAdapter = new ArrayAdapter<String>(context,
														android.R.layout.simple_spinner_item, flatNames);
												// Specify the layout to use when the list of choices appears
												spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												// Apply the adapter to the spinner
												spn_HNo.setAdapter(spinnerAdapter);
												spn_HNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

													@Override
													public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
														if (index != 0) {
															txtHno.setTextColor(Color.WHITE);
														}
													}

													@Override
													public void onNothingSelected(AdapterView<?> adapterView) {
													}
												});
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onNothingSelected(AdapterView<?> adapterView) {
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the agreement line from HTML with two anchors. Their hrefs act as keys, not web
	 * addresses: the link handler opens the terms dialog for "t_and_c" and the privacy text
	 * otherwise.
	 */
	private void initTandCBtn(TextView btnTermAndCondition2) {
		Spanned s = Html.fromHtml("I AGREE TO NESTORA'S <a href='t_and_c'>TERMS & CONDITIONS</a> AND <a href='privacy'>PRIVACY POLICY.</a>");
		SpannableStringBuilder mSpannable = new SpannableStringBuilder(s);
		// Any UnderlineSpan in the first 10 characters gets a ClickableSpan laid over it that does
		// nothing on click and draws without an underline.
		UnderlineSpan[] underlines = mSpannable.getSpans(0, 10, UnderlineSpan.class);
		for (UnderlineSpan span : underlines) {
			int start = mSpannable.getSpanStart(span);
			int end = mSpannable.getSpanEnd(span);
			int flags = mSpannable.getSpanFlags(span);

			mSpannable.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
				}

				@Override
				public void updateDrawState(TextPaint textPaint) {
					textPaint.setUnderlineText(false);
				}
			}, start, end, flags);
		}
		btnTermAndCondition2.setText(mSpannable);
		btnTermAndCondition2.setLinksClickable(true);
		// The link handler must be set before stripUnderlines runs; it still finds the links
		// because the replacement spans are URLSpan subclasses.
		btnTermAndCondition2.setMovementMethod(new TextViewLinkHandler() {

			@Override
			public void onLinkClick(String url) {
				new TermAndConditionDialog(context, url.contains("t_and_c")).show();
			}
		});
		stripUnderlines(btnTermAndCondition2);
	}

	@Override
	public void afterTextChanged(Editable editableTxt) {
		String rwaName = editableTxt.toString();
		setHouseNoRaws(RwaData.getInstance().getRwaData(rwaName));
	}

	@Override
	public void beforeTextChanged(CharSequence text, int position, int replacedLenth, int incomingTxtLenth) {
	}

	@Override
	public void onTextChanged(CharSequence text, int position, int replacedLenth, int incomingTxtLenth) {
	}

	public ViewGroup getParentView() {
		return parentView;
	}

	/**
	 * Posting defers the scroll until queued layout work, such as showing txtWarning, has run, so
	 * the warning at the top is brought into view.
	 */
	private void moveUp() {
		final ScrollView scr = (ScrollView) parentView.findViewById(R.id.scrRegister);
		scr.post(new Runnable() {
			@Override
			public void run() {
				scr.fullScroll(View.FOCUS_UP);// FOCUS_UP
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_polV:
				remove(PICK_POLICE_VERIFICATION_FILE, ll_polV);
				break;

			case R.id.img_RentA:
				remove(PICK_RENT_AGREEMENT_FILE, ll_RentA);
				break;

			case R.id.img_IdP:
				remove(PICK_ID_PROOF_FILE, ll_IdP);
				break;

			case R.id.img_Elec:
				remove(PICK_ELECTRICITY_BILL_FILE, ll_Elec);
				break;

			case R.id.btnUploadPoliceVerification_ll:
				if (bitmapPV != null)
					performAction(PICK_POLICE_VERIFICATION_FILE, ll_polV);
				else
					picImage(PICK_POLICE_VERIFICATION_FILE);
				break;

			case R.id.btnUploadRentAgreement_ll:
				if (bitmapRA != null)
					performAction(PICK_RENT_AGREEMENT_FILE, ll_RentA);
				else
					picImage(PICK_RENT_AGREEMENT_FILE);
				break;

			case R.id.btnUploadIdProof_ll:
				if (bitmapIDP != null)
					performAction(PICK_ID_PROOF_FILE, ll_IdP);
				else
					picImage(PICK_ID_PROOF_FILE);
				break;

			case R.id.btnUploadElectricityBill_ll:
				if (bitmapEB != null)
					performAction(PICK_ELECTRICITY_BILL_FILE, ll_Elec);
				else
					picImage(PICK_ELECTRICITY_BILL_FILE);
				break;

			case R.id.ll_submit:
				register();
				break;

			case R.id.btnTogglePassShow:
				// A null transformation shows plain text. The selection is reset afterwards so the
				// cursor stays at the end after the transformation changes.
				if (edtPass.getTransformationMethod() instanceof PasswordTransformationMethod) {
					edtPass.setTransformationMethod(null);
					btnTogglePassShow.setImageResource(R.drawable.eye);
				} else {
					edtPass.setTransformationMethod(new PasswordTransformationMethod());
					btnTogglePassShow.setImageResource(R.drawable.eye_off);
				}
				edtPass.setSelection(edtPass.length());
				break;

			// Clears text fields, labels, errors and all four bitmaps; spinners, role buttons and
			// the flag fields keep their values.
			case R.id.btnReset:
				cBoxAgree.setChecked(false);
				btnTermAndCondition.setTextColor(Color.parseColor("#FFFFFF"));
				btnTermAndCondition.setLinkTextColor(Color.parseColor("#2576d4"));
				txtWarning.setVisibility(View.INVISIBLE);
				rwaName.setText("");
				edtName.setText("");
				edtContactDetails.setText("");
				edtPass.setText("");
				edtHno.setText("");
				btnUploadElectricityBill.setText(context.getString(R.string.upload_file));
				btnUploadIdProof.setText(context.getString(R.string.upload_file));
				btnUploadPoliceVerification.setText(context.getString(R.string.upload_file));
				btnUploadRentAgreement.setText(context.getString(R.string.upload_file));
				btnUploadElectricityBill.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
				btnUploadIdProof.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
				btnUploadPoliceVerification.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
				btnUploadRentAgreement.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
				edtName.setError(null);
				edtContactDetails.setError(null);
				edtPass.setError(null);
				edtHno.setError(null);
				recycleAllBitmap();
				break;

		}
	}

	/**
	 * Asks for external storage permission under request code 111 before opening the chooser. The
	 * listener registered on Home_Activity resumes the pick if permission is granted, so the
	 * context must be a Home_Activity.
	 */
	private void picImage(final int imageType) {

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(((Home_Activity) context),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					111);
			((Home_Activity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {

				@Override
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					switch (requestCode) {
						case 111:
							// An empty grantResults array, which can mean the request was
							// interrupted, is treated as a denial.
							if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
								getImageFromCamera(imageType);
							} else {
								new MsgDialog(context, "This app dose not have access to your photos or videos.\n"
										+ " Please allow storage permission first.").show();
							}
							break;
					}
				}
			});
		} else {
			getImageFromCamera(imageType);
		}
	}

	/**
	 * recycle() frees each bitmap's pixel memory, and nulling the field makes every later null
	 * check treat the slot as empty; a recycled bitmap must never be drawn or uploaded.
	 */
	private void recycleAllBitmap() {
		if (bitmapEB != null) {
			bitmapEB.recycle();
			bitmapEB = null;
		}
		if (bitmapIDP != null) {
			bitmapIDP.recycle();
			bitmapIDP = null;
		}
		if (bitmapPV != null) {
			bitmapPV.recycle();
			bitmapPV = null;
		}
		if (bitmapRA != null) {
			bitmapRA.recycle();
			bitmapRA = null;
		}
	}

	/**
	 * Frees only the slot named by imageType; any other value changes nothing.
	 */
	private void recycleBitmap(int imageType) {
		switch (imageType) {
			case PICK_POLICE_VERIFICATION_FILE:
				if (bitmapPV != null) bitmapPV.recycle();
				bitmapPV = null;
				break;

			case PICK_ID_PROOF_FILE:
				if (bitmapIDP != null) bitmapIDP.recycle();
				bitmapIDP = null;
				break;

			case PICK_RENT_AGREEMENT_FILE:
				if (bitmapRA != null) bitmapRA.recycle();
				bitmapRA = null;
				break;

			case PICK_ELECTRICITY_BILL_FILE:
				if (bitmapEB != null) bitmapEB.recycle();
				bitmapEB = null;
				break;

		}
	}

	/**
	 * "Remove" frees the bitmap and hides the file row. "Change" frees it and then starts a new
	 * pick for the same slot.
	 */
	private void performAction(final int imageType, final LinearLayout contentView) {
		new RemoveAttachmentConfirmationDialog(context, new RemoveAttachmentConfirmationDialog.CallBack() {

			@Override
			public void remove() {
				recycleBitmap(imageType);
				contentView.setVisibility(View.GONE);
			}

			@Override
			public void change() {
				recycleBitmap(imageType);
				picImage(imageType);
			}
		}).show();
	}

	/**
	 * requestFocus serves as both the "all valid" flag and a guard, so that only the first failing
	 * text field takes focus; the name field takes focus whenever it fails. The OTP request is
	 * sent only if the flag is still true.
	 */
	private void register() {
		boolean requestFocus = true;

		btnTermAndCondition.setTextColor(Color.parseColor("#FFFFFF"));
		btnTermAndCondition.setLinkTextColor(Color.parseColor("#2576d4"));

		// A visible row8 means spinner mode. Block, property, flat and role are checked in that
		// order, and only the first one missing is marked.
		if (parentView.findViewById(R.id.row8).getVisibility() == View.VISIBLE) {
			if (spn_Block.getSelectedItem() == null || spn_Block.getSelectedItem().toString().equalsIgnoreCase("select")) {
				txtBlock.setTextColor(Color.RED);
				requestFocus = false;
			} else if (spn_Property.getSelectedItem() == null || spn_Property.getSelectedItem().toString().equalsIgnoreCase("select")) {
				txtProperty.setTextColor(Color.RED);
				requestFocus = false;
			} else if (spn_HNo.getSelectedItem() == null || spn_HNo.getSelectedItem().toString().equalsIgnoreCase("select")) {
				txtHno.setTextColor(Color.RED);
				requestFocus = false;
			} else if (rbtTenanat.isChecked() || rbtOwner.isChecked()) {
				// The position is offset by one for the "Select" entry, matching how flatIds was
				// built.
				flat_id = flatIds.get(spn_HNo.getSelectedItemPosition() - 1);
				flat_no = spn_HNo.getSelectedItem().toString();
			} else {
				rbtTenanat.setError("Required");
				requestFocus = false;
			}
		} else if (parentView.findViewById(R.id.row6).getVisibility() == View.VISIBLE && !rbtTenanat.isChecked() && !rbtOwner.isChecked()) {
			// A typed house number still needs Owner or Tenant picked while the buttons show.
			rbtTenanat.setError("Required");
			// Marks the missing role without moving focus.
			requestFocus = false;
		}

		if (!Validation.isOnlyAlphabet(edtName, true)) {
			requestFocus = false;
			edtName.requestFocus();
		}
		// The contact field passes as either an email address or a phone number.
		if (!Validation.isEmailAddress(edtContactDetails, true) && !Validation.isPhoneNumber(edtContactDetails, true)) {
			if (requestFocus) {
				edtContactDetails.requestFocus();
			}
			requestFocus = false;
		}
		if (!Validation.hasText(edtPass)) {
			if (requestFocus) {
				edtPass.requestFocus();
			}
			requestFocus = false;
		}
		// The typed house number is required only when the association's houseno flag is 2.
		if (parentView.findViewById(R.id.edtHno).getVisibility() == View.VISIBLE) {
			if (houseNo == 2 && !Validation.hasText(edtHno)) {
				if (requestFocus) {
					edtHno.requestFocus();
				}
				requestFocus = false;
			}
		}
		// A typed house number overrides flat_no, while flat_id keeps whatever value it last had.
		if (parentView.findViewById(R.id.edtHno).getVisibility() == View.VISIBLE) {
			if (Validation.hasText(edtHno)) {
				flat_no = edtHno.getText().toString();
			}
		}
		if (!cBoxAgree.isChecked()) {
			if (requestFocus) {
				cBoxAgree.requestFocus();
			}
			btnTermAndCondition.setTextColor(Color.RED);
			btnTermAndCondition.setLinkTextColor(Color.RED);
			requestFocus = false;
		}
		// Documents are enforced only for tenants, and only those whose flag is 2 must have a
		// bitmap.
		if (rbtTenanat.isChecked()) {
			if (police_verification == 2) {
				if (bitmapPV == null) {
					btnUploadPoliceVerification.setTextColor(Color.RED);
					requestFocus = false;
				}
			}

			if (rent_agreement == 2) {
				if (bitmapRA == null) {
					btnUploadRentAgreement.setTextColor(Color.RED);
					requestFocus = false;
				}
			}

			if (id_proof == 2) {
				if (bitmapIDP == null) {
					btnUploadIdProof.setTextColor(Color.RED);
					requestFocus = false;
				}
			}

			if (electricity_bill == 2) {
				if (bitmapEB == null) {
					btnUploadElectricityBill.setTextColor(Color.RED);
					requestFocus = false;
				}
			}
		}

		// Resolves the association id; a name of one character or fewer, or one missing from the
		// list, sends "".
		if (requestFocus) {
			String s = rwaName.getText().toString();
			if (s.length() <= 1) {
				id = null;
			} else {
				id = RwaData.getInstance().getRwaList().get(s);
			}
			if (id == null) {
				id = "";
			}
			final String contact = edtContactDetails.getText().toString().trim();
			// The first step only sends an OTP to the contact. The registration upload waits for
			// VerifyOTPDialog to report success.
			String url_login = Api.API_REGISTER_SEND_OTP(contact, edtName.getText().toString().trim());

			AppController.getInstance().getJsonObjectDataFromAPI(url_login, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					if (result == null)
						new MsgDialog(context, context.getResources()
								.getString(R.string.please_check_network_connection)).show();
					else {
						try {
							if (result.getString("error").compareToIgnoreCase("success") == 0) {
								new VerifyOTPDialog(context, contact, edtName.getText().toString().trim(), new TaskListener() {
									@Override
									public void done(String... args) {
										// The role is "Owner" only if that button is checked;
										// every other case sends "Tenant".
										String url = Api.API_REGISTER_NEW(id, edtName.getText().toString().trim(),
												contact, flat_no, flat_id,
												rbtOwner.isChecked() ? "Owner" : "Tenant", Pushwoosh.getInstance().getHwid());
										// Absent attachments go into the map as null values under
										// their keys.
										HashMap<String, Bitmap> attachments = new HashMap<>();
										attachments.put(Utils.ELECTRIC_BILL, bitmapEB);
										attachments.put(Utils.ID_PROOF, bitmapIDP);
										attachments.put(Utils.POLICE_VERIFICATION, bitmapPV);
										attachments.put(Utils.RENT_AGREEMENT, bitmapRA);
										// The upload's progress dialog is handed to Home_Activity,
										// and the password goes as a form field rather than in the
										// URL.
										UploadFileToServer uploadFileToServer = new UploadFileToServer(context, url, attachments, new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject jsonObject) {
												try {
													if (jsonObject == null)
														new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
													else {
														// On success the server message is shown and this
														// registration dialog is dismissed at once; the
														// login runs only after the message is acknowledged.
														if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
															new MsgDialog(context, jsonObject.getString("success_msg"), new TaskListener() {
																@Override
																public void done(String... args) {
																	String url_login = Api.API_LOGIN(contact,
																			Pushwoosh.getInstance().getHwid());
																	// Logs in with the same contact and password,
																	// sending the password in the POST body.
																	AppController.getInstance().postJsonObjectDataFromAPI(url_login, Collections.singletonMap("password", edtPass.getText().toString()), new Response.Listener<JSONObject>() {
																		@Override
																		public void onResponse(JSONObject loginObj) {
																			try {
																				if (loginObj == null)
																					new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
																				else {
																					if (loginObj.getString("error").compareToIgnoreCase("success") == 0) {
																						// Copies the session fields into a Bundle for
																						// Home_Activity.login; any missing key throws and is
																						// caught below, so no login happens.
																						Bundle args = new Bundle();
																						args.putString("uid", loginObj.getString("uid"));
																						args.putString("rwaid", loginObj.getString("rwaid"));
																						args.putString("rwaname", loginObj.getString("rwaname"));
																						args.putString("photo", loginObj.getString("photo"));
																						JSONObject user = (JSONObject) loginObj.get("user");
																						args.putString("name", user.getString("name"));
																						args.putString("email", user.getString("email"));
																						args.putString("mobile", user.getString("mobile"));
																						args.putString("updateddate", user.getString("updateddate"));
																						args.putBoolean("is_parent", user.getBoolean("is_parent"));
																						((Home_Activity) context).login(args);
																						dialog.dismiss();
																						AppController.getInstance().postEvent("Login", "Login", "Success");
																						Utils.hideKeyboard(context);
																					}
																				}
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	}, context.getString(R.string.please_wait));
																}

																@Override
																public void fail(String s) {

																}
															}).show();
															dialog.dismiss();
															AppController.getInstance().postEvent("Register", "Register", "success");
														} else {
															// A server-side failure scrolls to the top and shows
															// its error_msg in the warning line.
															moveUp();
															txtWarning.setVisibility(View.VISIBLE);
															txtWarning.setText(jsonObject.getString("error_msg"));
															AppController.getInstance().postEvent("Register", "Register", "Fail");
														}
													}
												} catch (Exception e) {
													// Parse or runtime errors while handling the upload
													// reply are shown the same way.
													e.printStackTrace();
													moveUp();
													txtWarning.setVisibility(View.VISIBLE);
													txtWarning.setText(e.getMessage());
												}
											}
										});
										((Home_Activity) context).progressDialog = uploadFileToServer.progressDialog;
										uploadFileToServer.addField("password", edtPass.getText().toString()).execute();
									}

									@Override
									public void fail(String s) {

									}
								}).show();
							} else {
								// An OTP request failure shows the server's error_msg and stops
								// the flow.
								moveUp();
								txtWarning.setVisibility(View.VISIBLE);
								txtWarning.setText(result.getString("error_msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, context.getString(R.string.sending_otp));
		}
	}

	/**
	 * Same effect as the dialog's remove, but without confirmation; it is reached from the
	 * attachment row's remove icon.
	 */
	private void remove(int pick_file_request, LinearLayout layout) {
		recycleBitmap(pick_file_request);
		layout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the association's property tree; a null array is reported as a connection problem,
	 * and the spinners are left as they were.
	 */
	private void rwaPropertyData(String s) {
		String url = Api.API_RWA_PROPERTY_DATA(s);
		AppController.getInstance().getJsonArrayDataFromAPI(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jArray) {
				if (jArray != null) {
					initPropertyData(jArray);
				} else {
					Utils.showToast(context, "Please check your internet connection");
				}
			}
		}, "Loading...");
	}

	/**
	 * Copies the association's flags and shows or hides the upload rows. For example,
	 * police_verification 2 with the others 0 shows ll_Upload and row1 only, with a "*" on that
	 * label. A missing key throws part way through, leaving the earlier fields updated and the
	 * views untouched.
	 */
	private void setAttachmentRaws(JSONObject jObj) {
		try {
			if (jObj == null) {
				houseNo = 0;
				police_verification = 0;
				rent_agreement = 0;
				id_proof = 0;
				electricity_bill = 0;
			} else {
				houseNo = jObj.getInt("houseno");
				police_verification = jObj.getInt("police_verification");
				rent_agreement = jObj.getInt("rent_agreement");
				id_proof = jObj.getInt("id_proof");
				electricity_bill = jObj.getInt("electricity_bill");
			}

			// The section is hidden only when no document flag is above 0.
			if (police_verification <= 0 && rent_agreement <= 0 && id_proof <= 0 && electricity_bill <= 0)
				parentView.findViewById(R.id.ll_Upload).setVisibility(View.GONE);
			else
				parentView.findViewById(R.id.ll_Upload).setVisibility(View.VISIBLE);

			if (police_verification > 0)
				parentView.findViewById(R.id.row1).setVisibility(View.VISIBLE);
			else
				parentView.findViewById(R.id.row1).setVisibility(View.GONE);

			if (rent_agreement > 0)
				parentView.findViewById(R.id.row2).setVisibility(View.VISIBLE);
			else
				parentView.findViewById(R.id.row2).setVisibility(View.GONE);

			if (id_proof > 0)
				parentView.findViewById(R.id.row3).setVisibility(View.VISIBLE);
			else
				parentView.findViewById(R.id.row3).setVisibility(View.GONE);

			if (electricity_bill > 0)
				parentView.findViewById(R.id.row4).setVisibility(View.VISIBLE);
			else
				parentView.findViewById(R.id.row4).setVisibility(View.GONE);

			if (police_verification == 2) {
				btnUploadPoliceVerification.setText(context.getString(R.string.attach_police_verification) + "*");
			} else {
				btnUploadPoliceVerification.setText(context.getString(R.string.attach_police_verification));
			}

			if (rent_agreement == 2) {
				btnUploadRentAgreement.setText(context.getString(R.string.attach_rent_agreement) + "*");
			} else {
				btnUploadRentAgreement.setText(context.getString(R.string.attach_rent_agreement));
			}

			if (id_proof == 2) {
				btnUploadIdProof.setText(context.getString(R.string.attach_id_proof) + "*");
			} else {
				btnUploadIdProof.setText(context.getString(R.string.attach_id_proof));
			}

			if (electricity_bill == 2) {
				btnUploadElectricityBill.setText(context.getString(R.string.attach_electricity_bill) + "*");
			} else {
				btnUploadElectricityBill.setText(context.getString(R.string.attach_electricity_bill));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the houseno flag. A null object also hides every upload row and clears the role
	 * buttons, so a new association starts without a role.
	 */
	private void setHouseNoRaws(JSONObject jObj) {
		try {
			if (jObj == null) {
				houseNo = 0;
				parentView.findViewById(R.id.ll_Upload).setVisibility(View.GONE);
				parentView.findViewById(R.id.row1).setVisibility(View.GONE);
				parentView.findViewById(R.id.row2).setVisibility(View.GONE);
				parentView.findViewById(R.id.row3).setVisibility(View.GONE);
				parentView.findViewById(R.id.row4).setVisibility(View.GONE);
				radioGroup.clearCheck();
			} else {
				houseNo = jObj.getInt("houseno");
			}

			// Rows 5–8 are shown together; initPropertyData later hides some of them depending on
			// the property data.
			if (houseNo > 0) {
				parentView.findViewById(R.id.row5).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.row6).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.row7).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.row8).setVisibility(View.VISIBLE);
			} else {
				parentView.findViewById(R.id.row5).setVisibility(View.GONE);
				parentView.findViewById(R.id.row6).setVisibility(View.GONE);
				parentView.findViewById(R.id.row7).setVisibility(View.GONE);
				parentView.findViewById(R.id.row8).setVisibility(View.GONE);
			}

			if (houseNo == 2) {
				txtHno.setText(context.getString(R.string.your_house_no) + "*");
			} else {
				txtHno.setText(context.getString(R.string.your_house_no));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a copy of the text, swapping each URLSpan for a subclass that keeps the same URL
	 * and range but draws without an underline.
	 */
	private void stripUnderlines(TextView textView) {
		Spannable s = new SpannableString(textView.getText());
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	public class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		/**
		 * Lets URLSpan apply the link colour first, then turns the underline off.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Handles only finger-up events. It maps the touch to a character offset and reports the URL
	 * of the first link there.
	 */
	public abstract class TextViewLinkHandler extends

			LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return super.onTouchEvent(widget, text, event);
			}

			// Converts the touch to text coordinates; for example, x = 120 with 20 px left padding
			// and no scroll gives 100.
			int x = (int) event.getX();
			int y = (int) event.getY();
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = text.getSpans(off, off, URLSpan.class);
			if (link.length != 0) {
				onLinkClick(link[0].getURL());
			}
			// Up events are consumed even when no link is hit, so the base class never handles
			// them.
			return true;
		}

		public abstract void onLinkClick(String url);
	}
}
