/*
 * Shows one group's detail page as a dialog: a header with the group's image, description,
 * members, creator line, like, mute and join controls sits above an expandable list of comments,
 * and a composer posts text with optional images, a video or a document. The constructor only
 * wires views and listeners; show() waits 100 ms and calls makeJSONObjectRequest, whose response
 * goes to init, which fills the header, settles requestStatus and builds a new CommentAdapter.
 * Picker, camera and crop results come back through onActivityResult, because each launch
 * registers this dialog as the host SuperActivity's result listener. Pending attachments live in
 * selectedUri, croppedImages, videoUri and fileData until post() sends them or the remove button
 * clears them. requestStatus gates commenting and uploading: 'owner' and 'Accepted' may post,
 * 'Pending' and other values get a message, and null does nothing.
 */
package dialogs;

import adapters.CommentAdapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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

import image_handling.CustomGallery;
import image_handling.ImagePreviewAdapter;

import image_upload.FileData;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import model.AppController;
import model.Controller;

import my_interface.OnActivityResultListener;
import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.MyMediaClass;

import utils.AppPreference;
import utils.Utils;

import views.MyExpandableListView;

import static android.app.Activity.RESULT_OK;

/**
 * Implements OnActivityResultListener so the SuperActivity host can forward picker, camera and
 * crop results here, and View.OnClickListener so onClick can route every button by its view id.
 */
public class GroupDetailDialog extends BaseDialog implements View.OnClickListener, OnActivityResultListener {

    /**
     * Id of a comment to bring into view after loading; -1 means none. It is set from the bundle,
     * passed through makeJSONObjectRequest, and reset to -1 by focusOnComment once used.
     */
    public int commentId = -1;
    /**
     * Id of the top-level comment that contains commentId when the target is a reply. A value
     * above 0 makes focusOnComment expand that group's replies; -1 means none.
     */
    public int commentParentId = -1;
    /**
     * Request codes for the custom gallery (images and video), the document picker, the camera
     * photo and the video recorder. onActivityResult tells results apart only by these values, so
     * they must stay distinct from each other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public static final int REQUEST_CODE_GET_IMAGES = 1234;
    /**
     * Type selectors for getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int REQUEST_CODE_GET_VIDEO = 1237;
    /**
     * Name of the subfolder under the public Pictures directory where getOutputMediaFile places
     * recorded media.
     */
    private static final String IMAGE_DIRECTORY_NAME = "CitySpidey";
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    private static final int PICK_DOCUMENT_REQUEST = 1236;
    private static final int PICK_IMAGE_CAMERA_REQUEST = 1235;
    /**
     * file:-prefixed path of the last photo file created for the camera. onActivityResult parses
     * it back into a URI for the cropper, so it must be set before the camera result arrives.
     */
    private String mCurrentPhotoPath;
    /**
     * True while the attachment reveal panel is hidden; makeEffect reads it to choose between
     * expanding and collapsing.
     */
    boolean revealCollapsed = true;
    /**
     * URI strings of the pending attachments. Gallery images and a crop result put image URIs
     * here, a gallery video puts its thumbnail, and a recorded video puts a single null entry,
     * which still gives a size of 1 so post() takes the attachment path.
     */
    private ArrayList<String> selectedUri = new ArrayList<>();
    /**
     * URI of the pending video; when it is set and selectedUri is not empty, post() uploads a
     * video and a thumbnail instead of images.
     */
    private Uri videoUri;
    /**
     * Cropped bitmaps keyed by the same URI strings as selectedUri; post() attaches each one to
     * the matching upload, and a key with no entry gives a null bitmap.
     */
    private HashMap<String, Bitmap> croppedImages = new HashMap<>();

    /**
     * Latest bundle, returned by getBundle and replaced by update.
     */
    private Bundle bundle;
    /**
     * memberinfo array from the group response, handed to ContactPikerDialog when inviting.
     */
    private JSONArray memberinfo;
    private Switch switchMute;
    private ImageView imgPic;
    private TextView txtDesc, txtMember, txtGroupName, txtCreatedByDetail, btnJoinGroup;
    private View commentTitle;
    private ImageView imgLike, btnLike, btnReportAbuse, btnUpload;
    private View btnShare;
    private TextView txtLikeCount;
    private EditText edtCommentBox;
    /**
     * id is the group id from the response and stays null until init reads it, which the mute
     * switch and the page-view call check. requestStatus holds the server value, or 'owner' after
     * init's owner check, or 'pending' after a join request.
     */
    private String id, requestStatus, storyUrl;
    private CommentAdapter commentAdapter;
    private ExpandableListView listView;
    /**
     * isScrollUp keeps the last scroll direction so the floating button knows whether to jump to
     * the top or the bottom.
     */
    private boolean isLiked, isPrivate, isScrollUp;

    private ImageView floatingActionButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ImagePreviewAdapter imagePreviewAdapter;
    /**
     * A single picked document or image from the document picker; post() uploads it only when
     * selectedUri is empty.
     */
    private FileData fileData;
    private TextView txtFileName;
    private View layoutFileDetailContainer, layoutDocFileContainer;
    private LinearLayout revealLayout;
    /**
     * Raw groupview value from the response, passed as text to ContactPikerDialog; the value 4
     * also sets isPrivate.
     */
    private int groupView;

    /**
     * Builds the request URL from the bundle's detailPageApiUrl and reads the focus ids, then
     * inflates the page and wires every listener; no data is loaded until show().
     */
    public GroupDetailDialog(Context context, Bundle bundle) {
        super(context);

        this.bundle = bundle;
        // The URL is BASE_URL + detailPageApiUrl + '&skey=' + SECURITY_KEY, so the '&' joins onto
        // a query string that detailPageApiUrl must already open.
        this.url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "&skey=" + Api.SECURITY_KEY;

        // A missing key yields "-1" and an empty string leaves the field at its default of -1; any
        // other text must be an integer, because parseInt throws otherwise. For example "42" sets
        // commentId to 42.
        String commentId = bundle.getString("commentId", "-1");
        if (commentId.length() > 0) {
            this.commentId = Integer.parseInt(commentId);
        }

        // Parsed the same way as commentId: a missing key gives -1 and an empty value keeps -1.
        String commentParentId = bundle.getString("commentParentId", "-1");
        if (commentParentId.length() > 0) {
            this.commentParentId = Integer.parseInt(commentParentId);
        }

        setContentView(R.layout.group_forum_page_layout);

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        ((ImageView) findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);

        listView = (ExpandableListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);

        floatingActionButton = (ImageView) findViewById(R.id.fab);

        // The floating button mirrors the scroll direction: scrolling up shows an up arrow that
        // jumps to the top, scrolling down shows a down arrow that jumps to the bottom, and
        // reaching either end hides it.
        final MyExpandableListView.OnDetectScrollListener scrollListener = new MyExpandableListView.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
                floatingActionButton.setVisibility(View.VISIBLE);
                isScrollUp = true;
                floatingActionButton.setImageResource(R.drawable.up_arrow);
            }

            @Override
            public void onDownScrolling() {
                floatingActionButton.setVisibility(View.VISIBLE);
                isScrollUp = false;
                floatingActionButton.setImageResource(R.drawable.down_arrow);
            }

            @Override
            public void onReachedTop() {
                floatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onReachedBottom() {
                floatingActionButton.setVisibility(View.GONE);
            }

            @Override
            public void onIdle() {
                if (floatingActionButton.getAnimation() == null
                        && floatingActionButton.getVisibility() == View.VISIBLE) {

                }
            }
        };

        ((MyExpandableListView) listView).setOnDetectScrollListener(scrollListener);

        // The scroll listener is detached and the button hidden before the jump, so the scroll
        // caused by setSelection does not bring the button back at once; the listener is restored
        // 1000 ms later on the main thread.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MyExpandableListView) listView).setOnDetectScrollListener(null);
                floatingActionButton.setVisibility(View.GONE);

                if (isScrollUp) {
                    listView.setSelection(0);
                } else {
                    // getCount counts the header view as well, so getCount() - 1 is the last flat
                    // position in the list.
                    listView.setSelection(listView.getCount() - 1);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MyExpandableListView) listView).setOnDetectScrollListener(scrollListener);
                    }
                }, 1000);

            }
        });

        // The group details are a header view of the comment list, so they scroll with the
        // comments and take flat position 0; focusOnComment adds one to group positions for this
        // reason.
        View headerContainer = LayoutInflater.from(context).inflate(R.layout.group_detail_layout, null);
        listView.addHeaderView(headerContainer);

        switchMute = (Switch) headerContainer.findViewById(R.id.switchMute);
        imgPic = (ImageView) headerContainer.findViewById(R.id.imgPic);
        txtDesc = (TextView) headerContainer.findViewById(R.id.txtDesc);
        txtMember = (TextView) headerContainer.findViewById(R.id.txtMembers);
        // The group name and join button are looked up in the dialog layout rather than in the
        // header container.
        txtGroupName = (TextView) findViewById(R.id.txtGroupName);
        txtCreatedByDetail = (TextView) headerContainer.findViewById(R.id.txtCreateByDetail);
        commentTitle = headerContainer.findViewById(R.id.txtComments);

        btnJoinGroup = (TextView) findViewById(R.id.btnJoinGroup);
        btnJoinGroup.setOnClickListener(this);
        btnReportAbuse = (ImageView) headerContainer.findViewById(R.id.btnReport);
        btnReportAbuse.setOnClickListener(this);

        // Guests cannot mute, so the switch is hidden when not logged in; init may hide it again
        // later for users who have not joined.
        if (!AppPreference.getInstance(context).isLogin())
            switchMute.setVisibility(View.GONE);

        // imgLike and btnLike are the same view (both R.id.btnLike); init tints it, and onClick
        // sends its taps to likeDislike.
        imgLike = (ImageView) headerContainer.findViewById(R.id.btnLike);
        // White tint until init applies the liked state.
        imgLike.getDrawable().setColorFilter(0xffffffff, android.graphics.PorterDuff.Mode.SRC_ATOP);
        btnLike = (ImageView) headerContainer.findViewById(R.id.btnLike);
        btnShare = headerContainer.findViewById(R.id.btnShare);
        txtLikeCount = (TextView) headerContainer.findViewById(R.id.txtLikeCount);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getString(R.string.groups).toUpperCase());
        txtGenre.setTextColor(Color.BLACK);
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.group_bg));

        edtCommentBox = (EditText) findViewById(R.id.edtComment);
        edtCommentBox.setHint(context.getString(R.string.write_your_comment));
        // Touching the comment box explains why the user cannot comment: guests get a login
        // prompt, and pending users and non-members get a message. A null status, 'owner' and
        // 'Accepted' show nothing.
        edtCommentBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!loggedIn) {
                        new pleaseLoginDialog(context, null).show();
                    } else if (requestStatus == null) {

                    } else if (requestStatus.compareToIgnoreCase("owner") == 0) {

                    } else if (requestStatus.compareToIgnoreCase("Pending") == 0) {
                        new MsgDialog(context, "Your request is Pending!").show();
                    } else if (requestStatus.compareToIgnoreCase("Accepted") != 0) {
                        new MsgDialog(context, "Please join this group to comment").show();
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and the
                // keyboard work normally once init has made the box focusable.
                return false;
            }
        });

        ImageView btnSubmit = (ImageView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), android.graphics.PorterDuff.Mode.SRC_ATOP);

        btnUpload = (ImageView) findViewById(R.id.btnUpload);
        btnUpload.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), android.graphics.PorterDuff.Mode.SRC_ATOP);
        btnUpload.setVisibility(View.VISIBLE);
        btnUpload.setOnClickListener(this);

        findViewById(R.id.btnInfo).setOnClickListener(this);

        layoutFileDetailContainer = findViewById(R.id.layoutFileDetailContainer);

        layoutDocFileContainer = findViewById(R.id.layoutDocFileContainer);

        // This is the R.id.btnRemoveFile view; its tap in onClick clears every pending attachment.
        ImageView btnRateFile = (ImageView) findViewById(R.id.btnRemoveFile);
        btnRateFile.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        btnRateFile.setOnClickListener(this);

        txtFileName = (TextView) findViewById(R.id.txtFileName);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        // Pull-to-refresh reloads without a loading message. The ids passed are whatever the
        // fields hold, normally -1 after the first load, because focusOnComment resets them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeJSONObjectRequest(url, false, GroupDetailDialog.this.commentId, GroupDetailDialog.this.commentParentId);
            }
        });

        swipeRefreshLayout.setColorSchemeColors(context.getResources().getIntArray(R.array.social_reload_color_list));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The preview adapter gets layoutFileDetailContainer and type 125, the same type
        // onActivityResult sets for image selections; video selections switch it to 124.
        imagePreviewAdapter = new ImagePreviewAdapter(context, layoutFileDetailContainer, 125);
        recyclerView.setAdapter(imagePreviewAdapter);

        // The reveal panel holds the document, camera, gallery, video and recording buttons. It
        // starts INVISIBLE rather than GONE, so it keeps its measured size, which makeEffect uses
        // for the reveal radius.
        revealLayout = (LinearLayout) findViewById(R.id.reveal_items);
        revealLayout.setVisibility(View.INVISIBLE);
        // Tapping the open panel itself collapses it from near its bottom-left corner.
        revealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (revealLayout.getVisibility() == View.VISIBLE) {
                    makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
                }
            }
        });

        findViewById(R.id.btnDoc).setOnClickListener(this);
        findViewById(R.id.btnCam).setOnClickListener(this);
        findViewById(R.id.btnGallery).setOnClickListener(this);
        findViewById(R.id.btnVideo).setOnClickListener(this);
        findViewById(R.id.btnVRec).setOnClickListener(this);
    }

    /**
     * Creates an empty, uniquely named JPEG in the public Pictures directory for the camera to
     * write into. createTempFile adds a random part after the timestamp prefix, so two calls in
     * the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The 'file:' prefix lets onActivityResult turn this string back into a file-scheme URI
        // with Uri.parse for the cropper.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Brings the comment group at groupPosition into view, or does nothing for a negative
     * position. It then clears both focus ids, so later refreshes do not jump again.
     */
    private void focusOnComment(final int groupPosition) {

        if (groupPosition >= 0) {
            // A parent id above 0 means the target is a reply: the adapter expands the parent's
            // group using a key such as '3_G' for position 3, and commentId picks the reply inside
            // it.
            if (this.commentParentId > 0) {
                commentAdapter.showComments(groupPosition + "_G", this.commentId);
                commentAdapter.setGroupSelection(groupPosition);
                listView.setSelectedGroup(groupPosition);
            } else {
                // For a top-level comment the selection runs after the list lays out. Position + 1
                // skips the header view, so group 0 is at flat position 1.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.setGroupSelection(groupPosition);
                        listView.setSelection(groupPosition + 1);
                        commentAdapter.setGroupSelection(groupPosition);
                        listView.setSelection(groupPosition + 1);
                        commentAdapter.setGroupSelection(groupPosition);
                        listView.setSelection(groupPosition + 1);
                    }
                });
            }
        }
        commentId = -1;
        commentParentId = -1;
    }

    /**
     * Registers for the result before launching the document picker; if no app handles the intent,
     * a toast is shown and no result arrives.
     */
    private void getDocument() {
        ((SuperActivity) context).setOnActivityResultListener(this);

        try {
            Intent intent = MyMediaClass.getDocumentPicIntent(((SuperActivity) context));

            ((SuperActivity) context).startActivityForResult(intent, PICK_DOCUMENT_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Above API level 19 the output file is shared through a FileProvider content URI; at 19 and
     * below getImageOld passes a file URI. If no camera app resolves, or the file cannot be made,
     * nothing is launched.
     */
    private void getImageFromCamera() {

        if (Build.VERSION.SDK_INT > 19) {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                Uri photoURI = null;
                try {
                    photoFile = createImageFile();
                    // The authority string must match a FileProvider declared in the app's
                    // manifest for getUriForFile to produce a URI.
                    photoURI = FileProvider.getUriForFile(context, "com.cityspidey.FileProvider", photoFile);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoURI != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    ((AppCompatActivity) context).startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA_REQUEST);
                    ((SuperActivity) context).setOnActivityResultListener(this);
                }
            }
        } else {
            getImageOld();
        }
    }

    /**
     * Closes the reveal panel, then opens CustomGallery in image mode. The result arrives as
     * REQUEST_CODE_GET_IMAGES, with the selected URIs and cropped bytes in a 'data' bundle.
     */
    private void getImageFromGallery() {
        makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
        //Create intent for picking a photo from the gallery
        Intent intent = new Intent(context, CustomGallery.class);
        intent.putExtra("images", true);
        //Bring up gallery to select a photo
        ((SuperActivity) this.context).startActivityForResult(intent, REQUEST_CODE_GET_IMAGES);
        ((SuperActivity) context).setOnActivityResultListener(this);
    }

    /**
     * Camera capture for API level 19 and below. It passes a plain file URI as the output and
     * otherwise follows the same steps as getImageFromCamera.
     */
    private void getImageOld() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.i("Camara", "IOException");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                ((AppCompatActivity) context).startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA_REQUEST);
                ((SuperActivity) context).setOnActivityResultListener(this);
            }
        }
    }

    /*
    * returning image / video
    */
    private File getOutputMediaFile(int type) {

        // External pictures location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // When the folder cannot be created, the method returns null, so the caller gets no
            // file.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;
        // Names are IMG_ or VID_ plus a timestamp to the second, such as
        // VID_<yyyyMMdd_HHmmss>.mp4. Two requests in the same second get the same name, and unlike
        // createImageFile nothing is created on disk here.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Same steps as getImageFromGallery but with images=false, so CustomGallery returns a video;
     * the result arrives as REQUEST_CODE_GET_VIDEO.
     */
    private void getVideoFromGallery() {
        makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
        //Create intent for picking a video from the gallery
        Intent intent = new Intent(context, CustomGallery.class);
        intent.putExtra("images", false);
        //Bring up gallery to select a video
        ((SuperActivity) this.context).startActivityForResult(intent, REQUEST_CODE_GET_VIDEO);
        ((SuperActivity) context).setOnActivityResultListener(this);
    }

    /**
     * Fills the page from the detail response. It expects key '0' to hold an array whose first
     * element is the group, and key 'comment' to hold the comment array. A missing key or wrong
     * type throws into the outer catch, which stops filling at that point and leaves the rest of
     * the page as it was.
     */
    private void init(JSONObject json) {
        try {
            // The refresh spinner stops first, so it ends even when the response is null or fails
            // to parse.
            swipeRefreshLayout.setRefreshing(false);

            // A null response is treated as a network failure: a message is shown and nothing else
            // changes, including the page view.
            if (json == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                return;
            } else {
                JSONArray gArray = (JSONArray) json.get("0");
                JSONObject group = (JSONObject) gArray.get(0);

                id = group.getString("id");
                requestStatus = group.getString("requestStatus");
                storyUrl = group.getString("storyurl");
                // isPrivate is true only when groupview equals 4; it decides which invite dialog
                // onClick opens.
                groupView = group.getInt("groupview");
                isPrivate = group.getInt("groupview") == 4;
                memberinfo = group.getJSONArray("memberinfo");

                // The switch is set from the server on each load; its own touches are intercepted
                // further down.
                boolean mute = group.getBoolean("mute");
                this.switchMute.setChecked(mute);

                String imagePath = group.getString("image");
                // Volley's ImageLoader fetches the image scaled to at most 1024 by 1024 pixels; on
                // error a placeholder is shown.
                AppController.getInstance().getImageLoader().get(imagePath, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        imgPic.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_image_wide));
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        Bitmap bitmap = imageContainer.getBitmap();

                        imgPic.setImageBitmap(bitmap);

                        // The full-size viewer is wired only once a bitmap exists. Volley can
                        // first call onResponse with a null bitmap when the image is not cached,
                        // which clears the view until the real one arrives.
                        if (bitmap != null) {
                            imgPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageViewerDialog imageViewer = new ImageViewerDialog(context, imgPic.getDrawable());
                                    imageViewer.show();
                                }
                            });
                        }
                    }
                }, 1024, 1024);

                // Newlines become <br/> before Html.fromHtml, which would otherwise collapse them.
                // Linkify then makes URLs, email addresses and phone numbers clickable.
                String desc = group.getString("desc").replaceAll("\n", "<br/>");
                txtDesc.setText(Html.fromHtml(desc));

                Linkify.addLinks(txtDesc, Linkify.ALL);

                // members is a comma-separated list, shown collapsed to five names.
                setMemberList(txtMember, group.getString("members"), true);

                String title = group.getString("title");
                txtGroupName.setText(title.toUpperCase());

                // The creation date and the admin name go on two lines, uppercased.
                String createdBy = "CREATED : " + Utils.formateDate(group.getString("createdDate"), context) + "\nGROUP ADMIN : " + group.getString("createdby");
                txtCreatedByDetail.setText(createdBy.toUpperCase());

                //Check Status if login and Admin
                String ownerId = group.getString("groupOwnerId");
                // The join button is reset to visible with an empty tag on each load, so only the
                // owner branch below makes onClick treat it as an invite button.
                btnJoinGroup.setVisibility(View.VISIBLE);
                btnJoinGroup.setTag("");

                // The owner (id compared ignoring case) or a moderator gets SEND INVITE and no
                // report button, and requestStatus is forced to 'owner', which lets them comment
                // and upload.
                if (ownerId.compareToIgnoreCase(AppPreference.getInstance(context).getUserId()) == 0 || group.getString("groupMember").compareToIgnoreCase("moderator") == 0) {
                    btnReportAbuse.setVisibility(View.GONE);
                    btnJoinGroup.setText("SEND INVITE");
                    btnJoinGroup.setTag("SEND");
                    requestStatus = "owner";
                } else {
                    // For everyone else, Pending shows REQUEST PENDING, Accepted or a blocked user
                    // hides the button, and anyone else sees JOIN GROUP and loses the mute switch.
                    // Because the || short-circuits, is_blocked is read only when the status is
                    // neither Pending nor Accepted.
                    if (requestStatus.compareToIgnoreCase("Pending") == 0)
                        btnJoinGroup.setText("REQUEST PENDING");
                    else
                        if (requestStatus.compareToIgnoreCase("Accepted") == 0 || group.getBoolean("is_blocked"))
                            btnJoinGroup.setVisibility(View.GONE);
                        else {
                            btnJoinGroup.setText("JOIN GROUP");
                            switchMute.setVisibility(View.GONE);
                        }
                }

                JSONArray arrComment = (JSONArray) json.get("comment");

                ArrayList<JSONObject> jArray = new ArrayList<JSONObject>();
                // The comment searched for is the parent when a parent id is above 0, otherwise
                // the comment itself. Example: commentId 57 with commentParentId 12 searches for
                // id 12 and later expands it to show 57; commentId 57 with commentParentId 0
                // searches for 57.
                int toFoucusOn = commentParentId > 0 ? commentParentId : commentId;
                int focusPosition = -1;
                for (int j = 0; j < arrComment.length(); j++) {
                    JSONObject jsonObj = arrComment.getJSONObject(j);

                    // A match is looked for only when both ids are above -1, so the default parent
                    // of -1 leaves focusPosition at -1 and nothing is focused. If ids repeat, the
                    // last match wins.
                    if (commentId > -1 && commentParentId > -1) {
                        if (jsonObj.getInt("id") == toFoucusOn)
                            focusPosition = j;
                    }

                    jArray.add(jsonObj);
                }

                // A new adapter is built on every load, with the group id and the same value 2
                // that this dialog passes to pageView, postComment, the like API and
                // ReportAbuseDialog. It gets the request status and a child limit of 0 before
                // binding.
                commentAdapter = new CommentAdapter(context, jArray, group.getString("id"), 2);
                commentAdapter.setRequestStatus(requestStatus);
                commentAdapter.setChildLimit(0);
                listView.setAdapter(commentAdapter);
                listView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

                // focusOnComment runs after setAdapter so that the groups exist, and it also
                // resets the ids for later refreshes.
                focusOnComment(focusPosition);

                if (jArray.size() > 0)
                    commentTitle.setVisibility(View.VISIBLE);

                // The like state and count are read only where the group object has them.
                if (group.has("userliked"))
                    isLiked = group.getString("userliked").compareToIgnoreCase("1") == 0;

                // likes arrives as a string. Zero is shown as empty text, and likeDislike reads
                // empty text back as 0.
                if (group.has("likes")) {
                    Integer likes = Integer.parseInt(group.getString("likes"));
                    txtLikeCount.setText(likes == 0 ? "" : likes.toString());
                }

                // The icon is tinted with the highlight colour when liked and white otherwise;
                // isLiked keeps its previous value if 'userliked' is absent.
                imgLike.setImageResource(R.drawable.like_story);
                if (isLiked)
                    imgLike.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), android.graphics.PorterDuff.Mode.SRC_ATOP);
                else
                    imgLike.setColorFilter(0xffffffff, android.graphics.PorterDuff.Mode.SRC_ATOP);

                btnLike.setOnClickListener(this);
                btnShare.setOnClickListener(this);

                // The comment box becomes focusable only here, after show() made it unfocusable,
                // so typing is possible only once data has loaded.
                final EditText commentEdit = (EditText) findViewById(R.id.edtComment);
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);

                // The mute switch never toggles itself: the touch is consumed by returning true,
                // and the server is asked for the opposite of the current state. Only a reply
                // whose 'error' field equals 'success' flips the switch and shows error_msg; any
                // other reply leaves it unchanged.
                switchMute.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && id != null) {
                            String url = Api.API_MUTE_GROUP(AppPreference.getInstance(context).getUserId(), id, !switchMute.isChecked());
                            AppController.getInstance().getJsonObjectDataFromAPI(context, url, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
                                            Utils.showToast(context, jsonObject.getString("error_msg"));
                                            switchMute.setChecked(!switchMute.isChecked());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, context.getString(R.string.please_wait));
                        }

                        return true;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        //Set Page View
        try {
            // Records a page view whenever id was read, even if a later field failed to parse.
            if (this.id != null)
                Controller.getInstance().pageView(context, this.id, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for storage and camera together when needed, then takes a photo. The two check results
     * are summed: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is not 0 when
     * either is missing. Example: storage granted (0) plus camera denied (-1) gives -1 and
     * triggers the request.
     */
    private void launchCamera() {
        System.gc();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 111 is shared by all four launchers; each registers its own listener on
            // the host right after requesting, and the listener reacts only to 111.
            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);

            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            // Both storage and camera must be granted before getImageFromCamera
                            // runs.
                            if (grantResults.length > 1
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                getImageFromCamera();
                            } else {
                                MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.");
                                msgDialog.show();
                            }
                            return;
                        }
                    }
                }
            });


        } else {
            getImageFromCamera();
        }
    }

    /**
     * Document picking needs only storage permission. Without it, the same request flow on code
     * 111 runs, and getDocument follows a grant.
     */
    private void launchDocumentFileManager() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(((Home_Activity) context),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111);

            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getDocument();
                            } else {
                                MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.");
                                msgDialog.show();
                            }
                            return;
                        }
                    }
                }
            });
        } else {
            getDocument();
        }
    }

    /**
     * Same flow as launchDocumentFileManager but ends in getImageFromGallery, which also closes
     * the reveal panel.
     */
    private void launchGallery() {
        System.gc();

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111);

            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getImageFromGallery();
                            } else {
                                MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.");
                                msgDialog.show();
                            }
                            return;
                        }
                    }
                }
            });
        } else {
            getImageFromGallery();
        }
    }

    /**
     * Mirrors launchCamera's two-permission check but ends in recordVideo.
     */
    private void launchVideoCamera() {
        System.gc();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);

            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            // Both storage and camera must be granted before recordVideo
                            // starts.
                            if (grantResults.length > 1
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                recordVideo();
                            } else {
                                MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.");
                                msgDialog.show();
                            }
                            return;
                        }
                    }
                }
            });


        } else {
            recordVideo();
        }
    }

    /**
     * Needs only storage permission and ends in getVideoFromGallery.
     */
    private void launchVideoGallery() {
        System.gc();

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111);

            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getVideoFromGallery();
                            } else {
                                MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.");
                                msgDialog.show();
                            }
                            return;
                        }
                    }
                }
            });
        } else {
            getVideoFromGallery();
        }
    }

    /**
     * Toggles the user's like. The request asks for !isLiked, and on a 'success' reply the count
     * text and the tint are updated locally without reloading. The request is sent when the user
     * is logged in or has not liked yet.
     */
    private void likeDislike() {
        if (AppPreference.getInstance(getContext()).isLogin() || !isLiked) {
            String url = Api.API_LIKE_DISLIKE_ARTICLE(AppPreference.getInstance(getContext()).getUserId(), 2, this.id, !this.isLiked);
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        if (json == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                        } else {
                            if (json.getString("error").compareToIgnoreCase("success") == 0) {

                                // The count is read back from the label, with empty text meaning
                                // 0. Example: '3' while liked becomes 2, and '1' while liked
                                // becomes 0, which is shown as empty text.
                                int length = (txtLikeCount.getText().toString().length() > 0) ? Integer.parseInt(txtLikeCount.getText().toString()) : 0;

                                length = isLiked ? length - 1 : length + 1;

                                txtLikeCount.setText(length > 0 ? Integer.toString(length) : "");

                                // The tint uses the old isLiked, so it is chosen before the flag
                                // flips: unliking turns the icon white, and liking gives it the
                                // highlight colour.
                                btnLike.setColorFilter(isLiked ? 0xffffffff : ContextCompat.getColor(getContext(), R.color.slider_panel_bg), android.graphics.PorterDuff.Mode.SRC_ATOP);
                                isLiked = !isLiked;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, context.getString(R.string.please_wait));
        }
    }

    /**
     * Expands or collapses the attachment panel with a circular animation from (centerX, centerY),
     * hiding the keyboard first; the radius is the larger of width and height. revealCollapsed
     * becomes false as soon as expanding starts, but becomes true again only when collapsing ends,
     * at the same moment the panel turns INVISIBLE.
     */
    private void makeEffect(LinearLayout revealItems, int centerX, int centerY) {

        Utils.hideKeyboard(context);

        int radius = Math.max(revealItems.getWidth(), revealItems.getHeight());

        // Below API 21 the circular reveal comes from the io.codetail library, whose reverse()
        // gives the collapsing animation. From 21 on, the platform animator is used, with the
        // radius running from the full value to 0 for collapsing.
        if (Build.VERSION.SDK_INT < 21) {
            SupportAnimator animator =
                    ViewAnimationUtils.createCircularReveal(revealItems, centerX, centerY, 0, radius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);

            SupportAnimator animator_reverse = animator.reverse();

            if (revealCollapsed) {
                revealItems.setVisibility(View.VISIBLE);
                animator.start();
                revealCollapsed = false;
            } else {
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd() {
                        revealItems.setVisibility(View.INVISIBLE);
                        revealCollapsed = true;
                    }

                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }

                    @Override
                    public void onAnimationCancel() {

                    }
                });
                animator_reverse.start();

            }
        } else {
            if (revealCollapsed) {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(revealItems, centerX, centerY, 0, radius);
                revealItems.setVisibility(View.VISIBLE);
                anim.start();
                revealCollapsed = false;

            } else {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(revealItems, centerX, centerY, radius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        revealItems.setVisibility(View.INVISIBLE);
                        revealCollapsed = true;
                    }

                });
                anim.start();

            }
        }

    }

    /**
     * Sends the pending comment, choosing the branch by what is pending. A non-empty selectedUri
     * with videoUri uploads a video plus a thumbnail, a non-empty selectedUri without one uploads
     * images, otherwise a fileData uploads that document, and otherwise the text goes alone. The
     * text is trimmed, and every success clears all attachment state and the box, then focuses the
     * last comment group.
     */
    private void post() {
        // Nothing to send means no selection, no document and empty text. The length is taken
        // before trimming, so a box holding only spaces passes this check.
        if (selectedUri.size() == 0 && this.fileData == null && edtCommentBox.getText().length() == 0) {
            Utils.showToast(context, "Please Write Something...");
        } else {
            if (selectedUri.size() > 0) {
                if (videoUri != null) {
                    fileData = new FileData(context, videoUri);
                    ArrayList<FileData> files = new ArrayList<FileData>();
                    // The video goes as 'comment_video', and a second FileData bound to the same
                    // video URI and marked as a JPEG image goes as 'video_thumb'.
                    files.add(new FileData(context, videoUri, "comment_video"));

                    final FileData fileImage = new FileData(context, null, "video_thumb");
                    fileImage.setVideoUri(videoUri);
                    fileImage.setMimeType("image/jpeg");
                    fileImage.setExt("jpg");
                    fileImage.setImage(true);
                    files.add(fileImage);

                    Controller.getInstance().postComment(context, id, 2, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                        @Override
                        public void done(String... errNo) {
                            croppedImages.clear();
                            selectedUri.clear();
                            videoUri = null;
                            fileData = null;

                            ((EditText) findViewById(R.id.edtComment)).setText("");
                            layoutFileDetailContainer.setVisibility(View.GONE);
                            layoutDocFileContainer.setVisibility(View.GONE);

                            AppController.getInstance().postEvent("Group Detail", "Post", "Comment");
                            commentTitle.setVisibility(View.VISIBLE);
                            focusOnComment(commentAdapter.getGroupCount() - 1);
                        }

                        @Override
                        public void fail(String errMsg) {
                            new MsgDialog(context, errMsg).show();
                        }
                    }, "0", null, files);
                } else {
                    ArrayList<FileData> files = new ArrayList<FileData>();
                    // Each URI becomes a 'comment_image[]' part carrying its cropped bitmap if
                    // croppedImages has one, and null otherwise.
                    for (int i = 0; i < selectedUri.size(); i++) {
                        FileData file = new FileData(context, Uri.parse(selectedUri.get(i)), "comment_image[]");
                        file.setBitmap(croppedImages.get(selectedUri.get(i)));
                        files.add(file);
                    }

                    Controller.getInstance().postComment(context, id, 2, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                        @Override
                        public void done(String... errNo) {
                            croppedImages.clear();
                            selectedUri.clear();
                            videoUri = null;
                            fileData = null;

                            ((EditText) findViewById(R.id.edtComment)).setText("");
                            layoutFileDetailContainer.setVisibility(View.GONE);
                            layoutDocFileContainer.setVisibility(View.GONE);

                            AppController.getInstance().postEvent("Group Detail", "Post", "Comment");
                            commentTitle.setVisibility(View.VISIBLE);
                            focusOnComment(commentAdapter.getGroupCount() - 1);
                        }

                        @Override
                        public void fail(String errMsg) {
                            new MsgDialog(context, errMsg).show();
                        }
                    }, "0", null, files);
                }
            } else if (fileData != null) {
                // The single fileData is sent. Upload failures show a toast, and exceptions thrown
                // while starting the upload are caught and shown as a toast as well.
                try {
                    ArrayList<FileData> files = new ArrayList<FileData>();
                    files.add(fileData);

                    Controller.getInstance().postComment(context, id, 2, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                        @Override
                        public void done(String... errNo) {
                            croppedImages.clear();
                            selectedUri.clear();
                            videoUri = null;
                            fileData = null;

                            commentTitle.setVisibility(View.VISIBLE);
                            edtCommentBox.setText("");
                            layoutFileDetailContainer.setVisibility(View.GONE);
                            layoutDocFileContainer.setVisibility(View.GONE);

                            AppController.getInstance().postEvent("Group Detail", "Post", "Comment");
                            focusOnComment(commentAdapter.getGroupCount() - 1);
                        }

                        @Override
                        public void fail(String errMsg) {
                            Utils.showToast(context, errMsg);
                        }
                    }, "0", null, files);
                } catch (Exception e) {
                    Utils.showToast(context, e.getMessage());
                }
            } else {
                // A text-only comment uses the postComment overload with an extra false argument
                // and no files.
                Controller.getInstance().postComment(context, id, 2, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                    @Override
                    public void done(String... errNo) {
                        croppedImages.clear();
                        selectedUri.clear();
                        videoUri = null;
                        fileData = null;

                        ((EditText) findViewById(R.id.edtComment)).setText("");
                        layoutFileDetailContainer.setVisibility(View.GONE);
                        layoutDocFileContainer.setVisibility(View.GONE);

                        AppController.getInstance().postEvent("Group Detail", "Post", "Comment");
                        commentTitle.setVisibility(View.VISIBLE);
                        focusOnComment(commentAdapter.getGroupCount() - 1);
                    }

                    @Override
                    public void fail(String errMsg) {
                        new MsgDialog(context, errMsg).show();
                    }
                }, false, "0", null, null);
            }
        }
    }

    /**
     * Records a video of at most 60 seconds into a new file. videoUri is stored before launch
     * because onActivityResult takes the URI from this field rather than from the result.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // start the video capture Intent
        videoUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);//0 - low quality
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

        ((AppCompatActivity) context).startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
        ((SuperActivity) this.context).setOnActivityResultListener(this);
    }

    /**
     * Shows the comma-separated member list, leaving five names or fewer as given. Longer lists
     * toggle between the first five names with a '+N more' link and all names with a ' less' link,
     * and each tap re-runs this method with showMore flipped. Example: 'a,b,c,d,e,f,g' shows
     * 'a,b,c,d,e.. +2 more', and tapping shows all seven followed by ' less'.
     */
    final void setMemberList(final TextView view, final String originalText, final boolean showMore) {
        view.setLinkTextColor(ContextCompat.getColor(context, R.color.group_bg));
        String[] memebers = originalText.split(",");
        if (memebers.length <= 5) {
            view.setText(originalText);
        } else {
            String memberCaution = null;
            // With showMore set, the loop stops after 5 names; otherwise it joins every name back
            // with commas.
            for (int i = 0; i < (showMore ? 5 : memebers.length); i++) {
                memberCaution = i == 0 ? memebers[i] : memberCaution + "," + memebers[i];
            }

            Spanned textFromHtml = Html.fromHtml(showMore ? memberCaution + ".. <a href='open'> +" + (memebers.length - 5) + " more</a>" : memberCaution + "<a href='close'> less</a>");
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(textFromHtml);
            UnderlineSpan[] urlSpans = strBuilder.getSpans(0, 10, UnderlineSpan.class);

            for (UnderlineSpan span : urlSpans) {
                int spanStart = strBuilder.getSpanStart(span);
                int spanEnd = strBuilder.getSpanEnd(span);
                int spanFlags = strBuilder.getSpanFlags(span);
                strBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // hide the link underline
                        ds.setUnderlineText(false);
                    }
                }, spanStart, spanEnd, spanFlags);
            }
            view.setText(strBuilder);
            view.setLinksClickable(true);
            // The handler ignores the link's URL ('open' or 'close') and only toggles showMore, so
            // the links never open anything.
            view.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    setMemberList(view, originalText, !showMore);
                }
            });
            // After the text is set, the URL spans from fromHtml are swapped for versions drawn
            // without an underline.
            stripUnderlines(view);
        }
    }

    /*
    * show ImagePreview
    */
    private void setPreview(Uri imageUri) {
        // Wraps the picked file as a 'comment_image[]' FileData. It is kept only if its extension
        // occurs in Utils.EXTENSION, ignoring case, and the file is under 5 MB; in every other
        // case fileData goes back to null and a toast explains why.
        fileData = new FileData(context, imageUri, "comment_image[]");

        if (Utils.EXTENSION.toUpperCase().contains(fileData.getExt().toUpperCase())) {
            // Size in whole megabytes, rounded down: bytes / 1024 gives KB, then / 1024 gives MB.
            // Example: 5,300,000 bytes gives 5175 KB and 5 MB, which is rejected; 5,000,000 bytes
            // gives 4882 KB and 4 MB, which is accepted. The size is read by treating the URI's
            // path as a local file.
            if ((Integer.parseInt(String.valueOf((new File(fileData.getUri().getPath()).length() / 1024))) / 1024) >= 5) {
                Utils.showToast(context, "Max size you can upload 5 MB");
                fileData = null;
            } else {
                txtFileName.setText(fileData.getName());
                layoutDocFileContainer.setVisibility(View.VISIBLE);
                layoutFileDetailContainer.setVisibility(View.VISIBLE);

                // For images, a detached ImageView loads the picture through Picasso under a
                // blocking progress dialog. On success its bitmap is stored on fileData for
                // upload; on error only a toast is shown, and fileData keeps no bitmap.
                if (fileData.isImage()) {
                    final ImageView imageView = new ImageView(context);
                    final ProgressDialog progress = ProgressDialog.show(context, "", "Please wait...", false);

                    // Content-scheme URIs are loaded through the content resolver.
                    (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())
                            ? Picasso.with(context).load(imageUri)
                            : Picasso.with(context).load(new File(imageUri.getPath()))).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            fileData.setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());

                            progress.dismiss();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "File Size too long", Toast.LENGTH_SHORT).show();
                            progress.dismiss();
                        }
                    });

                }
            }
        } else {
            fileData = null;
            Utils.showToast(context, "Please select valid IMAGE/DOCUMENT file");
        }
    }

    /**
     * Replaces each URLSpan with a URLSpanNoUnderline over the same range and keeps its URL, then
     * sets the text again.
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

    @Override
    public void dismiss() {
        // Lets Controller drop its reference to this dialog before the window closes.
        Controller.getInstance().dismissDialog(this);

        super.dismiss();
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * From Android N on, the platform rejects a file URI passed to another app when the app
     * targets N or later, so the new file is exposed through the FileProvider content URI instead;
     * older versions use Uri.fromFile.
     */
    public Uri getOutputMediaFileUri(int type) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File newFile = getOutputMediaFile(type);
            Uri contentUri = FileProvider.getUriForFile(context, "com.cityspidey.FileProvider", newFile);

            return contentUri;
        } else {
            return Uri.fromFile(getOutputMediaFile(type));
        }
    }

    /**
     * Stores the focus ids before requesting, so init can use them when the response arrives; the
     * url field is updated only after a response. loader decides whether a loading message is
     * shown, and null means none.
     */
    public void makeJSONObjectRequest(final String url, boolean loader, int commentId, int commentParentId) {
        this.commentId = commentId;

        this.commentParentId = commentParentId;

        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                init(jsonObject);

                GroupDetailDialog.this.url = url;
            }
        }, loader ? context.getString(R.string.loading) : null);

    }

    /**
     * Dispatches results forwarded by the host activity; each accepted result replaces the pending
     * selection shown in the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A document result goes through setPreview, which keeps it only if its type and size are
        // valid.
        if (requestCode == PICK_DOCUMENT_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            setPreview(data.getData());
        } else if (requestCode == REQUEST_CODE_GET_IMAGES && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bundle bundle = extras.getBundle("data");

            // The gallery result replaces the whole selection, the crop map and any video left
            // from a recording that was cancelled. An entry with no byte array is left out of the
            // map and is uploaded without a bitmap.
            selectedUri = bundle.getStringArrayList("selectedUri");
            videoUri = null;
            int count = selectedUri.size();
            this.croppedImages = new HashMap<String, Bitmap>();

            for (int x = 0; x < count; x++) {
                String key = selectedUri.get(x);
                byte[] byteArray = bundle.getByteArray(key);

                if (byteArray != null)
                    croppedImages.put(key, BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            }

            this.imagePreviewAdapter.setAdapterType(125);
            this.imagePreviewAdapter.setImagesUri(selectedUri);
            this.imagePreviewAdapter.setCroppedImage(croppedImages);
            layoutFileDetailContainer.setVisibility(View.VISIBLE);
            layoutDocFileContainer.setVisibility(View.GONE);

        } else if (requestCode == PICK_IMAGE_CAMERA_REQUEST && resultCode == RESULT_OK)
        {
            // A camera photo goes to the cropper with a 1:1 aspect ratio and guidelines on; its
            // result returns through the CROP_IMAGE_ACTIVITY_REQUEST_CODE branch below.
            CropImage.activity(Uri.parse(mCurrentPhotoPath)).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start((android.support.v7.app.AppCompatActivity)
                    context);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {


            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // A cropped image replaces any picked document or video, so post() sends only the
                // image.
                fileData = null;
                videoUri = null;
                Uri resultUri = result.getUri();

                selectedUri = new ArrayList<>();
                selectedUri.add(resultUri.toString());

                this.imagePreviewAdapter.setAdapterType(125);
                this.imagePreviewAdapter.setImagesUri(selectedUri);
                layoutFileDetailContainer.setVisibility(View.VISIBLE);
                layoutDocFileContainer.setVisibility(View.GONE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        } else if (requestCode == REQUEST_CODE_GET_VIDEO) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras().getBundle("data");

                // Same rounded-down MB check as setPreview, using the path in 'uri'. A video of 5
                // MB or more is rejected with a toast, and the previous selection stays.
                if ((Integer.parseInt(String.valueOf((new File(bundle.getString("uri")).length() / 1024))) / 1024) >= 5) {
                    Utils.showToast(context, "Max size you can upload 5 MB");
                } else {
                    // The gallery returns the video path and a thumbnail. The thumbnail fills
                    // selectedUri, so the preview and post() treat the selection as a video.
                    videoUri = Uri.parse(bundle.getString("uri"));
                    selectedUri = new ArrayList<String>();
                    selectedUri.add(bundle.getString("uriThumb"));
                    this.imagePreviewAdapter.setAdapterType(124);
                    this.imagePreviewAdapter.setVideoUri(videoUri);
                    this.imagePreviewAdapter.setImagesUri(selectedUri);
                    layoutFileDetailContainer.setVisibility(View.VISIBLE);
                    layoutDocFileContainer.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // No URI from the result is used here: selectedUri gets a single null entry so
                // that its size is 1, and the videoUri set in recordVideo routes post() into the
                // video branch.
                selectedUri = new ArrayList<String>();
                selectedUri.add(null);
                this.imagePreviewAdapter.setAdapterType(124);
                this.imagePreviewAdapter.setVideoUri(videoUri);
                this.imagePreviewAdapter.setImagesUri(selectedUri);
                layoutFileDetailContainer.setVisibility(View.VISIBLE);
                layoutDocFileContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Every click is routed by view id.
        if (view.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (view.getId() == R.id.btnReset) {
            edtCommentBox.setText("");
        } else if (view.getId() == R.id.btnUpload) {
            // Upload follows the comment-box rules: guests get a login prompt, a null status does
            // nothing, and pending users and non-members get messages. Owners and accepted members
            // open the panel only when no attachment is shown; owners are told to remove the
            // existing one first, while accepted members get no message.
            if (!loggedIn) {
                new pleaseLoginDialog(context, null).show();
            } else if (requestStatus == null) {

            } else if (requestStatus.compareToIgnoreCase("owner") == 0) {
                if (this.layoutFileDetailContainer.getVisibility() == View.GONE)
                    makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
                else
                    Utils.showToast(context, "Please remove the existing attachments to add new.");
            } else if (requestStatus.compareToIgnoreCase("Pending") == 0) {
                new MsgDialog(context, "Your request is Pending!").show();
            } else if (requestStatus.compareToIgnoreCase("Accepted") != 0) {
                new MsgDialog(context, "Please join this group to comment").show();
            } else {
                if (this.layoutFileDetailContainer.getVisibility() == View.GONE)
                    makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
            }
        } else if (view.getId() == R.id.btnDoc) {
            // Document, camera and recording close the panel here; gallery and video close it
            // inside getImageFromGallery and getVideoFromGallery.
            makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());

            launchDocumentFileManager();
        } else if (view.getId() == R.id.btnCam) {
            makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());

            launchCamera();
        } else if (view.getId() == R.id.btnVRec) {
            makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
            launchVideoCamera();
        } else if (view.getId() == R.id.btnGallery) {
            launchGallery();
        } else if (view.getId() == R.id.btnVideo) {
            launchVideoGallery();
        } else if (view.getId() == R.id.btnSubmit) {
            // Submit checks login through AppPreference, then applies the same status rules as
            // upload before calling post().
            Utils.hideKeyboard(this.context);

            if (!AppPreference.getInstance(context).isLogin()) {
                new pleaseLoginDialog(context, null).show();
            } else if (requestStatus == null) {

            } else if (requestStatus.compareToIgnoreCase("owner") == 0) {
                post();
            } else if (requestStatus.compareToIgnoreCase("Pending") == 0) {
                new MsgDialog(context, "Your request is Pending!").show();
            } else if (requestStatus.compareToIgnoreCase("Accepted") != 0) {
                new MsgDialog(context, "Please join this group to comment").show();
            } else {
                post();
            }
        } else if (view.getId() == R.id.btnJoinGroup) {
            // The 'SEND' tag, set only for owners and moderators in init, turns this into an
            // invite button. Private groups go straight to ContactPikerAndSendInviteDialog; others
            // first choose email (true) or phone (false) for ContactPikerDialog.
            if (view.getTag().toString().contains("SEND")) {
                if (isPrivate) {
                    new ContactPikerAndSendInviteDialog(context, id).show();
                } else {
                    SendInviteOptionDialog invite = new SendInviteOptionDialog(context, new SendInviteOptionDialog.CallBack() {
                        @Override
                        public void email() {
                            try {
                                new ContactPikerDialog(context, true, id, groupView + "", memberinfo).show();
                            } catch (Exception e) {
                                Utils.showToast(context, "Error : " + e.getMessage());
                            }

                        }

                        @Override
                        public void phone() {
                            try {
                                new ContactPikerDialog(context, false, id, groupView + "", memberinfo).show();
                            } catch (Exception e) {
                                Utils.showToast(context, "Error : " + e.getMessage());
                            }
                        }
                    });
                    invite.show();
                }
            } else {
                if (AppPreference.getInstance(context).isLogin()) {
                    try {
                        // A join request is sent only when the status is not pending. Success sets
                        // 'pending' in lowercase, which the case-insensitive checks elsewhere
                        // still match. A null requestStatus throws here and lands in the catch
                        // below.
                        if (requestStatus.compareToIgnoreCase("pending") != 0) {
                            Controller.getInstance().joinGroup(context, id, new TaskListener() {
                                @Override
                                public void done(String... errNo) {
                                    btnJoinGroup.setText("REQUEST PENDING");
                                    requestStatus = "pending";
                                    commentAdapter.setRequestStatus(requestStatus);
                                }

                                @Override
                                public void fail(String errMsg) {
                                    Utils.showToast(context, errMsg);
                                }
                            });
                        } else {

                            Utils.showToast(context, "Request Already send...");
                        }
                    } catch (Exception e) {
                        Utils.showToast(context, e.getMessage());
                    }
                } else {
                    new pleaseLoginDialog(context, null).show();
                }
            }
        } else if (view.getId() == R.id.btnReport) {
            if (AppPreference.getInstance(context).isLogin()) {
                new ReportAbuseDialog(context, this.id, 2).show();
            } else {
                new pleaseLoginDialog(context, null).show();
            }
        } else if (view.getId() == R.id.btnLike) {
            likeDislike();
        } else if (view.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.GROUP);
        } else if (view.getId() == R.id.btnShare) {
            // Shares the uppercased group name together with the story URL from the response.
            Utils.share(txtGroupName.getText().toString(), storyUrl, this.context);
        } else if (view.getId() == R.id.btnRemoveFile) {

            // Removing the attachment clears every pending source: the preview, document, crops,
            // URIs and video.
            layoutFileDetailContainer.setVisibility(View.GONE);
            layoutDocFileContainer.setVisibility(View.GONE);
            btnUpload.setVisibility(View.VISIBLE);
            fileData = null;
            croppedImages.clear();
            selectedUri = new ArrayList<>();
            videoUri = null;
            System.gc();
        }
    }

    /**
     * Shows the dialog and makes the comment box unfocusable until init re-enables it; after 100
     * ms it loads the page with the loading message.
     */
    @Override
    public void show() {
        super.show();

        AppController.getInstance().postScreen("Group Details Screen");
        findViewById(R.id.edtComment).setFocusable(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest(url, true, commentId, commentParentId);

                // The help flag is saved before the help is shown, so the help appears only on
                // loads where the flag was still unset.
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.GROUP.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.GROUP.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.GROUP);
                }
            }
        }, 100);
    }

    /**
     * A new bundle reloads the page with its URL and focus ids. A null bundle only focuses the
     * last comment group, which needs init to have built commentAdapter already.
     */
    public void update(Bundle bundle) {

        if (bundle != null) {
            this.bundle = bundle;
            this.url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "&skey=" + Api.SECURITY_KEY;

            // Parsed as in the constructor, except that an empty value keeps the current id
            // instead of the default.
            String commentId = bundle.getString("commentId", "-1");
            if (commentId.length() > 0) {
                this.commentId = Integer.parseInt(commentId);
            }

            String commentParentId = bundle.getString("commentParentId", "-1");
            if (commentParentId.length() > 0) {
                this.commentParentId = Integer.parseInt(commentParentId);
            }

            makeJSONObjectRequest(url, true, this.commentId, this.commentParentId);
        } else {
            focusOnComment(commentAdapter.getGroupCount() - 1);
        }
    }

    /**
     * Movement method that turns a tap into a text offset and reports the first URLSpan there
     * through onLinkClick instead of opening it.
     */
    public abstract class TextViewLinkHandler extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
            final int action = event.getAction();

            // On ACTION_UP the touch point is moved into text coordinates: padding is removed and
            // scroll is added, then the layout maps y to a line and x to a character offset.
            // Example: a tap at x=40 with left padding 10 and no scroll lands at x=30 in the text.
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                final Layout layout = widget.getLayout();
                final int line = layout.getLineForVertical(y);
                final int off = layout.getOffsetForHorizontal(line, x);

                final URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                if (link.length != 0) {
                    onLinkClick(link[0].getURL());
                }

                // ACTION_UP is consumed whether or not a link was hit; other actions fall through
                // to LinkMovementMethod.
                return true;
            }

            return super.onTouchEvent(widget, buffer, event);
        }

        public abstract void onLinkClick(String url);
    }

    /**
     * URL span that keeps the link colour URLSpan sets but draws no underline.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
