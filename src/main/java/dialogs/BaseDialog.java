/*
 * Wraps every dialog in this package in a left-hand navigation drawer. A subclass passes its
 * layout to setContentView, which nests that layout inside the drawer layout and then builds the
 * drawer: a header with the user's profile, an expandable menu from Controller, and a footer with
 * social links, an address and a lazily created ad. The menu's group and child clicks open other
 * dialogs, screens or a logout flow, after checking network state and, for some items, society
 * verification. The dialog's tag is compared against menu labels, so picking the entry for the
 * dialog already open is passed back to the list instead of being acted on. The hosting Context
 * must be a SuperActivity.
 */
package dialogs;

import Ads.AdsController;

import adapters.SliderPanelAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Api;

import checkpoint.CPListDialog;

import com.android.volley.Response;
import com.pushwoosh.Pushwoosh;
import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

import bravilia.LoginRegisterDialog;

import model.AppController;
import model.Controller;

import my_profile.MyProfileDialog;

import offline.OfflineDataDialog;

import org.json.JSONObject;

import payment.PaymentsActivity;

import utils.AppPreference;
import utils.CircleTransform;
import utils.Utils;

public abstract class BaseDialog extends Dialog {

    /**
     * Menu list inside the drawer; the panel footer is attached to it as a footer view.
     */
    private ExpandableListView expandableList;
    /**
     * Recreated by every updateSlider call and refreshed whenever the drawer changes state.
     */
    private SliderPanelAdapter mSliderPanelAdapter;
    /**
     * Must be a SuperActivity, since updateSlider casts it to read the company address and offline
     * state, and also casts it to Activity for the adapter.
     */
    protected Context context;
    /**
     * Matched case-insensitively against menu labels so the entry for this dialog is not reopened.
     */
    protected String dialogTag;
    // slide panel
    private DrawerLayout slidingPaneLayout;
    /**
     * Created on the first drawer state change rather than when the dialog is built; stays null if
     * AdsController returns no view.
     */
    protected View adView;
    /**
     * Re-read from AppPreference each time the drawer is built or updated, so it tracks the latest
     * login state.
     */
    protected boolean loggedIn;
    private ImageView imgProPic;
    private TextView txtName, txtEmail, txtAdd;
    /**
     * Cached by updateSlider and reused by the group click handler when it rebuilds the group
     * labels.
     */
    private boolean isOffline;
    /**
     * Footer container that receives adView once it exists.
     */
    private LinearLayout adLayout;
    /**
     * Nothing in this class assigns it; it is only exposed through getUrl.
     */
    protected String url;

    public BaseDialog(Context context) {
        // Math.random gives a string like "0.4172...", which matches no menu label, so the
        // self-tag check in the click handlers never triggers for such dialogs.
        this(context, "" + Math.random());
    }

    public BaseDialog(Context context, String tag) {
        super(context, R.style.DialogCustomTheme);
        dialogTag = tag;
        // Fills the screen so the drawer can span the whole window.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        this.context = context;
    }

    /**
     * Must run after the drawer layout is the content view, because every lookup here goes through
     * findViewById; setContentView calls it right after installing that layout.
     */
    private void initSlider() {
        loggedIn = AppPreference.getInstance(context).isLogin();
        slidingPaneLayout = findViewById(R.id.slide_pane);
        slidingPaneLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The ad is built only once; later state changes skip creation and just refresh
                // the menu.
                if (adView == null) {
                    adView = AdsController.getInstance().getAdsView(AdsController.Type.ADS_300x250, context);
                    if (adView != null)
                        adLayout.addView(adView);
                }
                // Re-renders the menu rows on every drawer movement so the items reflect current
                // state.
                mSliderPanelAdapter.notifyDataSetChanged();
            }
        });

        slidingPaneLayout.findViewById(R.id.imgLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSlider();
                // The logo returns the user to the underlying screen by closing the drawer and all
                // open dialogs.
                Controller.getInstance().dismissAllDialog();
            }
        });

        imgProPic = slidingPaneLayout.findViewById(R.id.imgProPic);
        txtName = slidingPaneLayout.findViewById(R.id.txtDisplayName);
        txtEmail = slidingPaneLayout.findViewById(R.id.txtDisplayEmail);
        expandableList = findViewById(R.id.exp_list_my_link);
        // Icon font so the social buttons can show glyphs as text.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/icon_font.ttf");
        // Inflated without a parent because it is added later as the list's footer view.
        View panelFooter = getLayoutInflater().inflate(R.layout.side_panel_footer, null);
        adLayout = panelFooter.findViewById(R.id.sideLayout);
        Button socialButton1 = panelFooter.findViewById(R.id.btnFacebook);
        Button socialButton2 = panelFooter.findViewById(R.id.btnTwiter);
        Button socialButton3 = panelFooter.findViewById(R.id.btnInstagram);
        Button socialButton4 = panelFooter.findViewById(R.id.btnYouTube);
        txtAdd = panelFooter.findViewById(R.id.txtAdd);
        TextView txtPrivacy = panelFooter.findViewById(R.id.txt_privacy);
        TextView txtTerms = panelFooter.findViewById(R.id.txt_terms);
        TextView txtFeedback = panelFooter.findViewById(R.id.txt_feedback);
        TextView txtContact = panelFooter.findViewById(R.id.txt_contact);

        socialButton1.setTypeface(typeface);
        socialButton2.setTypeface(typeface);
        socialButton3.setTypeface(typeface);
        socialButton4.setTypeface(typeface);

        // Tags serve two purposes: for the social buttons they hold the web link to open, and for
        // the footer texts they hold plain keys that the shared click handler matches by
        // substring.
        socialButton1.setTag("https://www.facebook.com/examplepage/?ref=bookmarks");
        socialButton2.setTag("https://twitter.com/example_user");
        socialButton3.setTag("instagram");
        socialButton4.setTag("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
        txtPrivacy.setTag("txt_privacy");
        txtTerms.setTag("txt_terms");
        txtFeedback.setTag("txt_feedback");
        txtContact.setTag("txt_contact");
        // One handler serves all eight footer views, choosing the action by what the view's tag
        // contains.
        View.OnClickListener socialOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled during handling so a quick double tap cannot start the same action
                // twice, then enabled again at the end.
                v.setEnabled(false);
                String url = v.getTag().toString();
                // The web link becomes an app deep link only when the native app is installed;
                // otherwise the web URL in the tag is opened.
                if (url.contains("facebook") && Utils.appInstalledOrNot(context, "com.facebook.katana")) {
                    url = "fb://page/000000000000000";
                } else if (url.contains("twitter") && Utils.appInstalledOrNot(context, "com.twitter.android")) {
                    url = "twitter://user?screen_name=example_user";
                } else if (url.contains("instagram")) {
                    openWhatsApp();
                } else if (url.contains("txt_privacy")) {
                    new TermAndConditionDialog(context, false).show();
                } else if (url.contains("txt_terms")) {
                    new TermAndConditionDialog(context, true).show();
                } else if (url.contains("txt_feedback")) {
                    new FeedbackDialog(context).show();
                } else if (url.contains("txt_contact")) {
                    new ContactUsDialog(context).show();
                }
                // The drawer is closed before any intent starts, so it is already shut when the
                // user returns.
                closeSlider();
                // YouTube links first target the YouTube app package; if it is absent,
                // ActivityNotFoundException triggers a second, unrestricted ACTION_VIEW that any
                // browser can handle.
                if (url.contains("youtube"))
                    try {
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setPackage("com.google.android.youtube");
                        i1.setData(Uri.parse(url));
                        context.startActivity(i1);
                    } catch (ActivityNotFoundException e) {
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url));
                        context.startActivity(i1);
                    }
                else
                    try {
                        Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i1);
                    } catch (ActivityNotFoundException e) {
                    }
                v.setEnabled(true);
            }
        };

        socialButton1.setOnClickListener(socialOnClick);
        socialButton2.setOnClickListener(socialOnClick);
        socialButton3.setOnClickListener(socialOnClick);
        socialButton4.setOnClickListener(socialOnClick);
        txtPrivacy.setOnClickListener(socialOnClick);
        txtTerms.setOnClickListener(socialOnClick);
        txtFeedback.setOnClickListener(socialOnClick);
        txtContact.setOnClickListener(socialOnClick);

        // Footer has to be added before updateSlider sets the adapter, and updateSlider needs
        // txtAdd, which is assigned from the footer above.
        expandableList.addFooterView(panelFooter);
        updateSlider();
    }

    /**
     * Builds a WhatsApp send link from the phone number plus a URL-encoded message, limits the
     * intent to the com.whatsapp package, and starts it only if something resolves; without the
     * app installed, nothing happens.
     */
    private void openWhatsApp() {
        PackageManager pm = context.getPackageManager();
        Intent waIntent = new Intent(Intent.ACTION_VIEW);
        try {
            String phoneNumberWithCountryCode = "+910000000000";
            String message = "";
            // URLEncoder.encode declares a checked encoding exception, which is why this sits
            // inside the try.
            String toNumber = phoneNumberWithCountryCode + "&text=" + URLEncoder.encode(message, "UTF-8");
            waIntent.setPackage("com.whatsapp");
            waIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + toNumber));
            if (waIntent.resolveActivity(pm) != null)
                context.startActivity(waIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each URLSpan with an underline-free span over the same range, keeping the link
     * target; it only affects links that already exist, so it has to run after Linkify.
     */
    private void stripUnderlines(TextView textView) {
        // Copied into a mutable SpannableString so spans can be removed and added, then the copy
        // is set back on the view.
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

    /**
     * Behaves like a normal link span except that after the default styling it turns underlining
     * off.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Null check keeps this harmless when setContentView(int) was never called and no drawer
     * exists.
     */
    protected void closeSlider() {
        if (slidingPaneLayout != null)
            slidingPaneLayout.closeDrawer(Gravity.LEFT);
    }

    protected void openSlider() {
        if (slidingPaneLayout != null) {
            // Keyboard is hidden first so it does not cover the opening drawer.
            Utils.hideKeyboard(context);
            slidingPaneLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * After the dialog closes, the ad's animation is released through AdsController and the
     * keyboard is hidden.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        AdsController.getInstance().disposeAnim(adView);
        Utils.hideKeyboard(context);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Back closes an open drawer first; only a second back press reaches the default dismissal.
     */
    @Override
    public void onBackPressed() {
        if (slidingPaneLayout.isDrawerOpen(Gravity.LEFT))
            closeSlider();
        else
            super.onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {
        // Animation is cleared before detaching so the ad stops animating while it is off screen.
        if (adView != null)
            adView.clearAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * The subclass layout is inflated into the drawer's container frame, and the drawer layout
     * becomes the real content view, so every BaseDialog screen gets the slide panel.
     */
    @Override
    public void setContentView(int layoutResID) {
        DrawerLayout drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.drawer_layout, null);
        FrameLayout frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.container_layout);
        getLayoutInflater().inflate(layoutResID, frameLayout, true);
        super.setContentView(drawerLayout);
        initSlider();
    }

    /**
     * Rebuilds the header, footer address and menu from the current login and offline state; it
     * can be called again after the state changes, and each call installs a new adapter and new
     * listeners.
     */
    public void updateSlider() {
        txtAdd.setText(((SuperActivity) context).companyAddress);
        // Email addresses and phone numbers in the company address become tappable;
        // stripUnderlines then removes the underline those links would otherwise show.
        Linkify.addLinks(txtAdd, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        stripUnderlines(txtAdd);

        loggedIn = AppPreference.getInstance(context).isLogin();
        isOffline = ((SuperActivity) context).isOffline();
        // Offline mode hides the header, including the progress bar, regardless of login state.
        if (isOffline) {
            slidingPaneLayout.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
            txtEmail.setVisibility(View.INVISIBLE);
            txtName.setVisibility(View.INVISIBLE);
            imgProPic.setVisibility(View.INVISIBLE);
        } else
            if (loggedIn) {
                imgProPic.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                txtName.setVisibility(View.VISIBLE);
                txtName.setText(AppPreference.getInstance(context).getMyName());
                // Despite its name, this holds getRwaName, which is shown on its own line above
                // the email.
                String number = AppPreference.getInstance(context).getRwaName();
                String email = AppPreference.getInstance(context).getEmail();
                // An empty email falls back to the stored mobile number.
                if (email.length() == 0)
                    email = AppPreference.getInstance(context).getMobile();
                if (!(number != null && number.length() > 0))
                    number = null;

                if (email != null && email.length() > 0) {
                    if (number != null)
                        email = number + "\n" + email;
                } else
                    email = number;

                txtEmail.setText(email);

                // Loads the photo cropped to a circle; the progress bar is hidden either way, and
                // on failure a default profile picture is shown.
                Picasso.with(context).load(AppPreference.getInstance(context).getPhoto()).fit().transform(new CircleTransform()).into(imgProPic, new Callback() {
                    @Override
                    public void onSuccess() {
                        slidingPaneLayout.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        slidingPaneLayout.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
                        imgProPic.setImageDrawable(context.getResources().getDrawable(R.drawable.default_profile));
                    }
                });
            } else {
                slidingPaneLayout.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
                txtEmail.setVisibility(View.INVISIBLE);
                txtName.setVisibility(View.INVISIBLE);
                imgProPic.setVisibility(View.INVISIBLE);
            }
        // Group and child labels both depend on login and offline state, so the menu changes shape
        // with them.
        ArrayList<String> groupList = Controller.getInstance().getGroupList(loggedIn, isOffline);
        ArrayList<Object> childList = Controller.getInstance().getChildList(loggedIn, isOffline);

        expandableList.setDivider(null);
        expandableList.setGroupIndicator(null);
        expandableList.setClickable(true);
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Dialog dialog = null;
                // Each group's children form one list; childPosition selects the label inside it.
                String data = (String) ((ArrayList) ((SliderPanelAdapter) parent.getExpandableListAdapter())
                        .getChild(groupPosition)).get(childPosition);
                boolean dismiss = false;
                // Picking the entry for this dialog returns false, so the list does not treat the
                // click as consumed.
                if (dialogTag.compareToIgnoreCase(data) == 0)
                    return false;

                // Every other child item needs the network; without it, only a toast is shown.
                if (!AppController.getInstance().isInternetAvailable()) {
                    Utils.showToast(context, context.getResources().getString(R.string.please_check_network_connection));
                    return true;
                }

                // "My groups" and "My Profile" are checked before the verification check below, so
                // they work for unverified users too.
                if (data.compareToIgnoreCase("My groups") == 0) {
                    if (AppController.getInstance().isUseSocial())
                        dialog = new MyGroupsDialog(context, 111, -1);
                    else
                        new MsgDialog(context, AppController.getInstance().getSocialErrorMsg()).show();
                } else if (data.compareToIgnoreCase("My Profile") == 0) {
                    dialog = new MyProfileDialog(context);
                } else {
                    // A logged-in user with an empty society id is blocked from every remaining
                    // item until verified.
                    if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                        new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                    } else if (data.compareToIgnoreCase("My Services") == 0) {
                        dialog = new ServicesStatusDialog(context, null);
                    } else if (data.compareToIgnoreCase("My Bookings") == 0) {
                        dialog = new MyBookingDialog(context);
                    } else if (data.compareToIgnoreCase("My Comments") == 0) {
                        dialog = new MyCommentsDialog(context);
                    } else if (data.compareToIgnoreCase("CHECK POINT") == 0) {
                        new CPListDialog(context).show();
                    } else if (data.compareToIgnoreCase("PAYMENTS") == 0) {
                        context.startActivity(new Intent(context, PaymentsActivity.class));
                    }
                }
                // Only the items that assign dialog go through Controller.showDialog; the others
                // show or start their screen directly.
                if (dialog != null)
                    Controller.getInstance().showDialog(dialog);
                closeSlider();
                AppController.getInstance().postEvent("Slider Menu", "Clicked", data);
                // Always false, because dismiss is never set.
                return dismiss;
            }
        });
        // A new adapter is built from the labels fetched above, so a repeated updateSlider
        // replaces the old menu.
        mSliderPanelAdapter = new SliderPanelAdapter(groupList, childList);
        mSliderPanelAdapter.setInflater(
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                (Activity) context);
        expandableList.setAdapter(mSliderPanelAdapter);
        // Group 1 is expanded programmatically for logged-in users, because the group click
        // handler below stops taps from toggling groups.
        if (loggedIn)
            expandableList.expandGroup(1);

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Every path except the self-tag match returns true, which consumes the click so
                // tapping a group never expands or collapses it.
                boolean b = true;
                // Labels are fetched again with a fresh login check so groupPosition is resolved
                // against the current list.
                ArrayList<String> groupList = Controller.getInstance()
                        .getGroupList(AppPreference.getInstance(context).isLogin(), isOffline);

                // "SAVED DATA" is checked before connectivity, which keeps stored data reachable
                // offline.
                if (groupList.get(groupPosition).compareToIgnoreCase("SAVED DATA") == 0) {
                    Controller.getInstance().showDialog(new OfflineDataDialog(context));
                    closeSlider();
                } else if (!(AppController.getInstance().isInternetAvailable())
                        && groupList.get(groupPosition).compareToIgnoreCase("SAVED DATA") != 0) {
                    Utils.showToast(
                            context,
                            context.getResources()
                                    .getString(
                                            R.string.please_check_network_connection));
                    b = true;
                } else {
                    // Same self-tag rule as for child items: returning false passes the click back
                    // to the list.
                    if (dialogTag.compareToIgnoreCase(groupList.get(groupPosition)) == 0)
                        return false;

                    if (groupList.get(groupPosition).compareToIgnoreCase("log in") == 0) {
                        Controller.getInstance().showDialog(new LoginRegisterDialog(context, true));
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("log out") == 0) {
                        closeSlider();
                        // Logging out asks for confirmation first; only yes() calls the API.
                        new ConfirmationDialog(context, new ConfirmationDialog.ActionListener() {
                            @Override
                            public void yes() {
                                // The logout request includes the user id, society id, Pushwoosh
                                // device id and email.
                                String url = Api.API_LOGOUT(
                                        AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(),
                                        Pushwoosh.getInstance().getHwid(), AppPreference.getInstance(context).getEmail());
                                AppController.getInstance().getJsonObjectDataFromAPI(
                                        url, new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject arg0) {
                                                try {
                                                    // A null response is reported as a network problem.
                                                    if (arg0 == null) {
                                                        new MsgDialog(context, context.getResources()
                                                                .getString(
                                                                        R.string.please_check_network_connection)).show();
                                                    } else {
                                                        // The local logout happens only when the response's
                                                        // "error" field equals "success", ignoring case; any
                                                        // other value leaves the user logged in.
                                                        if (arg0.getString("error").compareToIgnoreCase("success") == 0) {
                                                            ((SuperActivity) context).logout();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, context.getString(R.string.please_wait));
                            }

                            @Override
                            public void no() {
                            }
                        }, "SURE YOU WANT TO LOG OUT?").show();
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("register") == 0) {
                        Controller.getInstance().showDialog(new LoginRegisterDialog(context, false));
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("SHARE THE APP") == 0) {
                        // Shares a Play Store link built from this app's own package name.
                        Utils.share("Please use the link below to download Example App on your phone:", Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()).toString(), context);
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("TERMS & CONDITIONS") == 0) {
                        new TermAndConditionDialog(context, true).show();

                    } else if (groupList.get(groupPosition).compareToIgnoreCase("PRIVACY POLICY") == 0) {
                        new TermAndConditionDialog(context, false).show();

                    } else if (groupList.get(groupPosition).compareToIgnoreCase("GET THE NEWSLETTER") == 0) {
                        new SubscribeEmailDialog(context, "slider").show();
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("feedback") == 0) {
                        new FeedbackDialog(context).show();
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("contact us") == 0) {
                        new ContactUsDialog(context).show();
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("ABOUT US") == 0) {
                        new AboutUsDialog(context).show();
                    } else if (groupList.get(groupPosition).compareToIgnoreCase("NOTIFICATION") == 0) {
                        if (AppController.getInstance().isUseSocial())
                            Controller.getInstance().showDialog(new NotificationDialog(context));
                        else
                            new MsgDialog(context, AppController.getInstance().getSocialErrorMsg()).show();
                    }

                    // "my pages" is the only group label that leaves the drawer open and sends no
                    // analytics event; every other label closes the drawer and logs the click.
                    if (groupList.get(groupPosition) != null && groupList.get(groupPosition).compareToIgnoreCase("my pages") != 0) {
                        closeSlider();
                        AppController.getInstance().postEvent("Slider Menu", "Clicked", groupList.get(groupPosition));
                    }
                    b = true;
                }

                return b;
            }
        });
    }
}
