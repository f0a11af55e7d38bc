/*
 * Shows one forum's detail page as a dialog. It fetches the forum's JSON from a URL built from the
 * launch bundle, fills a header (title, author, description, attachment, like and mute state) and
 * lists the comments in an expandable list through CommentAdapter. A circular-reveal menu lets the
 * user attach a document, a cropped camera photo, gallery images, a gallery video or a recorded
 * video. Each picker is started for a result with this dialog registered as the host activity's
 * result listener, and onActivityResult stores the pick in selectedUri, croppedImages, videoUri or
 * fileData. post() reads those fields to choose how the comment is uploaded and clears them when
 * the upload succeeds.
 */
package dialogs;

import adapters.CommentAdapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import utils.DownloadAndOpenFile;
import utils.Utils;

import views.MyExpandableListView;

public class ForumDetailDialog extends BaseDialog implements View.OnClickListener, OnActivityResultListener {
    /**
     * Media kinds accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes that onActivityResult uses to tell which picker or capture activity is
     * reporting back.
     */
    public static final int REQUEST_CODE_GET_IMAGES = 1234;
    public static final int REQUEST_CODE_GET_VIDEO = 1237;
    private static final int PICK_DOCUMENT_REQUEST = 1236;
    private static final int PICK_IMAGE_CAMERA_REQUEST = 1235;
    /**
     * Subdirectory of the public Pictures folder where recorded videos and images named by
     * getOutputMediaFile are placed.
     */
    private static final String IMAGE_DIRECTORY_NAME = "AppMedia";
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    /**
     * Attachment menu that makeEffect opens and closes with a circular reveal; it starts
     * INVISIBLE.
     */
    private final LinearLayout revealLayout;
    /**
     * Comment to scroll to after a load, with -1 meaning none. init matches on these values and
     * focusOnComment resets both to -1 once they have been used.
     */
    public int commentId = -1, commentParentId = -1;
    /**
     * True while the reveal menu is closed, so the next makeEffect call opens it. It becomes false
     * as soon as an opening starts and true again only when a closing animation ends.
     */
    boolean revealReady = true;
    private TaskListener taskListener;
    private String url;
    private Bundle bundle;
    private ExpandableListView listView;
    private ImageView floatingActionButton;
    private TextView txtTitle, txtDesc, txtCretedOn, txtAuther, txtAttachFile, txtLikeCount;
    private ImageView forumImageView;
    private View commentTitle;
    private View btnReportAbuse;
    private EditText edtCommentBox;
    private TextView txtFileName;
    private ImageView btnUpload;
    private View layoutFileDetailContainer;
    private final View layoutDocFileContainer;
    /**
     * URI strings of the picked images, or of a video's thumbnail. After a camera recording it
     * holds a single null entry, and post() treats any non-empty list as a media attachment.
     */
    private ArrayList<String> selectedUri = new ArrayList<>();
    /**
     * Cropped bitmaps keyed by the same URI strings as selectedUri. A URI without an entry is
     * uploaded with a null bitmap.
     */
    private HashMap<String, Bitmap> croppedImages = new HashMap<>();
    /**
     * Single document or image chosen through the document picker; post() uploads it only when
     * selectedUri is empty.
     */
    private FileData fileData;
    /**
     * Direction of the last scroll, which decides whether the floating button jumps to the top or
     * to the bottom.
     */
    private boolean isScrollUp;
    /**
     * Path of the last camera temp file with a "file:" prefix, so that Uri.parse yields a file URI
     * for the cropper.
     */
    private String mCurrentPhotoPath;
    private CommentAdapter commentAdapter;
    /**
     * Forum id from the last successful load. It stays null until then, and the mute toggle and
     * the page-view call check for that.
     */
    private String id;
    private ImageView btnLike;
    /**
     * Whether the current user likes the forum. It is set from the server and flipped locally
     * after each successful like request.
     */
    private boolean isLiked;
    private Switch switchMute;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ImagePreviewAdapter imagePreviewAdapter;
    /**
     * Video to upload. A set value makes post() take the video branch whenever selectedUri is
     * non-empty.
     */
    private Uri videoUri;

    /**
     * Wires every view and listener but loads no data. The forum request starts in show() or
     * update(), and the URL is built here from the bundle's detailPageApiUrl.
     */
    public ForumDetailDialog(final Context cntxt, Bundle bundle, TaskListener listener) {
        super(cntxt);
        this.setContentView(R.layout.group_forum_page_layout);
        this.taskListener = listener;
        // The security key is joined with '&', so it is added as one more query parameter after
        // those already in the bundle's URL fragment.
        url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "&skey=" + Api.SECURITY_KEY;
        this.bundle = bundle;

        // A missing key yields "-1" and an empty string leaves the field at -1. Any other
        // non-numeric text would throw NumberFormatException out of the constructor.
        String commentIdString = bundle.getString("commentId", "-1");
        if (commentIdString.length() > 0) {
            commentId = Integer.parseInt(commentIdString);
        }
        String commentParentIdString = bundle.getString("commentParentId", "-1");
        if (commentParentIdString.length() > 0) {
            commentParentId = Integer.parseInt(commentParentIdString);
        }
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        ((ImageView) findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);
        listView = (ExpandableListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);
        //creating the scrolling options
        floatingActionButton = (ImageView) findViewById(R.id.fab);

        // Shows the floating button with an arrow in the direction of scrolling and hides it at
        // either end of the list.
        MyExpandableListView.OnDetectScrollListener scrollListener = new MyExpandableListView.OnDetectScrollListener() {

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
                if (floatingActionButton.getAnimation() == null) {
                    if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    }
                }
            }
        };

        ((MyExpandableListView) listView).setOnDetectScrollListener(scrollListener);

        // The scroll listener is detached before the jump so that the programmatic scroll does not
        // show the button again. It is reattached 1000 ms later.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyExpandableListView) listView).setOnDetectScrollListener(null);
                floatingActionButton.setVisibility(View.GONE);
                if (isScrollUp) {
                    // Position 0 is the header view, so this jumps to the very top of the page.
                    listView.setSelection(0);
                } else {
                    listView.setSelection(listView.getCount() - 1);
                }
                // Restores scroll detection once the jump has settled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MyExpandableListView) listView).setOnDetectScrollListener(scrollListener);
                    }
                }, 1000);
            }
        });
        // The header holds the forum details. Because it is added as a list header, group i of the
        // adapter sits at list position i + 1, which focusOnComment has to account for.
        View headerView = LayoutInflater.from(cntxt).inflate(R.layout.forum_info_layout, null);
        listView.addHeaderView(headerView);

        txtTitle = (TextView) findViewById(R.id.txtGroupName);
        txtDesc = (TextView) headerView.findViewById(R.id.txtDesc);
        txtCretedOn = (TextView) findViewById(R.id.txtCretedOn);
        txtCretedOn.setVisibility(View.VISIBLE);
        txtAuther = (TextView) headerView.findViewById(R.id.txtAuther);
        txtAttachFile = (TextView) headerView.findViewById(R.id.txtAttachFile);
        txtLikeCount = (TextView) headerView.findViewById(R.id.txtLikeCount);
        forumImageView = (ImageView) headerView.findViewById(R.id.imgView);
        commentTitle = headerView.findViewById(R.id.txtComments);
        btnReportAbuse = headerView.findViewById(R.id.btnReport);
        edtCommentBox = (EditText) findViewById(R.id.edtComment);
        txtFileName = (TextView) findViewById(R.id.txtFileName);
        txtAttachFile.setOnClickListener(this);
        TextView txtGerner = ((TextView) findViewById(R.id.txtGenre));
        txtGerner.setText(cntxt.getString(R.string.forums).toUpperCase());
        txtGerner.setTextColor(Color.BLACK);
        txtGerner.setBackgroundColor(ContextCompat.getColor(cntxt, R.color.group_bg));
        findViewById(R.id.btnInfo).setOnClickListener(this);
        edtCommentBox.setHint(cntxt.getString(R.string.write_your_comment));
        // A touch by a logged-out user (the inherited loggedIn flag) shows the login prompt.
        // Returning false still lets the box take focus normally.
        edtCommentBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!loggedIn) {
                        new pleaseLoginDialog(cntxt, null).show();
                    }
                }
                return false;
            }
        });
        // Submit and upload icons are tinted gray through a SRC_ATOP colour filter.
        ImageView btnSubmit = (ImageView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setColorFilter(ContextCompat.getColor(cntxt, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        btnUpload = (ImageView) findViewById(R.id.btnUpload);
        btnUpload.setColorFilter(ContextCompat.getColor(cntxt, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        btnUpload.setVisibility(View.VISIBLE);
        btnUpload.setOnClickListener(this);

        ((ImageView) findViewById(R.id.btnLike)).getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // layoutFileDetailContainer shows the attachment preview. onClick checks whether it is
        // GONE to decide if a new attachment may be added.
        layoutFileDetailContainer = findViewById(R.id.layoutFileDetailContainer);
        layoutDocFileContainer = findViewById(R.id.layoutDocFileContainer);

        ImageView btnRemoveFile = (ImageView) findViewById(R.id.btnRemoveFile);
        btnRemoveFile.setColorFilter(ContextCompat.getColor(cntxt, R.color.white), PorterDuff.Mode.SRC_ATOP);
        btnRemoveFile.setOnClickListener(this);
        headerView.findViewById(R.id.btnReport).setOnClickListener(this);
        btnLike = (ImageView) headerView.findViewById(R.id.btnLike);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // Pull-to-refresh reloads the same URL with no progress message, passing whatever focus
        // ids are still pending.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeJSONObjectRequest(url, false, commentId, commentParentId);
            }
        });
        swipeRefreshLayout.setColorSchemeColors(cntxt.getResources().getIntArray(R.array.social_reload_color_list));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 125 is the adapter type used for image previews; the video branches of onActivityResult
        // switch it to 124.
        imagePreviewAdapter = new ImagePreviewAdapter(cntxt, layoutFileDetailContainer, 125);
        recyclerView.setAdapter(imagePreviewAdapter);
        revealLayout = (LinearLayout) findViewById(R.id.reveal_items);
        revealLayout.setVisibility(View.INVISIBLE);
        // Tapping the open menu outside its buttons closes it, since makeEffect toggles open and
        // closed from the same origin near the lower-left corner.
        revealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        switchMute = (Switch) headerView.findViewById(R.id.switchMute);

        // Muting needs a user, so the switch is hidden for logged-out users.
        if (!AppPreference.getInstance(cntxt).isLogin()) {
            switchMute.setVisibility(View.GONE);
        }
    }

    /**
     * Creates an empty JPEG temp file in the public Pictures directory to receive the camera
     * output. createTempFile appends random characters to the timestamped prefix, so two captures
     * in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Scrolls to the comment group at index, where index is a group position in commentAdapter; a
     * negative index skips scrolling. The pending ids are reset in every case, so later reloads
     * and posts do not jump back to an old deep-linked comment.
     */
    private void focusOnComment(final int index) {
        if (index >= 0) {
            // A positive parent id means the target is a reply. The parent group at index is
            // opened through showComments with the key index + "_G" and the reply's commentId.
            if (commentParentId > 0) {
                commentAdapter.showComments(index + "_G", commentId);
                commentAdapter.setGroupSelection(index);
                listView.setSelection(index);
            } else {
                // Posted to the list so that it runs after the new adapter has been laid out. The
                // list position is index + 1 to skip the header; for example group 3 is list
                // position 4. The select pair is issued three times in this run.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.setGroupSelection(index);
                        listView.setSelection(index + 1);
                        commentAdapter.setGroupSelection(index);
                        listView.setSelection(index + 1);
                        commentAdapter.setGroupSelection(index);
                        listView.setSelection(index + 1);
                    }
                });
            }
        }
        commentId = -1;
        commentParentId = -1;
    }

    /**
     * Registers this dialog before launching the document picker so that the activity forwards the
     * result here. If no app can handle the intent, a toast is shown.
     */
    private void getDocument() {
        ((SuperActivity) context).setOnActivityResultListener(ForumDetailDialog.this);
        try {
            ((SuperActivity) context).startActivityForResult(MyMediaClass.getDocumentPicIntent((SuperActivity) context), PICK_DOCUMENT_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Above KitKat the camera is given a FileProvider content URI for the output file; older
     * versions use getImageOld with a plain file URI. Nothing is launched when no camera app
     * resolves the intent or the temp file cannot be created.
     */
    private void getImageFromCamera() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                Uri photoFile = null;
                try {
                    photoFile = FileProvider.getUriForFile(context, "com.cityspidey.FileProvider", createImageFile());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (photoFile != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
                    ((AppCompatActivity) context).startActivityForResult(intent, PICK_IMAGE_CAMERA_REQUEST);
                    ((SuperActivity) context).setOnActivityResultListener(ForumDetailDialog.this);
                }
            }

        } else {
            getImageOld();
        }
    }

    /**
     * The makeEffect call closes the reveal menu before the in-app gallery opens in image mode
     * ("images" true).
     */
    private void getImageFromGallery() {
        makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
        Intent intent = new Intent(context, CustomGallery.class);
        intent.putExtra("images", true);
        ((SuperActivity) context).startActivityForResult(intent, REQUEST_CODE_GET_IMAGES);
        ((SuperActivity) context).setOnActivityResultListener(ForumDetailDialog.this);
    }

    private void getImageOld() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Log.i("Camara", "IOException");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ((AppCompatActivity) context).startActivityForResult(intent, PICK_IMAGE_CAMERA_REQUEST);
                ((SuperActivity) context).setOnActivityResultListener(ForumDetailDialog.this);
            }
        }
    }

    /**
     * Returns an IMG_ or VID_ file named from a second-resolution timestamp inside the AppMedia
     * folder, creating the folder if needed. It returns null when the folder cannot be created or
     * the type is neither image nor video. Two calls in the same second give the same name.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME,
                        "Oops! Failed create AppMedia directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * Same as getImageFromGallery, but with "images" false and the video request code.
     */
    private void getVideoFromGallery() {
        makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
        Intent intent = new Intent(context, CustomGallery.class);
        intent.putExtra("images", false);
        ((SuperActivity) context).startActivityForResult(intent, REQUEST_CODE_GET_VIDEO);
        ((SuperActivity) context).setOnActivityResultListener(ForumDetailDialog.this);
    }

    /**
     * Applies a forum response to the views. A null response shows a network message and returns
     * before the page view is recorded. Any parse error is only logged, so views filled before the
     * failing key keep their new values.
     */
    private void init(final JSONObject response) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            if (response == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                return;
            } else {
                // The forum record is the first element of the array stored under the key "0".
                JSONObject obj = (JSONObject) ((JSONArray) response.get("0")).get(0);
                id = obj.getString("id");
                String title = obj.getString("title");
                txtTitle.setText(title.toUpperCase());
                txtCretedOn.setText(Utils.formateDateInYear(obj.getString("createdDate"), context).toUpperCase());
                boolean b = obj.getBoolean("mute");
                switchMute.setChecked(b);
                String street = obj.getString("street");
                // Author line is "createdby" alone, or "createdby, street" when street is
                // non-empty.
                txtAuther.setText(obj.getString("createdby") + (street.length() > 0 ? ", " + street : ""));
                // The owner cannot report their own forum. The ids are compared ignoring case.
                if (obj.getString("forumOwnerId").compareToIgnoreCase(AppPreference.getInstance(context).getUserId()) == 0) {
                    btnReportAbuse.setVisibility(View.GONE);
                }
                txtDesc.setText(Html.fromHtml((obj.getString("desc"))));
                String file = obj.getString("file");
                if (file.length() > 0) {
                    // Extension is the text after the last dot. A name with no dot gives
                    // lastIndexOf -1, so the whole string is used.
                    String ext = file.substring(file.lastIndexOf(".") + 1);
                    if (Utils.IMAGE.contains(ext)) {
                        // Volley's ImageLoader limits the decoded size to 1024 by 1024. It can
                        // call onResponse first with a null bitmap when the image is not cached,
                        // and that call just clears the view until the real bitmap arrives.
                        AppController.getInstance().getImageLoader().get(file, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                forumImageView.setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }

                        }, 1024, 1024);
                        txtAttachFile.setVisibility(View.GONE);
                        // The viewer gets a mutated copy made from the drawable's constant state,
                        // so changes in the viewer do not affect the header image.
                        forumImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Drawable drawable = forumImageView.getDrawable();
                                Drawable.ConstantState constantState = drawable.getConstantState();
                                Drawable drawable1 = constantState.newDrawable().mutate();
                                new ImageViewerDialog(context, drawable1).show();
                            }
                        });
                    } else {
                        // Non-image attachments are shown as an icon-font glyph chosen by
                        // extension (pdf, doc, or txt for anything else). The URL goes into the
                        // tag, which the txtAttachFile click handler downloads.
                        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/icon_font.ttf");
                        txtAttachFile.setTypeface(font);
                        forumImageView.setVisibility(View.GONE);
                        if (Utils.PDF.contains(ext)) {
                            txtAttachFile.setText(context.getResources().getString(R.string.pdf));
                        } else if (Utils.DOCKS.contains(ext)) {
                            txtAttachFile.setText(context.getResources().getString(R.string.doc));
                        } else {
                            txtAttachFile.setText(context.getResources().getString(R.string.txt));
                        }
                        txtAttachFile.setTag(file);
                    }
                } else {
                    txtAttachFile.setVisibility(View.GONE);
                }
                JSONArray array = (JSONArray) response.get("comment");
                ArrayList<JSONObject> comments = new ArrayList<>();
                // Group to focus: the parent when the deep link points at a reply, otherwise the
                // comment itself. For example, commentId 42 with parent 7 gives fcId 7, while
                // commentId 42 with parent 0 gives fcId 42.
                int fcId = (commentParentId > 0) ? commentParentId : commentId;
                int index = -1;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Both ids must be above -1, so a bundle that leaves the parent id at -1 never
                    // focuses anything. If several ids match, the last match wins.
                    if (commentId > -1 && commentParentId > -1 && object.getInt("id") == fcId) {
                        index = i;
                    }
                    comments.add(object);
                }
                // The adapter gets the forum id, the content type 5 used with every server call in
                // this dialog, and the owner id, and shows no child comments initially (child
                // limit 0).
                commentAdapter = new CommentAdapter(context, comments, obj.getString("id"), 5);
                commentAdapter.setAuthorId(obj.getString("forumOwnerId"));
                commentAdapter.setChildLimit(0);
                if (comments.size() > 0) {
                    commentTitle.setVisibility(View.VISIBLE);
                }
                listView.setAdapter(commentAdapter);
                // Runs after setAdapter so that the group positions exist. Index -1 only clears
                // the pending ids.
                focusOnComment(index);

                // The like state and count are read only where the forum object has them.
                if (obj.has("userliked")) {
                    isLiked = obj.getString("userliked").compareToIgnoreCase("1") == 0;
                }
                if (obj.has("likes")) {
                    // A count of 0 is shown as an empty label, which likeDislike later reads back
                    // as 0.
                    Integer count = Integer.parseInt(obj.getString("likes"));
                    txtLikeCount.setText(count == 0 ? "" : count.toString());
                }
                btnLike.setImageResource(R.drawable.like_story);
                if (isLiked) {
                    btnLike.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
                } else {
                    btnLike.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
                // The like button is wired only after a load, so likeDislike always has a forum id
                // to send.
                findViewById(R.id.btnLike).setOnClickListener(this);
                // Re-enables focus on the comment box, which show() disabled until the data
                // arrived.
                EditText edt = (EditText) findViewById(R.id.edtComment);
                edt.setFocusable(true);
                edt.setFocusableInTouchMode(true);

                // The touch is consumed (return true) so the switch never toggles itself. On
                // ACTION_DOWN it asks the server for the opposite of the current state and flips
                // the switch only when "error" equals "success".
                switchMute.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (id != null) {
                                String url = Api.API_MUTE_FORUM(AppPreference.getInstance(context).getUserId(), id, !switchMute.isChecked());
                                AppController.getInstance().getJsonObjectDataFromAPI(context, url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                                Utils.showToast(context, response.getString("error_msg"));
                                                switchMute.setChecked(!switchMute.isChecked());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, context.getString(R.string.please_wait));
                            }
                        }
                        return true;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The page view is recorded after every load that produced an id, including
        // pull-to-refresh reloads.
        if (id != null) {
            Controller.getInstance().pageView(context, id, 5);
        }

    }

    /**
     * Needs both storage and camera permission. If either is missing, both are requested with code
     * 111 and the camera opens only when both results come back granted.
     */
    private void launchCamera() {
        System.gc();
        // Every launcher uses request code 111 and replaces the activity's single permission
        // listener, so the most recently registered handler receives the result.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                getImageFromCamera();
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });
        } else {
            getImageFromCamera();
        }
    }

    /**
     * Needs storage permission only, then opens the document picker. The result handler is
     * registered after the request because the answer arrives asynchronously.
     */
    private void launchDocumentFileManager() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Home_Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getDocument();
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });

        } else {
            getDocument();
        }
    }

    /**
     * Storage permission gate for the image gallery. The menu is closed inside
     * getImageFromGallery, not by the click handler.
     */
    private void launchGallery() {
        System.gc();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getImageFromGallery();
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });

        } else {
            getImageFromGallery();
        }
    }

    /**
     * Same permission gate as launchCamera, leading to recordVideo.
     */
    private void launchVideoCamera() {
        System.gc();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                recordVideo();
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });

        } else {
            recordVideo();
        }
    }

    /**
     * Storage permission gate for the video gallery, which closes the menu in getVideoFromGallery.
     */
    private void launchVideoGallery() {
        System.gc();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getVideoFromGallery();
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });

        } else {
            getVideoFromGallery();
        }
    }

    /**
     * Sends the target state (!isLiked). The request is skipped only when the user is logged out
     * and the forum is already liked.
     */
    private void likeDislike() {
        if (AppPreference.getInstance(getContext()).isLogin() || !isLiked) {
            final String url = Api.API_LIKE_DISLIKE_ARTICLE(AppPreference.getInstance(getContext()).getUserId(), 5, id, !isLiked);
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                        } else {
                            if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                // The new count is derived from the label, not from the server.
                                // For example, "3" while liked becomes 2 and the icon turns white;
                                // an empty label while unliked becomes 1.
                                String likes = txtLikeCount.getText().toString();
                                Integer count = likes.length() > 0 ? Integer.parseInt(likes) : 0;
                                Integer newCount = isLiked ? count - 1 : count + 1;
                                txtLikeCount.setText(newCount <= 0 ? "" : newCount.toString());
                                btnLike.setColorFilter(isLiked ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
                                // Flipped last because the count and colour above both depend on
                                // the old value.
                                isLiked = isLiked ? false : true;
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
     * Toggles the reveal menu with a circular animation centred at (x, y). The radius runs from 0
     * to the larger of width and height; a 400 by 200 layout gives 400. Below Lollipop the support
     * animator library is used with a 300 ms accelerate-decelerate curve.
     */
    private void makeEffect(final LinearLayout layout, int x, int y) {
        Utils.hideKeyboard(context);
        int finalRadius = Math.max(layout.getWidth(), layout.getHeight());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator a = ViewAnimationUtils.createCircularReveal(layout, x, y, 0, finalRadius);
            a.setInterpolator(new AccelerateDecelerateInterpolator());
            a.setDuration(300);
            // The reverse animator is built before the branch, but only the closing path starts
            // it. On closing, the layout becomes invisible and revealReady true only when the
            // animation ends.
            SupportAnimator al = a.reverse();
            if (revealReady) {
                layout.setVisibility(View.VISIBLE);
                a.start();
                revealReady = false;
            } else {
                al.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        layout.setVisibility(View.INVISIBLE);
                        revealReady = true;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                al.start();

            }
        } else {
            // The layout must be made visible before the reveal starts or nothing is drawn.
            // revealReady flips right away, so the next call closes the menu.
            if (revealReady) {
                Animator animator = android.view.ViewAnimationUtils.createCircularReveal(layout, x, y, 0, finalRadius);
                layout.setVisibility(View.VISIBLE);
                animator.start();
                revealReady = false;
            } else {
                Animator animatorHide = android.view.ViewAnimationUtils.createCircularReveal(layout, x, y, finalRadius, 0);
                animatorHide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layout.setVisibility(View.INVISIBLE);
                        revealReady = true;
                    }
                });
                animatorHide.start();
            }
        }
    }

    /**
     * Chooses the upload form in a fixed order: nothing to send shows a toast, any selectedUri
     * entry means video or images, a pending fileData means a single file, and otherwise the
     * comment is sent as plain text. Every success path clears all attachment state and focuses
     * the last comment group.
     */
    private void post() {
        if (selectedUri.size() == 0 && fileData == null && edtCommentBox.getText().length() == 0) {
            Utils.showToast(context, "Please Write Something...");
        } else if (selectedUri.size() > 0) {
            // A set videoUri makes the video form win over selectedUri, whose only entry is then
            // the thumbnail or null.
            if (videoUri != null) {
                fileData = new FileData(context, videoUri);
                ArrayList<FileData> list = new ArrayList<>();
                // The video is sent under "comment_video". The second part, "video_thumb", has no
                // URI of its own and carries the video URI, marked as a JPEG image.
                FileData videoFile = new FileData(context, videoUri, "comment_video");
                list.add(videoFile);
                FileData fileData1 = new FileData(context, null, "video_thumb");
                fileData1.setVideoUri(videoUri);
                fileData1.setMimeType("image/jpeg");
                fileData1.setExt("jpg");
                fileData1.setImage(true);
                list.add(fileData1);
                Controller.getInstance().postComment(context, id, 5, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                    @Override
                    public void done(String... response) {
                        croppedImages.clear();
                        selectedUri.clear();
                        videoUri = null;
                        fileData = null;
                        ((EditText) findViewById(R.id.edtComment)).setText("");
                        layoutFileDetailContainer.setVisibility(View.GONE);
                        layoutDocFileContainer.setVisibility(View.GONE);
                        AppController.getInstance().postEvent("Forum Detail", "Post", "Comment");
                        commentTitle.setVisibility(View.VISIBLE);
                        // The adapter's last group is assumed to be the comment just added, so the
                        // list scrolls to it.
                        focusOnComment(commentAdapter.getGroupCount() - 1);

                    }

                    @Override
                    public void fail(String errorMsg) {
                        new MsgDialog(context, errorMsg).show();
                    }
                }, "0", null, list);

            } else {
                // Each image is sent under "comment_image[]" with its cropped bitmap, or null when
                // no crop was returned for that URI.
                ArrayList<FileData> list = new ArrayList<>();
                for (int i = 0; i < selectedUri.size(); i++) {
                    FileData fileData2 = new FileData(context, Uri.parse(selectedUri.get(i)), "comment_image[]");
                    fileData2.setBitmap(croppedImages.get(selectedUri.get(i)));
                    list.add(fileData2);
                }
                Controller.getInstance().postComment(context, id, 5, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                    @Override
                    public void done(String... response) {
                        croppedImages.clear();
                        selectedUri.clear();
                        videoUri = null;
                        fileData = null;
                        ((EditText) findViewById(R.id.edtComment)).setText("");
                        layoutFileDetailContainer.setVisibility(View.GONE);
                        layoutDocFileContainer.setVisibility(View.GONE);
                        AppController.getInstance().postEvent("Forum Detail", "Post", "Comment");
                        commentTitle.setVisibility(View.VISIBLE);
                        focusOnComment(commentAdapter.getGroupCount() - 1);

                    }

                    @Override
                    public void fail(String errorMsg) {
                        new MsgDialog(context, errorMsg).show();
                    }
                }, "0", null, list);

            }
        } else if (fileData != null) {
            // Exceptions thrown while building or sending this request appear as a toast with the
            // exception message.
            try {
                ArrayList<FileData> list = new ArrayList<>();
                list.add(fileData);
                Controller.getInstance().postComment(context, id, 5, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                    @Override
                    public void done(String... response) {
                        croppedImages.clear();
                        selectedUri.clear();
                        videoUri = null;
                        fileData = null;
                        commentTitle.setVisibility(View.VISIBLE);
                        edtCommentBox.setText("");
                        layoutFileDetailContainer.setVisibility(View.GONE);
                        layoutDocFileContainer.setVisibility(View.GONE);
                        AppController.getInstance().postEvent("Forum Detail", "Post", "Comment");
                        focusOnComment(commentAdapter.getGroupCount() - 1);
                    }

                    @Override
                    public void fail(String errorMsg) {
                        Utils.showToast(context, errorMsg);
                    }
                }, "0", null, list);


            } catch (Exception e) {
                Utils.showToast(context, e.getMessage());
            }


        } else {
            // Text-only comments use the postComment overload that takes an extra boolean argument
            // and no file list.
            Controller.getInstance().postComment(context, id, 5, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                @Override
                public void done(String... response) {
                    croppedImages.clear();
                    selectedUri.clear();
                    videoUri = null;
                    fileData = null;
                    ((EditText) findViewById(R.id.edtComment)).setText("");
                    layoutFileDetailContainer.setVisibility(View.GONE);
                    layoutDocFileContainer.setVisibility(View.GONE);
                    AppController.getInstance().postEvent("Forum Detail", "Post", "Comment");
                    commentTitle.setVisibility(View.VISIBLE);
                    focusOnComment(commentAdapter.getGroupCount() - 1);

                }

                @Override
                public void fail(String errorMsg) {

                    new MsgDialog(context, errorMsg).show();

                }
            }, false, "0", null, null);
        }

    }

    /**
     * Records a video of at most 60 seconds at low quality (EXTRA_VIDEO_QUALITY 0) into a new VID_
     * file. videoUri is set before the camera returns, so a cancelled recording leaves it set
     * until a later pick clears it.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // start the video capture Intent
        videoUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        ((AppCompatActivity) context).startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
        ((SuperActivity) context).setOnActivityResultListener(ForumDetailDialog.this);
    }

    /**
     * Builds fileData from a picked document or image. It rejects extensions outside
     * Utils.EXTENSION (case-insensitive) and files of 5 MB or more, setting fileData back to null
     * in both cases.
     */
    private void setPreview(Uri uri) {
        fileData = new FileData(context, uri, "comment_image[]");
        if (Utils.EXTENSION.toUpperCase().contains(fileData.getExt().toUpperCase())) {
            File file = new File(fileData.getUri().getPath());
            // The size is rounded down to whole megabytes: 5,242,880 bytes gives 5120 KB and then
            // 5 MB, which is rejected, while one byte less gives 4 MB, which is accepted.
            long size = file.length() / 1024;
            int fileSize = Integer.parseInt(String.valueOf(size)) / 1024;
            if (fileSize >= 5) {
                Utils.showToast(context, "Max size you can upload 5 MB");
                fileData = null;
            } else {
                txtFileName.setText(fileData.getName());
                layoutDocFileContainer.setVisibility(View.VISIBLE);
                layoutFileDetailContainer.setVisibility(View.VISIBLE);
                if (fileData.isImage()) {
                    // Picasso loads the image into an off-screen ImageView only to obtain its
                    // bitmap for upload, with a progress dialog shown until loading succeeds or
                    // fails.
                    final ImageView imageView = new ImageView(context);
                    final ProgressDialog dialog = ProgressDialog.show(context, "", "Please wait...", false);
                    // Content-scheme URIs are loaded through the content resolver.
                    (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                            ? Picasso.with(context).load(uri)
                            : Picasso.with(context).load(new File(uri.getPath()))).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            fileData.setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                            dialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "File Size too long", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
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
     * Unregisters the dialog through Controller and notifies the caller's listener before the
     * dialog is closed.
     */
    @Override
    public void dismiss() {
        Controller.getInstance().dismissDialog(this);
        if (taskListener != null)
            taskListener.done();
        super.dismiss();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Uri getOutputMediaFileUri(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.cityspidey.FileProvider", getOutputMediaFile(type));
        } else {
            return Uri.fromFile(getOutputMediaFile(type));
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Stores the focus ids before sending the request so that init sees them when the response
     * arrives. The URL is remembered only once a response comes back. When flag is true, a loading
     * message is shown while the request runs.
     */
    public void makeJSONObjectRequest(final String url, boolean flag, int commentId, int commentParentId) {
        this.commentId = commentId;
        this.commentParentId = commentParentId;
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ForumDetailDialog.this.url = url;
                init(response);
            }
        }, flag ? context.getString(R.string.loading) : null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A document pick goes through setPreview, which validates type and size.
        if (requestCode == PICK_DOCUMENT_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            setPreview(data.getData());
        }
        else if (requestCode == REQUEST_CODE_GET_IMAGES && resultCode == Activity.RESULT_OK) {
            // The gallery returns a bundle under "data" holding the selected URI list and, for
            // each cropped image, its bytes stored under the URI string. These are decoded into
            // bitmaps for upload.
            Bundle b = data.getExtras().getBundle("data");
            selectedUri = b.getStringArrayList("selectedUri");
            // Picked photos replace a video left from a recording that was cancelled.
            videoUri = null;
            int size = selectedUri.size();
            croppedImages = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String key = selectedUri.get(i);
                byte[] bytes = b.getByteArray(key);
                if (bytes != null) {
                    croppedImages.put(key, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }
            imagePreviewAdapter.setAdapterType(125);
            imagePreviewAdapter.setImagesUri(selectedUri);
            imagePreviewAdapter.setCroppedImage(croppedImages);
            layoutFileDetailContainer.setVisibility(View.VISIBLE);
            layoutDocFileContainer.setVisibility(View.GONE);
        } else if (requestCode == PICK_IMAGE_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // A camera photo is not attached directly. It is sent to the cropper with a 1:1 aspect
            // ratio, and the cropper's result comes back through the next branch.
            CropImage.activity(Uri.parse(mCurrentPhotoPath)).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start((AppCompatActivity) context);
        }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // A cropped photo replaces any pending document or video.
                fileData = null;
                videoUri = null;
                Uri uri = result.getUri();
                // The cropped photo becomes the only selected image.
                selectedUri = new ArrayList<>();
                selectedUri.add(uri.toString());
                imagePreviewAdapter.setAdapterType(125);
                imagePreviewAdapter.setImagesUri(selectedUri);
                layoutFileDetailContainer.setVisibility(View.VISIBLE);
                layoutDocFileContainer.setVisibility(View.GONE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        } else if (requestCode == REQUEST_CODE_GET_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras().getBundle("data");
                // The gallery passes the video path under "uri" and its thumbnail under
                // "uriThumb". The same whole-megabyte limit as in setPreview applies.
                File file = new File(b.getString("uri"));
                long size = file.length() / 1024;
                int fileSize = Integer.parseInt(String.valueOf(size)) / 1024;
                if (fileSize >= 5) {
                    Utils.showToast(context, "Max size you can upload 5 MB");
                } else {
                    videoUri = Uri.parse(b.getString("uri"));
                    selectedUri = new ArrayList<>();
                    selectedUri.add(b.getString("uriThumb"));
                    imagePreviewAdapter.setAdapterType(124);
                    imagePreviewAdapter.setVideoUri(videoUri);
                    imagePreviewAdapter.setImagesUri(selectedUri);
                    layoutFileDetailContainer.setVisibility(View.VISIBLE);
                    layoutDocFileContainer.setVisibility(View.GONE);

                }
            }
        } else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A single null entry makes selectedUri non-empty, so post() takes the video branch
            // using the videoUri that recordVideo set.
            selectedUri = new ArrayList<>();
            selectedUri.add(null);
            imagePreviewAdapter.setAdapterType(124);
            imagePreviewAdapter.setVideoUri(videoUri);
            imagePreviewAdapter.setImagesUri(selectedUri);
            layoutFileDetailContainer.setVisibility(View.VISIBLE);
            layoutDocFileContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Central click dispatcher for every button registered with this dialog. Document, camera and
     * video-recording buttons close the reveal menu before launching their picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                Utils.hideKeyboard(context);
                post();
                break;
            case R.id.btnInfo:
                HelpDialog.getInstance(context).show(HelpDialog.category.FORUM);
                break;
            // Drops every pending attachment so that a new one can be picked.
            case R.id.btnRemoveFile:
                layoutFileDetailContainer.setVisibility(View.GONE);
                btnUpload.setVisibility(View.VISIBLE);
                fileData = null;
                selectedUri = new ArrayList<>();
                videoUri = null;
                System.gc();
                break;
            case R.id.btnUpload:
                if (!loggedIn) {
                    new pleaseLoginDialog(context, null).show();
                } else {
                    // Only one attachment is allowed at a time: the menu opens only while no
                    // preview is showing.
                    if (layoutFileDetailContainer.getVisibility() == View.GONE) {
                        makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
                    } else {
                        Utils.showToast(context, "Please remove the existing attachments to add new.");
                    }
                }
                break;
            case R.id.btnReport:
                if (AppPreference.getInstance(context).isLogin()) {
                    new ReportAbuseDialog(context, id, 5).show();
                } else {
                    new pleaseLoginDialog(context, null).show();
                }
                break;
            case R.id.txtAttachFile:
                if (v.getTag() != null) {
                    DownloadAndOpenFile.getInstance(context).startDownload(v.getTag().toString());
                }
                break;
            case R.id.img_spidey_icon:
                openSlider();
                break;
            case R.id.btnLike:
                likeDislike();
                break;
            case R.id.btnDoc:
                makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
                launchDocumentFileManager();
                break;
            case R.id.btnCam:
                makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
                launchCamera();
                break;

            case R.id.btnGallery:
                launchGallery();
                break;
            case R.id.btnVideo:
                launchVideoGallery();
                break;
            case R.id.btnVRec:
                makeEffect(revealLayout, revealLayout.getLeft() + 10, revealLayout.getBottom());
                launchVideoCamera();
                break;

        }
    }

    /**
     * The comment box stays unfocusable until init re-enables it. The load starts 100 ms after the
     * dialog is shown, with a progress message, and the help dialog appears only on the first
     * visit.
     */
    @Override
    public void show() {
        super.show();
        findViewById(R.id.edtComment).setFocusable(false);
        AppController.getInstance().postScreen("Forum Details Screen");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                makeJSONObjectRequest(url, true, commentId, commentParentId);
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.FORUM.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.FORUM.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.FORUM);
                }
            }
        }, 100);



    }

    /**
     * Reuses an open dialog for another bundle by rebuilding the URL and focus ids and reloading.
     * A null bundle only scrolls to the last comment group, which needs a previous load to have
     * created commentAdapter.
     */
    public void update(Bundle bundle) {
        if (bundle != null) {
            this.bundle = bundle;
            url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "&skey=" + Api.SECURITY_KEY;
            String commentIdString = bundle.getString("commentId", "-1");
            if (commentIdString.length() > 0) {
                commentId = Integer.parseInt(commentIdString);
            }
            String commentParentIdString = bundle.getString("commentParentId", "-1");
            if (commentParentIdString.length() > 0) {
                commentParentId = Integer.parseInt(commentParentIdString);
            }
            makeJSONObjectRequest(url, true, commentId, commentParentId);
        } else {
            focusOnComment(commentAdapter.getGroupCount() - 1);
        }
    }

}
