/*
 * Shows a full-screen dialog for writing a forum post with a subject, a description and an
 * optional attached image or document, then uploads it. Tapping upload opens a chooser once
 * storage permission is granted. A document pick comes back through the host activity's result
 * callback into onActivityResult, and a gallery pick comes back through LoadImage. Both paths end
 * in setPreview, which checks the extension and stores the selection in fileData. Submit builds
 * request parameters from the stored user and RWA ids and hands fileData to UploadFileToServer;
 * fileData is null when nothing is attached. The context is cast to Home_Activity and
 * SuperActivity for permissions, activity results and the progress dialog.
 */
package dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import api.Api;

import com.android.volley.Response;
import com.branodex.Home_Activity;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import image_handling.LoadImage;
import image_handling.OptionDialog;

import image_upload.FileData;
import image_upload.UploadFileToServer;

import java.io.File;

import model.AppController;

import my_interface.OnActivityResultListener;
import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONObject;

import test.MyMediaClass;

import utils.AppPreference;
import utils.Utils;
import utils.Validation;

public class CreateForumDialog extends Dialog implements View.OnClickListener, OnActivityResultListener {

    private Context context;
    private Uri filePath;
    /**
     * Request code for the document picker; onActivityResult matches against it to tell this
     * dialog's result apart from others.
     */
    private int PICK_IMAGE_OR_DOCK = 222;
    /**
     * Current attachment: null until a valid pick, after the remove button, or after a rejected
     * extension. It is passed as is to the uploader on submit.
     */
    private FileData fileData;
    private EditText edtSubject, edtDesc;
    private View layoutFileDetailContainer;
    private TextView btnUpload;
    private TextView txtFileName;

    private TaskListener taskListener;

    public CreateForumDialog(Context context, TaskListener listener) {
        super(context, R.style.DialogCustomTheme);
        // Stretches the window to fill the screen before the layout is set; the style resource is
        // also used as the window animation set.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        setContentView(R.layout.create_forum_layout);

        this.context = context;
        this.taskListener = listener;

        // back button setup
        ImageView backbutton = (ImageView) findViewById(R.id.btnBack);
        backbutton.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        btnUpload = (TextView) findViewById(R.id.btnUpload);
        btnUpload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_upload_white_24dp, 0, 0, 0);
        // Index 0 is the left drawable set on the previous line, so this tints the upload icon.
        btnUpload.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(context, R.color.group_bg), PorterDuff.Mode.SRC_ATOP);

        edtSubject = (EditText) findViewById(R.id.edtSubject);
        edtDesc = (EditText) findViewById(R.id.edtDesc);

        findViewById(R.id.btnSubmit).setOnClickListener(this);
        btnUpload.setOnClickListener(this);

        layoutFileDetailContainer = findViewById(R.id.layoutFileDetailContainer);
        ImageView btnRemoveFile = (ImageView) findViewById(R.id.btnRemoveFile);
        btnRemoveFile.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        btnRemoveFile.setOnClickListener(this);

        txtFileName = (TextView) findViewById(R.id.txtFileName);
    }

    /**
     * Asks LoadImage for a gallery image and previews the returned URI string once it is parsed.
     * Cancelling does nothing, so any earlier selection stays in place.
     */
    private void getImage() {

        LoadImage.getInstance(context).getImageUri(new LoadImage.LoadImageCollBack() {
            public void taskCancel() {
            }

            @Override
            public void imageUri(String uri) {
                setPreview(Uri.parse(uri));
            }

        }, false, false);

    }

    /**
     * Wraps the URI in a FileData and accepts it only if its upper-cased extension occurs as a
     * substring of the upper-cased Utils.EXTENSION. On acceptance the name is shown and the upload
     * button is hidden until the file is removed. On rejection fileData is reset to null, so a bad
     * pick is never submitted.
     */
    private void setPreview(final Uri uri) {
        fileData = new FileData(context, uri);
        if (Utils.EXTENSION.toUpperCase().contains(fileData.getExt().toUpperCase())) {
            txtFileName.setText(fileData.getName());
            layoutFileDetailContainer.setVisibility(View.VISIBLE);
            btnUpload.setVisibility(View.GONE);
            // For images the file is loaded into an off-screen ImageView only so its bitmap can be
            // read back into fileData. A blocking progress dialog covers the load and is dismissed
            // on both success and error; on error setBitmap is never called.
            if (fileData.isImage()) {
                final ImageView imageView = new ImageView(context);
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Please wait...", false);
                // Content-scheme URIs are loaded through the content resolver; other URIs are
                // loaded from uri.getPath() as a local file.
                (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        ? Picasso.with(context).load(uri)
                        : Picasso.with(context).load(new File(uri.getPath()))).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        fileData.setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                    }
                });
            }
        } else {
            fileData = null;
            Utils.showToast(context, "Please select valid IMAGE/DOCUMENT file");
        }
    }

    /**
     * Both branches show the same OptionDialog. Without WRITE_EXTERNAL_STORAGE the chooser is
     * deferred until the permission result for request code 111 arrives through the listener
     * registered on Home_Activity.
     */
    private void showFileChooser() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Code 111 must match the case in the result listener below, or the chooser never
            // opens after the user grants access.
            ActivityCompat.requestPermissions((Home_Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);

            ((Home_Activity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            // An empty grantResults array, as when the request is interrupted, is
                            // treated as a denial.
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                new OptionDialog(context, new OptionDialog.CallBack() {
                                    @Override
                                    public void document() {
                                        // The picker is started from the activity so that the
                                        // activity receives the result. This dialog then registers
                                        // itself as the activity's result listener so the pick is
                                        // forwarded to onActivityResult.
                                        try {

                                            ((SuperActivity) context).startActivityForResult(MyMediaClass.getDocumentPicIntent((SuperActivity) context),
                                                    PICK_IMAGE_OR_DOCK);

                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
                                        }
                                        ((Home_Activity) context).setOnActivityResultListener(CreateForumDialog.this);
                                    }

                                    @Override
                                    public void gallery() {
                                        // The gallery path does not go through activity results;
                                        // LoadImage calls back into setPreview directly.
                                        getImage();
                                    }
                                }).show();

                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                        }
                    }
                }
            });
        } else {
            new OptionDialog(context, new OptionDialog.CallBack() {
                @Override
                public void document() {
                    try {

                        ((SuperActivity) context).startActivityForResult(MyMediaClass.getDocumentPicIntent((SuperActivity) context),
                                PICK_IMAGE_OR_DOCK);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
                    }
                    ((Home_Activity) context).setOnActivityResultListener(CreateForumDialog.this);
                }

                @Override
                public void gallery() {
                    getImage();
                }
            }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //When a file is picked
        if (requestCode == PICK_IMAGE_OR_DOCK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            //Get the Uri of the selected file
            filePath = data.getData();
            setPreview(filePath);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnUpload: {
                showFileChooser();
                break;
            }
            // Clearing both fields means the next submit uploads with a null fileData, that is,
            // with no attachment.
            case R.id.btnRemoveFile: {
                layoutFileDetailContainer.setVisibility(View.GONE);
                btnUpload.setVisibility(View.VISIBLE);
                filePath = null;
                fileData = null;
                // Asks the VM to collect now, so memory held by the dropped bitmap can be
                // reclaimed.
                System.gc();
                break;
            }
            case R.id.btnSubmit: {
                // Submit does nothing unless both fields pass Validation.hasText; the texts are
                // sent trimmed.
                if (Validation.hasText(edtSubject) && Validation.hasText(edtDesc)) {
                    String params = Api.API_CREATE_FORUM(AppPreference.getInstance(context).getUserId(),
                            AppPreference.getInstance(context).getRwaid(),
                            edtSubject.getText().toString().trim(),
                            edtDesc.getText().toString().trim());

                    // A null response is reported as a network problem. error=false notifies the
                    // listener, shows the server's message and closes the dialog. error=true keeps
                    // the dialog open for another try. JSON read failures are only printed.
                    UploadFileToServer uploadFileToServer = new UploadFileToServer(context, Utils.FORUM_FILE_NAME, params, fileData, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response == null) {
                                    new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                                } else {
                                    if (!response.getBoolean("error")) {
                                        AppController.getInstance().postEvent("Forum", "Create", "Done");
                                        if (taskListener != null)
                                            taskListener.done();
                                        new MsgDialog(context, response.getString("error_msg")).show();
                                        dismiss();
                                    } else {
                                        AppController.getInstance().postEvent("Forum", "Create", "Fail");
                                        new MsgDialog(context, response.getString("error_msg")).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                    ((Home_Activity) context).progressDialog = uploadFileToServer.progressDialog;
                    uploadFileToServer.execute();
                }
                break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // A screen view is logged on every show, not only the first.
        AppController.getInstance().postScreen("Create Forum Screen");
    }

}
