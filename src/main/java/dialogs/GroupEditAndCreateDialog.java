/*
 * Shows a full-screen dialog for creating a new group, or editing one when a JSON object of
 * existing group data is passed in. The constructor wires the views, fills them from that data in
 * edit mode, and makes the three visibility rows behave as one choice. Tapping the picture button
 * checks storage permission, then loads a picked image into the bitmap field. Submit checks the
 * name and description, builds a create or edit API URL, and saveData uploads it together with
 * that bitmap. On a successful response the dialog closes and the TaskListener is told.
 */
package dialogs;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.Home_Activity;
import com.branodex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import image_handling.LoadImage;

import image_upload.UploadFileToServer;

import java.io.File;

import model.AppController;

import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

import views.check_box.SmoothCheckBox;

public class GroupEditAndCreateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private SmoothCheckBox cbOnlyRwa, cbEveryOne, cbPrivate;
    /**
     * Picked group image; stays null until getImage succeeds, and is sent with every save.
     */
    private Bitmap bitmap;
    private Button btnUpload;
    private TaskListener taskListener;
    private EditText edtGName, edtGDesc;
    /**
     * Null means create mode; otherwise the group being edited, which decides the title, button
     * label and which API onClick calls.
     */
    private JSONObject groupData;
    /**
     * Group id read from groupData, used only by saveGroup; stays null if reading the JSON fails
     * before it is set.
     */
    private String id;
    private TextView btnSubmit;

    public GroupEditAndCreateDialog(Context context, JSONObject groupData, TaskListener taskListener) {
        super(context, R.style.DialogCustomTheme);
        setContentView(R.layout.create_group_layout);

        // -1 is MATCH_PARENT for both width and height, so the dialog fills the window.
        getWindow().setLayout(-1, -1);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;


        this.context = context;
        this.groupData = groupData;
        this.taskListener = taskListener;
        findViewById(R.id.imgShadow).setVisibility(View.GONE);

        btnUpload = (Button) findViewById(R.id.btnUploadPic);
        btnUpload.setOnClickListener(this);

        edtGName = (EditText) findViewById(R.id.edtGroupName);
        edtGDesc = (EditText) findViewById(R.id.edtGroupDesc);
        cbOnlyRwa = (SmoothCheckBox) findViewById(R.id.cbOnlyRwa);
        cbEveryOne = (SmoothCheckBox) findViewById(R.id.cbEveryone);
        cbPrivate = (SmoothCheckBox) findViewById(R.id.cbPrivate);

        btnSubmit = (TextView) findViewById(R.id.btnCreateGoroup);
        btnSubmit.setOnClickListener(this);

        layoutEveryone = ((LinearLayout) findViewById(R.id.rbEveryone));
        layoutOnlyRwa = ((LinearLayout) findViewById(R.id.rbOnlyRWA));
        layoutPrivate = ((LinearLayout) findViewById(R.id.rbPrivate));


        // Clears any touch listener on the three boxes; the choice is driven by the row click
        // handlers set below.
        cbEveryOne.setOnTouchListener(null);
        cbOnlyRwa.setOnTouchListener(null);
        cbPrivate.setOnTouchListener(null);

        // Each row handler checks its own box and unchecks the other two, so only one visibility
        // option stays checked.
        findViewById(R.id.rbEveryone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cbEveryOne.isChecked())
                    cbEveryOne.setChecked(true, true);
                if (cbPrivate.isChecked())
                    cbPrivate.setChecked(false, true);

                if (cbOnlyRwa.isChecked())
                    cbOnlyRwa.setChecked(false, true);
            }
        });
        // With no stored Rwaid, only the everyone row gets a handler and everyone is pre-checked,
        // so the other two rows do not react to taps.
        if (AppPreference.getInstance(context).getRwaid().length() != 0) {
            findViewById(R.id.rbOnlyRWA).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cbOnlyRwa.isChecked())
                        cbOnlyRwa.setChecked(true, true);
                    if (cbPrivate.isChecked())
                        cbPrivate.setChecked(false, true);

                    if (cbEveryOne.isChecked())
                        cbEveryOne.setChecked(false, true);
                }
            });

            findViewById(R.id.rbPrivate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cbPrivate.isChecked())
                        cbPrivate.setChecked(true, true);
                    if (cbEveryOne.isChecked())
                        cbEveryOne.setChecked(false, true);

                    if (cbOnlyRwa.isChecked())
                        cbOnlyRwa.setChecked(false, true);
                }
            });


        } else {
            cbEveryOne.setChecked(true, false);

        }

        ((ImageView) findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);

        ImageView btnMenu = ((ImageView) findViewById(R.id.img_spidey_icon));
        btnMenu.setImageResource(R.drawable.back_arrow);
        btnMenu.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
        btnMenu.setOnClickListener(this);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(groupData == null ? context.getString(R.string.create_a_group) : context.getString(R.string.edit_group));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.group_bg));
        txtGenre.setTextColor(Color.BLACK);

        findViewById(R.id.btnInfo).setVisibility(View.GONE);


        // Edit mode: copies the stored visibility, id, title, description and image into the form.
        if (groupData != null) {
            // getInt and getString throw on a missing key, so a missing field skips every later
            // step in this block, including setting id.
            try {
                ((TextView) findViewById(R.id.textView2)).setText(context.getString(R.string.edit_group));
                // Maps the stored code to a box: 1 is only Rwa, 4 is private, any other value is
                // everyone.
                if (groupData.getInt("groupview") == 1)
                    cbOnlyRwa.setChecked(true);
                else if (groupData.getInt("groupview") == 4)
                    cbPrivate.setChecked(true);
                else
                    cbEveryOne.setChecked(true);

                id = groupData.getString("id");
                edtGName.setText(groupData.getString("title"));
                edtGDesc.setText(groupData.getString("desc"));
                // Loads the current image at most 1024 by 1024 and uses it as the button
                // background; a load error leaves the button unchanged. This does not set the
                // bitmap field.
                AppController.getInstance().getImageLoader().get(groupData.getString("image"), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        if (container.getBitmap() != null) {
                            btnUpload.setBackgroundDrawable(new BitmapDrawable(container.getBitmap()));
                            btnUpload.setText("");
                        }
                    }
                }, 1024, 1024);

                btnSubmit.setText("SAVE GROUP");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            cbOnlyRwa.setChecked(true, true);
        }
    }

    /**
     * Create path: the name needs at least 5 characters and the description at least 30, checked
     * in that order so only the first failing field gets an error.
     */
    private void createGroup() {
        if (edtGName.getText().length() < 5) {
            edtGName.setError("Group name should be minimum 5 character");
        } else if (edtGDesc.getText().length() < 30) {
            edtGDesc.setError("Group description should be minimum 50 character");
        } else {
            // Visibility is sent as text: everyone gives "3", else private gives "4", else "1";
            // with private checked the value is "4".
            saveData(Api.API_CREATE_GROUP(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(),
                    edtGName.getText().toString().trim(), (cbEveryOne.isChecked() ? 3 : cbPrivate.isChecked() ? 4 : 1) + "", edtGDesc.getText().toString().trim()));
        }
    }

    /**
     * Opens the image picker; the picked file is decoded through a throwaway ImageView so its
     * bitmap can be kept, with a progress dialog shown until loading ends.
     */
    private void getImage() {
        LoadImage.getInstance(context).getImageUri(new LoadImage.LoadImageCollBack() {
            @Override
            public void imageUri(String uri) {

                final ProgressDialog progressDialog = ProgressDialog.show(context,
                        "", "Please wait...", false);
                final ImageView imageView = new ImageView(context);
                Picasso.with(context).load(new File(uri)).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                        // The bitmap is only read after Picasso reports success, when the
                        // ImageView is known to hold a BitmapDrawable.
                        bitmap = ((BitmapDrawable) imageView.getDrawable())
                                .getBitmap();
                        btnUpload.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        btnUpload.setText("");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError() {

                        // Any load failure gives this message and leaves the bitmap field as it
                        // was.
                        Toast.makeText(context, "Please select file less then 1MB.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                    }
                });

            }

            @Override
            public void taskCancel() {

            }
        }, false, false);
    }

    /**
     * Uploads the bitmap to the given URL; the same method serves both create and edit.
     */
    private void saveData(String url) {
        UploadFileToServer upFile = new UploadFileToServer(context, Utils.GROUP_IMAGE_FILE,
                url, bitmap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A null response is treated as a network problem and the dialog stays open.
                    if (response == null) {
                        new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                    } else if (response.getBoolean("error") == false) {
                        AppController.getInstance().postEvent("Group", "Create", "Done");
                        MsgDialog aa = new MsgDialog(context, response.getString("error_msg"));

                        aa.show();
                        dismiss();
                        if (taskListener != null)
                            taskListener.done();
                    } else {
                        AppController.getInstance().postEvent("Group", "Create", "Fail");
                        MsgDialog aa = new MsgDialog(context, response.getString("error_msg"));
                        aa.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        ((Home_Activity) context).progressDialog = upFile.progressDialog;
        upFile.execute();
    }

    /**
     * Edit path: same rules as createGroup except the description must be longer than 30
     * characters, so exactly 30 is rejected here.
     */
    private void saveGroup() {
        if (edtGName.getText().length() < 5) {
            edtGName.setError("Group name should be minimum 5 character");
        } else if (edtGDesc.getText().length() <= 30) {
            edtGDesc.setError("Group description should be minimum 50 character");
        } else {
            saveData(Api.API_EDIT_GROUP(AppPreference.getInstance(context).getUserId(),
                    AppPreference.getInstance(context).getRwaid(), edtGName.getText().toString().trim(), (cbEveryOne.isChecked() ? 3 : cbPrivate.isChecked() ? 4 : 1) + "",
                    edtGDesc.getText().toString().trim(), id));

        }
    }

    /**
     * Picking an image requires write storage permission; without it the permission is requested
     * with code 111, and the picker opens only after a matching grant.
     */
    private void showFileChooser() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(((Home_Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111);
            ((Home_Activity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            // An empty result array, as when the request is interrupted, is
                            // treated as a denial.
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getImage();
                            } else {
                                MsgDialog bbc = new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.");

                                bbc.show();
                            }
                            break;
                        }

                    }
                }
            });
        } else {
            getImage();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Routes clicks by view id: the picture button, submit (create or edit depending on
     * groupData), and the back arrow, which closes the dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUploadPic) {
            showFileChooser();
        } else if (view.getId() == R.id.btnCreateGoroup) {
            if (groupData == null) {
                createGroup();
            } else {
                saveGroup();
            }
        } else if (view.getId() == R.id.img_spidey_icon) {
            dismiss();
        }
    }

    /**
     * Row layouts are assigned in the constructor; the click handlers there look the rows up by id
     * instead of using these fields.
     */
    LinearLayout layoutEveryone;
    LinearLayout layoutOnlyRwa;
    LinearLayout layoutPrivate;

    @Override
    public void show() {
        // Each call to show also reports a screen view.
        super.show();
        AppController.getInstance().postScreen("Create Group Screen");
    }
}
