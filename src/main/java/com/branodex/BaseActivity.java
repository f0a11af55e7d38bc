/*
 * Wraps each subclass layout in a left-side navigation drawer and fills it with a profile header,
 * an expandable menu and a footer of social links and an ad. Taps on menu entries open dialogs or
 * activities. A subclass calls setContentView, which inflates the drawer, builds the slider
 * through initSlider and populateSlider, prepares an alarm broadcast and starts polling the server
 * for a notification count. The isOffline and loggedIn flags decide which header views and menu
 * groups populateSlider shows, and enableOfflineMode sets the first and rebuilds the slider. The
 * alarm is tied to the lifecycle: onPause schedules it and onStart cancels it.
 */
package com.branodex;

import Ads.AdsController;

import adapters.SliderPanelAdapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.squareup.picasso.Picasso;

import dialogs.AboutUsDialog;
import dialogs.ConfirmationDialog;
import dialogs.ContactUsDialog;
import dialogs.FeedbackDialog;
import dialogs.MsgDialog;
import dialogs.MyBookingDialog;
import dialogs.MyCommentsDialog;
import dialogs.MyGroupsDialog;
import dialogs.NotificationDialog;
import dialogs.ServicesStatusDialog;
import dialogs.SubscribeEmailDialog;
import dialogs.TermAndConditionDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import bravilia.LoginRegisterDialog;

import model.AppController;
import model.Controller;

import my_profile.MyProfileDialog;

import offline.OfflineDataDialog;

import org.json.JSONObject;

import payment.PaymentsActivity;

import receiver.AlarmManagerBroadcastReceiver;

import utils.AppPreference;
import utils.CircleTransform;
import utils.Utils;

/**
 * Subclasses must load their layout through setContentView(int), so that the drawer, its listeners
 * and the alarm pending intent exist before onPause or openSlider use them.
 */
public class BaseActivity extends SuperActivity {

    /**
     * Footer link targets, each stored as a view tag. The shared click listener picks a branch by
     * searching the tag text for a keyword such as "facebook" or "youtube".
     */
    public static final String FACEBOOK_PAGE_LINK = "https://www.facebook.com/example-page/?ref=bookmarks";
    public static final String TWITTER_PAGE_LINK = "https://twitter.com/example_handle";
    public static final String INSTAGRAM_PAGE_LINK = "instagram";

    public static final String YOUTUBE_PAGE_LINK = "https://www.youtube.com/channel/UCexampleChannelId000000";

    /**
     * Tag values for the four footer text links. The click listener matches them with contains, so
     * each must stay distinct from the others and from the social keywords.
     */
    public static final String PRIVACY = "txt_privacy";
    public static final String TERMS = "txt_terms";
    public static final String FEEDBACK = "txt_feedback";
    public static final String CONTACT = "txt_contact";
    /**
     * Root of the wrapped layout, found in initSlider. It stays null until setContentView runs,
     * which is why closeSlider and openSlider check it first.
     */
    protected DrawerLayout drawer;
    /**
     * Login state read once when initSlider runs and used by populateSlider. The group click
     * handler reads the preference afresh instead.
     */
    protected boolean loggedIn = false;
    /**
     * Set only by enableOfflineMode. Once true it hides the profile header and changes which menu
     * groups the Controller returns.
     */
    private boolean isOffline;
    /**
     * Set in onDestroy so the notification polling loop stops scheduling itself again.
     */
    private boolean isDestroy;
    /**
     * Assigned in setContentView together with pendingIntent. startAlarm uses it without a check,
     * while cancelAlarm skips the call when it is null.
     */
    private AlarmManager manager;
    private PendingIntent pendingIntent;

    private ExpandableListView expandableList;
    private SliderPanelAdapter mSliderPanelAdapter;

    private TextView txtName;
    private TextView txtEmail;
    private TextView txtAdd;

    private LinearLayout adLayout;
    /**
     * Created lazily and added to adLayout. It stays null when AdsController returns no view, so
     * creation is tried again on the next drawer state change.
     */
    private View adsView;
    private ImageView imgProPic;
    private Handler handler = new Handler();
    /**
     * 1000 * 60 * 1 = 60,000 ms, the wait before each notification count request.
     */
    private long NOTIFICATION_REFRESH_DELAY = 1000 * 60 * 1;

    @SuppressWarnings("deprecation")
    private void initSlider() {
        loggedIn = AppPreference.getInstance(this).isLogin();
        drawer = (DrawerLayout) findViewById(R.id.slide_pane);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int arg0) {
                // The ad view is requested only when none exists yet, so the footer never gets a
                // second copy.
                if (adsView == null) {
                    adsView = AdsController.getInstance().getAdsView(AdsController.Type.ADS_300x250, BaseActivity.this);
                    if (adsView != null) {
                        adLayout.addView(adsView);
                    }
                }
                // Menu rows are refreshed on every drag, open or close, so they reflect the
                // current state when shown.
                mSliderPanelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {

            }

            @Override
            public void onDrawerOpened(View arg0) {

            }

            @Override
            public void onDrawerClosed(View arg0) {

            }
        });
        // Tapping the logo closes the drawer and asks the Controller to dismiss its dialogs,
        // leaving the activity's own screen in view.
        drawer.findViewById(R.id.imgLogo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSlider();
                Controller.getInstance().dismissAllDialog();
            }
        });
        imgProPic = (ImageView) drawer.findViewById(R.id.imgProPic);
        txtName = (TextView) drawer.findViewById(R.id.txtDisplayName);
        txtEmail = (TextView) drawer.findViewById(R.id.txtDisplayEmail);

        expandableList = (ExpandableListView) findViewById(R.id.exp_list_my_link);

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/icon_font.ttf");
        // The footer is inflated with no parent and later added as the list footer. Its sideLayout
        // child hosts the lazily created ad.
        View footerView = getLayoutInflater().inflate(R.layout.side_panel_footer, null);
        adLayout = (LinearLayout) footerView.findViewById(R.id.sideLayout);

        Button btnFacebook = (Button) footerView.findViewById(R.id.btnFacebook);
        Button btnTwitter = (Button) footerView.findViewById(R.id.btnTwiter);
        Button btnInstagram = (Button) footerView.findViewById(R.id.btnInstagram);
        Button btnYouTube = (Button) footerView.findViewById(R.id.btnYouTube);
        txtAdd = (TextView) footerView.findViewById(R.id.txtAdd);

        TextView txtPrivacy = (TextView) footerView.findViewById(R.id.txt_privacy);
        TextView txtTerms = (TextView) footerView.findViewById(R.id.txt_terms);
        TextView txtFeedback = (TextView) footerView.findViewById(R.id.txt_feedback);
        TextView txtContact = (TextView) footerView.findViewById(R.id.txt_contact);

        btnFacebook.setTypeface(typeface);
        btnTwitter.setTypeface(typeface);
        btnInstagram.setTypeface(typeface);
        btnYouTube.setTypeface(typeface);

        btnFacebook.setTag(FACEBOOK_PAGE_LINK);
        btnTwitter.setTag(TWITTER_PAGE_LINK);
        btnInstagram.setTag(INSTAGRAM_PAGE_LINK);

        btnYouTube.setTag(YOUTUBE_PAGE_LINK);

        txtPrivacy.setTag(PRIVACY);
        txtTerms.setTag(TERMS);
        txtFeedback.setTag(FEEDBACK);
        txtContact.setTag(CONTACT);

        // One listener serves all eight footer views. It picks a target from the tag, closes the
        // drawer, then fires a VIEW intent with newUrl.
        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view is disabled while the tap is handled and enabled again at the end, so a
                // second tap is not handled at the same time.
                v.setEnabled(false);
                final String tag = v.getTag().toString();
                final String pageId = "100000000000000";
                final String twitterId = "example_handle";
                String newUrl = tag;
                if (tag.contains("facebook") && Utils.appInstalledOrNot(BaseActivity.this, "com.facebook.katana")) {
                    newUrl = "fb://page/" + pageId;
                } else if (tag.contains("twitter") && Utils.appInstalledOrNot(BaseActivity.this, "com.twitter.android")) {
                    newUrl = "twitter://user?screen_name=" + twitterId;
                } else if (tag.contains("instagram")) {
                    openWhatsApp();
                } else if (tag.contains(PRIVACY)) {
                    new TermAndConditionDialog(BaseActivity.this, false).show();
                } else if (tag.contains(TERMS)) {
                    new TermAndConditionDialog(BaseActivity.this, true).show();
                } else if (tag.contains(FEEDBACK)) {
                    new FeedbackDialog(BaseActivity.this).show();
                } else if (tag.contains(CONTACT)) {
                    new ContactUsDialog(BaseActivity.this).show();
                }

                closeSlider();

                // YouTube links first target the YouTube app package. If that app is missing,
                // ActivityNotFoundException leads to a retry without a package, so any app that
                // can view the URL may open it.
                if (tag.contains("youtube")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.google.android.youtube");
                        intent.setData(Uri.parse(newUrl));
                        BaseActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(newUrl));
                        BaseActivity.this.startActivity(intent);
                    }
                } else {
                    // Other tags get a plain VIEW intent, and a missing handler is ignored.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                        BaseActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }

                v.setEnabled(true);
            }
        };
        btnFacebook.setOnClickListener(clickListener);
        btnTwitter.setOnClickListener(clickListener);
        btnInstagram.setOnClickListener(clickListener);
        btnYouTube.setOnClickListener(clickListener);
        txtPrivacy.setOnClickListener(clickListener);
        txtTerms.setOnClickListener(clickListener);
        txtFeedback.setOnClickListener(clickListener);
        txtContact.setOnClickListener(clickListener);

        // The footer is added before populateSlider sets the adapter on this list.
        expandableList.addFooterView(footerView);

        populateSlider();
    }

    // Opens a WhatsApp chat with a fixed phone number (country code included)
    private void openWhatsApp() {
        PackageManager pm = getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        try {
            String text = "";

            String phoneNumber = "+910000000000";

            // The message text is URL-encoded as UTF-8. encode declares a checked exception, which
            // the catch below absorbs.
            String url = "https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + URLEncoder.encode(text, "UTF-8");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            // The chat is started only when some activity resolves the intent, so nothing happens
            // when the WhatsApp package is not installed.
            if (sendIntent.resolveActivity(pm) != null) {
                startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the text into a SpannableString and replaces each URLSpan with a URLSpanNoUnderline
     * over the same start and end. Links stay clickable but are drawn without an underline. It
     * must run after Linkify has created the spans.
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

    /**
     * Called from onStart. The cancel matches the alarm startAlarm scheduled because both use the
     * same pending intent.
     */
    public void cancelAlarm() {
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Closes the left drawer and refreshes the menu rows. Both steps are skipped when
     * setContentView has not yet built the drawer or adapter.
     */
    protected void closeSlider() {
        if (drawer != null)
            drawer.closeDrawer(Gravity.LEFT);
        if (mSliderPanelAdapter != null)
            mSliderPanelAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the address, the header and the menu. It runs from initSlider and again from
     * enableOfflineMode, and each call builds a new adapter and new list listeners.
     */
    protected void populateSlider() {
        txtAdd.setText(companyAddress);
        // Linkify turns email addresses and phone numbers in the address into URLSpans, which
        // stripUnderlines then restyles.
        Linkify.addLinks(txtAdd, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        stripUnderlines(txtAdd);

        // Offline takes precedence over login, so the header and progress bar are hidden even for
        // a logged-in user.
        if (isOffline) {
            drawer.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
            txtEmail.setVisibility(View.INVISIBLE);
            txtName.setVisibility(View.INVISIBLE);
            imgProPic.setVisibility(View.INVISIBLE);
        } else if (loggedIn) {
            imgProPic.setVisibility(View.VISIBLE);
            txtEmail.setVisibility(View.VISIBLE);
            txtName.setVisibility(View.VISIBLE);
            txtName.setText(AppPreference.getInstance(this).getMyName());

            String comName = AppPreference.getInstance(this).getRwaName();
            String email = AppPreference.getInstance(this).getEmail();

            if (email.length() == 0) {
                email = AppPreference.getInstance(this).getMobile();
            }
            if (!(comName != null && comName.length() > 0)) {
                comName = null;
            }
            if (!(email != null && email.length() > 0)) {
                email = comName;
            } else {
                if (comName != null) {
                    email = comName + "\n" + email;
                }
            }
            txtEmail.setText(email);

            // Picasso loads the stored photo, fitted to the view and cropped by CircleTransform.
            // Both callbacks hide the progress bar, and a failed load shows default_profile
            // instead.
            Picasso.with(this).load(AppPreference.getInstance(this).getPhoto()).fit().transform(new CircleTransform()).into(imgProPic, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    drawer.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    drawer.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
                    imgProPic.setImageDrawable(getResources().getDrawable(R.drawable.default_profile));
                }
            });
        } else {
            drawer.findViewById(R.id.pBar).setVisibility(View.INVISIBLE);
            txtEmail.setVisibility(View.INVISIBLE);
            txtName.setVisibility(View.INVISIBLE);
            imgProPic.setVisibility(View.INVISIBLE);
        }

        // Group titles and child lists both depend on the login and offline flags. The handlers
        // below pick an action by comparing these titles as text, ignoring case.
        ArrayList<String> _Parent = Controller.getInstance().getGroupList(loggedIn, isOffline);

        ArrayList<Object> _Child = Controller.getInstance().getChildList(loggedIn, isOffline);

        expandableList.setDivider(null);
        expandableList.setGroupIndicator(null);
        expandableList.setClickable(true);

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Without a network connection the tap is consumed with a toast and nothing opens.
                if (!AppController.getInstance().isInternetAvailable()) {
                    Utils.showToast(BaseActivity.this, getResources().getString(R.string.please_check_network_connection));
                    return true;
                }
                final SliderPanelAdapter mAdapter = (SliderPanelAdapter) parent.getExpandableListAdapter();
                // Each group's child entry is an ArrayList of titles indexed by childPosition.
                ArrayList<String> childList = (ArrayList<String>) mAdapter.getChild(groupPosition);
                String title = childList.get(childPosition);

                if (title.compareToIgnoreCase("My Profile") == 0) {
                    Controller.getInstance().showDialog(new MyProfileDialog(BaseActivity.this));
                } else if (title.compareToIgnoreCase("My groups") == 0) {
                    if (AppController.getInstance().isUseSocial())
                        Controller.getInstance().showDialog(new MyGroupsDialog(BaseActivity.this,111, -1));
                    else
                        new MsgDialog(BaseActivity.this, AppController.getInstance().getSocialErrorMsg()).show();
                } else if (AppPreference.getInstance(BaseActivity.this).isLogin() && AppPreference.getInstance(BaseActivity.this).getRwaid().length() <= 0) {
                    // Reached only by titles other than My Profile and My groups, when the stored
                    // login is true and getRwaid is empty. The message then replaces every entry
                    // checked below it, so order here decides which items need the RWA id.
                    new MsgDialog(BaseActivity.this, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else if (title.compareToIgnoreCase("My Services") == 0) {
                    Controller.getInstance().showDialog(new ServicesStatusDialog(BaseActivity.this, null));
                } else if (title.compareToIgnoreCase("My Bookings") == 0) {
                    Controller.getInstance().showDialog(new MyBookingDialog(BaseActivity.this));
                } else if (title.compareToIgnoreCase("My Comments") == 0) {
                    Controller.getInstance().showDialog(new MyCommentsDialog(BaseActivity.this));
                } else if (title.compareToIgnoreCase("CHECK POINT") == 0) {
                    new CPListDialog(BaseActivity.this).show();
                } else if (title.compareToIgnoreCase("PAYMENTS") == 0) {
                    startActivity(new Intent(BaseActivity.this, PaymentsActivity.class));
                }
                // Every child tap that gets past the network check closes the drawer and posts a
                // "Slider Menu" event with its title. Returning false leaves the list's default
                // handling in place.
                closeSlider();
                AppController.getInstance().postEvent("Slider Menu", "Clicked", title);
                return false;
            }
        });
        mSliderPanelAdapter = new SliderPanelAdapter(_Parent, _Child);
        mSliderPanelAdapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        expandableList.setAdapter(mSliderPanelAdapter);
        // expandGroup(1) opens the second group after login, so the logged-in group list needs at
        // least two entries.
        if (loggedIn)
            expandableList.expandGroup(1);

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The list is rebuilt from the stored login flag rather than the loggedIn field,
                // and groupPosition indexes it. Its order must therefore match the adapter's
                // groups.
                ArrayList<String> _Parent = Controller.getInstance().getGroupList(AppPreference.getInstance(BaseActivity.this).isLogin(), isOffline);
                // SAVED DATA is checked before the network test, so it opens while offline.
                if (_Parent.get(groupPosition).compareToIgnoreCase("SAVED DATA") == 0) {
                    Controller.getInstance().showDialog(new OfflineDataDialog(BaseActivity.this));
                    closeSlider();
                    return true;
                }

                if (!AppController.getInstance().isInternetAvailable()) {
                    Utils.showToast(BaseActivity.this, getResources().getString(R.string.please_check_network_connection));
                    return true;
                }

                if (_Parent.get(groupPosition).compareToIgnoreCase("log in") == 0) {
                    Controller.getInstance().showDialog(new LoginRegisterDialog(BaseActivity.this, true));

                } else if (_Parent.get(groupPosition).compareToIgnoreCase("log out") == 0) {
                    // The drawer is closed before the confirmation dialog appears.
                    closeSlider();

                    new ConfirmationDialog(BaseActivity.this, new ConfirmationDialog.ActionListener() {

                        @Override
                        public void yes() {
                            // On confirmation the logout request carries the user id, the RWA id,
                            // the push device id and the email. logout runs only when the
                            // response's "error" field equals "success" ignoring case. A missing
                            // field or any other exception is swallowed, and the user stays logged
                            // in.
                            String sUrl = Api.API_LOGOUT(AppPreference.getInstance(BaseActivity.this).getUserId(), AppPreference.getInstance(BaseActivity.this).getRwaid(), Pushwoosh.getInstance().getHwid(), AppPreference.getInstance(BaseActivity.this).getEmail());
                            AppController.getInstance().getJsonObjectDataFromAPI(sUrl, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                            logout();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }, getString(R.string.please_wait));
                        }

                        @Override
                        public void no() {
                        }
                    }, "SURE YOU WANT TO LOG OUT?").show();

                } else if (_Parent.get(groupPosition).compareToIgnoreCase("register") == 0) {
                    Controller.getInstance().showDialog(new LoginRegisterDialog(BaseActivity.this, false));
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("SHARE THE APP") == 0) {
                    // The share text carries a store link built from this app's package name.
                    Utils.share("Please use the link below to download Spidey Manage App on your phone:", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()).toString(), BaseActivity.this);
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("TERMS & CONDITIONS") == 0) {
                    new TermAndConditionDialog(BaseActivity.this, true).show();
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("PRIVACY POLICY") == 0) {
                    new TermAndConditionDialog(BaseActivity.this, false).show();
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("GET THE NEWSLETTER") == 0) {
                    new SubscribeEmailDialog(BaseActivity.this, "slider").show();
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("feedback") == 0) {
                    new FeedbackDialog(BaseActivity.this).show();
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("contact us") == 0) {
                    new ContactUsDialog(BaseActivity.this).show();
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("ABOUT US") == 0) {
                    new AboutUsDialog(BaseActivity.this).show();
                } else if (_Parent.get(groupPosition).compareToIgnoreCase("NOTIFICATION") == 0) {
                    if (AppController.getInstance().isUseSocial())
                        Controller.getInstance().showDialog(new NotificationDialog(BaseActivity.this));
                    else
                        new MsgDialog(BaseActivity.this, AppController.getInstance().getSocialErrorMsg()).show();
                }

                // Every title except "my pages" closes the drawer and posts a "Slider Menu" event.
                // Returning true on every path consumes the click, so tapping a group never
                // triggers the list's default expand or collapse.
                if (_Parent.get(groupPosition) != null && _Parent.get(groupPosition).compareToIgnoreCase("my pages") != 0) {
                    closeSlider();
                    AppController.getInstance().postEvent("Slider Menu", "Clicked", _Parent.get(groupPosition));
                }
                return true;
            }
        });
    }

    /**
     * Sets the offline flag, rebuilds the slider so the offline groups and hidden header apply,
     * then opens the saved data dialog.
     */
    protected void enableOfflineMode() {
        isOffline = true;
        populateSlider();
        Controller.getInstance().showDialog(new OfflineDataDialog(BaseActivity.this));
    }

    /**
     * The keyboard is hidden before the drawer opens so it does not cover the menu.
     */
    protected void openSlider() {
        if (drawer != null) {
            Utils.hideKeyboard(this);
            drawer.openDrawer(Gravity.LEFT);
        }
        if (mSliderPanelAdapter != null)
            mSliderPanelAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isOffline() {
        return isOffline;
    }

    @Override
    public void logout() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Drops the cached home API response for the stored user and RWA id, so the next load fetches
     * it again. isDestroy then stops the polling loop from scheduling another round.
     */
    @Override
    protected void onDestroy() {
        String url = Api.API_HOME(AppPreference.getInstance(BaseActivity.this).getUserId(), AppPreference.getInstance(BaseActivity.this).getRwaid());
        AppController.getInstance().invalidateCache(url);
        isDestroy = true;
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // Any running animation on the ad view is cleared before the window detaches.
        if (adsView != null)
            adsView.clearAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Schedules the repeating alarm whenever the activity pauses. It relies on manager and
     * pendingIntent, which exist only after setContentView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        startAlarm();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cancelAlarm();
    }

    /**
     * Inflates drawer_layout, puts the subclass layout inside its container_layout, installs the
     * whole tree as the content view, and then wires the slider, alarm and polling.
     */
    @Override
    public void setContentView(int layoutResID) {

        DrawerLayout fullView = (DrawerLayout) getLayoutInflater()
                .inflate(R.layout.drawer_layout, null);
        FrameLayout activityContainer = (FrameLayout) fullView
                .findViewById(R.id.container_layout);
        // attachToRoot is true, so the subclass views become children of container_layout
        // directly.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(fullView);

        // initSlider must come after super.setContentView, because its findViewById calls search
        // the installed view tree.
        initSlider();

        manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(BaseActivity.this, AlarmManagerBroadcastReceiver.class);
        // Request code 0 with no flags gives back the same pending intent for this receiver on
        // each call, so cancelAlarm removes the alarm that startAlarm set.
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        updateNotificationCountFromServer();
    }

    /**
     * RTC_WAKEUP fires first at the current time and then every 30 * 60 * 1000 = 1,800,000 ms,
     * waking the device if needed.
     */
    public void startAlarm() {
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30 * 60 * 1000, pendingIntent);

    }

    /**
     * Waits NOTIFICATION_REFRESH_DELAY, requests the count, and schedules the next round only from
     * inside the response listener. Rounds therefore never overlap, and polling continues only
     * while responses arrive and the activity is not destroyed.
     */
    private void updateNotificationCountFromServer() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                String url = Api.API_NOTIFICATION_COUNT(AppPreference.getInstance(BaseActivity.this).getUserId(), AppPreference.getInstance(BaseActivity.this).getRwaid());
                AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // A missing or non-integer "totalnotification" field leaves the
                                // previous notificationCount unchanged.
                                notificationCount = response.getInt("totalnotification");
                            } catch (Exception e) {
                            }
                        }

                        if (!isDestroy) {
                            updateNotificationCountFromServer();
                        }
                    }
                }, null);

            }
        }, NOTIFICATION_REFRESH_DELAY);
    }

    /**
     * A URLSpan that keeps the link's click behaviour but turns the underline off after the parent
     * class has applied its link style.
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
}
