/*
 * Backs a two-level expandable comment list in which each top-level row is a JSONObject from the
 * supplied list and each child row is an entry of that object's "reply" array. The view builders
 * bind the profile photo, the name, the date, the HTML body, vote counts, like and dislike state
 * and any attachments. They tag the clickable views with a position string that getJsonObject
 * later turns back into the same JSONObject. Votes go through likeComment, which edits that shared
 * object in place after a successful API reply and then redraws the list. For content types 2 and
 * 5 the like and dislike state is read from the comment's own fields and a pop-up menu is used;
 * for every other type it comes from keys stored in AppPreference and a plain report button is
 * shown.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.branodex.GroupShareActivity;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Picasso;

import dialogs.AllCommentDialog;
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
 * Serves both as the list adapter and as the single click listener for like, dislike, report,
 * reply and reply-count views, telling them apart by view id in onClick.
 */
public class CommentAdapter extends BaseExpandableListAdapter implements OnClickListener {
    /**
     * Request code for the forward screen, checked again in the result listener that the forward
     * menu item registers.
     */
    public static final int REQUEST_CODE_FORWARD_COMMENT = 1234;
    /**
     * Lets Html.fromHtml turn an iframe element into the plain text of its src attribute, which
     * Linkify can later make clickable.
     */
    Html.TagHandler tagHandler = new Html.TagHandler() {

        // Shared by every parse and never cleared, so values read for one iframe stay in the map
        // on later calls.
        final HashMap<String, String> attributes = new HashMap<>();

        // Reads the attributes of the element being parsed from the parser's internals via reflection
        private void processAttributes(final XMLReader xmlReader) {
            // Any failure in this chain, such as a field that is missing from the parser class, is
            // swallowed and leaves the map unchanged.
            try {
                // Steps through the parser object to the element that is being opened, then to its
                // attribute holder, by reading private fields that setAccessible opens up.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(xmlReader);
                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element);
                // The attribute holder keeps all attributes in one flat String array with five
                // slots per attribute, plus a separate count in "length".
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = (Integer) lengthField.get(atts);

                // In that five-slot layout index 1 holds the local name and index 4 the value, so
                // the attribute with i = 2 has its name at data[11] and its value at data[14].
                for (int i = 0; i < len; i++) {
                    attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
            // Reacts to opening iframe tags only; the closing tag and every other tag fall through
            // to default handling, so the src text is appended once per iframe.
            if (tag.equals("iframe") && opening) {
                processAttributes(xmlReader);
                String url = attributes.get("src");
                output.append(url);
            }
        }
    };
    /**
     * A value of -1 means every reply is shown; any other value caps the child count in
     * getChildrenCount.
     */
    private int childLimit = -1;
    /**
     * Holds the same JSONObject instances the caller passed in, so vote edits made here are
     * visible to any other holder of this list.
     */
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater;
    /**
     * When false, group rows hide the reply button and showComments does nothing.
     */
    private boolean isReplyEnable = true;
    private Typeface font;
    /**
     * Compared with 2 and 5 across the adapter to choose between server-side vote flags with a
     * pop-up menu and locally stored vote keys with a plain report button.
     */
    private int contentType;
    private String articleId;
    /**
     * One-shot highlight targets: a bind that matches flashes the row and resets the value to -1,
     * so the flash happens once.
     */
    private int groupSelection = -1;
    private int childSelection = -1;
    /**
     * Compared with each comment's user_id to append " (AUTHOR)" to the name, and only for content
     * type 5.
     */
    private String authorId = "";
    /**
     * Not read within this adapter; it is only passed on to AllCommentDialog.
     */
    private String requestStatus;
    /**
     * The vote-key store used for content types other than 2 and 5.
     */
    private AppPreference appPreference;
    /**
     * Four drawables prepared once in the constructor and swapped into the like and dislike icons
     * on every bind, so the binders never build them again.
     */
    private Drawable imgLikeYellow;
    private Drawable imgLikeGray;
    private Drawable imgDisLikeYellow;
    private Drawable imgDisLikeGray;

    private final int width;
    private final int height;
    private Context context;
    /**
     * The most recently opened comment menu, kept so that a report tap from inside it can dismiss
     * it in onClick.
     */
    private PopupWindow popupWindow;

    /**
     * The context is cast to Activity to read the screen size, so the adapter can only be built
     * from an Activity; the forward menu also needs that Activity to be a SuperActivity.
     */
    public CommentAdapter(Context context, ArrayList<JSONObject> data, String articleId, int contentType) {
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen height is used later to decide whether a comment menu opens above or below
        // its button.
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        this.articleId = articleId;
        this.data = data;
        this.contentType = contentType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/icon_font.ttf");
        appPreference = AppPreference.getInstance(context);
        // Each icon comes from newDrawable on the constant state and is then mutated, so its
        // colour filter applies to this copy only and not to other users of the same resource.
        imgLikeYellow = context.getResources().getDrawable(R.drawable.like_story).getConstantState().newDrawable();
        imgLikeYellow.mutate().setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
        imgLikeGray = context.getResources().getDrawable(R.drawable.like_story).getConstantState().newDrawable();
        imgLikeGray.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

        // This icon is left unfiltered, so the highlighted dislike icon shows the resource's own
        // colours.
        imgDisLikeYellow = context.getResources().getDrawable(R.drawable.dislike_comment).getConstantState().newDrawable();

        imgDisLikeGray = context.getResources().getDrawable(R.drawable.dislike_comment).getConstantState().newDrawable();
        imgDisLikeGray.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
    }

    // Tags are "<group>_G" for a group row or "<group>_<child>_C" for a child row
    private JSONObject getJsonObject(String string) {
        // For "3_G" the split gives "3" and the list item at index 3 is returned; for "2_4_C" it
        // returns reply 4 of item 2 through getChild, which is null if that reply cannot be read.
        return (string.contains("_G")) ? data.get(Integer.parseInt(string.split("_")[0])) : (JSONObject) getChild(Integer.parseInt(string.split("_")[0]), Integer.parseInt(string.split("_")[1]));
    }

    /**
     * Fills the attachment area of a row, either a stack of image thumbnails, a single document
     * icon or a video thumbnail, and hides both views when there is nothing to show.
     */
    private void handelAttachFile(final LinearLayout lLayout, TextView txtAttachFile, final JSONObject json) throws JSONException {

        // Attachments are shown for content types 5 and 2 only; other types hide both views.
        if (contentType == 5 || contentType == 2) {
            // An image array that is present and non-empty wins over a video thumbnail; the video
            // branch is tried only when this check fails.
            if (json.has("comment_image") && json.getJSONArray("comment_image").length() > 0) {
                JSONArray jsonArray = json.getJSONArray("comment_image");
                lLayout.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final String img_url = jsonArray.getString(i);
                    // The extension is everything after the last dot, so ".../photo.png" gives
                    // "png"; a URL with no dot gives the whole string.
                    final String extension = img_url.substring(img_url.lastIndexOf(".") + 1);
                    // Each pass sets the visibility of both views, so the last URL decides what
                    // shows: for [a.png, b.pdf] the layout is hidden and the PDF icon is shown.
                    if (Utils.IMAGE.contains(extension)) {
                        lLayout.setVisibility(View.VISIBLE);
                        txtAttachFile.setVisibility(View.GONE);
                        View view = LayoutInflater.from(context).inflate(R.layout.comment_attachment_view, null);

                        final SquareImageView imageThumb = (SquareImageView) view.findViewById(R.id.imageThumb);
                        View imgStroke = view.findViewById(R.id.imgVideoIcon);
                        imgStroke.setVisibility(View.GONE);
                        imageThumb.setScaleType(ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.bottomMargin = Utils.dpToPx(5);
                        lLayout.addView(view, layoutParams);
                        // Volley's ImageLoader may call onResponse with a null bitmap before the
                        // image arrives, so the click handler is only attached once a real bitmap
                        // is set; decoding is capped at 500 by 500 pixels.
                        AppController.getInstance().getImageLoader().get(img_url, new ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {

                            }

                            @Override
                            public void onResponse(final ImageContainer response, boolean arg1) {
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    imageThumb.setImageBitmap(bitmap);
                                    imageThumb.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Drawable d = imageThumb.getDrawable();
                                            // The viewer gets its own mutated copy of the
                                            // drawable, so changes it makes do not reach the
                                            // thumbnail.
                                            d = d.getConstantState().newDrawable().mutate();
                                            new ImageViewerDialog(context, d).show();
                                        }
                                    });
                                }
                            }
                        }, 500, 500, ScaleType.CENTER_CROP);
                    } else {
                        // A file that is not an image hides the thumbnail area and shows one
                        // icon-font glyph chosen by extension, with the text glyph used for
                        // anything not listed as PDF or document.
                        lLayout.setVisibility(View.GONE);
                        txtAttachFile.setVisibility(View.VISIBLE);
                        txtAttachFile.setTypeface(font);
                        if (Utils.PDF.contains(extension)) {
                            txtAttachFile.setText(context.getResources().getString(R.string.pdf));
                        } else if (Utils.DOCKS.contains(extension)) {
                            txtAttachFile.setText(context.getResources().getString(R.string.doc));
                        } else {
                            txtAttachFile.setText(context.getResources().getString(R.string.txt));
                        }
                        // The URL is stored in the view's tag so the shared click handler can read
                        // it back when it starts the download.
                        txtAttachFile.setTag(img_url);
                        txtAttachFile.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DownloadAndOpenFile.getInstance(context).startDownload(v.getTag().toString());
                            }
                        });
                    }
                }
            } else if (json.has("video_thumb") && json.getString("video_thumb").length() > 0) {
                // Clears thumbnails left in a recycled row before the single video thumbnail is
                // added; the video icon in that layout keeps its default visibility here, unlike
                // in the image branch.
                lLayout.removeAllViews();

                String img_url = json.getString("video_thumb");
                lLayout.setVisibility(View.VISIBLE);
                txtAttachFile.setVisibility(View.GONE);
                View view = LayoutInflater.from(context).inflate(R.layout.comment_attachment_view, null);

                final SquareImageView imageThumb = (SquareImageView) view.findViewById(R.id.imageThumb);
                imageThumb.setScaleType(ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = Utils.dpToPx(5);
                lLayout.addView(view, layoutParams);
                // The thumbnail only becomes tappable once its bitmap has loaded; a tap reads
                // "comment_video" from the comment at that moment and opens the video options with
                // it.
                AppController.getInstance().getImageLoader().get(img_url, new ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }

                    @Override
                    public void onResponse(final ImageContainer response, boolean arg1) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            imageThumb.setImageBitmap(bitmap);
                            imageThumb.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        new VideoOptionDialog(context, json.getString("comment_video")).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }, 500, 500, ScaleType.CENTER_CROP);
            } else {
                // Reached when neither images nor a video thumbnail are present, so a recycled row
                // does not keep attachment views from an earlier comment.
                lLayout.setVisibility(View.GONE);
                txtAttachFile.setVisibility(View.GONE);
            }
        } else {
            lLayout.setVisibility(View.GONE);
            txtAttachFile.setVisibility(View.GONE);
        }
    }

    private void like(View v) {

        try {
            // The view's tag picks the comment, and a like request is sent; a JSONException, for
            // example a missing "id", drops the tap with no feedback.
            JSONObject jsonObject = getJsonObject(v.getTag().toString());
            likeComment(context, articleId, contentType, jsonObject.getString("id"), jsonObject, true);

        } catch (JSONException e) {

        }

    }

    private void unlike(View v) {

        try {
            JSONObject jsonObject = getJsonObject(v.getTag().toString());
            likeComment(context, articleId, contentType, jsonObject.getString("id"), jsonObject, false);

        } catch (JSONException e) {

        }

    }

    /**
     * Flashes a view: the background is set straight to the link colour and then fades to 0, which
     * is fully transparent, over five seconds.
     */
    public void fadeOut(View v) {

        int colorFrom = ContextCompat.getColor(context, R.color.linkColor);
        int colorTo = 0;
        v.setBackgroundColor(colorFrom);
        // ArgbEvaluator blends each colour channel on its own; without it the animator would
        // interpolate the packed int as a single number and pass through unrelated colours.
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(v, "backgroundColor", colorFrom, colorTo);
        colorAnimation.setDuration(5000);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.start();
    }

    /**
     * Returns the reply at childPosition of the group's "reply" array, or null if the group has no
     * such array or the index is out of range.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        Object jsonObject = null;
        try {
            jsonObject = data.get(groupPosition).getJSONArray("reply").get(childPosition);


        } catch (Exception e) {

        }
        return jsonObject;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids equal positions, which hasStableIds reports as stable.
        return childPosition;
    }

    /**
     * Binds one reply row; its like, dislike and report views carry the tag "<group>_<child>_C" so
     * that clicks can find the reply again.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolderChild holderChild;
        // Inflates and caches the sub-views only for a new row; a recycled row reuses its holder,
        // so set-up done here, such as report versus menu visibility, is tied to the adapter's
        // fixed contentType.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_child_layout, null);
            holderChild = new ViewHolderChild();
            holderChild.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            holderChild.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holderChild.txtPostedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);
            holderChild.txtDecs = (TextView) convertView.findViewById(R.id.txtDecs);
            holderChild.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
            holderChild.imgUnlike = (ImageView) convertView.findViewById(R.id.imgUnlike);
            holderChild.txtLikeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
            holderChild.txtUnlikeCount = (TextView) convertView.findViewById(R.id.txtUnlikeCount);
            holderChild.txtAttachFile = (TextView) convertView.findViewById(R.id.txtAttachFile);
            holderChild.btnMoreOption = (ImageView) convertView.findViewById(R.id.btnMoreOption);
            holderChild.btnMoreOption.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);

            holderChild.btnReport = (TextView) convertView.findViewById(R.id.btnReport);
            holderChild.imageContainerLayout = (LinearLayout) convertView.findViewById(R.id.imageContainerLayout);
            if (contentType == 2 | contentType == 5) {
                holderChild.btnReport.setVisibility(View.INVISIBLE);
                holderChild.btnReport.setEnabled(false);
                holderChild.btnMoreOption.setVisibility(View.VISIBLE);

            } else {
                holderChild.btnReport.setVisibility(View.VISIBLE);
                holderChild.btnReport.setEnabled(true);
                holderChild.btnMoreOption.setVisibility(View.GONE);
            }

            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }
        // If getChild returns null, the first access inside the try throws and the catch ends
        // binding, so the row keeps whatever it showed before.
        JSONObject json = (JSONObject) getChild(groupPosition, childPosition);
        /********* binding of child *********/
        try {
            // A missing or empty "profilephoto" falls back to the bundled default picture, and
            // both are cropped to a circle.
            if (json.has("profilephoto") && json.getString("profilephoto").compareToIgnoreCase("") != 0)
                Picasso.with(context).load(json.getString("profilephoto")).fit().transform(new CircleTransform()).into(holderChild.imgProfile);
            else
                Picasso.with(context).load(R.drawable.default_profile).fit().transform(new CircleTransform()).into(holderChild.imgProfile);

            // The name is wrapped in bold tags and run through Html.fromHtml, so it is parsed as
            // HTML as well.
            String strCommentBy = "<b>" + json.getString("commentby") + "</b>";
            if (contentType == 5 && json.getString("user_id").equals(authorId))
                strCommentBy += " (AUTHOR)";
            holderChild.txtName.setText(Html.fromHtml(strCommentBy));
            holderChild.txtPostedOn.setText(Utils.formateDate(json.getString("created_date"), context).toUpperCase());
            // The first pass turns newlines into breaks and decodes the body, for example
            // "Hi\nthere" becomes "Hi<br />there" and then "Hi\nthere" again; the text is then
            // returned to "<br />" form so the second pass, with tagHandler, keeps the line breaks
            // and parses any markup the first pass decoded.
            String result = Html.fromHtml(json.getString("descrption").replaceAll("\n", "<br />")).toString().replaceAll("\n", "<br />");
            Spanned spannedResult = Html.fromHtml(result, null, tagHandler);
            // A body that renders to nothing hides the text view rather than leaving an empty gap.
            if (spannedResult.length() == 0) {
                holderChild.txtDecs.setVisibility(View.GONE);
            } else {
                holderChild.txtDecs.setVisibility(View.VISIBLE);
                holderChild.txtDecs.setText(spannedResult);
            }

            // Linkify runs after the text is set, so URLs written by tagHandler for iframes also
            // become links.
            Linkify.addLinks(holderChild.txtDecs, Linkify.ALL);

            // Example: the third reply of group 1 is tagged "1_2_C", which getJsonObject splits
            // back into group 1 and child 2.
            final String tag = groupPosition + "_" + childPosition + "_C";
            holderChild.imgLike.setTag(tag);
            holderChild.imgUnlike.setTag(tag);
            holderChild.btnReport.setTag(tag);

            holderChild.imgLike.setOnClickListener(this);
            holderChild.imgUnlike.setOnClickListener(this);
            holderChild.btnReport.setOnClickListener(this);
            // Both vote keys must be present to show the counts; if either is missing both counts
            // are hidden.
            if (json.has("vote_up") && json.has("vote_down")) {
                holderChild.txtLikeCount.setText(json.getString("vote_up"));
                holderChild.txtUnlikeCount.setText(json.getString("vote_down"));
            } else {
                holderChild.txtLikeCount.setVisibility(View.GONE);
                holderChild.txtUnlikeCount.setVisibility(View.GONE);
            }
            // For types 5 and 2 getBoolean throws if "is_liked" is absent, and the catch below
            // then skips the rest of the binding.
            if (contentType == 5 || contentType == 2) {
                // A liked reply disables its dislike button, and the matching branch below does
                // the reverse, so a reply cannot be voted both ways from this row.
                if (json.getBoolean("is_liked")) {

                    holderChild.imgLike.setImageDrawable(imgLikeYellow);
                    holderChild.txtLikeCount.setTextColor(Color.parseColor("#fab400"));
                    holderChild.imgUnlike.setEnabled(false);
                } else {

                    holderChild.txtLikeCount.setTextColor(Color.LTGRAY);
                    holderChild.imgLike.setImageDrawable(imgLikeGray);
                    holderChild.imgUnlike.setEnabled(true);
                }

            } else {
                // Other types check a stored flag whose key is
                // "<articleId>_<contentType>_<commentId>_<userId>_liked", for example
                // "42_1_9_u7_liked"; likeComment writes the same key.
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + json.getString("id") + "_" + appPreference.getUserId() + "_liked")) {

                    holderChild.imgLike.setImageDrawable(imgLikeYellow);
                    holderChild.txtLikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {

                    holderChild.txtLikeCount.setTextColor(Color.LTGRAY);
                    holderChild.imgLike.setImageDrawable(imgLikeGray);
                }

            }
            if (contentType == 5 || contentType == 2) {
                if (json.getBoolean("is_unliked")) {

                    holderChild.imgUnlike.setImageDrawable(imgDisLikeYellow);
                    holderChild.txtUnlikeCount.setTextColor(Color.parseColor("#fab400"));
                    holderChild.imgLike.setEnabled(false);
                } else {

                    holderChild.imgUnlike.setImageDrawable(imgDisLikeGray);
                    holderChild.txtUnlikeCount.setTextColor(Color.LTGRAY);
                    holderChild.imgLike.setEnabled(true);
                }

            } else {
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + json.getString("id") + "_" + appPreference.getUserId() + "_disliked")) {

                    holderChild.imgUnlike.setImageDrawable(imgDisLikeYellow);
                    holderChild.txtUnlikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {

                    holderChild.imgUnlike.setImageDrawable(imgDisLikeGray);
                    holderChild.txtUnlikeCount.setTextColor(Color.LTGRAY);
                }

            }
            // Attachments are bound after the vote state, so an exception earlier in the try
            // leaves this row's attachment area as it was.
            handelAttachFile(holderChild.imageContainerLayout, holderChild.txtAttachFile, json);
            final JSONObject comment = json;
            holderChild.btnMoreOption.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's position on screen, read on each tap, decides whether the menu
                    // opens above or below it.
                    int menuDropPosition[] = new int[2];
                    v.getLocationOnScreen(menuDropPosition);
                    // Stored in the field so that a report tap routed to onClick can dismiss the
                    // menu first.
                    popupWindow = new PopupWindow(context);
                    LayoutInflater layoutInflater
                            = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = layoutInflater.inflate(R.layout.comment_pop_up_window_layout, null);

                    ((ImageView) customView.findViewById(R.id.imageView5))
                            .setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    ((ImageView) customView.findViewById(R.id.imageView26))
                            .setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    ((ImageView) customView.findViewById(R.id.imageView8))
                            .setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    View reportBtn = customView.findViewById(R.id.btnReport);
                    // The report entry is hidden when the reply was written by the current user,
                    // compared without regard to case.
                    final String userId = appPreference.getUserId();
                    try {
                        if (userId.compareToIgnoreCase(comment.getString("user_id")) == 0) {
                            reportBtn.setVisibility(View.GONE);
                        } else {
                            reportBtn.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                    }
                    reportBtn.setTag(tag);
                    reportBtn.setOnClickListener(CommentAdapter.this);
                    // Opens the list of users who voted on this reply, closing the menu first.
                    customView.findViewById(R.id.btnLikeDislike).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            try {
                                new LikeDislikeListDialog(context, comment.getString("id")).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // Starts the forward screen, passing isGroup true only for content type 2
                    // together with the comment id.
                    customView.findViewById(R.id.buttonForward).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            Intent intent = new Intent(context, GroupShareActivity.class);
                            intent.putExtra("isGroup", contentType == 2);
                            try {
                                intent.putExtra("commentId", comment.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FORWARD_COMMENT);
                            ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {

                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // Only a successful result for this request code with
                                    // "isOpenPage" set opens anything: a group detail dialog for
                                    // type 2, otherwise a forum detail dialog, both built from the
                                    // returned "data" bundle.
                                    if (resultCode == Activity.RESULT_OK) {
                                        if (requestCode == REQUEST_CODE_FORWARD_COMMENT) {
                                            if (data.getExtras().getBoolean("isOpenPage", false)) {
                                                if (contentType == 2) {
                                                    Controller.getInstance().showDialog(new GroupDetailDialog(context, data.getExtras().getBundle("data")));
                                                } else {
                                                    Controller.getInstance().showDialog(new ForumDetailDialog(context, data.getExtras().getBundle("data"), null));
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // A focusable pop-up with a transparent background closes on an outside tap or
                    // back press and takes no default frame.
                    popupWindow.setFocusable(true);
                    int widthOfPopUp = Utils.dpToPx(200);

                    popupWindow.setWidth(widthOfPopUp);
                    int heightOfPopUp = ViewGroup.LayoutParams.WRAP_CONTENT;
                    popupWindow.setHeight(heightOfPopUp);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setContentView(customView);
                    int extraHeight = Utils.dpToPx(200);
                    int offSetY;
                    // The menu flips upward by 180 dp when height - (y - extra) is below zero;
                    // with height 1920 and extra 400 px, y 2400 gives -80 and flips, while y 1000
                    // gives 1320 and drops down by -(button height) - 10, for example -58 for a 48
                    // px button.
                    offSetY = (height - (menuDropPosition[1] - extraHeight) < 0) ? -Utils.dpToPx(180) : -v.getHeight() - 10;
                    popupWindow.showAsDropDown(v, 0, offSetY);
                }
            });

        } catch (Exception e) {

        }

        // Matches on childPosition only, then clears the selection so later binds do not flash
        // again; other rows get a transparent background so a recycled row does not keep a
        // highlight.
        if (childPosition == childSelection) {
            fadeOut(convertView);
            childSelection = -1;
        } else {
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        return convertView;
    }

    /**
     * Returns the reply count capped by childLimit: with 5 replies and a limit of 2 it returns 2,
     * with a limit of -1 it returns 5, and a group with no "reply" array gives 0 through the
     * catch.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        try {
            size = data.get(groupPosition).getJSONArray("reply").length();
            if (childLimit < size && childLimit != -1) {
                size = childLimit;
            }

        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Returns the same object the adapter binds and edits, not a copy.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds one top-level comment; its clickable views carry the tag "<group>_G", and its reply
     * count opens the reply dialog.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        final ViewHolderGroup holderGroup;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_parent_layout, null);
            holderGroup = new ViewHolderGroup();

            holderGroup.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
            holderGroup.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holderGroup.txtPostedOn = (TextView) convertView.findViewById(R.id.txtPostedOn);
            holderGroup.txtDecs = (TextView) convertView.findViewById(R.id.txtDecs);
            holderGroup.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            holderGroup.txtReplyCount = (TextView) convertView.findViewById(R.id.txtReplyCount);
            holderGroup.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
            holderGroup.imgUnlike = (ImageView) convertView.findViewById(R.id.imgUnlike);
            holderGroup.imageContainerLayout = (LinearLayout) convertView.findViewById(R.id.imageContainerLayout);
            holderGroup.txtAttachFile = (TextView) convertView.findViewById(R.id.txtAttachFile);
            holderGroup.btnMoreOption = (ImageView) convertView.findViewById(R.id.btnMoreOption);
            holderGroup.btnMoreOption.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);

            holderGroup.txtLikeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
            holderGroup.txtUnlikeCount = (TextView) convertView.findViewById(R.id.txtUnlikeCount);
            holderGroup.btnReport = (TextView) convertView.findViewById(R.id.btnReport);
            holderGroup.btnReply = (TextView) convertView.findViewById(R.id.btnReply);
            // The single bar is a non-short-circuit OR, which gives the same result as || here
            // because both sides are plain comparisons.
            if (contentType == 2 | contentType == 5) {
                holderGroup.btnReport.setVisibility(View.INVISIBLE);
                holderGroup.btnReport.setEnabled(false);
                holderGroup.btnMoreOption.setVisibility(View.VISIBLE);

            } else {
                holderGroup.btnReport.setVisibility(View.VISIBLE);
                holderGroup.btnMoreOption.setVisibility(View.GONE);
                holderGroup.btnReport.setEnabled(true);
            }
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }
        // Set on every bind, not only on inflate, so a change made through setReply shows up on
        // recycled rows.
        if (isReplyEnable) {
            holderGroup.btnReply.setVisibility(View.VISIBLE);
        } else {
            holderGroup.btnReply.setVisibility(View.GONE);
        }

        // Tints the shared arrow drawable in place each time it is bound.
        holderGroup.imgArrow.getDrawable().setColorFilter(context.getResources().getColor(R.color.light_gray_bg), android.graphics.PorterDuff.Mode.SRC_ATOP);


        final JSONObject comment = data.get(groupPosition);
        try {
            /******** binding of parent group view. *************/
            if (comment.has("profilephoto") && comment.getString("profilephoto").compareToIgnoreCase("") != 0)
                Picasso.with(context).load(comment.getString("profilephoto")).fit().transform(new CircleTransform()).into(holderGroup.imgProfile);

            else
                Picasso.with(context).load(R.drawable.default_profile).fit().transform(new CircleTransform()).into(holderGroup.imgProfile);

            // The same name and body rendering as in getChildView, including the author suffix for
            // content type 5 only.
            String strCommentBy = "<b>" + comment.getString("commentby") + "</b>";
            if (contentType == 5) {
                String uid = comment.getString("user_id");

                if (uid.equals(authorId))
                    strCommentBy += " (AUTHOR)";
            }
            holderGroup.txtName.setText(Html.fromHtml(strCommentBy));
            holderGroup.txtPostedOn.setText(Utils.formateDate(comment.getString("created_date"), context).toUpperCase());

            // The same two-pass HTML handling as for replies, so line breaks survive and iframe
            // tags become their src text.
            String result = Html.fromHtml(comment.getString("descrption").replaceAll("\n", "<br />")).toString().replaceAll("\n", "<br />");
            Spanned spannedResult = Html.fromHtml(result, null, tagHandler);
            if (spannedResult.length() == 0) {
                holderGroup.txtDecs.setVisibility(View.GONE);
            } else {
                holderGroup.txtDecs.setVisibility(View.VISIBLE);
                holderGroup.txtDecs.setText(spannedResult);
            }

            Linkify.addLinks(holderGroup.txtDecs, Linkify.ALL);


            if (comment.has("vote_up") && comment.has("vote_down")) {
                holderGroup.txtLikeCount.setText(comment.getString("vote_up"));
                holderGroup.txtUnlikeCount.setText(comment.getString("vote_down"));

            } else {
                holderGroup.txtLikeCount.setVisibility(View.GONE);
                holderGroup.txtUnlikeCount.setVisibility(View.GONE);
            }
            // The reply count below comes from the raw array size, not from getChildrenCount, so
            // it ignores childLimit.
            handelAttachFile(holderGroup.imageContainerLayout, holderGroup.txtAttachFile, comment);


            // A comment with no "reply" array is treated as having no replies.
            JSONArray replies = comment.optJSONArray("reply");
            // Example: 1 reply shows "1 Reply", 3 replies show "3 Replies", and 0 hides both the
            // count and the expand arrow.
            int msize = replies == null ? 0 : replies.length();
            if (msize == 0) {
                holderGroup.txtReplyCount.setVisibility(View.GONE);
                holderGroup.imgArrow.setVisibility(View.GONE);
            } else {
                holderGroup.txtReplyCount.setVisibility(View.VISIBLE);
                holderGroup.imgArrow.setVisibility(View.VISIBLE);
                String msgReply = null;
                if (msize == 1)
                    msgReply = " Reply";
                else
                    msgReply = " Replies";
                holderGroup.txtReplyCount.setText(msize + msgReply);
            }
            // The same vote-state rules as for replies, except that here neither button is
            // disabled when the other is set.
            if (contentType == 5 || contentType == 2) {
                if (comment.getBoolean("is_liked")) {
                    holderGroup.imgLike.setImageDrawable(imgLikeYellow);
                    holderGroup.txtLikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    holderGroup.txtLikeCount.setTextColor(Color.LTGRAY);
                    holderGroup.imgLike.setImageDrawable(imgLikeGray);

                }
            } else {
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + comment.getString("id") + "_" + appPreference.getUserId() + "_liked")) {
                    holderGroup.imgLike.setImageDrawable(imgLikeYellow);
                    holderGroup.txtLikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    holderGroup.txtLikeCount.setTextColor(Color.LTGRAY);
                    holderGroup.imgLike.setImageDrawable(imgLikeGray);
                }
            }
            if (contentType == 5 || contentType == 2) {
                if (comment.getBoolean("is_unliked")) {
                    holderGroup.imgUnlike.setImageDrawable(imgDisLikeYellow);
                    holderGroup.txtUnlikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    holderGroup.imgUnlike.setImageDrawable(imgDisLikeGray);
                    holderGroup.txtUnlikeCount.setTextColor(Color.LTGRAY);
                }
            } else {
                if (appPreference.isCommented(articleId + "_" + contentType + "_" + comment.getString("id") + "_" + appPreference.getUserId() + "_disliked")) {
                    holderGroup.imgUnlike.setImageDrawable(imgDisLikeYellow);
                    holderGroup.txtUnlikeCount.setTextColor(Color.parseColor("#fab400"));
                } else {
                    holderGroup.imgUnlike.setImageDrawable(imgDisLikeGray);
                    holderGroup.txtUnlikeCount.setTextColor(Color.LTGRAY);
                }
            }
            // Example: the fourth top-level comment is tagged "3_G", which getJsonObject maps
            // straight back to list index 3.
            final String tag = groupPosition + "_G";

            holderGroup.btnReport.setTag(tag);
            holderGroup.txtReplyCount.setTag(tag);
            holderGroup.imgLike.setTag(tag);
            holderGroup.imgUnlike.setTag(tag);
            holderGroup.btnReply.setTag(tag);

            // All five views share the adapter as listener; onClick tells them apart by view id,
            // and each finds its comment through the tag.
            holderGroup.imgLike.setOnClickListener(this);
            holderGroup.imgUnlike.setOnClickListener(this);
            holderGroup.txtReplyCount.setOnClickListener(this);
            holderGroup.btnReply.setOnClickListener(this);
            holderGroup.btnReport.setOnClickListener(this);

            // Builds the same pop-up menu as the reply rows, here for a top-level comment; the
            // report entry carries the group tag.
            holderGroup.btnMoreOption.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int menuDropPosition[] = new int[2];
                    v.getLocationOnScreen(menuDropPosition);
                    popupWindow = new PopupWindow(context);
                    LayoutInflater layoutInflater
                            = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = layoutInflater.inflate(R.layout.comment_pop_up_window_layout, null);
                    View reportBtn = customView.findViewById(R.id.btnReport);
                    ((ImageView) customView.findViewById(R.id.imageView5))
                            .setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    ((ImageView) customView.findViewById(R.id.imageView26))
                            .setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);

                    ((ImageView) customView.findViewById(R.id.imageView8))
                            .setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);


                    // The report entry is hidden for the current user's own comment, matched
                    // without regard to case.
                    final String userId = appPreference.getUserId();

                    try {
                        if (userId.compareToIgnoreCase(comment.getString("user_id")) == 0) {
                            reportBtn.setVisibility(View.GONE);
                        } else {
                            reportBtn.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                    }
                    reportBtn.setTag(tag);
                    reportBtn.setOnClickListener(CommentAdapter.this);
                    customView.findViewById(R.id.btnLikeDislike).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            try {
                                new LikeDislikeListDialog(context, comment.getString("id")).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Forwards this comment; a successful result may open a group or forum detail
                    // dialog, as in the reply menu.
                    customView.findViewById(R.id.buttonForward).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            Intent intent = new Intent(context, GroupShareActivity.class);
                            intent.putExtra("isGroup", contentType == 2);
                            try {
                                intent.putExtra("commentId", comment.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FORWARD_COMMENT);
                            ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {

                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        if (requestCode == REQUEST_CODE_FORWARD_COMMENT) {
                                            if (data.getExtras().getBoolean("isOpenPage", false)) {
                                                if (contentType == 2) {
                                                    Controller.getInstance().showDialog(new GroupDetailDialog(context, data.getExtras().getBundle("data")));
                                                } else {
                                                    Controller.getInstance().showDialog(new ForumDetailDialog(context, data.getExtras().getBundle("data"), null));
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });

                    popupWindow.setFocusable(true);
                    int widthOfPopUp = Utils.dpToPx(200);

                    popupWindow.setWidth(widthOfPopUp);
                    int heightOfPopUp = ViewGroup.LayoutParams.WRAP_CONTENT;
                    popupWindow.setHeight(heightOfPopUp);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setContentView(customView);
                    // Here the flip threshold uses 180 dp instead of the 200 dp used for replies,
                    // so with 360 px of extra, y 2300 gives 1920 - 1940 = -20 and flips.
                    int extraHeight = Utils.dpToPx(180);
                    boolean isFlipped = height - (menuDropPosition[1] - extraHeight) < 0;
                    int offSetY;
                    offSetY = isFlipped ? -Utils.dpToPx(180) : -v.getHeight() - 10;
                    popupWindow.showAsDropDown(v, 0, offSetY);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();

        }


        // Flashes the selected group once and then clears the selection; setGroupSelection does
        // not redraw by itself, so the flash waits for the next bind.
        if (groupPosition == groupSelection) {
            fadeOut(convertView);
            groupSelection = -1;
        } else {

            convertView.setBackgroundResource(android.R.color.transparent);
        }

        return convertView;
    }

    /**
     * Reports ids as stable even though they are positions, so the list pairs views with rows by
     * index.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Checks whether the comment was already voted, then calls the vote API and, on success,
     * updates the JSONObject in place and redraws.
     */
    public void likeComment(final Context context, String articleId, final int contentType, String commentId, final JSONObject comment, final boolean isLike) {
        AppPreference appPreferrence = AppPreference.getInstance(context);

        // For types 2 and 5 a like is refused if the comment is already disliked and a dislike if
        // it is already liked; the same vote again passes through and toggles it off below.
        if (contentType == 2 || contentType == 5) {
            try {

                if (isLike) {
                    if (comment.getBoolean("is_unliked") == true) {
                        Utils.showToast(context, "Already Voted This Content...");
                        return;
                    }
                } else if (comment.getBoolean("is_liked") == true) {
                    Utils.showToast(context, "Already Voted This Content...");
                    return;
                }
            } catch (JSONException e) {

            }

        } else {
            // For other types any stored like or dislike key blocks further voting on that
            // comment, so each user votes once.
            if (appPreferrence.isCommented(articleId + "_" + contentType + "_" + commentId + "_" + appPreferrence.getUserId() + "_disliked")
                    || appPreferrence.isCommented(articleId + "_" + contentType + "_" + commentId + "_" + appPreferrence.getUserId() + "_liked")) {
                Utils.showToast(context, "Already Voted This Content...");
                return;
            }
        }
        // Checked after the vote rules, so an already-voted comment shows the vote toast even when
        // offline.
        if (!AppController.getInstance().isInternetAvailable()) {
            Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));

            return;
        }
        String apiurl = Api.API_LIKE_DISLIKE_COMMENT(appPreferrence.getUserId(), contentType, articleId, commentId, isLike);
        // The third argument is a progress message shown while the request runs.
        AppController.getInstance().getJsonObjectDataFromAPI(apiurl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The request counts as successful only when the "error" field equals
                    // "success", ignoring case; any other reply leaves the data and the display as
                    // they were.
                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                        if (contentType == 5 || contentType == 2) {
                            if (isLike) {
                                // Toggles the flag and then moves the count to match: is_liked
                                // false with vote_up 7 becomes true and 8, and a second like makes
                                // it false and 7 again.
                                comment.put("is_liked", !comment.getBoolean("is_liked"));
                                comment.put("vote_up", comment.getInt("vote_up") + ((comment.getBoolean("is_liked") ? 1 : -1)));
                            } else {
                                comment.put("is_unliked", !comment.getBoolean("is_unliked"));
                                comment.put("vote_down", comment.getInt("vote_down") + ((comment.getBoolean("is_unliked") ? 1 : -1)));
                            }
                        } else {
                            // Other types store the vote key and only ever add 1, so their counts
                            // never go down from here.
                            appPreferrence.setCommented(articleId + "_" + contentType + "_" + commentId + "_" + appPreferrence.getUserId() + (isLike ? "_liked" : "_disliked"));
                            if (isLike) {
                                comment.put("vote_up", comment.getInt("vote_up") + 1);
                            } else {
                                comment.put("vote_down", comment.getInt("vote_down") + 1);
                            }
                        }
                        // Redraws from the edited objects, which updates both the icons and the
                        // counts.
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }

        }, context.getString(R.string.please_wait));
    }

    /**
     * Handles every view that was given the adapter as listener and dispatches on the view id, so
     * the pop-up's report entry, which shares the btnReport id, lands here too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgLike:
                // Login is required to vote only for types 2 and 5; other types vote without it.
                if (2 == contentType || 5 == contentType) {
                    if (AppPreference.getInstance(context).isLogin()) {
                        like(v);
                    } else {
                        new pleaseLoginDialog(context, null).show();
                    }
                } else {
                    like(v);
                }
                break;

            case R.id.imgUnlike:
                if (2 == contentType || 5 == contentType) {
                    if (AppPreference.getInstance(context).isLogin()) {
                        unlike(v);
                    } else {
                        new pleaseLoginDialog(context, null).show();
                    }
                } else {
                    unlike(v);
                }
                break;
            case R.id.btnReport:
                // Closes an open comment menu first, which is needed when the report tap came from
                // inside it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (AppPreference.getInstance(context).isLogin()) {
                    JSONObject jsonObject = getJsonObject(v.getTag().toString());
                    try {
                        new ReportAbuseCommentDialog(context, contentType, jsonObject.getString("id"), articleId).show();
                    } catch (Exception e) {

                    }
                } else {
                    new pleaseLoginDialog(context, null).show();
                }

                break;
            case R.id.btnReply:
                // The reply button and the reply count open the same dialog for the tapped
                // comment, with position -1.
                showComments(v.getTag().toString(), -1);
                break;
            case R.id.txtReplyCount:
                showComments(v.getTag().toString(), -1);
                break;
        }
    }

    /**
     * Used for the " (AUTHOR)" suffix on type 5 names; it takes effect on the next bind.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }


    /**
     * Takes effect on the next bind; -1 removes the cap.
     */
    public void setChildLimit(int childLimit) {
        this.childLimit = childLimit;
    }

    /**
     * Redraws at once, so the selected child flashes straight away.
     */
    public void setChildSelection(int childSelection) {
        this.childSelection = childSelection;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself, so the caller must trigger a bind for the flash to show.
     */
    public void setGroupSelection(int groupSelection) {
        this.groupSelection = groupSelection;

    }

    /**
     * Controls the reply button and whether showComments opens anything.
     */
    public void setReply(boolean isReply) {
        this.isReplyEnable = isReply;
    }

    /**
     * Kept only to be passed on to the reply dialog.
     */
    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * Opens the reply dialog for the comment named by a row tag, doing nothing when replies are
     * turned off.
     */
    public void showComments(String id, int position) {
        if (isReplyEnable) {
            JSONObject jsonObject = getJsonObject(id);
            // The dialog gets a new one-item list holding the same comment object, so replies it
            // adds to that object show up in this list too.
            final ArrayList<JSONObject> arrJsonObjects = new ArrayList<>();
            arrJsonObjects.add(0, jsonObject);
            Controller.getInstance().showDialog(new AllCommentDialog(context, arrJsonObjects, articleId, contentType, new TaskListener() {

                @Override
                public void done(String... res) {
                    // Redraws once the dialog reports success, so new replies and counts appear; a
                    // failure changes nothing.
                    notifyDataSetChanged();

                }

                @Override
                public void fail(String msg) {

                }
            }, requestStatus, position, authorId));
        }
    }

    /**
     * Appends a comment at the end and invalidates the whole list, so every row is rebuilt rather
     * than refreshed.
     */
    public void update(JSONObject json) {
        data.add(json);
        notifyDataSetInvalidated();
    }

    /**
     * Caches a reply row's sub-views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolderChild {

        ImageView imgProfile;

        TextView txtName;

        TextView txtPostedOn;

        TextView txtDecs;

        ImageView imgLike;

        ImageView imgUnlike;

        ImageView btnMoreOption;

        LinearLayout imageContainerLayout;
        TextView txtLikeCount;

        TextView txtUnlikeCount;

        TextView txtAttachFile;

        TextView btnReport;
    }

    /**
     * Caches a top-level row's sub-views, including the reply controls and expand arrow that reply
     * rows lack.
     */
    static class ViewHolderGroup {

        ImageView imgProfile;

        TextView txtName;

        TextView txtPostedOn;

        TextView txtDecs;

        ImageView imgArrow;

        ImageView imgLike;

        ImageView imgUnlike;

        LinearLayout imageContainerLayout;

        ImageView btnMoreOption;

        TextView txtAttachFile;

        TextView txtReplyCount;

        TextView txtLikeCount;

        TextView txtUnlikeCount;

        TextView btnReport;

        TextView btnReply;
    }
}
