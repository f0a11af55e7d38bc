/*
 * Shows one notice in a dialog and lets the user act on it. The constructor wires the views and
 * reads the target comment ids from the bundle. show() schedules loadDataFromAPI, whose JSON
 * response goes to init; init fills the description WebView, the image slider, the icon, the
 * posting info, the like state and the comment list, then calls focusOnComment to jump to a
 * targeted comment. onClick handles likes, comment posting, document download and offline saving.
 * State shared across these steps includes the images array read by CustomPagerAdapter, isLiked
 * flipped by like responses, and commentId/commentParentId, which are used once and then reset to
 * -1.
 */
package dialogs;

import adapters.CommentAdapter_NoticeBoard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.branodex.Home_Activity;
import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;

import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import offline.OfflineData;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.DownloadAndOpenFile;
import utils.Utils;

import views.CustomeExpandableListview;

/**
 * Registers itself as the click listener for most buttons, so onClick tells them apart by view id.
 */
public class NoticeBoardDetailDialog
        extends BaseDialog
        implements View.OnClickListener {

    /**
     * Assigned in init from the slider arrow views; onClick and the page listener dim them to
     * alpha 0.5 at either end of the slider.
     */
    private View btnLeft;
    private View btnRight;
    /**
     * Notice id parsed from the response in init; it stays null until a load succeeds that far,
     * and is sent with likes, comments, page views and offline saves.
     */
    private String id;
    private ImageLoader imageLoader;
    /**
     * Mirrors the server's userliked flag after init, and is flipped only after a like request
     * reports success.
     */
    private boolean isLiked;
    /**
     * JSON array of image URL strings; CustomPagerAdapter reads its length and entries, and the
     * whole array is passed to saveNotice.
     */
    private JSONArray images;
    private ViewPager viewPagerForSlider;
    private EditText edtCommentBox;
    /**
     * Placeholder shown in a slider page whose image request fails.
     */
    private Drawable drawable;
    private TextView txtTitle, txtPostOn, txtPostBy, txtLikeCount, txtDownloaddocument, txtGenre;
    private WebView webViewDesc;
    /**
     * An empty documentUrl hides the download link; status is only ever forwarded to saveNotice.
     */
    private String documentUrl, status;
    private ScrollView scrollView;
    /**
     * Returned by getBundle; replaced by update.
     */
    private Bundle bundle;
    /**
     * After init, desc holds the processed HTML, and that same string is what gets saved offline.
     */
    private String genre, desc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentAdapter_NoticeBoard commentAdapter;
    private CustomeExpandableListview expandableListview;

    /**
     * -1 means no comment to focus on. Both are parsed from bundle strings, read by init's comment
     * search and focusOnComment, and reset to -1 once focusing is done.
     */
    public int commentId = -1, commentParentId = -1;
    /**
     * Keyed by image URL and kept for the dialog's lifetime, so a slider page recreated after
     * swiping reuses its bitmap without another ImageLoader call.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public NoticeBoardDetailDialog(Context context, Bundle bundle) {
        super(context);
        this.bundle = bundle;
        // Appends the security key to the bundle's detail path as a further query parameter; this
        // url field is the one that show() and the refresh gesture load.
        url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "&skey=" + Api.SECURITY_KEY;
        status = bundle.getString("status");

        // The "-1" default applies only when the key is absent; an empty string leaves the field
        // at its -1 initial value, and non-numeric text makes parseInt throw out of the
        // constructor.
        String mCommentId = bundle.getString("commentId", "-1");
        if (mCommentId.length() > 0) {
            commentId = Integer.parseInt(mCommentId);
        }
        String mCommentParentId = bundle.getString("commentParentId", "-1");
        if (mCommentParentId.length() > 0) {
            commentParentId = Integer.parseInt(mCommentParentId);
        }


        // Must come before every findViewById call below, since those views exist only once the
        // layout is inflated.
        setContentView(R.layout.notice_board_detail_layout);

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);

        txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_board_bg));
        webViewDesc = (WebView) findViewById(R.id.webViewDesc);
        txtTitle = (TextView) findViewById(R.id.txtBuzzTitle);
        txtPostBy = (TextView) findViewById(R.id.txtPostedBy);
        txtPostOn = (TextView) findViewById(R.id.txtPostedOn);
        txtDownloaddocument = (TextView) findViewById(R.id.txtDownloaddocument);
        txtDownloaddocument.setOnClickListener(this);
        txtLikeCount = (TextView) findViewById(R.id.txtLikeCount);

        imageLoader = AppController.getInstance().getImageLoader();
        drawable = context.getResources().getDrawable(R.drawable.placeholder_image_wide);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        viewPagerForSlider = (ViewPager) findViewById(R.id.viewPagerForSlider);
        findViewById(R.id.btnArrowLeft).setOnClickListener(this);
        findViewById(R.id.btnArrowRight).setOnClickListener(this);
        edtCommentBox = (EditText) findViewById(R.id.edtComment);
        // The box starts non-focusable so it does not take focus when the layout appears; the
        // first tap runs the click listener, which makes it focusable for typing.
        final String postYourFeedback = context.getString(R.string.write_your_feedback);

        edtCommentBox.setHint(postYourFeedback);
        edtCommentBox.setFocusable(false);
        edtCommentBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtCommentBox.setFocusable(true);
                edtCommentBox.setFocusableInTouchMode(true);
            }
        });

        // Returning false lets the touch go on to the click listener and normal editing, so a user
        // who is not logged in sees the login dialog but the box still works.
        edtCommentBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!loggedIn) {
                        new pleaseLoginDialog(context, null).show();
                    }
                }
                return false;
            }
        });

        ((ImageView) findViewById(R.id.btnLike)).getDrawable().setColorFilter(Color.WHITE,
                                                                              PorterDuff.Mode.SRC_ATOP);
        // Despite the local name, this is the btnSubmit view, so its clicks take the
        // comment-posting branch of onClick; the view with id btnSaveOffline gets its listener in
        // init.
        ImageView btnSaveOffline = (ImageView) findViewById(R.id.btnSubmit);
        btnSaveOffline.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        btnSaveOffline.setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // Pull-to-refresh reloads without the loading screen, passing the current ids; these are
        // normally -1 after the first focus, so a refresh does not jump to a comment again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromAPI(false, url, commentId, commentParentId);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.slider_panel_bg, R.color.slider_panel_bg, R.color.slider_panel_bg);

    }

    /**
     * position is the index in the comment list of the targeted comment, or of its parent when the
     * target is a reply. For a reply (parent id > 0) it opens that group under the key position +
     * "_G" and passes the reply id; for example, reply 57 under a parent at index 4 gives
     * showComments("4_G", 57) and selects group 4. A top-level target instead selects position + 1
     * from a runnable posted to the list. Either way the ids are cleared afterwards.
     */
    private void focusOnComment(final int position) {
        if (position >= 0) {
            if (commentParentId > 0) {
                commentAdapter.showComments(position + "_G", commentId);
                commentAdapter.setGroupSelection(position);
                expandableListview.setSelectedGroup(position);
            } else {
                expandableListview.post(new Runnable() {
                    public void run() {
                        commentAdapter.setGroupSelection(position);
                        expandableListview.setSelection(position + 1);
                        commentAdapter.setGroupSelection(position);
                        expandableListview.setSelection(position + 1);
                        commentAdapter.setGroupSelection(position);
                        expandableListview.setSelection(position + 1);
                    }
                });

            }
        }
        // Cleared even when position is -1, so later refreshes and update calls do not focus the
        // same comment again.
        commentId = -1;
        commentParentId = -1;
    }

    /**
     * Scrolls the outer ScrollView down to the bottom edge of the comment list; it is called after
     * a comment is posted.
     */
    private void focusOnView() {
        // Posted so the scroll runs after the pending layout pass and uses the list's new bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(
                        0,
                        expandableListview
                                .getBottom()
                                       );
            }
        });
    }

    private void init(JSONObject root) {
        try {
            // Stops the refresh spinner first so it clears on both the failure path and the
            // success path.
            swipeRefreshLayout.setRefreshing(false);
            // A null root is the failure case of the shared request helper; the message is shown
            // and nothing else in the dialog changes.
            if (root == null) {
                MsgDialog dialog = new MsgDialog(context,
                                                 context.getResources().getString(R.string.please_check_network_connection));
                dialog.show();
                return;
            }
            // Only the first element of notice_detail is used; an empty array or a missing key
            // throws, and the catch below leaves the views half-filled.
            JSONArray jsonArray = (JSONArray) root.get("notice_detail");
            JSONObject jsonObject = (JSONObject) jsonArray.get(0);

            txtGenre.setText(jsonObject.getString("genre"));

            id = jsonObject.getString("id");
            genre = jsonObject.getString("genre");
            desc = jsonObject.getString("desc");
            // Turns newlines into <BR/>, doubled quotes into ";" and drops the remaining quotes,
            // then Html.fromHtml parses the result back to plain text. For example 'Meet at
            // ""Hall""' followed by a newline and 'Today' becomes 'Meet at ;Hall;<BR/>Today', and
            // then text with a line break in place of the tag.
            desc = desc.replace("\n", "<BR/>");
            desc = desc.replace("\"\"", ";");
            desc = desc.replace("\"", "");
            desc = Html.fromHtml(desc).toString();

            // Text containing "<!- " has those markers widened to full HTML comment syntax and
            // skips link detection. Other text goes through Linkify, and Html.toHtml turns the
            // detected web URLs and phone numbers into anchor tags.
            if (desc.contains("<!- ")) {
                desc = desc.replace("<!- ", "<!-- ").replace(" ->", " -->");
            } else {
                SpannableString s = new SpannableString(desc);
                Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                desc = Html.toHtml(s);
            }

            String htmlStyle = Utils.getWebViewStyle();
            String tempDesc = htmlStyle + desc;
            webViewDesc.loadDataWithBaseURL("file:///android_asset/", tempDesc, "text/html", "utf-8", null);
            webViewDesc.getSettings().setJavaScriptEnabled(true);
            webViewDesc.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            WebSettings settings = webViewDesc.getSettings();
            // The dimension resource is in pixels, so it is converted through Utils.pxToDp before
            // being used as the WebView's default font size.
            settings.setDefaultFontSize(Utils.pxToDp((int) context.getResources().getDimension(R.dimen.text_size_14)));

            images = jsonObject.getJSONArray("images");
            btnLeft = findViewById(R.id.btnArrowLeft);
            btnRight = findViewById(R.id.btnArrowRight);
            // Zero images hides the whole slider; one image keeps the slider but hides both
            // arrows, since there is nowhere to page to.
            if (images.length() == 0) {
                findViewById(R.id.sliderContainer).setVisibility(View.GONE);
            } else {
                if (images.length() == 1) {
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setVisibility(View.GONE);
                }
                viewPagerForSlider.setAdapter(new CustomPagerAdapter(context));
                // The pager starts on page 0, so the left arrow starts dimmed.
                btnLeft.setAlpha((float) 0.5);
                viewPagerForSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        btnLeft.setAlpha(1);
                        btnRight.setAlpha(1);
                        if (position == 0) {
                            btnLeft.setAlpha((float) 0.5);
                        }
                        if (position == viewPagerForSlider.getAdapter().getCount() - 1) {
                            btnRight.setAlpha((float) 0.5);
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }

            // The icon goes through the shared Volley ImageLoader; saveNotice later reads whatever
            // drawable this view holds.
            NetworkImageView view = (NetworkImageView) findViewById(R.id.imgNoticeIcon);
            view.setImageUrl(jsonObject.getString("icon"), imageLoader);


            txtPostOn.setText("POSTED: " + Utils.formateDate(
                    jsonObject.getString("releaseYear"), context).toUpperCase());
            txtPostBy.setText("POSTED BY: " + jsonObject.getString("createdby").toUpperCase());
            txtTitle.setText(jsonObject.getString("title"));
            documentUrl = jsonObject.getString("document");
            // An empty document value hides the download link, so the download branch of onClick
            // is only reachable for notices with a document.
            if (documentUrl.equalsIgnoreCase("")) {
                txtDownloaddocument.setVisibility(View.GONE);
            }

            //get comments
            JSONArray commentsJsonArray = (JSONArray) root.get("feedback");
            ArrayList<JSONObject> listComments = new ArrayList<>();
            int position = -1;
            // When a reply is targeted, its parent is searched for, because the list holds
            // top-level comments; otherwise the comment itself is. The search runs only when both
            // ids are above -1, so a top-level target must come with parent id 0. For example,
            // commentId 57 with parent 0 searches for 57, while parent -1 skips the search and
            // position stays -1. If ids repeat, the last match wins.
            int target_comment_id = (commentParentId > 0) ? commentParentId : commentId;
            for (int i = 0; i < commentsJsonArray.length(); i++) {
                JSONObject json = commentsJsonArray.getJSONObject(i);
                if (commentId > -1 && commentParentId > -1) {
                    if (json.getInt("id") == target_comment_id) {
                        position = i;
                    }
                }
                listComments.add((JSONObject) commentsJsonArray.get(i));
            }
            expandableListview = (CustomeExpandableListview) findViewById(R.id.commentContainer);
            expandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                // Returning true consumes group clicks, so tapping a comment never expands or
                // collapses it.
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });
            expandableListview.setGroupIndicator(null);
            expandableListview.setDivider(null);
            // The adapter receives the notice id and the same constant 3 that is passed to
            // pageView, likes and comment posting.
            commentAdapter = new CommentAdapter_NoticeBoard(context, listComments, id, 3);
            commentAdapter.setChildLimit(0);
            expandableListview.setAdapter(commentAdapter);
            // Called after setAdapter because focusOnComment works through commentAdapter and the
            // list's selection.
            focusOnComment(position);
            // With no comments the whole comment section is hidden; a successful post shows it
            // again in the done callback.
            if (listComments.size() <= 0) {
                findViewById(R.id.divider4).setVisibility(View.GONE);
                expandableListview.setVisibility(View.GONE);
                findViewById(R.id.txtComments).setVisibility(View.GONE);
            }

            // Posted so the ScrollView returns to the top once the newly filled content has been
            // laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            //like feature
            isLiked = jsonObject.getString("userliked").compareToIgnoreCase("1") == 0;
            String likeCount = jsonObject.getString("likes");
            ((ImageView) findViewById(R.id.btnLike)).setImageResource(R.drawable.like_story);
            if (isLiked) {
                ((ImageView) findViewById(R.id.btnLike)).setColorFilter(ContextCompat.getColor(context,
                                                                                               R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) findViewById(R.id.btnLike)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            // A count of "0" hides the label; the like handlers treat empty label text as zero
            // likes.
            if (likeCount.compareToIgnoreCase("0") == 0) {
                txtLikeCount.setVisibility(View.INVISIBLE);
            } else {
                txtLikeCount.setVisibility(View.VISIBLE);
                txtLikeCount.setText(likeCount);
            }
            // These two listeners are attached only once parsing reaches this point, so after an
            // exception above, Like and Save Offline stay inactive.
            findViewById(R.id.btnLike).setOnClickListener(this);
            findViewById(R.id.btnSaveOffline).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records a page view only when an id has been parsed; the id may still hold the value
        // from an earlier successful load.
        if (id != null) {
            Controller.getInstance().pageView(context, id, 3);
        }

    }

    @Override
    public void dismiss() {
        // Controller is told before the dialog actually closes.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    /**
     * Returns the bundle from the constructor, or the latest one passed to update.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The ids are stored before the request, so init reads them when the response arrives.
     */
    public void loadDataFromAPI(boolean showLoadingScreen, final String apiUrl, int commentId, int commentParentId) {
        this.commentId = commentId;
        this.commentParentId = commentParentId;
        AppController.getInstance().getJsonObjectDataFromAPI(apiUrl, new Response.Listener<JSONObject>() {
                                                                 @Override
                                                                 public void onResponse(JSONObject importantNoticeJsonObject) {
                                                                     init(importantNoticeJsonObject);
                                                                     // url is replaced only after a response arrives, so
                                                                     // the refresh gesture reloads the URL of the last
                                                                     // answered request.
                                                                     url = apiUrl;
                                                                 }
                                                             }, showLoadingScreen ? context.getString(R.string.loading) : null
                                                             );

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnReset) {
            edtCommentBox.setText("");
        } else if (v.getId() == R.id.btnArrowLeft) {
            // ViewPager clamps setCurrentItem to the valid range, so pressing left on page 0 stays
            // on page 0 and keeps the arrow dimmed.
            viewPagerForSlider.setCurrentItem(viewPagerForSlider.getCurrentItem() - 1);
            if (viewPagerForSlider.getCurrentItem() == 0) {
                btnLeft.setAlpha((float) 0.5);
            }
            btnRight.setAlpha(1);
        } else if (v.getId() == R.id.btnArrowRight) {
            viewPagerForSlider.setCurrentItem(viewPagerForSlider.getCurrentItem() + 1);
            btnLeft.setAlpha(1);
            // Dims the right arrow when the new page is the last one; for 3 images that is page 2.
            if (viewPagerForSlider.getCurrentItem() == viewPagerForSlider.getAdapter().getCount() - 1) {
                btnRight.setAlpha((float) 0.5);
            }
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.NOTICE_BOARD);
        } else if (v.getId() == R.id.txtDownloaddocument) {

            // Without write permission, it requests WRITE_EXTERNAL_STORAGE with code 111 and
            // registers a result listener on the host activity; the context must be a
            // Home_Activity or the casts throw. The download starts only when the first result is
            // granted.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Home_Activity) context,
                                                  new String[]{
                                                          android.Manifest.permission
                                                                  .WRITE_EXTERNAL_STORAGE},
                                                  111);
                ((Home_Activity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        switch (requestCode) {
                            case 111:
                                if (grantResults.length > 0
                                        && grantResults[0]
                                        == PackageManager.PERMISSION_GRANTED) {
                                    // The saved file name joins the preference's RWA name with
                                    // "_Bill_.pdf"; for example, a name of "Maple" gives
                                    // "Maple_Bill_.pdf".
                                    DownloadAndOpenFile.getInstance(context).startDownload(documentUrl, AppPreference.getInstance(context).getRwaName() + "_" + "Bill_" + ".pdf");
                                } else {
                                    MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your storage.\n Please allow storage permission first.");
                                    msgDialog.show();
                                    return;
                                }
                                break;
                        }
                    }
                });
            } else {
                DownloadAndOpenFile.getInstance(context).startDownload(documentUrl, AppPreference.getInstance(context).getRwaName() + "_" + "Bill_" + ".pdf");
            }

        } else if (v.getId() == R.id.btnSaveOffline) {
            // Uses the same permission pattern as the download. The saved title, date and author
            // are the label texts as displayed, date and author including their "POSTED" prefixes.
            // desc is the processed HTML, and the icon is saved as a bitmap, or as null if none
            // has loaded yet.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Home_Activity) context,
                                                  new String[]{
                                                          android.Manifest.permission
                                                                  .WRITE_EXTERNAL_STORAGE},
                                                  111);
                ((Home_Activity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        switch (requestCode) {
                            case 111:
                                if (grantResults.length > 0
                                        && grantResults[0]
                                        == PackageManager.PERMISSION_GRANTED) {
                                    ImageView noticeImage = (ImageView) findViewById(R.id.imgNoticeIcon);
                                    OfflineData.getInstance(context).saveNotice(id, txtTitle.getText().toString(), txtPostOn.getText().toString(),
                                                                                txtPostBy.getText().toString(), desc
                                            , (noticeImage.getDrawable() == null) ? null :
                                                              Utils.drawableToBitmap(noticeImage.getDrawable()), images,
                                                                                genre, status);
                                } else {
                                    MsgDialog msgDialog = new MsgDialog(context, "This app dose not have access to your storage.\n Please allow storage permission first.");
                                    msgDialog.show();
                                    return;
                                }
                                break;
                        }
                    }
                });
            } else {
                ImageView noticeImage = (ImageView) findViewById(R.id.imgNoticeIcon);
                OfflineData.getInstance(context).saveNotice(id, txtTitle.getText().toString(), txtPostOn.getText().toString(),
                                                            txtPostBy.getText().toString(), desc
                        , (noticeImage.getDrawable() == null) ? null :
                                  Utils.drawableToBitmap(noticeImage.getDrawable()), images,
                                                            genre, status);
            }
        } else if (v.getId() == R.id.btnSubmit) {
            // Login is checked through AppPreference here, while the comment box's touch listener
            // uses the inherited loggedIn flag. Text that is blank after trimming gives a toast
            // and nothing is sent.
            Utils.hideKeyboard(context);
            if (!AppPreference.getInstance(context).isLogin()) {
                new pleaseLoginDialog(context, null).show();
                return;
            } else if (edtCommentBox.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please Write Something...");
            } else {
                // The adapter is handed to Controller along with the text. On success the box is
                // cleared, the comment section is made visible (it may have been hidden when
                // empty), and the view scrolls to the list's bottom.
                Controller.getInstance().postComment_notice(context, id, 3,
                                                            edtCommentBox.getText().toString()
                                                                         .trim(),
                                                            commentAdapter, new TaskListener() {
                                                                @Override
                                                                public void done(String... value) {
                                                                    edtCommentBox.setText("");
                                                                    AppController.getInstance().postEvent("Notice Board Detail", "Post", "Comment");
                                                                    findViewById(R.id.divider4).setVisibility(
                                                                            View.VISIBLE);
                                                                    expandableListview.setVisibility(
                                                                            View.VISIBLE);
                                                                    findViewById(R.id.txtComments)
                                                                            .setVisibility(
                                                                                    View.VISIBLE
                                                                                          );

                                                                    focusOnView();
                                                                }

                                                                @Override
                                                                public void fail(String errorMSg) {
                                                                    Utils.showToast(context, errorMSg);
                                                                }
                                                            }, false);
            }

        } else if (v.getId() == R.id.btnLike) {
            // For a logged-in user this toggles the like: the request asks for the opposite of
            // isLiked, and the local state changes only after the response's "error" field equals
            // "success".
            if (AppPreference.getInstance(context).isLogin()) {
                String api_Url = Api.API_LIKE_DISLIKE_ARTICLE(AppPreference.getInstance(context).getUserId(), 3, id, !isLiked);
                AppController.getInstance().getJsonObjectDataFromAPI(api_Url, new Response.Listener<JSONObject>() {
                                                                         @Override
                                                                         public void onResponse(JSONObject root) {
                                                                             try {
                                                                                 if (root == null) {
                                                                                     MsgDialog dialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                                                                                     dialog.show();
                                                                                 } else if (root.getString("error")
                                                                                                .compareToIgnoreCase("success") == 0) {
                                                                                     // The count is updated from the label's current text
                                                                                     // rather than refetched. Unliking at "5" shows "4",
                                                                                     // and unliking at "1" leaves an empty label, which
                                                                                     // later counts as zero. Liking from an empty label
                                                                                     // shows "1" and makes the label visible.
                                                                                     String likeCount = txtLikeCount.getText().toString();
                                                                                     if (isLiked) {
                                                                                         if (likeCount.length() > 0) {
                                                                                             int c = Integer.parseInt(likeCount) - 1;
                                                                                             txtLikeCount.setText(c == 0 ? "" : Integer.toString(c));
                                                                                         } else {
                                                                                             txtLikeCount.setText("");
                                                                                         }
                                                                                         ((ImageView) findViewById(R.id.btnLike)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                                                                     } else {
                                                                                         if (likeCount.length() > 0) {
                                                                                             txtLikeCount.setText(Integer.toString(Integer.parseInt(likeCount) + 1));
                                                                                         } else {
                                                                                             txtLikeCount.setVisibility(View.VISIBLE);
                                                                                             txtLikeCount.setText("1");
                                                                                         }
                                                                                         ((ImageView) findViewById(R.id.btnLike)).setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
                                                                                     }
                                                                                     isLiked = !isLiked;
                                                                                 }
                                                                             } catch (Exception e) {
                                                                                 e.printStackTrace();
                                                                             }

                                                                         }
                                                                     }, context.getString(R.string.please_wait)
                                                                   );

            } else {
                // A user who is not logged in can only add a like, never remove one; the request
                // still uses the user id stored in preferences, and nothing happens if isLiked is
                // already true.
                if (!isLiked) {
                    String url2 = Api.API_LIKE_DISLIKE_ARTICLE(AppPreference.getInstance(context).getUserId(), 3, id, true);
                    AppController.getInstance().getJsonObjectDataFromAPI(url2, new Response.Listener<JSONObject>() {
                                                                             @Override
                                                                             public void onResponse(JSONObject root) {
                                                                                 try {
                                                                                     if (root == null) {
                                                                                         MsgDialog dialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                                                                                         dialog.show();
                                                                                     } else if (root.getString("error")
                                                                                                    .compareToIgnoreCase("success") == 0) {
                                                                                         // Set only on success, so a failed request leaves
                                                                                         // the button able to try again.
                                                                                         isLiked = true;
                                                                                         String likeCount = txtLikeCount.getText().toString();

                                                                                         if (likeCount.length() > 0) {
                                                                                             txtLikeCount.setText(Integer.toString(Integer.parseInt(likeCount) + 1));
                                                                                         } else {
                                                                                             txtLikeCount.setText("1");
                                                                                         }

                                                                                         txtLikeCount.setVisibility(View.VISIBLE);
                                                                                         ((ImageView) findViewById(R.id.btnLike)).setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);

                                                                                     }
                                                                                 } catch (Exception e) {
                                                                                     e.printStackTrace();
                                                                                 }

                                                                             }
                                                                         }, context.getString(R.string.please_wait)
                                                                       );
                }

            }

        }
    }

    @Override
    public void show() {
        // The screen event is posted after the dialog is shown.
        super.show();
        AppController.getInstance().postScreen("Notice Details Screen");
        // The load and the one-time help popup run 100 ms after show(), on a Handler bound to the
        // calling thread's looper. The help flag is saved before the help is shown, so it appears
        // only once per category.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataFromAPI(true, url, commentId, commentParentId);
                if (!AppPreference.getInstance(context)
                                  .isHelpShown(HelpDialog.category.NOTICE_BOARD.toString())) {
                    AppPreference.getInstance(context)
                                 .setHelpShown(HelpDialog.category.NOTICE_BOARD.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.NOTICE_BOARD);
                }


            }
        }, 100);
    }

    /**
     * Inner class, so it reads the dialog's images, bitmapCache and placeholder drawable directly;
     * each page is inflated from notice_slider_view.
     */
    class CustomPagerAdapter
            extends
            PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public CustomPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts to ViewGroup, so the root of notice_slider_view must be a ViewGroup.
            container.removeView((ViewGroup) object);
        }

        @Override
        public int getCount() {
            // init assigns images before creating this adapter, so the count is always available.
            return images.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View sliderView = inflater.inflate(R.layout.notice_slider_view, container, false);

            final ImageView imgDisplay = (ImageView) sliderView
                    .findViewById(R.id.imgView);
            final View progressBar = sliderView.findViewById(R.id.progressBar);
            try {
                // On a cache miss the bitmap is requested through Volley, capped at 1024x1024.
                // Volley may first call onResponse immediately with a null bitmap when it has
                // nothing cached, which is why the null check exists. Only a real bitmap is
                // cached, hides the progress bar and makes the image open in ImageViewerDialog
                // when tapped; an error shows the placeholder and leaves the progress bar visible.
                final String imageUrl = images.getString(position);

                if (bitmapCache.get(imageUrl) == null) {
                    AppController.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                                                                         @Override
                                                                         public void onErrorResponse(VolleyError error) {
                                                                             imgDisplay.setImageDrawable(drawable);
                                                                         }

                                                                         @Override
                                                                         public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                                             Bitmap bitmap = response.getBitmap();
                                                                             if (bitmap != null) {
                                                                                 imgDisplay.setImageBitmap(bitmap);
                                                                                 bitmapCache.put(imageUrl, bitmap);
                                                                                 progressBar.setVisibility(View.GONE);
                                                                                 imgDisplay.setOnClickListener(new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(View view) {
                                                                                         ImageViewerDialog dialog = new ImageViewerDialog(context, ((ImageView) view).getDrawable());
                                                                                         dialog.show();
                                                                                     }
                                                                                 });
                                                                             }

                                                                         }
                                                                     }, 1024, 1024   // int maxWidth, int maxHeight
                                                                  );
                } else {
                    // On a cache hit the page is set up the same way but with no network call.
                    Bitmap bitmap = bitmapCache.get(imageUrl);
                    if (bitmap != null) {
                        progressBar.setVisibility(View.GONE);
                        imgDisplay.setImageBitmap(bitmap);
                        bitmapCache.put(imageUrl, bitmap);
                        imgDisplay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageViewerDialog dialog = new ImageViewerDialog(context, ((ImageView) view).getDrawable());
                                dialog.show();
                            }
                        });
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(sliderView);
            return sliderView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * With a bundle it re-reads the URL and ids and reloads quietly; status is not re-read.
     * Without one it focuses the last comment, which requires that init has already created
     * commentAdapter. The ids are normally -1 by then, so focusOnComment takes its top-level
     * branch and selects groupCount.
     */
    public void update(Bundle bundle) {
        if (bundle != null) {
            this.bundle = bundle;
            url = Api.BASE_URL + bundle.getString("detailPageApiUrl") + "&skey=" + Api.SECURITY_KEY;
            String mCommentId = bundle.getString("commentId", "-1");
            if (mCommentId.length() > 0) {
                commentId = Integer.parseInt(mCommentId);
            }
            String mCommentParentId = bundle.getString("commentParentId", "-1");
            if (mCommentParentId.length() > 0) {
                commentParentId = Integer.parseInt(mCommentParentId);
            }
            loadDataFromAPI(false, url, commentId, commentParentId);
        } else {
            focusOnComment(commentAdapter.getGroupCount() - 1);
        }
    }
}
