/*
 * A story detail page built as a FrameLayout: it fetches one story as JSON, then builds a
 * scrollable list whose header shows the HTML body, image, credits, tags, related stories and
 * like, share and save buttons, followed by the comments and a comment box. setId must run first
 * because it builds the request URL that update() uses; update() fetches once and hands the
 * response to init(), which inflates and wires every view. The fields filled in by init() (id,
 * desc, storyUrl, the text views and imgPic) are read later by the click handlers for like, save,
 * share and comment. A swipe refresh clears isLoaded and rebuilds the whole page from a new
 * response.
 */
package dialogs;

import adapters.CommentAdapter;
import adapters.RelatedStoryAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.Home_Activity;
import com.branodex.Login_Register_Social;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

import my_interface.OnRequestPermissionResultListener;
import my_interface.TaskListener;

import offline.OfflineData;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.MyWebViewClient;
import utils.PredicateLayout;
import utils.Utils;

import brivator.JavascriptInterface;

import widget.MaterialProgressBar;

public class SpideyBuzzPage extends FrameLayout implements View.OnClickListener {
    private WebView webViewDesc;
    private ExpandableListView expandableListview;
    private View txtComment;
    private EditText edtCommentBox;
    private CommentAdapter commentAdapter;
    private View parentView;
    private final Context context;
    /**
     * setId fills id from the view id and builds url. init() then replaces id with the story's own
     * "id" field, and likeDislike and saveBuzz send that value.
     */
    private String id, url;
    /**
     * isLoaded stops update() from fetching again. isLiked mirrors the server's like state and is
     * flipped only after the server reports success.
     */
    private boolean isLoaded, isLiked;
    private ImageView btnLike;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtLikeCount, txtBuzzPostBy, txtBuzzTitle, txtCredit;
    private ImageView imgPic;
    /**
     * desc keeps the cleaned HTML body so that saveBuzz can store it offline. storyUrl is used for
     * sharing and for saving.
     */
    private String desc, storyUrl;
    private MaterialProgressBar progressBar;
    public SpideyBuzzPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.grayBg));
        // The bar is inflated without a parent and pinned as a 3dp strip at the top. It shows
        // until init() removes it.
        progressBar = (MaterialProgressBar) LayoutInflater.from(context).inflate(R.layout.material_progress_bar,null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dpToPx(3));
        layoutParams.gravity = Gravity.TOP;
        addView(progressBar,layoutParams);

    }

    // Registers every image of the page with the JavaScript bridge so a tap opens it in the viewer.
    private void addImageListener() {
        // webViewDesc exists only after init() has run. The script needs a loaded page, which is
        // why onPageFinished calls this method.
        if (webViewDesc != null) {
            webViewDesc.loadUrl("javascript:(function(){" +
                    "  var objs = document.getElementsByTagName(\"img\");" +
                    "  for(var i=0;i<objs.length;i++)" +
                    "   {" +
                    "      window.imageListener.addImage(objs[i].src, objs[i].dataset.src);" +
                    "      objs[i].onclick=function()" +
                    "      {" +
                    "        window.imageListener.openImage(this.src, this.dataset.src);" +
                    "       }" +
                    "   }" +
                    "  })()");
        }

    }


    private final void focusOnView() {
        // The scroll is posted so that it runs after the list has laid out the comment just added.
        // getCount() includes the header view, so the index getCount() - 1 is the last row.
        expandableListview.post(new Runnable() {

            @Override
            public void run() {
                expandableListview.setSelection(expandableListview.getCount() - 1);
                // The subscribe dialog opens only when the stored flag reads exactly "1", compared
                // without regard to case.
                if (AppPreference.getInstance(context).getIsSubscribeShow().equalsIgnoreCase("1")) {
                    new SubscribeEmailDialog(context, "buzz").show();


                }

            }
        });

    }

    private void init(JSONObject jsonObject) {

        try {
            // On a refresh, swipeRefreshLayout is left over from the previous init(), so the old
            // page view is removed before a new one is added. On the first call it is still null
            // and nothing is removed.
            if (swipeRefreshLayout != null) {
                removeView(parentView);
                swipeRefreshLayout.setRefreshing(false);
            }

            // A null response means the request failed. Returning here also skips the page-view
            // call and the progress-bar removal at the end of the method, so the bar stays
            // visible.
            if (jsonObject == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                return;
            }

            // The story is the first object in the array under key "0". A missing key or a wrong
            // type throws, the catch below swallows it, and no page view is attached.
            JSONArray jsonArray = (JSONArray) jsonObject.get("0");
            JSONObject data = (JSONObject) jsonArray.get(0);
            LayoutInflater inflater = LayoutInflater.from(this.getContext());

            // The header is inflated without a parent because it is added to the list as a header
            // view further down.
            View topHeaderView = inflater.inflate(R.layout.spidey_buzz_detail_layout, null);
            PredicateLayout layoutTagContainer;
            GridView gridViewRelatedStory;
            View btnShare, btnSave;
            webViewDesc = (WebView) topHeaderView.findViewById(R.id.webViewDesc);
            btnShare = topHeaderView.findViewById(R.id.btnShare);
            btnSave = topHeaderView.findViewById(R.id.btnSave);
            btnLike = (ImageView) topHeaderView.findViewById(R.id.btnLike);
            txtLikeCount = (TextView) topHeaderView.findViewById(R.id.txtLikeCount);
            imgPic = (ImageView) topHeaderView.findViewById(R.id.imgPic);
            txtBuzzPostBy = (TextView) topHeaderView.findViewById(R.id.txtBuzzPostedBy);
            txtBuzzTitle = (TextView) topHeaderView.findViewById(R.id.txtBuzzTitle);
            txtCredit = (TextView) topHeaderView.findViewById(R.id.txtCredit);

            layoutTagContainer = (PredicateLayout) topHeaderView.findViewById(R.id.layoutTagContainer);


            gridViewRelatedStory = (GridView) topHeaderView.findViewById(R.id.gridViewRelatedStory);
            View divider5 = topHeaderView.findViewById(R.id.divider5);
            txtComment = topHeaderView.findViewById(R.id.txtComments);


            desc = data.getString("desc");
            // The order matters. Doubled quotes become ";" before single quotes are stripped, so
            // a""b turns into a;b and "x" turns into x. Stripping single quotes first would delete
            // the doubled ones entirely.
            desc = desc.replace("\"\"", ";");
            desc = desc.replace("\"", "");
            desc = desc.replace("https://www.localnews.example", "https://www.localnews.example");
            desc = desc.replace("https://localnews.example", "https://localnews.example");

            id = data.getString("id");
            storyUrl = data.getString("storyurl");
            // The style block from Utils goes in front of the body, so the CSS applies to the
            // story HTML.
            String webcontent = Utils.getWebViewStyleOld() + desc;

            // The chrome client drives the header's own progress bar while the body loads.
            webViewDesc.setWebChromeClient(new MyWebViewClient((ProgressBar) topHeaderView.findViewById(R.id.pBarWeb)));
            webViewDesc.getSettings().setJavaScriptEnabled(true);
            webViewDesc.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webViewDesc.getSettings().setDefaultFontSize(Utils.pxToDp((int) getResources().getDimension(R.dimen.text_size_14)));
            // The bridge name "imageListener" must match window.imageListener in the script that
            // addImageListener injects.
            webViewDesc.addJavascriptInterface(new JavascriptInterface(context), "imageListener");
            webViewDesc.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // This overload hands the link to an external app only on Lollipop and later.
                    // It always returns true, so the WebView itself never navigates away from the
                    // story.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        context.startActivity(intent);
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Every link in the body opens with ACTION_VIEW in another app. Returning true
                    // keeps the story loaded in the WebView.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                    return true;
                }


                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);


                    // Tap handlers can only be attached to images once the page has finished
                    // loading.
                    addImageListener();

                }


            });
            webViewDesc.loadDataWithBaseURL("file:///android_asset/", webcontent, "text/html", "utf-8", null);

            // If "userliked" is absent, isLiked keeps its current value, which is false on the
            // first load.
            if (data.has("userliked"))
                isLiked = data.getString("userliked").compareToIgnoreCase("1") == 0;
            btnLike.setImageResource(R.drawable.like_story);
            if (isLiked)
                btnLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
            else
                btnLike.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            if (data.has("likes")) {
                // A count of 0 shows as empty text. likeDislike reads empty text back as 0. A
                // count that is not a number throws into the outer catch.
                Integer likeCount = Integer.parseInt(data.getString("likes"));
                txtLikeCount.setText(likeCount == 0 ? "" : likeCount.toString());
            }

            // Volley can call onResponse once with a null bitmap before the image arrives, so the
            // tap-to-view listener is attached only when a real bitmap is present. The image is
            // capped at 1024 by 1024 pixels.
            AppController.getInstance().getImageLoader().get(data.getString("image"), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    Bitmap bitmap = imageContainer.getBitmap();
                    imgPic.setImageBitmap(bitmap);
                    if (bitmap != null) {

                        imgPic.setOnClickListener(new OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          // The viewer gets a mutated copy of the drawable so
                                                          // that changes made there do not touch imgPic's own
                                                          // drawable.
                                                          Drawable drawable = imgPic.getDrawable().getConstantState().newDrawable().mutate();
                                                          new ImageViewerDialog(getContext(), drawable).show();
                                                      }
                                                  }
                        );
                    }

                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The placeholder still gives imgPic a drawable, so the save button keeps
                    // working after an image error.
                    imgPic.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_image_wide));
                }
            }, 1024, 1024);
            // The date and byline are upper-cased before parsing. For example, the result reads
            // "Posted DATE BY NAME", with the date and the name in bold.
            txtBuzzPostBy.setText(Html.fromHtml(("Posted <b>" + Utils.formateDate(data.getString("releaseYear"), getContext())).toUpperCase() + "</b> BY <b>" + data.getString
                    ("byline").toUpperCase() + "</b>"));
            txtBuzzTitle.setText(Html.fromHtml(data.getString("title")));
            if (data.has("photocredit")) {
                String photoCredits = data.getString("photocredit");
                // The literal text "null" and the empty string both count as no credit, so
                // txtCredit keeps its layout text.
                if (photoCredits.compareToIgnoreCase("null") != 0 && photoCredits.compareToIgnoreCase("") != 0) {
                    photoCredits = "Photo: " + Html.fromHtml(photoCredits).toString().trim();
                    txtCredit.setText(photoCredits);
                }
            }

            if (data.has("tags")) {
                // Tags are separated by commas and trimmed. A "/" view goes in before every tag
                // except the first, so "a, b" shows as a / b. An empty tags string still yields
                // one empty tag view.
                String[] tags = data.getString("tags").split(",");

                for (String tag : tags) {
                    final TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.text_view_12, null);
                    tagView.setTextColor(ContextCompat.getColor(getContext(), R.color.rwa_bg));
                    tagView.setText(tag.trim());
                    if (layoutTagContainer.getChildCount() != 0) {
                        TextView view = new TextView(getContext());
                        view.setTextColor(Color.WHITE);
                        view.setText("/");
                        view.setPadding(Utils.dpToPx(2), 0, Utils.dpToPx(2), 0);
                        layoutTagContainer.addView(view);
                    }
                    layoutTagContainer.addView(tagView);
                    // Tapping a tag opens a search dialog for that tag's text.
                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Controller.getInstance().showDialog(
                                    new SearchDialog(getContext(), tagView.getText().toString()));
                        }
                    });
                }

            }
            final ArrayList<JSONObject> arrayListRelated = new ArrayList<>();
            // The divider above the related stories is hidden when the key is missing and also
            // when the array is empty.
            if (jsonObject.has("related_story")) {
                JSONArray arrayRelated = (JSONArray) jsonObject.get("related_story");
                if (arrayRelated.length() == 0) {
                    divider5.setVisibility(GONE);
                } else {
                    for (int i = 0; i < arrayRelated.length(); i++) {
                        arrayListRelated.add((JSONObject) arrayRelated.get(i));
                    }

                    gridViewRelatedStory.setAdapter(new RelatedStoryAdapter(getContext(), arrayListRelated));

                    gridViewRelatedStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                // Each grid item is the story's JSON object. The detail dialog
                                // receives the whole related list plus the chosen id. Any JSON
                                // error shows up as a toast.
                                JSONObject jsonObject = (JSONObject) adapterView.getItemAtPosition(i);

                                Bundle bundle = new Bundle();
                                bundle.putString("detailPageApiUrl", jsonObject.getString("url"));
                                Controller.getInstance().showDialog(new SpideyBuzzDetailDialog(getContext(), arrayListRelated, jsonObject.getString("id")));
                            } catch (Exception e) {
                                Utils.showToast(getContext(), e.getMessage());
                            }

                        }
                    });
                }

            } else {
                divider5.setVisibility(GONE);
            }


            // A fresh page view is built on every init(). It is attached only at the end, after
            // all the wiring succeeds.
            parentView = inflater.inflate(R.layout.spideybuzz_detail_layout, null);

            swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeLayout);
            // A refresh clears isLoaded so that update() fetches again. init() then takes down the
            // old page and stops the spinner.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isLoaded = false;
                    update();
                }
            });
            swipeRefreshLayout.setColorSchemeResources(R.color.slider_panel_bg, R.color.slider_panel_bg,
                    R.color.slider_panel_bg);
            View btnSubmit = parentView.findViewById(R.id.btnSubmit);
            ImageView iv = (ImageView) btnSubmit;
            iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
            edtCommentBox = (EditText) parentView.findViewById(R.id.edtComment);
            edtCommentBox.setHint(getResources().getString(R.string.write_your_comment));
            // A touch-down from a user with no login, no temporary uid and no social login opens
            // the login screen and makes the box unfocusable, so no keyboard appears. A user who
            // is logged in gets focus back. Returning false lets the EditText still handle the
            // touch.
            edtCommentBox.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!AppPreference.getInstance(getContext()).isLogin() && (Controller.getInstance().getTempUid() == null) && (!AppPreference.getInstance(getContext()).isSocialLogin())) {

                            Intent intent = new Intent(context, Login_Register_Social.class);
                            context.startActivity(intent);

                            edtCommentBox.setFocusableInTouchMode(false);
                            edtCommentBox.setFocusable(false);

                        } else {
                            edtCommentBox.setFocusableInTouchMode(true);
                            edtCommentBox.setFocusable(true);
                        }
                    }


                    return false;
                }
            });
            expandableListview = (ExpandableListView) parentView.findViewById(R.id.listView);
            expandableListview.addHeaderView(topHeaderView);
            final ArrayList<JSONObject> arrayListComment = new ArrayList<>();
            // The "comment" key must be present. If it is missing, the exception stops the build
            // before the page is attached.
            JSONArray arrayComment = (JSONArray) jsonObject.get("comment");
            for (int i = 0; i < arrayComment.length(); i++) {
                arrayListComment.add((JSONObject) arrayComment.get(i));
            }

            // Consuming group clicks means comment groups never expand or collapse when tapped.
            expandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            expandableListview.setGroupIndicator(null);
            expandableListview.setDivider(null);
            commentAdapter = new CommentAdapter(getContext(), arrayListComment, data.getString("id"), 1);
            expandableListview.setAdapter(commentAdapter);
            commentAdapter.setChildLimit(0);
            // The comments heading appears only when there are comments. submitComment shows it
            // after the first comment is posted.
            if (arrayListComment.size() > 0)
                txtComment.setVisibility(VISIBLE);

            // All four buttons send their taps to onClick, which tells them apart by view id.
            btnShare.setOnClickListener(this);
            btnSave.setOnClickListener(this);
            btnLike.setOnClickListener(this);
            btnSubmit.setOnClickListener(this);

            // Adding the page last means any exception above leaves nothing attached. update()
            // then leaves isLoaded false, so the next call fetches again.
            addView(parentView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // id usually already holds the value from setId, so the page view is reported even when
        // parsing failed partway through.
        if(id!=null)
            Controller.getInstance().pageView(getContext(), id, 1);

        // Runs after the try block, so the bar is removed whether or not the build succeeded.
        this.removeView(progressBar);

    }

    private void likeDislike() {
        // A like goes through for anyone. Removing a like requires a login. The request asks for
        // the opposite of the current isLiked state.
        if (AppPreference.getInstance(getContext()).isLogin() || !isLiked) {
            String url = Api.API_LIKE_DISLIKE_ARTICLE(AppPreference.
                    getInstance(getContext()).
                    getUserId(), 1, id, !isLiked);
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                            return;
                        }
                        // An "error" value of "success" marks success. Only then are the count,
                        // tint and isLiked updated.
                        if (jsonObject.getString("error").compareToIgnoreCase("success") == 0) {
                            String count = txtLikeCount.getText().toString();
                            // The count is read back from the label. For example, with an empty
                            // label and isLiked false, 0 becomes 1 and "1" is shown. Removing that
                            // like gives 0, which shows as empty text.
                            Integer likeCount = count.length() > 0 ? Integer.parseInt(count) : 0;
                            likeCount = isLiked ? likeCount - 1 : likeCount + 1;
                            txtLikeCount.setText(likeCount <= 0 ? "" : likeCount.toString());
                            // The tint is chosen from the old state before isLiked is flipped:
                            // white when unliking, the highlight color when liking.
                            btnLike.setColorFilter(isLiked ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
                            isLiked = !isLiked;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }, context.getString(R.string.please_wait));
        }

    }

    private void saveBuzz() {
        // Without storage permission, the save waits for the permission result. Request code 111
        // links the request to the case 111 branch in the listener.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Home_Activity) getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            ((Home_Activity) getContext()).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111: {
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // The saved record takes the text currently shown in the header
                                // views, the cleaned desc, a bitmap of imgPic's drawable and
                                // storyUrl.
                                OfflineData.getInstance(getContext()).saveStory(id, txtBuzzTitle.getText().toString(), txtCredit.getText().toString(), txtBuzzPostBy.getText().toString(), desc, Utils.drawableToBitmap(imgPic.getDrawable()), storyUrl);

                            } else {

                                new MsgDialog(getContext(), "This app does not have access to your storage.\n Please allow storage permission first.").show();
                            }
                            return;

                        }
                    }
                }
            });

        } else {
            // onClick calls saveBuzz only when imgPic has a drawable, so there is always something
            // to convert here.
            OfflineData.getInstance(getContext()).saveStory(id, txtBuzzTitle.getText().toString(), txtCredit.getText().toString(), txtBuzzPostBy.getText().toString(), desc, Utils.drawableToBitmap(imgPic.getDrawable()), storyUrl);
        }


    }

    private void submitComment() {
        // The subscribe flag is set to "5" before the login check, so it changes even when the
        // user is sent to log in.
        AppPreference.getInstance(context).setIsSubscribeShow("5");

        Utils.hideKeyboard(getContext());
        // Any of three things counts as logged in: a normal login, a temporary uid, or a social
        // login. Without one of them, the login screen opens and nothing is posted.
        if (AppPreference.getInstance(getContext()).isLogin() || (Controller.getInstance().getTempUid() != null) || AppPreference.getInstance(getContext()).isSocialLogin()) {

        } else {
            Intent intent = new Intent(context, Login_Register_Social.class);
            context.startActivity(intent);
            return;
        }

        // A comment that is blank after trimming is rejected with a toast and no request is made.
        if (edtCommentBox.getText().toString().trim().length() == 0) {
            Utils.showToast(getContext(), "Please Write Something...");
        } else {
            try {
                // getId() is the number passed to setId. The adapter is passed along with the
                // text, and on success the box is cleared, the heading is shown and the list
                // scrolls to the end.
                Controller.getInstance().postComment(getContext(), getId() + "", 1, edtCommentBox.getText().toString().trim(), commentAdapter, new TaskListener() {
                    @Override
                    public void done(String... result) {
                        AppController.getInstance().postEvent("Spidey Buzz Detail", "Post", "Comment");
                        edtCommentBox.setText("");
                        txtComment.setVisibility(VISIBLE);
                        focusOnView();

                    }

                    @Override
                    public void fail(String eMessage) {
                        Utils.showToast(getContext(), eMessage);
                    }
                }, false);
            } catch (Exception e) {
                Utils.showToast(getContext(), e.getMessage());
            }

        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            submitComment();
        } else if (view.getId() == R.id.btnReset) {
            edtCommentBox.setText("");
        } else if (view.getId() == R.id.btnShare) {
            Utils.share(txtBuzzTitle.getText().toString(), storyUrl, getContext());
        } else if (view.getId() == R.id.btnSave) {
            // Saving waits until imgPic has a drawable, which is either the loaded image or the
            // placeholder.
            if (imgPic.getDrawable() != null)
                saveBuzz();
        } else if (view.getId() == R.id.btnLike) {
            likeDislike();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("TAGNEW","Xvisible");
        if(webViewDesc!=null){
            // The WebView is paused when this page leaves the window. It is resumed by window
            // focus or by update() on an already-loaded page.
            webViewDesc.onPause();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        Log.d("TAGNEW","YYvisible");

        // Gaining window focus resumes the WebView and losing focus pauses it, but only once
        // init() has created it.
        if (hasWindowFocus) {
            if (webViewDesc != null) {
                webViewDesc.onResume();
            }
        } else {
            if (webViewDesc != null)
                webViewDesc.onPause();
        }


    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id + "";
        // The query string carries the id, the stored user id and rwaid, and the key from Api. It
        // is read from preferences at this moment, so a later login needs another setId to take
        // effect.
        url = Api.BASE_URL + "newsdetails.php?id=" + id + "&userid=" + AppPreference.getInstance(context).getUserId() + "&rwaid=" + AppPreference.getInstance(context).getRwaid() + "&skey=" + Api.SECURITY_KEY;
    }

    public void update() {
        // A page that is already loaded only resumes its WebView instead of fetching again.
        if (isLoaded==false) {
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    init(jsonObject);

                    Log.d("Response=", String.valueOf(jsonObject));
                    // isLoaded becomes true only when the new page view really ended up inside
                    // this layout. A null response or a failed parse therefore lets the next
                    // update() retry.
                    isLoaded = parentView != null && parentView.getParent() == SpideyBuzzPage.this;

                }
            }, null);
        }else{
           if(webViewDesc!=null)webViewDesc.onResume();
        }
    }

}
