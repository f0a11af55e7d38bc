/*
 * Shows one service's details and reviews in a dialog, and lets the user send a written request
 * with an optional cropped photo. The constructor only wires up the views. show() schedules a
 * one-time help prompt and loadData() 100 ms later, and loadData() passes the detail response to
 * init(), which fills the header, enables sending and attaches the review list. A photo goes
 * through launchCamera(), then getImageFromCamera(), then the cropper, and ends in bitmapRA, which
 * onClick uploads with the request text. A successful send sets reloadeList, so dismiss() then
 * tells the caller to refresh.
 */
package dialogs;

import Ads.AdsController;

import adapters.ReviewAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.Home_Activity;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import image_upload.UploadFileToServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import model.AppController;

import my_interface.OnActivityResultListener;
import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

import test.MyMediaClass;

import utils.AppPreference;
import utils.Utils;

import views.MyRatingBar;

/**
 * The context is cast to AppCompatActivity, SuperActivity and Home_Activity in different paths, so
 * it must be an activity that is all three; otherwise sending, permission requests or image
 * picking throw ClassCastException.
 */
public class ServiceRequestDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Inflated on its own and added to the list as a header view in init(), so the service details
     * scroll together with the reviews.
     */
    private View header;
    private TaskListener taskListener;
    /**
     * Becomes true only after the server confirms a request; dismiss() reads it to decide whether
     * to notify the caller.
     */
    private boolean reloadeList;
    /**
     * Both ids go into the detail URL and the request URL, though Api receives them in a different
     * argument order in each call.
     */
    private String serviceId, masterId;
    private ImageView btnSend, btnUpload;
    private TextView txtRentA;
    private ListView listView;
    private EditText edtServiceMsg;
    /**
     * Request code for the image chooser; the activity-result listener compares against it to tell
     * the chooser result from the cropper result.
     */
    private static final int PICK_IMAGE_CAMERA_REQUEST = 1235;
    private String mCurrentPhotoPath;
    /**
     * The cropped attachment, scaled to 200x200; null when no image is attached, in which case the
     * upload map carries a null value under "image".
     */
    private Bitmap bitmapRA;

    /**
     * Builds and configures views only; nothing is fetched here, because loading starts from
     * show().
     */
    public ServiceRequestDialog(Context context, String serviceId, String masterId,
                                TaskListener taskListener) {
        super(context);
        setContentView(R.layout.service_request_layout);
        this.taskListener = taskListener;
        this.serviceId = serviceId;
        this.masterId = masterId;

        edtServiceMsg = (EditText) findViewById(R.id.edtComment);
        edtServiceMsg.setHint(context.getString(R.string.write_a_request));
        // The cursor stays hidden until the field is tapped, and the click listener below turns it
        // back on.
        edtServiceMsg.setCursorVisible(false);
        edtServiceMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == edtServiceMsg.getId()) {
                    edtServiceMsg.setCursorVisible(true);
                }
            }
        });

        btnSend = (ImageView) findViewById(R.id.btnSubmit);
        // Send and upload icons start tinted gray.
        btnSend.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        listView = (ListView) findViewById(R.id.listView);
        // A color of 0 is fully transparent, so the list draws no visible divider between reviews.
        listView.setDivider(new ColorDrawable(0));
        header = LayoutInflater.from(context).inflate(R.layout.service_request_header, null);

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the search button's space, so the shared title bar
        // keeps its layout.
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.services));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.service_bg));
        findViewById(R.id.btnInfo).setOnClickListener(this);
        findViewById(R.id.img_RentA).setOnClickListener(this);
        btnUpload = (ImageView) findViewById(R.id.btnUpload);
        btnUpload.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        btnUpload.setVisibility(View.VISIBLE);
        btnUpload.setOnClickListener(this);
        txtRentA = (TextView) findViewById(R.id.txtRentA);

        ImageView imgDotLine1 = (ImageView) header.findViewById(R.id.dotLine1);
        LinearLayout footerLayout = (LinearLayout) header.findViewById(R.id.adsContainer);
        // The header layout may lack an ad container; in that case the ad logic is skipped.
        if (footerLayout != null) {
            if (AdsController.getInstance().hasAds(AdsController.Type.ADS_300x300)) {
                adView = AdsController.getInstance().getAdsView(AdsController.Type.ADS_300x300, context);
                footerLayout.addView(adView);
            } else {
                // With no 300x300 ad available, both the container and its separator line are
                // removed, so no empty gap is left.
                imgDotLine1.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once per detail response. A null response shows the network message and leaves the
     * dialog empty. Any missing or mistyped key throws inside the try, and filling stops at that
     * point, so later steps such as enabling send or attaching the adapter do not happen.
     */
    private void init(JSONObject json) {

        try {
            if (json == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                return;
            }

            JSONObject serviceDetail = json.getJSONObject("service_detail");
            boolean inHouse;
            // An in_house value of 0 means in-house. So in_house 0 shows the in-house heading and
            // hides the rating, while in_house 1 with rating 4 hides the heading and shows four
            // stars.
            inHouse = serviceDetail.getInt("in_house") == 0;

            if (inHouse) {
                header.findViewById(R.id.txtInHouseHeading).setVisibility(View.VISIBLE);
            } else {
                boolean openCentral = serviceDetail.getBoolean("open_central");
                if (openCentral) {
                    header.findViewById(R.id.txtInHouseHeading).setVisibility(View.GONE);
                } else {
                    header.findViewById(R.id.txtInHouseHeading).setVisibility(View.GONE);
                }
            }

            ((TextView) header.findViewById(R.id.txtServiceName)).setText(serviceDetail.getString("service_name").toUpperCase());
            ((TextView) header.findViewById(R.id.txtProviderName)).setText(serviceDetail.getString("provider_name"));
            final TextView txtMobile = (TextView) header.findViewById(R.id.txtMobileNumber);
            txtMobile.setText(serviceDetail.getString("provider_mobile").toUpperCase());
            txtMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dialNumber(getLayoutInflater().getContext(), txtMobile.getText().toString());
                }
            });

            // bullet_points is rendered as HTML, so markup in the text shows up as formatting.
            String desc = serviceDetail.getString("bullet_points");
            ((TextView) header.findViewById(R.id.txtDesc)).setText(Html.fromHtml(desc));

            final ImageView imgProfileIcon = (ImageView) header.findViewById(R.id.imgProfileIcon);
            final String serviceIcon = serviceDetail.getString("service_icon");
            final String profileImage = serviceDetail.getString("profile_image");
            // Styles by which image was requested. A non-empty profile_image means the bitmap is
            // the provider photo, shown circular with 2dp padding. Otherwise it is the service
            // icon, shown with the icon padding and tinted with the service color. A null bitmap,
            // such as an immediate response that is not cached yet, changes nothing.
            ImageLoader.ImageListener imgListener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bmp = response.getBitmap();
                    if (bmp != null) {
                        if (profileImage.length() > 0) {
                            imgProfileIcon.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
                            imgProfileIcon.setImageBitmap(Utils.getCircularBitmap(bmp));
                        } else {
                            int padding = context.getResources().getDimensionPixelSize(R.dimen.service_icon_padding);
                            imgProfileIcon.setPadding(padding, padding, padding, padding);
                            imgProfileIcon.setImageBitmap(bmp);
                            imgProfileIcon.setColorFilter(ContextCompat.getColor(context, R.color.service_bg), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            // Prefer the provider's profile image, fall back to the service icon
            String logo = serviceIcon;
            if (profileImage.length() > 0)
                logo = profileImage;

            ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
            // Requests the image scaled to at most 1024x1024 pixels, which limits the bitmap's
            // memory.
            mImageLoader.get(logo, imgListener, 1024, 1024);

            MyRatingBar ratingBar = (MyRatingBar) header.findViewById(R.id.ratingBar);
            int rating = serviceDetail.getInt("rating");
            // A rating of 0 or below hides the bar, and so does an in-house service, even one with
            // a positive rating.
            if (rating > 0 && !inHouse) {
                ratingBar.setRating(rating);
            } else
                ratingBar.setVisibility(View.GONE);

            // Send gets its listener only here, so taps before the details load do nothing.
            btnSend.setOnClickListener(this);

            listView.addHeaderView(header);

            JSONArray jsonArray = json.getJSONArray("review_list");

            ArrayList<JSONObject> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-object entries in review_list are skipped, so the adapter only receives
                // JSONObjects.
                if (jsonArray.get(i) instanceof JSONObject)
                    list.add(jsonArray.getJSONObject(i));
            }

            // This tests the raw array, not the filtered list. An array holding only non-object
            // entries still shows the review heading above an empty list.
            if (jsonArray.length() == 0) {
                TextView txtReview = (TextView) header.findViewById(R.id.txtReview);
                if (txtReview != null)
                    txtReview.setVisibility(View.GONE);
            }

            ReviewAdapter reviewAdapter = new ReviewAdapter(context, list);
            listView.setAdapter(reviewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener fires only when reloadeList is set, meaning at least one request succeeded
     * while the dialog was open, and it fires before the dialog closes.
     */
    @Override
    public void dismiss() {

        if (taskListener != null && reloadeList)
            taskListener.done();

        super.dismiss();
    }

    /**
     * Routes clicks by view id. The send branch can only be reached after init() has attached its
     * listener.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (view.getId() == R.id.btnSubmit) {
            Editable msg = edtServiceMsg.getText();
            // An empty message marks the field with an inline error and sends nothing.
            if (msg.length() == 0) {
                edtServiceMsg.setError("Write Your Request...");
                return;
            }
            // The request text goes inside the URL built by Api, and the image travels separately
            // in the upload parameters.
            String url = Api.API_SERVICE_REQUEST(AppPreference.getInstance(context).getUserId(),
                    AppPreference.getInstance(context).getRwaid(), serviceId, masterId, msg.toString());

            HashMap<String, Bitmap> params = new HashMap<>();
            params.put("image", bitmapRA);
            UploadFileToServer uploadFileToServer = new UploadFileToServer(context, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        if (json == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                            return;
                        }

                        // The request counts as a success only when the "error" field equals
                        // "success", ignoring case. Any other value shows error_msg and keeps the
                        // typed text and the attachment.
                        if (json.getString("error").compareToIgnoreCase("success") == 0) {
                            new ServiceConfirmationDialog(context, json.getString("error_msg")).show();
                            edtServiceMsg.setText("");
                            reloadeList = true;

                            // Recycling after success frees the attachment's pixels and hides its
                            // row, so the next request starts without an image.
                            recycleBitmap();
                            AppController.getInstance().postEvent("Service Detail", "Post", "Comment Service Request");
                        } else
                            new ServiceConfirmationDialog(context, json.getString("error_msg")).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((Home_Activity) context).progressDialog = uploadFileToServer.progressDialog;
            uploadFileToServer.execute();

        } else if (view.getId() == R.id.btnUpload) {
            launchCamera();
        } else if (view.getId() == R.id.img_RentA) {
            // Tapping the attachment row discards the attached image.
            recycleBitmap();
        } else if (view.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
        }
    }

    /**
     * Storage and camera permission are both needed before opening the chooser. Without them, it
     * requests both under code 111 and registers a listener on the activity that resumes the flow
     * when the answer arrives.
     */
    private void launchCamera() {
        System.gc();
        // Both storage and camera permission are needed, before and after a permission request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            getImageFromCamera();
        } else {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            // grantResults follows the order of the requested array, so index 0 is
                            // storage and index 1 is camera. Both must be granted; a partial grant
                            // shows the message instead.
                            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                getImageFromCamera();
                            } else
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * The display name is fixed at launch: "DSC", then the month, day, hour, minute and second as
     * two digits each, then ".jpg". One listener handles both the chooser result and the later
     * cropper result, because the cropper is started on the same activity.
     */
    private void getImageFromCamera() {
        Log.d("tag", "tag");
        final Intent pickImageIntent = MyMediaClass.getPickImageChooserIntent(context, "", false);
        final String fileName = "DSC" + new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        ((AppCompatActivity) context).startActivityForResult(pickImageIntent, PICK_IMAGE_CAMERA_REQUEST);
        ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == PICK_IMAGE_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                    // The chooser intent carries the camera output path as "file_path"; it is used
                    // when the result carries no uri, which happens for a camera capture.
                    String mCurrentPhotoPath = pickImageIntent.getStringExtra("file_path");
                    // A gallery pick returns a uri and is cropped as a 1:1 rectangle. A missing
                    // uri or missing data falls back to the camera file path, and with no data at
                    // all no aspect ratio is set.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            CropImage.activity(Uri.parse(mCurrentPhotoPath))
                                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                                    .setAspectRatio(1, 1)
                                    .start((AppCompatActivity) context);
                        } else {
                            CropImage.activity(uri)
                                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                                    .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                                    .setAspectRatio(1, 1)
                                    .start((AppCompatActivity) context);
                        }
                    } else {
                        CropImage.activity(Uri.parse(mCurrentPhotoPath))
                                .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                                .start((AppCompatActivity) context);
                    }
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // Cropper results arrive under the cropper's own request code, so they are
                    // told apart from the chooser code above.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = result.getUri();
                        final ImageView imageView = new ImageView(context);
                        // The cropped file is loaded into an off-screen ImageView at 200x200,
                        // which gives a small bitmap ready for upload.
                        Picasso.with(context).load(new File(resultUri.getPath()))
                                .resize(200, 200)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Only a successful load sets bitmapRA and shows the
                                        // attachment row with the generated file name. A failed
                                        // load or a failed crop leaves any earlier attachment in
                                        // place.
                                        bitmapRA = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                        findViewById(R.id.ll_rentA).setVisibility(View.VISIBLE);
                                        txtRentA.setText(fileName);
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
     * Fetches the service detail and its review list, then hands the JSON to init() on the
     * response callback.
     */
    private void loadData() {
        String url = Api.API_SERVICE_PROVIDER_DETAIL(AppPreference.getInstance(context).getRwaid(),
                AppPreference.getInstance(context).getUserId(), masterId, serviceId);
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                init(json);
            }
        }, context.getString(R.string.loading));
    }

    @Override
    public void show() {

        // The dialog must be showing before the delayed task runs, because that task may stack the
        // help dialog on top of it.
        super.show();

        AppController.getInstance().postScreen("Service Details Screen");

        Handler handler = new Handler();
        // The help flag is saved before the help dialog opens, so it appears only the first time
        // for the SERVICES category. Data loads on every show(), after a 100 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.SERVICES.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.SERVICES.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
                }

                loadData();
            }
        }, 100);
    }

    /**
     * Safe to call at any time, and onClick calls it after a send and from the attachment row.
     */
    private void recycleBitmap() {
        // No image may have been attached
        if (bitmapRA != null) {
            // Recycling frees the bitmap's pixel memory at once. Clearing the field afterwards
            // keeps a later send from uploading a recycled bitmap.
            bitmapRA.recycle();
            bitmapRA = null;
        }
        // The attachment row is hidden even when no image was attached.
        findViewById(R.id.ll_rentA).setVisibility(View.GONE);
    }
}
