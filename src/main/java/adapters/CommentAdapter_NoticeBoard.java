/*
 * Binds a list of comment JSON objects, each possibly holding a "reply" array, to a two-level
 * expandable list: top-level comments become group rows and their replies become child rows. Both
 * row builders tag their like, dislike and report buttons with a position string, and the shared
 * click handler turns that string back into the comment object through getJsonObject. Voting goes
 * through likeComment, which changes the comment object in place and redraws the list. The content
 * type chooses whether vote state comes from server flags on the comment or from keys kept in
 * AppPreference. Per-row menus open a popup for the like/dislike list, forwarding and reporting.
 */
package adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.GroupShareActivity;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Picasso;

import dialogs.AllCommentDialog_Notice;
import dialogs.ForumDetailDialog;
import dialogs.GroupDetailDialog;
import dialogs.ImageViewerDialog;
import dialogs.LikeDislikeListDialog;
import dialogs.ReportAbuseCommentDialog;
import dialogs.pleaseLoginDialog;

import image_upload.video.VideoOptionDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;

import my_interface.OnActivityResultListener;
import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

import utils.AppPreference;
import utils.CircleTransform;
import utils.DownloadAndOpenFile;
import utils.Utils;

import views.SquareImageView;

/**
 * Holds the comment list and a set of view options (reply button, child cap, author id, one-shot
 * highlight positions) that the host sets through the setters before or between redraws. The same
 * instance is the click listener for every like, dislike, report and reply button it binds.
 */
@SuppressWarnings("deprecation")
public class CommentAdapter_NoticeBoard extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Passed to startActivityForResult when forwarding a comment; the result listener only acts on
     * a result carrying this same code.
     */
    public static final int REQUEST_CODE_FORWARD_COMMENT = 1234;
    /**
     * Top-level comments in display order; group position N is data.get(N), and getJsonObject,
     * getGroupCount and update all read or grow this list.
     */
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * Fixed for the life of the adapter and compared against 2 and 5 throughout to choose
     * attachments, the row menu, and where vote state is stored.
     */
    private int contentType;
    private Context context;
    private String articleId;
    private Typeface font;
    /**
     * Maximum number of replies reported per group; -1 means no cap.
     */
    private int childLimit = -1;
    private boolean isReplyEnable = true;
    /**
     * Position of a group row to flash once on its next bind; reset to -1 after use.
     */
    private int groupSelection = -1;
    /**
     * Index of a child row to flash once on its next bind; reset to -1 after use.
     */
    private int childSelection = -1;
    private AppPreference appPreference;
    /**
     * Screen size in pixels, captured once in the constructor; height is used to decide where the
     * row menu popup opens.
     */
    private final int height, width;
    /**
     * Compared with each comment's user_id to add the author label when the content type is 5; an
     * empty default matches only an empty user_id.
     */
    private String authorId = "";
    /**
     * The most recently opened row menu, kept so the report click can dismiss it before opening
     * its own dialog.
     */
    private PopupWindow popupWindow;
    /**
     * Tinted drawables built once and shared by every row so binding does not create new drawables
     * for each row.
     */
    private Drawable imgLikeYellow, imgLikeGray, imgDisLikeYellow, imgDisLikeGray;
    /**
     * Not read by the adapter itself; it is passed through to the all-comments dialog opened by
     * showComments.
     */
    private String requestStatus;

    /**
     * The context is cast to Activity here and to SuperActivity when forwarding, so it must be an
     * activity of that type, not an application context.
     */
    public CommentAdapter_NoticeBoard(Context context, ArrayList<JSONObject> data, String articleId, int contentType) {
        this.context = context;
        // Reads the display metrics once; later rotation does not update height or width.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
        this.articleId = articleId;
        this.data = data;
        this.contentType = contentType;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/icon_font.ttf");
        appPreference = AppPreference.getInstance(context);
        // newDrawable() followed by mutate() gives each field its own drawable state, so applying
        // a color filter to one copy does not tint the shared resource or the other copies.
        imgLikeYellow = context.getResources().getDrawable(R.drawable.like_story).getConstantState().newDrawable();
        // The liked thumb is tinted with the slider_panel_bg color, and the gray copies with light
        // gray, so one resource gives both states.
        imgLikeYellow.mutate().setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);

        imgLikeGray = context.getResources().getDrawable(R.drawable.like_story).getConstantState().newDrawable();
        imgLikeGray.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

        // This copy gets no color filter, so the active dislike icon shows the resource's own
        // colors.
        imgDisLikeYellow = context.getResources().getDrawable(R.drawable.dislike_comment).getConstantState().newDrawable();

        imgDisLikeGray = context.getResources().getDrawable(R.drawable.dislike_comment).getConstantState().newDrawable();
        // Gray, unmutated-looking state used for the inactive dislike icon.
        imgDisLikeGray.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Turns a row tag back into its comment. A tag such as "3_G" returns data.get(3); a tag such
     * as "3_1_C" returns getChild(3, 1), the second reply of the fourth comment. The check is for
     * the text "_G" anywhere in the tag, so group tags must keep that suffix and child tags must
     * not contain it.
     */
    private JSONObject getJsonObject(String tag) {
        JSONObject result = null;
        // A malformed tag makes parseInt throw NumberFormatException, which this method does not
        // catch.
        if (tag.contains("_G"))
            result = data.get(Integer.parseInt(tag.split("_")[0]));
        else {
            result = (JSONObject) getChild(Integer.parseInt(tag.split("_")[0]), Integer.parseInt(tag.split("_")[1]));
        }

        return result;
    }

    /**
     * Fills a row's attachment area from the comment's "comment_image" array or its "video_thumb"
     * field, in that order of preference. Images become thumbnails in the container, while other
     * file types are shown through the single attachFile label. Both views are hidden when there
     * is nothing to show or when the content type is not 2 or 5.
     */
    private void handelAttachFile(final LinearLayout container, final TextView attachFile, final JSONObject comment) throws JSONException {

        // Attachments are shown only for content types 2 and 5; every other type hides both views
        // even if the comment has files.
        if (!(contentType == 5 || contentType == 2)) {
            container.setVisibility(View.GONE);
            attachFile.setVisibility(View.GONE);
        } else if (comment.has("comment_image") && comment.getJSONArray("comment_image").length() > 0) {
            // Clearing first matters because rows are recycled: without it a reused row would keep
            // the thumbnails of the comment it showed before.
            JSONArray imagesArray = comment.getJSONArray("comment_image");
            container.removeAllViews();
            for (int i = 0; i < imagesArray.length(); i++) {
                final String imageUrl = imagesArray.getString(i);
                // Takes the text after the last dot, so "files/report.pdf" gives "pdf". A URL with
                // no dot gives lastIndexOf -1, and adding 1 makes the whole URL the "extension".
                String extType = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
                // Visibility is set for each entry in turn, so with mixed files the last entry in
                // the array decides whether the thumbnail container or the file label ends up
                // visible.
                if (Utils.IMAGE.contains(extType)) {
                    container.setVisibility(View.VISIBLE);
                    attachFile.setVisibility(View.GONE);
                    final View child = (LayoutInflater.from(context)).inflate(R.layout.comment_attachment_view, null);
                    final ImageView imageView = (SquareImageView) child.findViewById(R.id.imageThumb);
                    View playBtn = child.findViewById(R.id.imgVideoIcon);
                    playBtn.setVisibility(View.GONE);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Each thumbnail fills the container width, with a small gap below it so
                    // stacked images stay apart.
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = Utils.dpToPx(5);
                    container.addView(child, params);
                    // Volley's image loader fetches and decodes at most 500 by 500 pixels with
                    // center crop, which keeps memory per thumbnail bounded. The listener only
                    // acts on a non-null bitmap; load errors leave the thumbnail blank.
                    AppController.getInstance().getImageLoader().get(imageUrl,
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    // ImageLoader can call onResponse at once with a null bitmap
                                    // while the request is still running, and again when it
                                    // completes, so the null check skips the first call.
                                    Bitmap bitmap = response.getBitmap();
                                    if (bitmap != null) {
                                        imageView.setImageBitmap(bitmap);
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A fresh mutated copy of the drawable is handed to
                                                // the viewer, so anything the viewer does to it
                                                // leaves the thumbnail unchanged.
                                                Drawable drawable = imageView.getDrawable();
                                                drawable = drawable.getConstantState().newDrawable().mutate();
                                                new ImageViewerDialog(context, drawable).show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }, 500, 500, ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Non-image files share one label, so several such files in the array leave
                    // only the last one's type and URL on it.
                    container.setVisibility(View.GONE);
                    attachFile.setVisibility(View.VISIBLE);
                    attachFile.setTypeface(font);
                    // The label text comes from string resources drawn in the icon font set in the
                    // constructor; PDF and document extensions get their own string, and anything
                    // else falls back to the txt string.
                    if (Utils.PDF.contains(extType))
                        attachFile.setText(context.getResources().getString(R.string.pdf));
                    else if (Utils.DOCKS.contains(extType))
                        attachFile.setText(context.getResources().getString(R.string.doc));
                    else
                        attachFile.setText(context.getResources().getString(R.string.txt));

                    // The URL is stored in the view tag, and the click handler reads it back from
                    // the clicked view rather than from the loop variable.
                    attachFile.setTag(imageUrl);
                    attachFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadAndOpenFile.getInstance(context).startDownload(v.getTag().toString());
                        }
                    });
                }
            }
        } else if (comment.has("video_thumb") && comment.getString("video_thumb").length() > 0) {
            // A video comment gets one thumbnail from video_thumb; the play icon in this branch
            // keeps whatever visibility the layout gives it.
            container.removeAllViews();
            final String imageUrl = comment.getString("video_thumb");
            container.setVisibility(View.VISIBLE);
            attachFile.setVisibility(View.GONE);
            final View child = (LayoutInflater.from(context)).inflate(R.layout.comment_attachment_view, null);
            final ImageView imageView = (SquareImageView) child.findViewById(R.id.imageThumb);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Utils.dpToPx(5);
            container.addView(child, params);
            // Same bounded 500 by 500 fetch as for images. Tapping the thumbnail opens the video
            // options with the comment's "comment_video" value; a missing key only prints the
            // exception.
            AppController.getInstance().getImageLoader().get(imageUrl,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean isImmediate) {

                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            new VideoOptionDialog(context, comment.getString("comment_video")).show();
                                        } catch (JSONException exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }, 500, 500, ImageView.ScaleType.CENTER_CROP);
        } else {
            // No images and no video thumbnail: both attachment views are hidden, which also
            // clears any state left from a recycled row.
            container.setVisibility(View.GONE);
            attachFile.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the tapped row's comment from its tag and casts an up-vote; a comment without an
     * "id" causes a JSONException that is swallowed, so the tap does nothing.
     */
    private void like(View v) {
        try {
            JSONObject jsonObject = getJsonObject(v.getTag().toString());
            likeComment(context, articleId, contentType, jsonObject.getString("id"), jsonObject, true);
        } catch (JSONException e) {

        }
    }

    /**
     * Same as like, but casts a down-vote by passing false to likeComment.
     */
    private void unlike(View v) {
        try {
            JSONObject jsonObject = getJsonObject(v.getTag().toString());
            likeComment(context, articleId, contentType, jsonObject.getString("id"), jsonObject, false);
        } catch (JSONException e) {

        }
    }

    /**
     * Flashes a row: the background jumps to the linkColor resource and fades to transparent over
     * five seconds.
     */
    public void fadeOut(View view) {
        int yellow = ContextCompat.getColor(context, R.color.linkColor);
        view.setBackgroundColor(yellow);
        // ObjectAnimator drives the view's setBackgroundColor through the "backgroundColor"
        // property name.
        ValueAnimator colorFade = ObjectAnimator.ofInt(view, "backgroundColor", yellow, Color.TRANSPARENT);
        colorFade.setDuration(5000);
        // ArgbEvaluator blends each color channel separately; plain integer blending would pass
        // through unrelated colors between the two values.
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.setRepeatMode(ValueAnimator.REVERSE);
        colorFade.start();
    }

    /**
     * Returns the reply at childPosition in the group's "reply" array. A missing group, a missing
     * array or an index out of range all give null, because any exception is swallowed.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;
        try {
            result = data.get(groupPosition).getJSONArray("reply").get(childPosition);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Child ids are their positions within the group, so they change when replies are inserted or
     * removed above them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds or rebinds one reply row. The view holder is created only for a new view, and
     * everything that depends on the comment is set again on every call because the view may be
     * recycled from another reply. Any exception while binding is swallowed, which can leave a
     * recycled row showing its previous content.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolderChild = null;
        // Only a fresh inflate sets up the holder and the report/menu visibility; since
        // contentType never changes, that one-time choice stays correct for every reuse of the
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_child_layout, null);
            viewHolderChild = new ViewHolderChild();
            viewHolderChild.profileImage = (ImageView) convertView.findViewById(R.id.imgProfile);
            viewHolderChild.name = (TextView) convertView.findViewById(R.id.txtName);
            viewHolderChild.postedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);
            viewHolderChild.description = (TextView) convertView.findViewById(R.id.txtDecs);
            viewHolderChild.likeImage = (ImageView) convertView.findViewById(R.id.imgLike);
            viewHolderChild.unlikeImage = (ImageView) convertView.findViewById(R.id.imgUnlike);
            viewHolderChild.likeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
            viewHolderChild.unlikeCount = (TextView) convertView.findViewById(R.id.txtUnlikeCount);
            viewHolderChild.attachFile = (TextView) convertView.findViewById(R.id.txtAttachFile);
            viewHolderChild.moreOption = (ImageView) convertView.findViewById(R.id.btnMoreOption);
            viewHolderChild.moreOption.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
            viewHolderChild.report = (TextView) convertView.findViewById(R.id.btnReport);
            viewHolderChild.imageContainer = (LinearLayout) convertView.findViewById(R.id.imageContainerLayout);
            LinearLayout linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            linearLayout2.setVisibility(View.GONE);
            // Types 2 and 5 put reporting inside the popup menu, so the inline report button is
            // kept in place but invisible and disabled; other types show the inline button and
            // hide the menu.
            if (contentType == 2 | contentType == 5) {
                viewHolderChild.report.setVisibility(View.INVISIBLE);
                viewHolderChild.report.setEnabled(false);
                viewHolderChild.moreOption.setVisibility(View.VISIBLE);
            } else {
                viewHolderChild.report.setVisibility(View.VISIBLE);
                viewHolderChild.report.setEnabled(true);
                viewHolderChild.moreOption.setVisibility(View.GONE);
            }

            // The holder is stored as the view's tag and read back on reuse instead of repeating
            // the findViewById lookups.
            convertView.setTag(viewHolderChild);

        } else
            viewHolderChild = (ViewHolderChild) convertView.getTag();

        // May be null when the index is past the reply array; the null then fails on the first
        // call below and is caught at the end.
        JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);
        try {

            // An absent or empty profilephoto falls back to the bundled default image, and both
            // cases are cropped to a circle by CircleTransform.
            if (!jsonObject.has("profilephoto") || jsonObject.getString("profilephoto").compareToIgnoreCase("") == 0)
                Picasso.with(context).load(R.drawable.default_profile).fit().transform(new CircleTransform()).into(viewHolderChild.profileImage);
            else
                Picasso.with(context).load(jsonObject.getString("profilephoto")).fit().transform(new CircleTransform()).into(viewHolderChild.profileImage);
            // The commenter name is wrapped in bold HTML and rendered through Html.fromHtml.
            String name = "<b>" + jsonObject.getString("commentby") + "</b>";
            if (contentType == 5) {
                if (jsonObject.getString("user_id").equals(authorId))
                    name += " (AUTHOR)";
            }
            viewHolderChild.name.setText(Html.fromHtml(name));
            viewHolderChild.postedOn.setText(Utils.formateDate(jsonObject.getString("created_date"), context).toUpperCase());
            // Decodes the description twice. Newlines become <br /> before each pass because
            // fromHtml treats raw newlines as spaces. For example "&lt;i&gt;hi&lt;/i&gt;\nthere"
            // first becomes the text "<i>hi</i>" plus a line break, and the second pass renders
            // "hi" in italics with "there" on the next line. Iframe tags are passed to tagHandler.
            Spanned htmlAsSpanned = Html.fromHtml(Html.fromHtml(jsonObject.getString("descrption").replaceAll("\n", "<br />")).toString().replaceAll("\n", "<br />"), null, tagHandler);
            // An empty result, for example a comment that is only an attachment, hides the
            // description so no blank line is shown.
            if (htmlAsSpanned.length() == 0)
                viewHolderChild.description.setVisibility(View.GONE);
            else {
                viewHolderChild.description.setVisibility(View.VISIBLE);
                viewHolderChild.description.setText(htmlAsSpanned);
            }
            // Runs after setText so URLs, e-mail addresses, phone numbers and map addresses in the
            // text become tappable.
            Linkify.addLinks(viewHolderChild.description, Linkify.ALL);
            // Child tag format is group_child_C, for example "2_0_C" for the first reply of the
            // third comment; getJsonObject relies on this format.
            String tag = groupPosition + "_" + childPosition + "_C";
            viewHolderChild.likeImage.setTag(tag);
            viewHolderChild.unlikeImage.setTag(tag);
            viewHolderChild.report.setTag(tag);
            viewHolderChild.likeImage.setOnClickListener(this);
            viewHolderChild.unlikeImage.setOnClickListener(this);
            viewHolderChild.report.setOnClickListener(this);
            // When the counts are hidden here they are never made visible again on a recycled row.
            if (jsonObject.has("vote_up") && jsonObject.has("vote_down")) {
                // The vote counts are shown as the raw strings from the comment object;
                // likeComment later updates these same keys.
                viewHolderChild.likeCount.setText(jsonObject.getString("vote_up"));
                viewHolderChild.unlikeCount.setText(jsonObject.getString("vote_down"));
            } else {
                viewHolderChild.likeCount.setVisibility(View.GONE);
                viewHolderChild.unlikeCount.setVisibility(View.GONE);
            }

            // For types 2 and 5 the vote state comes from the comment's is_liked flag, and a liked
            // reply disables its dislike button so only one direction can be active.
            if (contentType == 5 || contentType == 2) {
                if (jsonObject.getBoolean("is_liked")) {
                    viewHolderChild.likeImage.setImageDrawable(imgLikeYellow);
                    viewHolderChild.likeCount.setTextColor(Color.parseColor("#fab400"));
                    // The opposite button is disabled here, and the dislike block below sets the
                    // like button's enabled state in the same way.
                    viewHolderChild.unlikeImage.setEnabled(false);
                } else {
                    viewHolderChild.likeCount.setTextColor(Color.LTGRAY);
                    viewHolderChild.likeImage.setImageDrawable(imgLikeGray);
                    viewHolderChild.unlikeImage.setEnabled(true);
                }
            } else {
                // Other types read the vote state from a preference key built as
                // articleId_contentType_commentId_userId_liked. For example article "42", type 1,
                // comment "7", user "9" gives "42_1_7_9_liked", the same key likeComment stores
                // after a successful vote.
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + jsonObject.getString("id") + "_" +
                        appPreference.getUserId() + "_liked")) {
                    viewHolderChild.likeImage.setImageDrawable(imgLikeYellow);
                    viewHolderChild.likeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    viewHolderChild.likeCount.setTextColor(Color.LTGRAY);
                    viewHolderChild.likeImage.setImageDrawable(imgLikeGray);
                }
            }
            if (contentType == 5 || contentType == 2) {
                if (jsonObject.getBoolean("is_unliked")) {
                    viewHolderChild.unlikeImage.setImageDrawable(imgDisLikeYellow);
                    viewHolderChild.unlikeCount.setTextColor(Color.parseColor("#fab400"));
                    viewHolderChild.likeImage.setEnabled(false);
                } else {
                    viewHolderChild.unlikeImage.setImageDrawable(imgDisLikeGray);
                    viewHolderChild.unlikeCount.setTextColor(Color.LTGRAY);
                    viewHolderChild.likeImage.setEnabled(true);
                }
            } else {
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + jsonObject.getString("id") + "_" +
                        appPreference.getUserId() + "_disliked")) {
                    viewHolderChild.unlikeImage.setImageDrawable(imgDisLikeYellow);
                    viewHolderChild.unlikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    viewHolderChild.unlikeImage.setImageDrawable(imgDisLikeGray);
                    viewHolderChild.unlikeCount.setTextColor(Color.LTGRAY);
                }
            }

            // Attachments are bound after the text, so a failure above, such as a missing
            // created_date, skips them too.
            handelAttachFile(viewHolderChild.imageContainer, viewHolderChild.attachFile, jsonObject);

            // A new listener is attached on every bind so it captures this row's comment and tag,
            // not those of the comment the recycled view showed before.
            viewHolderChild.moreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // A new popup is built on each tap and kept in the field so the report handler
                    // can dismiss it later.
                    popupWindow = new PopupWindow(context);
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View rootView = layoutInflater.inflate(R.layout.comment_pop_up_window_layout, null);
                    ImageView icon = (ImageView) rootView.findViewById(R.id.imageView5);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
                    icon = (ImageView) rootView.findViewById(R.id.imageView26);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
                    icon = (ImageView) rootView.findViewById(R.id.imageView8);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
                    View btnReport = rootView.findViewById(R.id.btnReport);
                    try {
                        // The report entry is hidden when the comment's user_id matches the
                        // logged-in user, ignoring case, so users cannot report their own replies.
                        if (appPreference.getUserId().compareToIgnoreCase(jsonObject.getString("user_id")) == 0)
                            btnReport.setVisibility(View.GONE);
                        else
                            btnReport.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                    }
                    // The popup's report button carries the row tag, so the shared onClick can
                    // find the same comment that the inline report button would.
                    btnReport.setTag(tag);
                    btnReport.setOnClickListener(CommentAdapter_NoticeBoard.this);
                    rootView.findViewById(R.id.btnLikeDislike).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            try {
                                new LikeDislikeListDialog(context, jsonObject.getString("id")).show();
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    });

                    rootView.findViewById(R.id.buttonForward).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            // Forwarding opens the share screen for this comment; isGroup is true
                            // only for content type 2. The result listener is registered on the
                            // host, which must be a SuperActivity for the cast to succeed.
                            Intent intent = new Intent(context, GroupShareActivity.class);
                            intent.putExtra("isGroup", contentType == 2);
                            try {
                                intent.putExtra("commentId", jsonObject.getString("id"));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FORWARD_COMMENT);
                            ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // Only a successful result for this request code is handled,
                                    // and only when it asks to open a page; then a group detail
                                    // dialog (type 2) or a forum detail dialog (other types) is
                                    // shown with the returned bundle.
                                    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FORWARD_COMMENT) {
                                        if (data.getExtras().getBoolean("isOpenPage", false) == true) {
                                            if (contentType == 2) {
                                                Controller.getInstance().showDialog(new GroupDetailDialog(context, data.getExtras().getBundle("data")));
                                            } else
                                                Controller.getInstance().showDialog(new ForumDetailDialog(context, data.getExtras().getBundle("data"), null));
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // A focusable popup with a background set closes when the user taps outside it
                    // or presses back.
                    popupWindow.setFocusable(true);
                    popupWindow.setWidth(Utils.dpToPx(200));
                    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setContentView(rootView);
                    // Chooses the vertical offset. With the anchor's screen top at location[1],
                    // the reversed offset is used only when location[1] exceeds height plus this
                    // 200 dp value. For example, if height is 1920, dpToPx(200) is 600 and the
                    // anchor is at 1500, yAxis is 1020, which is not negative, so the normal
                    // offset is used.
                    int x = Utils.dpToPx(200);
                    int yAxis = height - (location[1] - x);
                    boolean isNeedReverse = yAxis < 0;
                    int y;
                    if (isNeedReverse) {
                        y = -Utils.dpToPx(180);
                    } else {
                        // showAsDropDown places the popup below the anchor, so subtracting the
                        // anchor's height and 10 px starts the popup 10 px above the anchor's top.
                        y = -v.getHeight() - 10;
                    }
                    popupWindow.showAsDropDown(v, 0, y);
                }
            });

        } catch (Exception e) {

        }
        // Only the child index is compared, not the group, so the first child rendered at that
        // index takes the flash; resetting to -1 makes it flash once.
        if (childPosition == childSelection) {
            fadeOut(convertView);
            childSelection = -1;
        } else
            convertView.setBackgroundResource(android.R.color.transparent);

        return convertView;
    }

    /**
     * Reports the group's reply count, capped at childLimit unless the limit is -1. With 7 replies
     * a limit of 3 gives 3, a limit of -1 gives 7, and a limit of 0 gives 0. A missing "reply"
     * array gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        try {
            result = data.get(groupPosition).getJSONArray("reply").length();
            if (childLimit < result && childLimit != -1)
                result = childLimit;
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the group's comment directly, so an invalid position throws instead of returning
     * null.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    /**
     * Every comment in data is one group row.
     */
    @Override
    public int getGroupCount() {
        return data.size();
    }

    /**
     * Group ids are positions, like the child ids above.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds or rebinds one top-level comment row. It follows the same steps as getChildView, and
     * adds the reply button, the reply count with its expand arrow, and a tag of the form N_G.
     * Exceptions during binding are printed and the view is still returned.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup viewHolderGroup = null;
        // As with child rows, report/menu visibility is fixed when the view is inflated, since
        // contentType does not change.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_parent_layout, null);

            viewHolderGroup = new ViewHolderGroup();

            viewHolderGroup.profileImage = (ImageView) convertView.findViewById(R.id.imgProfile);
            viewHolderGroup.name = (TextView) convertView.findViewById(R.id.txtName);
            viewHolderGroup.postedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);
            viewHolderGroup.description = (TextView) convertView.findViewById(R.id.txtDecs);
            viewHolderGroup.arrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            viewHolderGroup.replyCount = (TextView) convertView.findViewById(R.id.txtReplyCount);
            viewHolderGroup.likeImage = (ImageView) convertView.findViewById(R.id.imgLike);
            viewHolderGroup.unlikeImage = (ImageView) convertView.findViewById(R.id.imgUnlike);
            viewHolderGroup.imageContainer = (LinearLayout) convertView.findViewById(R.id.imageContainerLayout);
            viewHolderGroup.attachFile = (TextView) convertView.findViewById(R.id.txtAttachFile);
            viewHolderGroup.moreOption = (ImageView) convertView.findViewById(R.id.btnMoreOption);
            viewHolderGroup.moreOption.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
            viewHolderGroup.likeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
            viewHolderGroup.unlikeCount = (TextView) convertView.findViewById(R.id.txtUnlikeCount);
            viewHolderGroup.report = (TextView) convertView.findViewById(R.id.btnReport);
            viewHolderGroup.reply = (TextView) convertView.findViewById(R.id.btnReply);
            LinearLayout linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            linearLayout2.setVisibility(View.GONE);
            // Types 2 and 5 move reporting into the popup menu; the inline button stays invisible
            // so the layout keeps its space.
            if (contentType == 2 | contentType == 5) {
                viewHolderGroup.report.setVisibility(View.INVISIBLE);
                viewHolderGroup.report.setEnabled(false);
                viewHolderGroup.moreOption.setVisibility(View.VISIBLE);
            } else {
                viewHolderGroup.report.setVisibility(View.VISIBLE);
                viewHolderGroup.moreOption.setVisibility(View.GONE);
                viewHolderGroup.report.setEnabled(true);
            }

            convertView.setTag(viewHolderGroup);

        } else
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();

        // Checked on every bind because setReply can change the flag after views already exist.
        if (isReplyEnable)
            viewHolderGroup.reply.setVisibility(View.VISIBLE);
        else
            viewHolderGroup.reply.setVisibility(View.GONE);

        // The arrow's drawable is tinted on each bind with the light_gray_bg color.
        viewHolderGroup.arrow.getDrawable().setColorFilter(context.getResources().getColor(R.color.light_gray_bg),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        // The group object itself is the one likeComment and the dialogs change, so those changes
        // show on the next redraw.
        final JSONObject jsonObject = data.get(groupPosition);
        try {

            if (!jsonObject.has("profilephoto") || jsonObject.getString("profilephoto").compareToIgnoreCase("") == 0)
                Picasso.with(context).load(R.drawable.default_profile).fit().transform(new CircleTransform()).into(viewHolderGroup.profileImage);
            else
                Picasso.with(context).load(jsonObject.getString("profilephoto")).fit().transform(new CircleTransform()).into(viewHolderGroup.profileImage);
            String name = "<b>" + jsonObject.getString("commentby") + "</b>";
            if (contentType == 5) {
                if (jsonObject.getString("user_id").equals(authorId))
                    name += " (AUTHOR)";
            }
            viewHolderGroup.name.setText(Html.fromHtml(name));

            viewHolderGroup.postedOn.setText(Utils.formateDate(jsonObject.getString("created_date"), context).toUpperCase());
            // Same two-pass decoding as in the child rows, including the newline to <br /> step
            // before each pass.
            Spanned htmlAsSpanned = Html.fromHtml(Html.fromHtml(jsonObject.getString("descrption").replaceAll("\n", "<br />")).toString().replaceAll("\n", "<br />"), null, tagHandler);
            if (htmlAsSpanned.length() == 0)
                viewHolderGroup.description.setVisibility(View.GONE);
            else {
                viewHolderGroup.description.setVisibility(View.VISIBLE);
                viewHolderGroup.description.setText(htmlAsSpanned);
            }
            Linkify.addLinks(viewHolderGroup.description, Linkify.ALL);
            // When either count key is missing, both count labels are hidden.
            if (jsonObject.has("vote_up") && jsonObject.has("vote_down")) {
                viewHolderGroup.likeCount.setText(jsonObject.getString("vote_up"));
                viewHolderGroup.unlikeCount.setText(jsonObject.getString("vote_down"));
            } else {
                viewHolderGroup.likeCount.setVisibility(View.GONE);
                viewHolderGroup.unlikeCount.setVisibility(View.GONE);
            }

            handelAttachFile(viewHolderGroup.imageContainer, viewHolderGroup.attachFile, jsonObject);
            // A group without a "reply" array is treated as having no replies.
            JSONArray replies = jsonObject.optJSONArray("reply");
            int count = replies == null ? 0 : replies.length();
            if (count == 0) {
                viewHolderGroup.replyCount.setVisibility(View.GONE);
                viewHolderGroup.arrow.setVisibility(View.GONE);
            } else {
                viewHolderGroup.replyCount.setVisibility(View.VISIBLE);
                viewHolderGroup.arrow.setVisibility(View.VISIBLE);
                // Singular or plural label from the full reply array size, for example "1 Reply"
                // or "5 Replies"; this count ignores childLimit.
                String tempReply = (count == 1) ? " Reply" : " Replies";
                viewHolderGroup.replyCount.setText(count + tempReply);
            }


            // Group rows use the same two vote sources as children but leave both buttons enabled;
            // a vote in the opposite direction is refused inside likeComment instead.
            if (contentType == 5 || contentType == 2) {
                if (jsonObject.getBoolean("is_liked")) {
                    viewHolderGroup.likeImage.setImageDrawable(imgLikeYellow);
                    viewHolderGroup.likeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    viewHolderGroup.likeCount.setTextColor(Color.LTGRAY);
                    viewHolderGroup.likeImage.setImageDrawable(imgLikeGray);
                }
            } else {
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + jsonObject.getString("id") + "_" +
                        appPreference.getUserId() + "_liked")) {
                    viewHolderGroup.likeImage.setImageDrawable(imgLikeYellow);
                    viewHolderGroup.likeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    viewHolderGroup.likeCount.setTextColor(Color.LTGRAY);
                    viewHolderGroup.likeImage.setImageDrawable(imgLikeGray);
                }
            }

            if (contentType == 5 || contentType == 2) {
                if (jsonObject.getBoolean("is_unliked")) {
                    viewHolderGroup.unlikeImage.setImageDrawable(imgDisLikeYellow);
                    viewHolderGroup.unlikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    viewHolderGroup.unlikeImage.setImageDrawable(imgDisLikeGray);
                    viewHolderGroup.unlikeCount.setTextColor(Color.LTGRAY);
                }
            } else {
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + jsonObject.getString("id") + "_" +
                        appPreference.getUserId() + "_disliked")) {
                    viewHolderGroup.unlikeImage.setImageDrawable(imgDisLikeYellow);
                    viewHolderGroup.unlikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    viewHolderGroup.unlikeImage.setImageDrawable(imgDisLikeGray);
                    viewHolderGroup.unlikeCount.setTextColor(Color.LTGRAY);
                }
            }

            // Group tag format is position_G, for example "4_G"; the "_G" suffix is what
            // getJsonObject checks to read from data rather than from replies.
            final String tag = groupPosition + "_G";
            viewHolderGroup.report.setTag(tag);
            viewHolderGroup.replyCount.setTag(tag);
            viewHolderGroup.likeImage.setTag(tag);
            viewHolderGroup.unlikeImage.setTag(tag);
            viewHolderGroup.reply.setTag(tag);

            // All five buttons route to this adapter's onClick, which switches on the view id and
            // reads the tag set above.
            viewHolderGroup.likeImage.setOnClickListener(this);
            viewHolderGroup.unlikeImage.setOnClickListener(this);
            viewHolderGroup.replyCount.setOnClickListener(this);
            viewHolderGroup.reply.setOnClickListener(this);
            viewHolderGroup.report.setOnClickListener(this);

            // Same popup menu as the child rows, built for this group's comment.
            viewHolderGroup.moreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Replacing the field drops the reference to any earlier popup; only the
                    // latest one can be dismissed from onClick.
                    popupWindow = new PopupWindow(context);
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View rootView = layoutInflater.inflate(R.layout.comment_pop_up_window_layout, null);
                    View btnReport = rootView.findViewById(R.id.btnReport);
                    ImageView icon = (ImageView) rootView.findViewById(R.id.imageView5);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    icon = (ImageView) rootView.findViewById(R.id.imageView26);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    icon = (ImageView) rootView.findViewById(R.id.imageView8);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
                    try {
                        // The report entry is hidden for the user's own comment, using the same
                        // case-insensitive id match as the child menu.
                        if (appPreference.getUserId().compareToIgnoreCase(jsonObject.getString("user_id")) == 0)
                            btnReport.setVisibility(View.GONE);
                        else
                            btnReport.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                    }
                    // Reuses the group tag so the report click resolves to
                    // data.get(groupPosition).
                    btnReport.setTag(tag);
                    btnReport.setOnClickListener(CommentAdapter_NoticeBoard.this);

                    rootView.findViewById(R.id.btnLikeDislike).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            try {
                                new LikeDislikeListDialog(context, jsonObject.getString("id")).show();
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    });

                    // Forwarding works as in the child menu: share screen, result listener on the
                    // SuperActivity host, then a group or forum detail dialog if the result asks
                    // for one.
                    rootView.findViewById(R.id.buttonForward).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            Intent intent = new Intent(context, GroupShareActivity.class);
                            intent.putExtra("isGroup", contentType == 2);
                            try {
                                intent.putExtra("commentId", jsonObject.getString("id"));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FORWARD_COMMENT);
                            ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FORWARD_COMMENT) {
                                        if (data.getExtras().getBoolean("isOpenPage", false) == true) {
                                            if (contentType == 2) {
                                                Controller.getInstance().showDialog(new GroupDetailDialog(context, data.getExtras().getBundle("data")));
                                            } else
                                                Controller.getInstance().showDialog(new ForumDetailDialog(context, data.getExtras().getBundle("data"), null));
                                        }
                                    }
                                }
                            });

                        }
                    });

                    popupWindow.setFocusable(true);
                    popupWindow.setWidth(Utils.dpToPx(200));
                    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setContentView(rootView);
                    // Group rows use 180 dp here where child rows use 200 dp. For example, with
                    // height 1920 and a dpToPx(180) of 540, an anchor at 1500 gives yAxis 960, so
                    // the popup opens with the normal offset.
                    int x = Utils.dpToPx(180);
                    int yAxis = height - (location[1] - x);
                    boolean isNeedReverse = yAxis < 0;
                    int y;
                    if (isNeedReverse) {
                        y = -Utils.dpToPx(180);
                    } else {
                        y = -v.getHeight() - 10;
                    }
                    popupWindow.showAsDropDown(v, 0, y);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // One-shot highlight: the selected group flashes and the field is cleared. Other rows
        // reset to transparent so a recycled view does not keep a fading color.
        if (groupPosition == groupSelection) {
            fadeOut(convertView);
            groupSelection = -1;
        } else
            convertView.setBackgroundResource(android.R.color.transparent);
        return convertView;
    }

    /**
     * Ids are positions, so they only stay tied to the same comment while the list order does not
     * change.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row can be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sends a vote for one comment and, on success, updates the comment object in place and
     * redraws. The context and contentType parameters shadow the fields of the same names. For
     * types 2 and 5 a second vote in the same direction toggles it off; for other types any
     * earlier vote blocks a new one.
     */
    public void likeComment(final Context context, final String contentId, final int contentType, final String commentId, final JSONObject jsonObject, final boolean isLiked) {

        // Preferences are looked up from the context passed in rather than the adapter's field.
        final AppPreference prefs = AppPreference.getInstance(context);
        // Types 2 and 5 refuse a vote only when the opposite direction is already set on the
        // comment; if either flag is missing the JSONException is swallowed and the request still
        // goes out.
        if (contentType == 2 || contentType == 5) {
            try {
                // Up-voting is refused while the comment is disliked.
                if (isLiked && jsonObject.getBoolean("is_unliked")) {
                    Utils.showToast(context, "Already Voted This Content...");
                    return;
                } else if (isLiked == false && jsonObject.getBoolean("is_liked")) {
                    Utils.showToast(context, "Already Voted This Content...");
                    return;
                }
            } catch (JSONException exception) {

            }

        } else if (prefs.isCommented(contentId + "_" + contentType + "_" + commentId + "_" +
                prefs.getUserId() + "_disliked") ||
                prefs.isCommented(contentId + "_" + contentType + "_" + commentId + "_" +
                        prefs.getUserId() + "_liked")) {
            // For other types, a stored liked or disliked key for this article, type, comment and
            // user blocks any further vote in either direction.
            Utils.showToast(context, "Already Voted This Content...");
            return;
        }
        // The network check comes after the vote checks, so an already-voted message is shown even
        // when offline.
        if (AppController.getInstance().isInternetAvailable() == false) {
            Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
            return;
        }
        // The request URL is built by Api from the user id, content type, content id, comment id
        // and direction.
        String method = Api.API_LIKE_DISLIKE_COMMENT(prefs.getUserId(), contentType, contentId, commentId, isLiked);
        // The loader is given the please_wait string, and this listener only changes state after a
        // reply arrives.
        AppController.getInstance().getJsonObjectDataFromAPI(method, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success is signalled by the response's "error" field reading "success",
                    // ignoring case; any other value leaves the comment unchanged.
                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                        // The local update copies the server's toggle rule, so counts stay in step
                        // without refetching.
                        if (contentType == 2 || contentType == 5) {
                            if (isLiked) {
                                // The flag is flipped first and the count moves by its new value.
                                // For example is_liked true with vote_up 4 becomes is_liked false
                                // with vote_up 3, and a second tap returns it to true and 4.
                                jsonObject.put("is_liked", !jsonObject.getBoolean("is_liked"));
                                // getInt throws if vote_up is missing; the catch below then skips
                                // the redraw, even though the flag has already been flipped.
                                jsonObject.put("vote_up", jsonObject.getInt("vote_up") + (jsonObject.getBoolean("is_liked") ? +1 : -1));
                            } else {
                                jsonObject.put("is_unliked", !jsonObject.getBoolean("is_unliked"));
                                jsonObject.put("vote_down", jsonObject.getInt("vote_down") + (jsonObject.getBoolean("is_unliked") ? +1 : -1));
                            }
                        } else {
                            // Stores the key that getChildView, getGroupView and the check above
                            // read, then adds one to the matching count; these types have no undo.
                            prefs.setCommented(contentId + "_" + contentType + "_" + commentId + "_" +
                                    prefs.getUserId() + (isLiked ? "_liked" : "_disliked"));
                            if (isLiked)
                                jsonObject.put("vote_up", jsonObject.getInt("vote_up") + 1);
                            else
                                jsonObject.put("vote_down", jsonObject.getInt("vote_down") + 1);
                        }
                        // The comment object is the one held in data, so redrawing is enough to
                        // show the new icon color and count.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        }, context.getString(R.string.please_wait));
    }

    /**
     * Shared handler for the like, dislike, report, reply and reply-count buttons of every row. It
     * dispatches on the view id and uses the view tag to find the comment.
     */
    @Override
    public void onClick(View view) {
        // Each case reads view.getTag(), so any view routed here must have a row tag set by one of
        // the row builders.
        switch (view.getId()) {
            case R.id.imgLike:
                // Types 2 and 5 require a logged-in user to vote and show the login dialog
                // otherwise; other types vote without that check.
                if (2 == contentType || 5 == contentType) {
                    if (AppPreference.getInstance(context).isLogin())
                        like(view);
                    else
                        new pleaseLoginDialog(context, null).show();
                } else
                    like(view);
                break;
            case R.id.imgUnlike:
                if (2 == contentType || 5 == contentType) {
                    if (AppPreference.getInstance(context).isLogin())
                        unlike(view);
                    else
                        new pleaseLoginDialog(context, null).show();
                } else
                    unlike(view);
                break;
            // Reached from both the inline report button and the popup's report entry, since both
            // carry the same tag.
            case R.id.btnReport:
                // Dismisses the row menu first so the report dialog is not opened beneath it.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                // Reporting always requires login, whatever the content type.
                if (AppPreference.getInstance(context).isLogin()) {
                    // Any failure in building the report dialog, such as a missing id, is
                    // swallowed and no dialog appears.
                    JSONObject jsonObject = getJsonObject(view.getTag().toString());
                    try {
                        new ReportAbuseCommentDialog(context, contentType, jsonObject.getString("id"), articleId).show();
                    } catch (Exception e) {

                    }
                } else {
                    new pleaseLoginDialog(context, null).show();
                }
                break;
            // Both the reply button and the reply count open the comment thread; -1 is passed as
            // the position.
            case R.id.btnReply:
                showComments(view.getTag().toString(), -1);
                break;
            case R.id.txtReplyCount:
                showComments(view.getTag().toString(), -1);
                break;
        }
    }

    /**
     * Sets the user id that gets the author label on type 5 comments; takes effect on the next
     * redraw.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * Pass -1 to show every reply; takes effect the next time the list asks for child counts.
     */
    public void setChildLimit(int childLimit) {
        this.childLimit = childLimit;
    }

    /**
     * Marks a child index to flash once on its next bind.
     */
    public void setChildSelection(int childSelection) {
        this.childSelection = childSelection;
        // Redraws at once so the flash appears without waiting for a scroll.
        notifyDataSetChanged();
    }

    /**
     * Unlike setChildSelection, no redraw is requested, so the flash waits for the next bind of
     * that group row.
     */
    public void setGroupSelection(int groupSelection) {
        this.groupSelection = groupSelection;
    }

    /**
     * Controls the reply button and whether showComments does anything; read again on each group
     * bind.
     */
    public void setReply(boolean isReplyEnable) {
        this.isReplyEnable = isReplyEnable;
    }

    /**
     * Stored only to be handed to the all-comments dialog.
     */
    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * Opens the thread dialog for the comment named by a row tag, but only while replies are
     * enabled. The position argument is passed through to the dialog unchanged.
     */
    public void showComments(String tag, int position) {
        if (isReplyEnable) {

            JSONObject jsonObject = getJsonObject(tag);

            // The dialog receives a new one-element list holding the same comment object, not the
            // adapter's data list; this local variable shadows the field.
            ArrayList<JSONObject> data = new ArrayList<JSONObject>();
            data.add(0, jsonObject);
            // Shown through the Controller with the adapter's article id, content type, request
            // status and author id.
            Controller.getInstance().showDialog(new AllCommentDialog_Notice(context, data, articleId, contentType, new TaskListener() {
                @Override
                public void done(String... s) {
                    // When the dialog reports done, the list is redrawn so changes it made to the
                    // shared comment object appear.
                    notifyDataSetChanged();
                }

                @Override
                public void fail(String msg) {

                }
            }, requestStatus, position, authorId));
        }
    }

    /**
     * Appends a new top-level comment to the end of the list.
     */
    public void update(JSONObject object) {
        this.data.add(object);
        // Invalidating, rather than just notifying a change, makes the list drop its current views
        // and rebuild every row.
        this.notifyDataSetInvalidated();
    }

    /**
     * Passed to Html.fromHtml for descriptions. Only iframe tags are acted on: their src text is
     * added to the output, which the later Linkify pass can then make tappable.
     */
    Html.TagHandler tagHandler = new Html.TagHandler() {
        // Shared across all parse calls and never cleared, so keys from an earlier iframe stay
        // until a later one replaces them.
        final HashMap<String, String> attributes = new HashMap<String, String>();

        // Reads the current tag's attributes by reflection through the XMLReader's private fields
        // theNewElement, theAtts, data and length. If any field is missing or has a different
        // type, the exception is swallowed and the map keeps its earlier values.
        private void processAttributes(final XMLReader xmlReader) {
            try {
                // These fields are private to the parser that Html.fromHtml uses, so setAccessible
                // is needed before each read.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = (Integer) lengthField.get(atts);

                // Each attribute takes five slots in the parser's array: name at +1, value at +4.
                for (int i = 0; i < len; i++)
                    attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            } catch (Exception e) {
            }
        }

        // Html.fromHtml calls this for tags it does not handle itself, once when the tag opens and
        // once when it closes.
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Acts only on the opening iframe tag, so the src is added once per iframe.
            if (tag.equals("iframe") && opening == true) {
                // Read the iframe's attributes and show its src as text
                processAttributes(xmlReader);
                // Appends the src value at the current end of the output, where the iframe
                // appeared in the text.
                output.append(attributes.get("src"));
            }
        }
    };

    /**
     * Caches the view lookups for a group row; stored as the row view's tag by getGroupView.
     */
    static class ViewHolderGroup {
        ImageView profileImage;
        TextView name;
        TextView postedOn;
        TextView description;
        ImageView arrow;
        TextView replyCount;
        TextView likeCount;
        TextView unlikeCount;
        ImageView likeImage;
        ImageView unlikeImage;
        LinearLayout imageContainer;
        TextView attachFile;
        ImageView moreOption;
        TextView report;
        TextView reply;
    }

    /**
     * Caches the view lookups for a reply row; it has no reply button, reply count or arrow,
     * because replies are not expanded further.
     */
    static class ViewHolderChild {
        ImageView profileImage;
        TextView name;
        TextView postedOn;
        TextView description;
        ImageView likeImage;
        ImageView unlikeImage;
        TextView likeCount;
        TextView unlikeCount;
        TextView attachFile;
        TextView report;
        ImageView moreOption;
        LinearLayout imageContainer;
    }
}
