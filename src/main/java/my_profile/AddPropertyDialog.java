/*
 * Collects an RWA/society, a house within it and an owner or tenant role, then sends them with any
 * attached document images to the add-property API. Typing the RWA name looks up that society's
 * flags, which show or hide the house-number rows and, once Tenant is tapped, the four attachment
 * rows, each marked optional or required. Picking the name from the suggestions also fetches its
 * address data and builds three cascading spinners for block, property and flat. Upload buttons
 * load a picked image file into one of four bitmap fields, and tapping a filled button offers to
 * remove or replace it. Save checks the visible fields, builds the request URL and hands the
 * bitmaps to an uploader, calling the task listener and closing on success; the casts in
 * addProperty and picImage need the context to be a Home_Activity.
 */
package my_profile;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import bravilia.AutocompleteAdapter;

import model.AppController;
import model.RwaData;

import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AddPropertyDialog extends Dialog implements View.OnClickListener {

    /**
     * These codes tag which attachment a pick, removal or loaded bitmap belongs to; onClick,
     * getImage, performAction and recycleBitmap all switch on them.
     */
    public static final int PICK_POLICE_VERIFICATION_FILE = 222;
    public static final int PICK_ID_PROOF_FILE = 333;
    public static final int PICK_ELECTRICITY_BILL_FILE = 444;
    public static final int PICK_RENT_AGREEMENT_FILE = 555;
    /**
     * The one adapter field is reassigned for the block, property and flat spinners in turn, so it
     * only ever holds the most recently built one.
     */
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Holds the flat ids parallel to the flat spinner, minus its leading "Select", so a spinner
     * position p maps to index p - 1; it is rebuilt on every property selection and stays null
     * until the first one.
     */
    ArrayList<String> flatIds;
    private Context context;
    private String propertyId = "";
    /**
     * A null bitmap means that attachment has not been picked; addProperty tests for null to
     * enforce required attachments, and onClick uses it to choose between picking and the
     * remove/change dialog.
     */
    private Bitmap bitmapIDP;
    private Bitmap bitmapEB;
    private Bitmap bitmapRA;
    private Bitmap bitmapPV;
    private TaskListener taskListener;
    private final AutoCompleteTextView rwaName;
    private TextView btnUploadElectricityBill;
    private TextView btnUploadIdProof;
    private TextView btnUploadPoliceVerification;
    private TextView btnUploadRentAgreement;
    private Spinner spn_Block;
    private Spinner spn_Property;
    private Spinner spn_HNo;
    private AutoCompleteTextView edtHno;
    private RadioButton rbtTenanat;
    private RadioButton rbtOwner;
    private RadioGroup radioGroup;
    /**
     * House-number flag read from the RWA data: above 0 shows rows 5 to 8, and 2 also adds an
     * asterisk to the label.
     */
    private int houseNo;
    private final AutocompleteAdapter propertyAdapter;
    /**
     * flat_id and flat_no start empty and are only set once all house spinners pass checking, so
     * they go to the API empty when the house rows are hidden.
     */
    private String hNo, flat_id = "", flat_no = "";
    private TextView txtHno;
    private TextView txtProperty;
    private TextView txtBlock;
    private TextView txtIdP;
    private TextView txtPoliceV;
    private TextView txtElec;
    private TextView txtRentA;
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the latest one strongly
     * until its bitmap arrives.
     */
    private Target imageTarget;
    // Attachment flags: 0 hidden, 1 optional, 2 required
    private int police_verification;
    private int rent_agreement;
    private int id_proof;
    private int electricity_bill;

    public AddPropertyDialog(Context context, TaskListener taskListener) {
        super(context, R.style.ThemeDialog);
        // Takes the enter and exit animations for the window from the same dialog style.
        getWindow().getAttributes().windowAnimations = R.style.ThemeDialog;
        setContentView(R.layout.add_property_layout);
        this.context = context;
        this.taskListener = taskListener;
        // Phones get a full-width dialog; tablets get a fixed width taken from a dimension
        // resource.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int resizeWidth = (int) context.getResources().getDimension(com.facebook.R.dimen.abc_config_prefDialogWidth);
            getWindow().setLayout(resizeWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rwaName = (AutoCompleteTextView) findViewById(R.id.edtRwaName);

        rwaName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, matching the full typed name exactly; a partial or unknown
                // name yields null, which hides the attachment rows, clears the role choice and
                // hides the house rows.
                setHouseNoRaws(RwaData.getInstance().getRwaData(editable.toString()));
            }
        });
        // The RWA names are copied into an array for the adapter, so suggestions follow the key
        // set's iteration order.
        String[] rwaNameList = new String[RwaData.getInstance().getRwaList().keySet().size()];
        RwaData.getInstance().getRwaList().keySet().toArray(rwaNameList);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, rwaNameList);
        // Suggestions appear only after three characters have been typed.
        rwaName.setThreshold(3);
        rwaName.setAdapter(adapter);

        btnUploadElectricityBill = (TextView) findViewById(R.id.btnUploadElectricityBill);
        btnUploadIdProof = (TextView) findViewById(R.id.btnUploadIdProof);
        btnUploadPoliceVerification = (TextView) findViewById(R.id.btnUploadPoliceVerification);
        btnUploadRentAgreement = (TextView) findViewById(R.id.btnUploadRentAgreement);

        spn_Block = (Spinner) findViewById(R.id.spn_Block);
        spn_Property = (Spinner) findViewById(R.id.spn_Property);
        spn_HNo = (Spinner) findViewById(R.id.spn_HNo);


        edtHno = (AutoCompleteTextView) findViewById(R.id.edtHno);
        rbtTenanat = (RadioButton) findViewById(R.id.rbtTenanat);
        rbtOwner = (RadioButton) findViewById(R.id.rbtOwner);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // The upload and save buttons all go through this dialog's onClick, which dispatches on
        // the view id.
        findViewById(R.id.btnUploadPoliceVerification).setOnClickListener(this);
        findViewById(R.id.btnUploadIdProof).setOnClickListener(this);
        findViewById(R.id.btnUploadElectricityBill).setOnClickListener(this);
        findViewById(R.id.btnUploadRentAgreement).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        edtHno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit removes the error mark left on the house-number field.
                edtHno.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rbtTenanat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Tenant rereads the attachment flags for the RWA name currently typed and
                // shows each row whose flag is above 0; it also clears the "Required" error that
                // addProperty sets on this button.
                setAttachmentRaws(RwaData.getInstance().getRwaData(rwaName.getText().toString()));
                rbtTenanat.setError(null);
            }
        });
        rbtOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owner hides all four attachment rows; their flags are left as they are, but
                // addProperty checks them only when Tenant is checked.
                findViewById(R.id.row1).setVisibility(View.GONE);
                findViewById(R.id.row2).setVisibility(View.GONE);
                findViewById(R.id.row3).setVisibility(View.GONE);
                findViewById(R.id.row4).setVisibility(View.GONE);
                rbtTenanat.setError(null);
            }
        });

        propertyAdapter = new AutocompleteAdapter(context, android.R.layout.simple_dropdown_item_1line);
        edtHno.setAdapter(propertyAdapter);
        // Choosing a house suggestion stores its id and the text that was typed to filter the
        // list, then puts the item's display name into the field.
        edtHno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = propertyAdapter.getItem(i).getName();
                propertyId = (propertyAdapter.getItem(i).getId());
                hNo = (propertyAdapter.getConstraint().toString());
                edtHno.setText(selectedItem);
            }
        });

        rwaName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The suggestion text is the RWA name used as a key into the RWA list; a name
                // shorter than two characters leaves rwaId null.
                String key = adapterView.getAdapter().getItem(i).toString();
                String rwaId = null;
                if (key.length() > 1) {
                    rwaId = RwaData.getInstance().getRwaList().get(key);
                }

                // The house autocomplete is scoped to the chosen RWA before that society's address
                // data is fetched to fill the spinners.
                propertyAdapter.setRwaId(rwaId);
                rwaPropertyData(rwaId);
            }
        });

        txtHno = (TextView) findViewById(R.id.txtHno);
        txtProperty = (TextView) findViewById(R.id.txtProperty);
        txtBlock = (TextView) findViewById(R.id.txtBlock);
        txtIdP = (TextView) findViewById(R.id.txtIdP);
        txtPoliceV = (TextView) findViewById(R.id.txtPoliceV);
        txtElec = (TextView) findViewById(R.id.txtElec);
        txtRentA = (TextView) findViewById(R.id.txtRentA);
    }

    /**
     * Checking only marks failing labels or buttons red and sends nothing until every check passes
     * and the RWA name resolves to an id.
     */
    private void addProperty() {
        boolean isValid = true;
        // Spinners and role are checked only while the house rows are shown; as an else-if chain,
        // only the first failing spinner is marked, and the role is checked only after all three
        // pass. With row8 hidden, neither is checked here.
        if (findViewById(R.id.row8).getVisibility() == View.VISIBLE) {
            if (spn_Block.getSelectedItem() == null || spn_Block.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                txtBlock.setTextColor(Color.RED);
                isValid = false;
            } else if (spn_Property.getSelectedItem() == null || spn_Property.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                txtProperty.setTextColor(Color.RED);
                isValid = false;
            } else if (spn_HNo.getSelectedItem() == null || spn_HNo.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                txtHno.setTextColor(Color.RED);
                isValid = false;
            } else if (!rbtTenanat.isChecked() && !rbtOwner.isChecked()) {
                rbtTenanat.setError("Required");
                isValid = false;
            } else {
                // Position 0 is the "Select" placeholder, which has no id, hence the minus one;
                // e.g. flats ["Select","A1","A2"] with ids ["11","12"] and "A2" chosen at position
                // 2 gives flatIds.get(1), "12".
                flat_id = flatIds.get(spn_HNo.getSelectedItemPosition() - 1);
                flat_no = spn_HNo.getSelectedItem().toString();
            }
        }
        // Unlike the spinner checks, these are separate ifs, so every missing required attachment
        // is marked at once; a flag of 1 never blocks saving.
        if (rbtTenanat.isChecked()) {
            if (police_verification == 2 && bitmapPV == null) {
                btnUploadPoliceVerification.setTextColor(Color.RED);
                isValid = false;
            }
            if (rent_agreement == 2 && bitmapRA == null) {
                btnUploadRentAgreement.setTextColor(Color.RED);
                isValid = false;
            }
            if (id_proof == 2 && bitmapIDP == null) {
                btnUploadIdProof.setTextColor(Color.RED);
                isValid = false;
            }
            if (electricity_bill == 2 && bitmapEB == null) {
                btnUploadElectricityBill.setTextColor(Color.RED);
                isValid = false;
            }
        }


        String key = rwaName.getText().toString();
        String rwaId = null;
        // The RWA is resolved again from the typed text rather than from the last suggestion
        // tapped, so a name edited after choosing is rejected here even when the other checks
        // pass.
        if (key.length() > 1) {
            rwaId = RwaData.getInstance().getRwaList().get(key);
        }

        if (rwaId == null) {
            rwaName.setError("Please select valid RWA/Society");
        } else if (isValid) {
            // All four keys always go in, holding null for attachments not picked.
            HashMap<String, Bitmap> uploadFileMap = new HashMap<>();
            uploadFileMap.put(Utils.ELECTRIC_BILL, bitmapEB);
            uploadFileMap.put(Utils.ID_PROOF, bitmapIDP);
            uploadFileMap.put(Utils.POLICE_VERIFICATION, bitmapPV);
            uploadFileMap.put(Utils.RENT_AGREEMENT, bitmapRA);


            // The role is sent as "Owner" only when that button is checked; otherwise "Tenant" is
            // sent, even if neither is checked while the house rows are hidden.
            String url = Api.API_ADD_PROPERTY(rwaId,
                    AppPreference.getInstance(context).getUserId(), flat_no, flat_id,
                    rbtOwner.isChecked() ? "Owner" : "Tenant");

            UploadFileToServer fileToServer = new UploadFileToServer(context, url, uploadFileMap, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // A null response is treated as a network failure; a response counts as
                        // success when its "error" field equals "success" ignoring case, and then
                        // the listener runs before the message is shown and the dialog closes.
                        if (object == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                        } else if (object.getString("error").compareToIgnoreCase("success") == 0) {
                            if (taskListener != null) {
                                taskListener.done();
                            }
                            new MsgDialog(context, object.getString("success_msg")).show();
                            dismiss();
                        } else {
                            new MsgDialog(context, object.getString("error_msg")).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((Home_Activity) context).progressDialog = fileToServer.progressDialog;

            fileToServer.execute();
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the dialog goes, on every dismissal path, including cancel
        // and a successful save.
        Utils.hideKeyboard(context);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                addProperty();
                break;

            // Each upload button either opens the picker when empty or, if a bitmap is already
            // held, asks whether to remove or replace it.
            case R.id.btnUploadPoliceVerification:
                if (bitmapPV != null) {
                    performAction(PICK_POLICE_VERIFICATION_FILE, btnUploadPoliceVerification);
                } else
                    picImage(PICK_POLICE_VERIFICATION_FILE);
                break;
            case R.id.btnUploadRentAgreement:
                if (bitmapRA != null) {
                    performAction(PICK_RENT_AGREEMENT_FILE, btnUploadRentAgreement);
                } else
                    picImage(PICK_RENT_AGREEMENT_FILE);
                break;
            case R.id.btnUploadIdProof:
                if (bitmapIDP != null) {
                    performAction(PICK_ID_PROOF_FILE, btnUploadIdProof);
                } else
                    picImage(PICK_ID_PROOF_FILE);
                break;
            case R.id.btnUploadElectricityBill:
                if (bitmapEB != null) {
                    performAction(PICK_ELECTRICITY_BILL_FILE, btnUploadElectricityBill);
                } else
                    picImage(PICK_ELECTRICITY_BILL_FILE);
                break;
        }
    }


    /**
     * LoadImage supplies the path of a picked image; Picasso decodes that file off the path and
     * the request code routes the bitmap to its field and button. Failure and cancel callbacks do
     * nothing, so the button keeps its previous state.
     */
    private void getImage(final int requestCode) {
        LoadImage loadImage = LoadImage.getInstance(context);
        loadImage.getImageUri(new LoadImage.LoadImageCollBack() {
            @Override
            public void imageUri(String imageUri) {
                // Skipping the memory cache keeps these bitmaps out of Picasso's cache, so one
                // later recycled by recycleBitmap is not also held there.
                Picasso.with(context).load(new File(imageUri)).skipMemoryCache().into(imageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        switch (requestCode) {
                            case PICK_POLICE_VERIFICATION_FILE:
                                bitmapPV = bitmap;
                                // Resetting the text colour also clears the red that addProperty
                                // sets when a required attachment is missing.
                                btnUploadPoliceVerification.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
                                btnUploadPoliceVerification.setText("police_verif.jpg");
                                break;

                            case PICK_RENT_AGREEMENT_FILE:
                                bitmapRA = bitmap;
                                btnUploadRentAgreement.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
                                btnUploadRentAgreement.setText("rent_agree.jpg");
                                break;

                            case PICK_ID_PROOF_FILE:
                                bitmapIDP = bitmap;
                                btnUploadIdProof.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
                                btnUploadIdProof.setText("id_proof.jpg");
                                break;

                            case PICK_ELECTRICITY_BILL_FILE:
                                bitmapEB = bitmap;
                                btnUploadElectricityBill.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
                                btnUploadElectricityBill.setText("e_bill.jpg");
                                break;
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }

            @Override
            public void taskCancel() {
            }
        }, false, false);
    }

    /**
     * Reads the "addressdetail" array from the response's first object; each entry has a
     * property_type, a property_name array and a flat array whose entries line up index by index
     * with the names. Block, property and flat spinners each start with "Select", and each level's
     * listener rebuilds the level below.
     */
    private void initPropertyData(JSONArray responseArray) {
        final ArrayList<String> propertyTypes = new ArrayList<>();
        propertyTypes.add("Select");
        try {
            final JSONArray addressDetails = responseArray.getJSONObject(0).getJSONArray("addressdetail");
            for (int i = 0; i < addressDetails.length(); i++) {
                propertyTypes.add(addressDetails.getJSONObject(i).getString("property_type"));
            }
            spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, propertyTypes);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spn_Block.setAdapter(spinnerAdapter);
            spn_Block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedType;
                    // Position 0 is the "Select" placeholder. When it is chosen, the first real
                    // type (i + 1) is still matched, so the property spinner gets an adapter.
                    // Because i is 0, that adapter holds only "Select". With no address
                    // details, no type is matched.
                    if (i != 0) {
                        // Picking a real block also turns its label back from the red that
                        // checking may have set.
                        selectedType = propertyTypes.get(i);
                        txtBlock.setTextColor(Color.WHITE);
                    } else
                        selectedType = propertyTypes.size() > 1 ? propertyTypes.get(i + 1) : "";


                    // Every entry is scanned, and each whose type matches rebuilds the property
                    // spinner, so with duplicate types the last match wins; no match leaves the
                    // property spinner as it was.
                    for (int j = 0; j < addressDetails.length(); j++) {
                        try {
                            final ArrayList<String> propertyNames = new ArrayList<>();
                            final JSONObject jsonObject = addressDetails.getJSONObject(j);
                            String type = jsonObject.getString("property_type");
                            if (type.equalsIgnoreCase(selectedType)) {
                                propertyNames.add("Select");
                                final JSONArray property = jsonObject.getJSONArray("property_name");
                                final JSONArray array = jsonObject.getJSONArray("flat");
                                // Names are added only for a real block, so the "Select"
                                // placeholder case leaves just "Select".
                                if (i != 0)
                                    for (int k = 0; k < property.length(); k++) {
                                        propertyNames.add(property.get(k).toString());
                                    }

                                spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, propertyNames);
                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spn_Property.setAdapter(spinnerAdapter);
                                spn_Property.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        final String properT = propertyNames.get(i);
                                        try {
                                            final ArrayList<String> flats = new ArrayList<>();
                                            // Ids are cleared on every property selection,
                                            // including "Select", so they always match the flat
                                            // list built next.
                                            flatIds = new ArrayList<>();
                                            flats.add("Select");
                                            if (i != 0) {
                                                txtProperty.setTextColor(Color.WHITE);
                                                // The flat entry at the same index as the chosen
                                                // name is keyed by that name; e.g. names ["Tower
                                                // A","Tower B"] with "Tower B" at position 2 reads
                                                // flat[1]["Tower B"], whose items each give a
                                                // flat_no and an id.
                                                JSONArray jsonArray = array.getJSONObject(i - 1).getJSONArray(properT);
                                                for (int k = 0; k < jsonArray.length(); k++) {
                                                    flats.add(jsonArray.getJSONObject(k).getString("flat_no"));
                                                    flatIds.add(jsonArray.getJSONObject(k).getString("id"));
                                                }
                                            }
                                            spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, flats);
                                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            spn_HNo.setAdapter(spinnerAdapter);
                                            spn_HNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // Only a real flat choice resets the label colour;
                                                    // returning to "Select" keeps any red mark.
                                                    if (position != 0) {
                                                        txtHno.setTextColor(Color.WHITE);
                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove and change both recycle the held bitmap and restore the button's default text; change
     * then opens the picker for the same attachment.
     */
    private void performAction(final int requestCode, final TextView btnUpload) {
        RemoveAttachmentConfirmationDialog confirmationDialog = new RemoveAttachmentConfirmationDialog(context, new RemoveAttachmentConfirmationDialog.CallBack() {
            @Override
            public void remove() {
                recycleBitmap(requestCode);
                btnUpload.setText(context.getString(R.string.upload_file));
            }

            @Override
            public void change() {
                recycleBitmap(requestCode);
                btnUpload.setText(context.getString(R.string.upload_file));
                picImage(requestCode);
            }
        });
        confirmationDialog.show();
    }

    private void picImage(final int requestCode) {
        // Storage permission is requested with code 111 and a listener is set on the activity to
        // resume picking once the result comes back; only code 111 is handled and the captured
        // attachment code is passed on.
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Home_Activity) context), new String[]{WRITE_EXTERNAL_STORAGE}, 111);
            ((Home_Activity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
                    switch (permissionRequestCode) {
                        case 111:
                            // An empty results array, as when the request is interrupted, is
                            // treated like a denial.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getImage(requestCode);
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });
        } else
            getImage(requestCode);
    }

    /**
     * Requires the matching bitmap to be non-null; onClick reaches this through performAction only
     * when it is. After recycle the bitmap can't be drawn, and nulling the field makes checking
     * treat it as missing and the next tap open the picker.
     */
    private void recycleBitmap(int code) {
        switch (code) {
            case PICK_POLICE_VERIFICATION_FILE:
                bitmapPV.recycle();
                bitmapPV = null;
                break;

            case PICK_RENT_AGREEMENT_FILE:
                bitmapRA.recycle();
                bitmapRA = null;
                break;

            case PICK_ID_PROOF_FILE:
                bitmapIDP.recycle();
                bitmapIDP = null;
                break;

            case PICK_ELECTRICITY_BILL_FILE:
                bitmapEB.recycle();
                bitmapEB = null;
                break;
        }
    }

    private void rwaPropertyData(String rwaId) {
        String url = Api.API_RWA_PROPERTY_DATA(rwaId);
        AppController.getInstance().getJsonArrayDataFromAPI(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A null response is taken as a network problem; otherwise the spinners are
                // rebuilt from the data.
                if (response != null) {
                    initPropertyData(response);
                } else {
                    Utils.showToast(context, "Please check your internet connection");
                }
            }
        }, "Loading...");
    }

    /**
     * A null object, meaning the typed name matched no RWA, zeroes every flag, hiding all four
     * rows and requiring nothing. A missing key throws before the rows are touched, leaving the
     * flags read so far and the old row visibility.
     */
    private void setAttachmentRaws(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                houseNo = 0;
                police_verification = 0;
                rent_agreement = 0;
                id_proof = 0;
                electricity_bill = 0;
            } else {
                rwaName.setError(null);
                houseNo = jsonObject.getInt("houseno");
                police_verification = jsonObject.getInt("police_verification");
                rent_agreement = jsonObject.getInt("rent_agreement");
                id_proof = jsonObject.getInt("id_proof");
                electricity_bill = jsonObject.getInt("electricity_bill");
            }
            // A flag above 0 shows its row, and only 2 adds an asterisk to the label; e.g.
            // police_verification 1 shows an unstarred row that never blocks saving, while 2 stars
            // it and makes addProperty refuse to save without bitmapPV.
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

            if (police_verification == 2)
                txtPoliceV.setText(context.getString(R.string.police_verification) + "*");
            else
                txtPoliceV.setText(context.getString(R.string.police_verification));
            if (rent_agreement == 2)
                txtRentA.setText(context.getString(R.string.rent_agreement) + "*");
            else
                txtRentA.setText(context.getString(R.string.rent_agreement));
            if (id_proof == 2)
                txtIdP.setText(context.getString(R.string.id_proof) + "*");
            else
                txtIdP.setText(context.getString(R.string.id_proof));
            if (electricity_bill == 2)
                txtElec.setText(context.getString(R.string.electricity_bill) + "*");
            else
                txtElec.setText(context.getString(R.string.electricity_bill));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every RWA name edit; a null object also clears the owner/tenant choice, so a role
     * must be picked again once the name matches. Attachment rows are refreshed from the Tenant
     * button, not from here.
     */
    private void setHouseNoRaws(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                houseNo = 0;
                findViewById(R.id.row1).setVisibility(View.GONE);
                findViewById(R.id.row2).setVisibility(View.GONE);
                findViewById(R.id.row3).setVisibility(View.GONE);
                findViewById(R.id.row4).setVisibility(View.GONE);
                radioGroup.clearCheck();
            } else {
                houseNo = jsonObject.getInt("houseno");
            }

            // addProperty checks the spinners whenever row8 is visible, so houseNo values 1 and 2
            // are checked alike and differ only in the asterisk.
            if (houseNo > 0) {
                findViewById(R.id.row5).setVisibility(View.VISIBLE);
                findViewById(R.id.row6).setVisibility(View.VISIBLE);
                findViewById(R.id.row7).setVisibility(View.VISIBLE);
                findViewById(R.id.row8).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.row5).setVisibility(View.GONE);
                findViewById(R.id.row6).setVisibility(View.GONE);
                findViewById(R.id.row7).setVisibility(View.GONE);
                findViewById(R.id.row8).setVisibility(View.GONE);
            }
            if (houseNo == 2)
                txtHno.setText(context.getString(R.string.your_house_no) + "*");
            else
                txtHno.setText(context.getString(R.string.your_house_no));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
