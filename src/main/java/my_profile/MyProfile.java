/*
 * Drives a profile screen inside a host activity. It wraps the profile layout and fetches the
 * user's profile the first time it is shown. It then fills the fields, rows and checkboxes, and
 * lets the user edit, switch property, change the photo and save. The view stays hidden until
 * load() gets a successful reply. edit() snapshots the current values and unlocks the inputs, and
 * revert() either restores that snapshot or, after a successful save, only locks the inputs again.
 * Photo changes go through a chooser, a cropper and Picasso, leaving a bitmap that save() uploads
 * with the profile fields; the host context is cast to Home_Activity, SuperActivity and
 * AppCompatActivity along the way.
 */
package my_profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.Api;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dialogs.MsgDialog;

import image_upload.UploadFileToServer;

import java.io.File;
import java.util.regex.Pattern;

import model.AppController;

import my_interface.OnActivityResultListener;
import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.MyMediaClass;

import utils.AppPreference;
import utils.CircleTransform;
import utils.Utils;
import utils.Validation;

import views.check_box.SmoothCheckBox;

/**
 * One listener serves every button this class wires up, and onClick tells them apart by view id.
 */
public class MyProfile implements View.OnClickListener {
    /**
     * Request code for the image chooser. The same result listener also receives the cropper's
     * result, so this code keeps the pick step apart from the crop step.
     */
    private static final int PICK_IMAGE_CAMERA_REQUEST = 1235;
    private Context context;
    private ViewGroup view;
    private EditText edtDname, edtFname, edtLname, edtEmail, edtMobile, edtLandline, edt_vms, edtPass, edtRwaName, edtHouseNo;
    private ImageView imgProPic;
    /**
     * emailChecked, mobileChecked and isHead (next line) hold the checkbox states captured in
     * edit() and refreshed after a successful save; revert() always puts the three checkboxes back
     * to these values.
     */
    private boolean emailChecked, mobileChecked;
    private boolean isHead;
    private TextView btnEdit, btnRevert, btnChangePic, btnSwitchProperty, btnSave;
    /**
     * property_id and rwaId are the saved ids from the last load or save. propertyIdNew and
     * rwaNewId hold a pending choice from the switch-property dialog and are null when nothing is
     * pending, so every read falls back to the saved id.
     */
    private String property_id, propertyIdNew, rwaId, rwaNewId, rwaName, propertytrnid;
    /**
     * Set by load() once a reply has been handled; while false, show() fetches the profile again.
     */
    private boolean isLoaded;
    /**
     * The approvedrwalist array from the profile reply, used to decide whether switching property
     * is offered and handed to the selection dialog.
     */
    private JSONArray propertyList;
    private View passLayout;
    private ImageView btnTogglePassShow;
    /**
     * Photo drawable captured when the loaded picture arrives; revert(false) puts it back when an
     * edit is cancelled.
     */
    private Drawable actualImg;
    /**
     * Text snapshot taken by edit(), restored by revert(false) when the user cancels.
     */
    private String dName, fName, lName, email, mobile, landline, pass, houseNo,vms_secondary;
    LinearLayout emailRow,phoneRow,vmsSecondaryRow;
    private SmoothCheckBox checkBoxHeadOfFamily,checkBoxDEmailInRWADirectory,checkBoxDMobileInRWADirectory;

    /**
     * Inflates the profile layout with no parent and hands it to the two-argument constructor.
     */
    public MyProfile(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.my_profile_layout, null), context);
    }

    /**
     * The passed view must be a ViewGroup containing every id looked up below, since each result
     * is used straight away for listeners and state.
     */
    public MyProfile(View view, Context context) {
        this.view = (ViewGroup) view;
        // Kept hidden until load() receives a successful reply.
        this.view.setVisibility(View.GONE);
        this.context = context;
// Find fields
        imgProPic = (ImageView) view.findViewById(R.id.imgProfile);
        edtDname = (EditText) view.findViewById(R.id.edtDName);
        edtFname = (EditText) view.findViewById(R.id.edtFName);
        edtLname = (EditText) view.findViewById(R.id.edtLName);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtMobile = (EditText) view.findViewById(R.id.edtMno);
        edtLandline = (EditText) view.findViewById(R.id.edtLLno);
        edt_vms = (EditText) view.findViewById(R.id.edt_vms);
        edtPass = (EditText) view.findViewById(R.id.edtPass);
        edtRwaName = (EditText) view.findViewById(R.id.edtRwaName);
        edtHouseNo = (EditText) view.findViewById(R.id.edtHouseNo);
        passLayout = view.findViewById(R.id.passLayout);
        btnTogglePassShow = (ImageView) view.findViewById(R.id.btnTogglePassShow);
        btnTogglePassShow.setOnClickListener(this);
        // The show/hide password icon only appears in edit mode.
        btnTogglePassShow.setVisibility(View.GONE);
// Find buttons
        btnEdit = (TextView) view.findViewById(R.id.btnEdit);
        btnRevert = (TextView) view.findViewById(R.id.btnRevert);
        btnSwitchProperty = (TextView) view.findViewById(R.id.btnSwitchProperty);
        btnSave = (TextView) view.findViewById(R.id.btnSave);
        // Find hide/show layouts
        emailRow = (LinearLayout) view.findViewById(R.id.row2);
        phoneRow = (LinearLayout) view.findViewById(R.id.row3);
        vmsSecondaryRow = (LinearLayout) view.findViewById(R.id.linearLayout12);
        // Find checkboxes
        checkBoxDEmailInRWADirectory = (SmoothCheckBox) view.findViewById(R.id.checkBoxDEmailInRWADirectory);
        checkBoxDMobileInRWADirectory = (SmoothCheckBox) view.findViewById(R.id.checkBoxDMobileInRWADirectory);
        checkBoxHeadOfFamily = (SmoothCheckBox) view.findViewById(R.id.checkBoxHeadOfFamily);

        // Checkboxes are read-only outside edit mode; edit() enables them and revert() disables
        // them again.
        checkBoxHeadOfFamily.setEnabled(false);
        checkBoxDEmailInRWADirectory.setEnabled(false);
        checkBoxDMobileInRWADirectory.setEnabled(false);

// Register click listeners
        btnEdit.setOnClickListener(this);
        btnRevert.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSwitchProperty.setOnClickListener(this);

        btnChangePic = (TextView) view.findViewById(R.id.btnChangePic);
        // Photo changing is off until edit() turns it on.
        btnChangePic.setVisibility(View.INVISIBLE);
        btnChangePic.setEnabled(false);
        btnChangePic.setOnClickListener(this);
    }

    /**
     * Switches into edit mode: shows Revert and Save instead of Edit, unlocks the inputs, and
     * records every value that revert(false) may need to restore.
     */
    private void edit() {
        btnEdit.setVisibility(View.GONE);
        btnRevert.setVisibility(View.VISIBLE);
        try {
            // Switch Property is offered when the approved list has more than one entry, or its
            // first entry holds more than one property.
            if ((propertyList != null && propertyList.length() > 1) || (propertyList.length() != 0 && propertyList.getJSONObject(0).getJSONArray("property").length() > 1))
                btnSwitchProperty.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        btnSave.setVisibility(View.VISIBLE);
        edtDname.setEnabled(true);
        edtFname.setEnabled(true);
        edtLname.setEnabled(true);
        edtEmail.setEnabled(true);
        edtMobile.setEnabled(true);
        edtLandline.setEnabled(true);
        edt_vms.setEnabled(true);
        edtPass.setEnabled(true);
        // Snapshot of the current text, taken before the user can change it.
        dName = edtDname.getText().toString();
        fName = edtFname.getText().toString();
        lName = edtLname.getText().toString();
        email = edtEmail.getText().toString();
        mobile = edtMobile.getText().toString();
        landline = edtLandline.getText().toString();
        vms_secondary = edt_vms.getText().toString();
        pass = edtPass.getText().toString();
        rwaName = edtRwaName.getText().toString();
        houseNo = edtHouseNo.getText().toString();
        // Gives the password box an editable look and shows the eye_off icon, matching the masked
        // state the field is in.
        passLayout.setBackgroundResource(R.drawable.white_rounded_rect);
        btnTogglePassShow.setVisibility(View.VISIBLE);
        btnTogglePassShow.setImageResource(R.drawable.eye_off);
        checkBoxHeadOfFamily.setEnabled(true);
        checkBoxDEmailInRWADirectory.setEnabled(true);
        checkBoxDMobileInRWADirectory.setEnabled(true);

        // Checkbox snapshot, so a cancelled edit can undo ticks made while editing.
        isHead = checkBoxHeadOfFamily.isChecked();
        emailChecked = checkBoxDEmailInRWADirectory.isChecked();
        mobileChecked = checkBoxDMobileInRWADirectory.isChecked();

        btnChangePic.setVisibility(View.VISIBLE);
        btnChangePic.setEnabled(true);
    }

    /**
     * Starts the chooser from MyMediaClass, then crops the chosen image to a 1:1 oval and shows
     * it. The cropped image is held as the bitmap that save() later uploads.
     */
    private void getImageFromCamera() {
        Intent pickerIntent = MyMediaClass.getPickImageChooserIntent(context, "", false);
         ((AppCompatActivity) context).startActivityForResult(pickerIntent, PICK_IMAGE_CAMERA_REQUEST);

        ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == PICK_IMAGE_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                    // The path is read from the chooser intent itself, not from the returned data;
                    // it is the source used whenever the result carries no image URI.
                    String filePath = pickerIntent.getStringExtra("file_path");
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        // A result with data but no URI is handled like a result with no data at
                        // all: the crop starts from the stored file path.
                        if (selectedImageUri == null)
                            CropImage.activity(Uri.parse(filePath))
                                    .setCropShape(CropImageView.CropShape.OVAL)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setAspectRatio(1, 1)
                                    .start((AppCompatActivity) context);
                        else
                            CropImage.activity(selectedImageUri)
                                    .setCropShape(CropImageView.CropShape.OVAL)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setAspectRatio(1, 1)
                                    .start((AppCompatActivity) context);
                    } else {
                        CropImage.activity(Uri.parse(filePath))
                                .setCropShape(CropImageView.CropShape.OVAL)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAspectRatio(1, 1)
                                .start((AppCompatActivity) context);
                    }
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = result.getUri();
                        // Loads the cropped file from disk through CircleTransform, so the preview
                        // appears round like the loaded profile photo.
                        Picasso.with(context).load(new File(resultUri.getPath())).transform(new CircleTransform()).into(imgProPic, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The bitmap is taken from the rendered drawable, so it already
                                // carries the circle transform; save() uploads this object.
                                bitmap = ((BitmapDrawable) imgProPic.getDrawable()).getBitmap();
                            }

                            @Override
                            public void onError() {
                                imgProPic.getDrawable();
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
    * New photo to upload, set only after a crop loads successfully; it stays null until then, and
    * revert(false) clears it.
    */
   private Bitmap bitmap;

    /**
     * Validates, builds the save URL from the current inputs and pending ids, then uploads it with
     * the bitmap and password. On success it writes the new values back to the fields, preferences
     * and host, then leaves edit mode with revert(true).
     */
    private void save() {

        if (validate()) {
            // A pending property or RWA choice from the dialog takes priority over the saved id.
            // The mobile number is passed through Utils.updateNumber before it goes into the URL.
            String url = Api.API_MY_PROFILE_SAVE(
                    propertyIdNew == null ? property_id : propertyIdNew,
                    AppPreference.getInstance(context).getUserId(),
                    rwaNewId == null ? rwaId : rwaNewId,
                    edtDname.getText().toString(),
                    edtHouseNo.getText().toString(),
                    edtFname.getText().toString(),
                    edtLname.getText().toString(),
                    edtEmail.getText().toString(),
                    Utils.updateNumber(edtMobile.getText().toString()),
                    edtLandline.getText().toString(),
                    edt_vms.getText().toString(),
                    propertytrnid,checkBoxDEmailInRWADirectory.isChecked(),checkBoxDMobileInRWADirectory.isChecked(),checkBoxHeadOfFamily.isChecked());

            // The reply is a JSON object whose "error" field holds "success" on success; otherwise
            // its error_msg is shown in a dialog.
            UploadFileToServer task = new UploadFileToServer(context, Utils.PROFILE_IMAGE_FILE, url, bitmap, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // compareToIgnoreCase returning 0 means "error" equals "success" ignoring
                        // case, e.g. "Success".
                        if (response.getString("error").compareToIgnoreCase("success") == 0) {
                            Utils.showToast(context, response.getString("success_msg"));
                            // Adopts the pending RWA and updates the house and RWA-name snapshots,
                            // so later revert(false) calls restore the saved values.
                            rwaId = rwaNewId == null ? rwaId : rwaNewId;
                            houseNo = edtHouseNo.getText().toString();
                            rwaName = edtRwaName.getText().toString();
// update preferences
                            Bundle bundle = new Bundle();
                            String dname = edtDname.getText().toString();
                            // With an empty display name, first and last names are joined by one
                            // space: first "Ann" and last "Lee" give "Ann Lee".
                            bundle.putString("dname", dname.length() == 0 ? edtFname.getText().toString() + " " + edtLname.getText().toString() : dname);
                            bundle.putString("email", edtEmail.getText().toString());
                            bundle.putString("rwaid", rwaId);
                            bundle.putString("rwaname", rwaName);
                            String url = response.getString("profilephoto");

                            // The photo entry is written only when the reply's URL is longer than
                            // one character, so an empty value keeps the stored photo.
                            if (url.length() > 1)
                                bundle.putString("photo", url);
                            AppPreference.getInstance(context).update(bundle);
                            ((Home_Activity) context).update();
                            // This comparison must run before property_id is overwritten on the
                            // next statement, otherwise the old and new ids would always match. A
                            // real property change makes the host log in again.
                            if (propertyIdNew != null && property_id.compareToIgnoreCase(propertyIdNew) != 0) ((Home_Activity) context).login(null);

                            property_id = propertyIdNew == null ? property_id : propertyIdNew;
                            edtDname.setEnabled(false);
                            edtFname.setEnabled(false);
                            edtLname.setEnabled(false);
                            edtEmail.setEnabled(false);
                            edtMobile.setEnabled(false);
                            // Shows the normalised number that was actually sent, not the raw text
                            // the user typed.
                            edtMobile.setText(Utils.updateNumber(edtMobile.getText().toString()));
                            edtLandline.setEnabled(false);
                            edtPass.setEnabled(false);
                            // The snapshots are refreshed before revert(true), because revert()
                            // sets the checkboxes from these fields; otherwise the saved ticks
                            // would be undone.
                            isHead = checkBoxHeadOfFamily.isChecked();
                            emailChecked = checkBoxDEmailInRWADirectory.isChecked();
                            mobileChecked = checkBoxDMobileInRWADirectory.isChecked();
                            revert(true);
                        } else {
                            // Failed save: the form stays in edit mode with the user's input
                            // intact.
                            new MsgDialog(context, response.getString("error_msg")).show();
                        }

                    } catch (Exception e) {
                        // Any JSON or cast problem while handling the reply is reported as a toast
                        // with the exception message.
                        Utils.showToast(context, e.getMessage());
                    }
                }
            }, null);
            ((Home_Activity) context).progressDialog = task.progressDialog;
            // The password travels as a separate upload field named "password" rather than in the
            // URL.
            task.addField("password", edtPass.getText().toString()).execute();
        }
    }

    /**
     * Runs every check without stopping at the first failure, so each bad field shows its own
     * error at once. Returns true only if all checks pass.
     */
    private boolean validate() {
        boolean valid = true;
        if (!Validation.isOnlyAlphabet(edtFname, true)) {
            valid = false;
        }
        if (!Validation.isOnlyAlphabet(edtLname, false)) {
            valid = false;
        }
        if (!Validation.isEmailAddress(edtEmail, false)) {
            valid = false;
        }
        if (!Validation.isPhoneNumber(edtMobile, false)) {
            valid = false;
        }
        // Empty VMS is allowed. Otherwise it must be an optional "91" or "0" prefix followed by
        // exactly ten digits, so "9876543210", "09876543210" and "919876543210" pass while "12345"
        // fails.
        if (edt_vms.getText().toString().trim().length() > 0 && !((Pattern.matches("^((91)|0?)[0123456789]\\d{9}$", edt_vms.getText())))) {
            edt_vms.setError("Invalid Mobile No.");
            valid = false;
        }
        if (!Validation.isOnlyNumber(edtLandline, false)) {
            valid = false;
        }
        // An empty password is always rejected.
        if (edtPass.getText().length() == 0) {
            edtPass.setError("Required");
            valid = false;
        }
        // Empty fields are not caught by the email and mobile checks above; this catches the case
        // where both are empty with a dialog.
        if (edtEmail.length() == 0 && edtMobile.length() == 0) {
            new MsgDialog(context, "Please enter atleast your valid Email id or Mobile No. in proper format.").show();
            valid = false;
        }

        return valid;
    }

    public ViewGroup getParentView() {
        return this.view;
    }

    /**
     * Handles the profile reply. A null reply means a network problem and leaves isLoaded false.
     * On success it fills the fields, stores the ids, sets the checkboxes, loads the photo and
     * updates preferences and the host. A "user does not exist" reply logs the user out and
     * restarts the home screen.
     */
    public void load(JSONObject response) {
        try {
            if (response == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                if (response.getString("error").compareToIgnoreCase("success") == 0) {
                    // Stored for the switch-property check in edit() and for the selection dialog.
                    propertyList = response.getJSONArray("approvedrwalist");
                    view.setVisibility(View.VISIBLE);
                    JSONObject temp = response.getJSONArray("myprofile").getJSONObject(0);

                    edtDname.setText(temp.getString("displayname"));
                    edtFname.setText(temp.getString("firstname"));
                    edtLname.setText(temp.getString("lastname"));
                    edtEmail.setText(temp.getString("email"));
                    edtMobile.setText(temp.getString("mobile"));

                    // The email and phone rows follow the server's "true"/other strings, ignoring
                    // case.
                    if(temp.getString("showemail").equalsIgnoreCase("true")){
                        emailRow.setVisibility(view.VISIBLE);
                    }else{
                        emailRow.setVisibility(view.GONE);
                    }

                    if(temp.getString("showphone").equalsIgnoreCase("true")){
                        phoneRow.setVisibility(view.VISIBLE);
                    }else{
                        phoneRow.setVisibility(view.GONE);
                    }

                    edtMobile.setText(temp.getString("mobile"));
                    edtLandline.setText(temp.getString("landline"));
                    edtPass.setText(temp.getString("password"));
                    edtHouseNo.setText(temp.getString("streetname"));
                    edtRwaName.setText(temp.getString("rwaname"));
                    property_id = temp.getString("property_id");
                    rwaId = temp.getString("rwa_id");
                    rwaName = edtRwaName.getText().toString();
                    propertytrnid = temp.getString("propertytrnid");

                    // The secondary VMS row is shown only when the server enables it and a
                    // non-empty RWA id is already stored in preferences.
                    if((temp.getInt("is_secondary_option") == 1) && (AppPreference.getInstance(AppController.getGlobalContext()).getRwaid().length()>0)){
                        vmsSecondaryRow.setVisibility(view.VISIBLE);
                        String vmsSecondaryNo = temp.getString("vms_secondary_no");

                        // An empty value or the literal text "null" from the server is shown as an
                        // empty box.
                        if(vmsSecondaryNo.isEmpty() || vmsSecondaryNo.equalsIgnoreCase("null"))
                            edt_vms.setText("");
                        else
                            edt_vms.setText(temp.getString("vms_secondary_no"));

                    }

                    // The add-member permission from the reply is written straight into
                    // preferences.
                    AppPreference.getInstance(context).setIsAllowedToAddMembers(temp.getBoolean("is_allowed_add_member"));

                    // The server sends these flags as integers; only 1 ticks a box, so 0 or any
                    // other value leaves it clear.
                    checkBoxDEmailInRWADirectory.setChecked(temp.getInt("edisplayinrwa") == 1 ? true : false);
                    checkBoxDMobileInRWADirectory.setChecked(temp.getInt("displayinrwa") == 1 ? true : false);
                    checkBoxHeadOfFamily.setChecked(temp.getInt("headoffamily") == 1 ? true : false);


                    // The photo is fitted to the view and cropped to a circle; only a successful
                    // load records actualImg.
                    Picasso.with(context).load(temp.getString("profilephoto")).fit().transform(new CircleTransform()).into(imgProPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            actualImg = imgProPic.getDrawable();
                        }

                        @Override
                        public void onError() {
                            // On failure the default picture is shown, and actualImg is not
                            // updated from this load.
                            imgProPic.setImageDrawable(context.getResources().getDrawable(R.drawable.default_profile));
                        }
                    });

                    // Mirrors the loaded profile into preferences. An empty display name keeps the
                    // name already stored there.
                    Bundle bundle = new Bundle();
                    if (edtDname.getText().length() > 0) {
                        bundle.putString("dname", edtDname.getText().toString());
                    } else {
                        bundle.putString("dname", AppPreference.getInstance(context).getMyName());
                    }
                    bundle.putString("email", edtEmail.getText().toString());
                    bundle.putString("rwaid", rwaId);
                    bundle.putString("rwaname", rwaName.toString());

                    String url = temp.getString("profilephoto");

                    if (url.length() > 1)
                        bundle.putString("photo", url);

                    AppPreference.getInstance(context).update(bundle);
                    ((Home_Activity) AppController.getInstance().getContext()).update();

                } else if (response.getString("error").equalsIgnoreCase("true") && response.has("user_exist")) {
                    // Only user_exist "false" logs out and reopens Home_Activity. Any other value
                    // in this branch does nothing but still marks the screen as loaded.
                    if (response.getString("user_exist").equalsIgnoreCase("false")) {
                        Toast.makeText(context, response.getString("error_msg"), Toast.LENGTH_SHORT).show();
                        ((Home_Activity) AppController.getInstance().getContext()).logout();
                        Intent i = new Intent(context, Home_Activity.class);
                        context.startActivity(i);
                    }

                } else {
                    // Other failures keep the view's space but hide its contents, and show the
                    // server message.
                    view.setVisibility(View.INVISIBLE);
                    new MsgDialog(context, response.getString("error_msg")).show();
                }
                // Reached for every non-null reply handled without an exception, error replies
                // included, so show() will not fetch again after those.
                isLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or cast failure hides the view and leaves isLoaded false, so the next show()
            // retries.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEdit) {
            edit();
        } else if (v.getId() == R.id.btnTogglePassShow) {
            // A PasswordTransformationMethod means the text is masked. Removing it reveals the
            // password and switches the icon, and setting it again re-masks.
            if (edtPass.getTransformationMethod() instanceof PasswordTransformationMethod) {
                edtPass.setTransformationMethod(null);
                btnTogglePassShow.setImageResource(R.drawable.eye);
            } else {
                edtPass.setTransformationMethod(new PasswordTransformationMethod());
                btnTogglePassShow.setImageResource(R.drawable.eye_off);
            }
            // Changing the transformation does not move the cursor by itself; this puts it back at
            // the end of the text.
            edtPass.setSelection(edtPass.length());
        } else if (v.getId() == R.id.btnRevert) {
            revert(false);
        } else if (v.getId() == R.id.btnSave) {
            save();
        } else if (v.getId() == R.id.btnSwitchProperty) {
            // The dialog is told which property is current: a pending choice if there is one,
            // otherwise the saved one.
            new SelectPropertyDialog(context, propertyList, propertyIdNew == null ? property_id : propertyIdNew, new TaskListener() {
                @Override
                public void done(String... result) {
                    // Result order is property id, RWA id, house number, RWA name. The values stay
                    // pending until save() sends them or revert() clears them.
                    propertyIdNew = result[0];
                    rwaNewId = result[1];
                    edtRwaName.setText(result[3]);
                    edtHouseNo.setText(result[2]);
                }

                @Override
                public void fail(String error) {
                }
            }).show();
        } else if (v.getId() == R.id.btnChangePic) {
            // Storage permission is checked first; if it is already granted, the chooser opens at
            // once.
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(permissionCheck==PackageManager.PERMISSION_GRANTED) {
                getImageFromCamera();
            }else{
                // Request code 111 is the value matched in the listener below. The listener is set
                // on the host after the request is made.
                ActivityCompat.requestPermissions((Home_Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                ((Home_Activity)context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        switch (requestCode){
                            case 111:{
                                // An empty result array, which is possible when the request is
                                // interrupted, is treated as a denial.
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                                    getImageFromCamera();
                                }else{
                                    new MsgDialog(context,"This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Leaves edit mode. False restores the snapshot from edit(), including the photo, and drops
     * any new bitmap. True keeps the current text after a save. Both paths lock the inputs, clear
     * errors and pending property choices, and reset the checkboxes from the stored states.
     */
    public void revert(Boolean isProfileSave) {
        // Acts only while in edit mode, when Edit is hidden; outside edit mode the call changes
        // nothing.
        if (btnEdit.getVisibility() == View.GONE) {
            btnEdit.setVisibility(View.VISIBLE);
            btnRevert.setVisibility(View.GONE);
            btnSwitchProperty.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
            if (!isProfileSave) {
                imgProPic.setImageDrawable(actualImg);
                bitmap = null;
                edtDname.setText(dName);
                edtFname.setText(fName);
                edtLname.setText(lName);
                edtEmail.setText(email);
                edtMobile.setText(mobile);
                edt_vms.setText(vms_secondary);
                edtLandline.setText(landline);
                edtPass.setText(pass);
                edtRwaName.setText(rwaName);
                edtHouseNo.setText(houseNo);
            }
            btnChangePic.setVisibility(View.INVISIBLE);
            btnChangePic.setEnabled(false);
            edtDname.setEnabled(false);
            edtFname.setEnabled(false);
            edtLname.setEnabled(false);
            edtEmail.setEnabled(false);
            edtMobile.setEnabled(false);
            edtLandline.setEnabled(false);
            edt_vms.setEnabled(false);
            edtPass.setEnabled(false);
            edtDname.setError(null);
            edtFname.setError(null);
            edtLname.setError(null);
            edtEmail.setError(null);
            edtMobile.setError(null);
            edtLandline.setError(null);
            edtPass.setError(null);
            // Discards any property chosen in the dialog, so the next save falls back to the saved
            // ids.
            propertyIdNew = null;
            rwaNewId = null;
            passLayout.setBackgroundDrawable(null);
            btnTogglePassShow.setVisibility(View.GONE);
            // Always re-masks the password, whatever the toggle showed while editing.
            edtPass.setTransformationMethod(new PasswordTransformationMethod());
            checkBoxHeadOfFamily.setEnabled(false);
            checkBoxDEmailInRWADirectory.setEnabled(false);
            checkBoxDMobileInRWADirectory.setEnabled(false);
            // After a cancel this undoes changed ticks. After a save, the fields were refreshed
            // first, so the saved ticks remain.
            checkBoxHeadOfFamily.setChecked(isHead);
            checkBoxDEmailInRWADirectory.setChecked(emailChecked);
            checkBoxDMobileInRWADirectory.setChecked(mobileChecked);
        }
    }


    /**
     * Reports the screen to analytics on every call, but fetches the profile only until a reply
     * has been handled.
     */
    public void show() {
        // Report the screen view
        AppController.getInstance().postScreen("My Profile Screen");
        if (!isLoaded) {
            // The request goes out after a 500 ms delay, and its reply is passed to load().
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The profile request is built from the user id stored in preferences.
                    String url = Api.API_MY_PROFILE(AppPreference.getInstance(context).getUserId());
                    AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            load(response);
                        }
                    }, context.getString(R.string.loading));
                }
            }, 500);
        }
    }
}
