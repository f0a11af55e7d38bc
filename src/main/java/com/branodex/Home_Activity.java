/*
 * Runs the app's home screen. It builds the header, the section tiles, an RWA search box and two
 * image sliders, and it sends launcher shortcuts, push payloads, web links, custom-scheme deep
 * links and share intents to the matching dialog or activity. Page content comes from one home API
 * object, fetched over the network or read back from AppController's cache. init() turns that
 * object into stored preferences, slider pages and billing flags, and update() then recomputes
 * header and tile visibility from AppPreference. Loading starts from login, logout, the home deep
 * link, or a connectivity receiver registered in onCreate that retries until one init() has
 * finished. onDestroy releases the shared singletons and arms a reminder alarm, which the next
 * onCreate cancels.
 */
package com.branodex;

import Ads.AdsController;

import adapters.MySearchableArrayAdapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.Api;

import checkpoint.CPDomesticHelperDialog;
import checkpoint.CPListDialog;
import checkpoint.CPVisitorDialog;

import com.android.volley.Response;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dialogs.BookingDialog;
import dialogs.BookingNotLoginDialog;
import dialogs.DirectoryDialog;
import dialogs.ForumDetailDialog;
import dialogs.GroupDetailDialog;
import dialogs.HelpDialog;
import dialogs.MsgDialog;
import dialogs.MyBookingDialog;
import dialogs.MyGroupsDialog;
import dialogs.NoticeBoardDetailDialog;
import dialogs.NoticeBoardListDialog;
import dialogs.NoticeBoardNotLoginDialog;
import dialogs.NotificationDialog;
import dialogs.OpinionPollDetailDialog;
import dialogs.OpinionPollListDialog;
import dialogs.OpinionPollResultDialog;
import dialogs.RWAListDialog;
import dialogs.RwaDetailDialog;
import dialogs.SearchDialog;
import dialogs.ServiceListDialog;
import dialogs.ServiceNotLoginDialog;
import dialogs.ServicesStatusDialog;
import dialogs.SpideyBuzzDetailDialog;
import dialogs.SpideyBuzzListDialog;
import dialogs.pleaseLoginDialog;

import image_handling.LoadImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import bravilia.LoginRegisterDialog;

import model.AppController;
import model.Controller;
import model.RwaData;

import my_interface.TaskListener;

import my_profile.MyProfileDialog;

import offline.OfflineData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentsActivity;

import receiver.NotificationPublisher;

import utils.AppPreference;
import utils.AppRater;
import utils.CPNotificationFullScreenSetting;
import utils.QuickLinkPanelUpdater;
import utils.Utils;

import views.NoticeSliderView;
import views.PaymentBillView;
import views.PollSliderView;

/**
 * Extends BaseActivity, which supplies loggedIn, drawer, companyAddress, notificationCount,
 * populateSlider and enableOfflineMode. Clicks on the tiles, the header icon, the search button
 * and the notification button all arrive at onClick.
 */
public class Home_Activity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView txt_app_name;
    private TextView txt_rwa_name;
    private TextView txt_flat_no;
    private LinearLayout ll_Notice_Board;
    private LinearLayout ll_Services;
    private LinearLayout ll_Bookings;
    private LinearLayout ll_Directory;
    private LinearLayout ll_Payment;
    private LinearLayout ll_Community;
    private LinearLayout ll_Buzz;
    private LinearLayout ll_Visitor;
    private LinearLayout ll_MyProfile;
    private ImageView btnNotification;
    /**
     * Number of footer slider pages that init() has added, up to and including the bill page.
     * onResume removes index billPaymentPos - 1, so with notice, poll and bill pages the count is
     * 3 and the bill page sits at index 2.
     */
    private int billPaymentPos;
    public ProgressDialog progressDialog;
    /**
     * Set in init() so that the server's "version" is compared with the installed versionCode only
     * once per activity instance, even though init() runs again on every reload.
     */
    private boolean isVersionCodeChaked;
    /**
     * Time of the last back press that showed the exit toast. It stays zero until that first
     * press, and onBackPressed treats zero as no earlier press.
     */
    private long currentTimeInMillis;
    /**
     * isDestroyed makes loadHomePageDataAndRwaList return without loading and is cleared again in
     * onResume. isOpenNotificationFull limits the checkpoint prompt to one per instance.
     * isPageLoadedSuccessfully turns true at the end of init(), after which loadPageFromCache and
     * the receiver stop reloading.
     */
    private boolean isDestroyed, isOpenNotificationFull, isPageLoadedSuccessfully;
    /**
     * Broadcast to NotificationPublisher, cancelled in onCreate and armed in onDestroy. Both calls
     * use an intent to the same receiver with request code 0, so the cancel matches an alarm that
     * an earlier instance set.
     */
    private PendingIntent pendingIntent;
    /**
     * The offline prompt, kept so that goOfflineDialog does not stack a second copy and the
     * connectivity receiver can close it once a network load starts.
     */
    private AlertDialog alertDialog;
    private BroadcastReceiver internetReceiver;

    private SliderLayout centerSliderLayout, footerSliderLayout;
    /**
     * Guards the one-time open and close of the side slider in init(), so later reloads do not
     * replay it.
     */
    private boolean isOpen;
    private QuickLinkPanelUpdater quickLinkPanelUpdater;
    /**
     * Request code for GroupShareActivity; onActivityResult handles a result only when it carries
     * this code.
     */
    public static final int GROUP_SHARE_DATA_ACTIVITY = 111;
    private AutoCompleteTextView edtSearch;
    private ShortcutManager shortcutManager;
    private PaymentBillView paymentBillView;
    /**
     * True only on API 25 and later, and only when no dynamic shortcuts are published yet. It
     * stays false on older devices, so onCreate never builds shortcuts there.
     */
    boolean isColdBoot;
    List<ShortcutInfo> shortcutInfos;

    private int versionCode;
    private String versionName;
    /**
     * Holds "default" or "custom". onCreate sets it after checkMessage has already run, and the
     * visitor route in handelDeepLink reads it.
     */
    private String VMS_FullScreenNotification = "default";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().createDialog(Home_Activity.this);
        setContentView(R.layout.activity_home);
        AppController.getInstance().setContext(Home_Activity.this);
        // Runs before context is assigned and before any view is bound, so a dialog picked by a
        // shortcut Key opens while the layout is still being wired.
        IntentHandlingWithAppShortcuts();
        context = this;

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra("test", "ValueReceived");
        pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels any reminder an earlier instance armed in onDestroy, so the 48-hour alarm fires
        // only if no new home screen is created within that time.
        alarmManager.cancel(pendingIntent);

        if (Build.VERSION.SDK_INT >= 25) {
            shortcutManager = getSystemService(ShortcutManager.class);
            isColdBoot = shortcutManager.getDynamicShortcuts().size() == 0;
        }
        // Builds the shortcuts only on the first run with an empty set. Afterwards login() and
        // logout() replace them.
        if (isColdBoot) {
            createDynamicShortcut();
        }

        edtSearch = (AutoCompleteTextView) findViewById(R.id.edtAutoSearch);
        // Three triggers share search(): the keyboard's search action, picking an autocomplete
        // suggestion, and the search button.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                // Returning false leaves any other editor action to the widget's default handling.
                return false;
            }
        });
        edtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search();
            }
        });
        // Must be built before ClickListnerofIcons runs, because the update() call at the end of
        // that method uses quickLinkPanelUpdater.
        quickLinkPanelUpdater = new QuickLinkPanelUpdater(Home_Activity.this, loggedIn, (TableLayout) findViewById(R.id.header_link_panel));

        ClickListnerofIcons();
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        // checkMessage handles push extras or a data URI on the launching intent, then
        // handleIntent handles ACTION_VIEW and ACTION_SEND. A VIEW intent that carries data is
        // therefore seen by both.
        initPushNotification();
        handleIntent();

        try {
            // init() uses versionCode for its upgrade check. If the package lookup fails it stays
            // 0, and any positive server version then brings up the prompt.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }

        // Registered once and kept until onDestroy, unlike the receivers toggled in onResume and
        // onPause.
        registerInternetReceiver();

        Intent intent = getIntent();
        // A visitor push sent with the CheckPoint_VMS extra goes straight to
        // VisitorApproveDenyActivity with the raw payload. By this point checkMessage has already
        // routed the same payload while the flag still held "default".
        if (intent.hasExtra("CheckPoint_VMS") && intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            Log.d("VMS_FullScreenNoti", "custom");
            String CheckPoint_VMS = intent.getStringExtra("CheckPoint_VMS");

            VMS_FullScreenNotification = "custom";
            String title = null;
            Bundle bundle = intent.getExtras();
            title = bundle.getString("PUSH_RECEIVE_EVENT");
            Intent i = new Intent(getApplicationContext(), VisitorApproveDenyActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("PUSH_RECEIVE_EVENT", title);
            startActivity(i);
        } else {
            Log.d("VMS_FullScreenNoti", "default");
            VMS_FullScreenNotification = "default";
        }
    }

    private void createDynamicShortcut() {
        if (Build.VERSION.SDK_INT >= 25) {
            // setDynamicShortcuts replaces the whole published set: three section shortcuts when
            // logged in, otherwise a single login shortcut.
            shortcutManager = getSystemService(ShortcutManager.class);
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                shortcutManager.setDynamicShortcuts(createShortcutAfterLogin());
            } else {
                shortcutManager.setDynamicShortcuts(Arrays.asList(createShortcutBeforeLogin()));
            }
        }
    }

    private void removeDynamicShortcut() {
        if (Build.VERSION.SDK_INT >= 25) {
            // Relies on shortcutManager having been set by onCreate or createDynamicShortcut under
            // the same API 25 check.
            shortcutManager.removeAllDynamicShortcuts();
        }
    }

    /**
     * Each shortcut reopens SplashScreen with FLAG_ACTIVITY_CLEAR_TASK and a "Key" extra naming a
     * section, using the same Key values that IntentHandlingWithAppShortcuts matches. Its only
     * caller runs it under an API 25 check.
     */
    private List<ShortcutInfo> createShortcutAfterLogin() {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutInfo shortcutSecond = new ShortcutInfo.Builder(this, "jack")
                    .setShortLabel(getString(R.string.services))
                    .setLongLabel(getString(R.string.services))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_next))
                    .setIntent(new Intent(Intent.ACTION_VIEW, null, this, SplashScreen.class)
                            .putExtra("Key", "Services")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build();

            ShortcutInfo shortcutThird = new ShortcutInfo.Builder(this, "jill")
                    .setShortLabel(getString(R.string.notice_board))
                    .setLongLabel(getString(R.string.notice_board))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_next))
                    .setIntent(new Intent(Intent.ACTION_VIEW, null, this, SplashScreen.class)
                            .putExtra("Key", "NoticeBoard")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build();

            ShortcutInfo shortcutFourth = new ShortcutInfo.Builder(this, "jon")
                    .setShortLabel(getString(R.string.buzz))
                    .setLongLabel(getString(R.string.buzz))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_next))
                    .setIntent(new Intent(Intent.ACTION_VIEW, null, this, SplashScreen.class)
                            .putExtra("Key", "Buzz")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build();
            // A new list is built on each call: index 0 is services, 1 the notice board and 2
            // buzz.
            shortcutInfos = new ArrayList<>();
            shortcutInfos.add(0, shortcutSecond);
            shortcutInfos.add(1, shortcutThird);
            shortcutInfos.add(2, shortcutFourth);

        }
        return shortcutInfos;
    }

    private ShortcutInfo createShortcutBeforeLogin() {
        ShortcutInfo shortcut = null;
        // Below API 25 this returns null. Its only caller wraps the result after its own API 25
        // check.
        if (Build.VERSION.SDK_INT >= 25) {
            shortcut = new ShortcutInfo.Builder(this, "jac")
                    .setShortLabel(getString(R.string.log_in))
                    .setLongLabel(getString(R.string.log_in))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_next))
                    .setIntent(new Intent(Intent.ACTION_VIEW, null, this, SplashScreen.class)
                            .putExtra("Key", "Login")
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build();
        }
        return shortcut;
    }

    /**
     * This reads the "Key" extra that the shortcuts built above put, and matches it against these
     * five values ignoring case.
     */
    private void IntentHandlingWithAppShortcuts() {
        Intent intent = getIntent();
        // "Social" and "Login" both open the login dialog. A Key that matches none of the values,
        // or a missing extra, opens nothing.
        if (intent.hasExtra("Key")) {
            if (intent.getStringExtra("Key").equalsIgnoreCase("Social"))
                Controller.getInstance().showDialog(new LoginRegisterDialog(this, true));
            else if (intent.getStringExtra("Key").equalsIgnoreCase("Buzz"))
                Controller.getInstance().showDialog(new SpideyBuzzListDialog(this));
            else if (intent.getStringExtra("Key").equalsIgnoreCase("NoticeBoard"))
                Controller.getInstance().showDialog(new NoticeBoardListDialog(this));
            else if (intent.getStringExtra("Key").equalsIgnoreCase("Services"))
                Controller.getInstance().showDialog(new ServiceListDialog(this));
            else if (intent.getStringExtra("Key").equalsIgnoreCase("Login"))
                Controller.getInstance().showDialog(new LoginRegisterDialog(this, true));
        }
    }

    /**
     * When offline it shows a toast and keeps the typed text. Online with an empty box it does
     * nothing. Otherwise the text goes to SearchDialog and the box is cleared, so the next search
     * starts empty.
     */
    private void search() {
        if (!AppController.getInstance().isInternetAvailable()) {
            Utils.showToast(Home_Activity.this, getResources().getString(R.string.please_check_network_connection));
        } else {
            if (edtSearch.getText().length() > 0) {
                Controller.getInstance().showDialog(new SearchDialog(this, edtSearch.getText().toString()));
                edtSearch.setText("");
            }
        }

    }

    /**
     * Binds the header views and tiles to onClick, then calls update() so their visibility matches
     * the stored login state before any page data arrives.
     */
    private void ClickListnerofIcons() {

        txt_app_name = (TextView) findViewById(R.id.txt_app_name);
        txt_rwa_name = (TextView) findViewById(R.id.txt_rwa_name);
        txt_flat_no = (TextView) findViewById(R.id.txt_flat_no);

        btnNotification = (ImageView) findViewById(R.id.btnNotification);
        btnNotification.setOnClickListener(this);

        ll_Notice_Board = (LinearLayout) findViewById(R.id.ll_Notice_Board);
        ll_Notice_Board.setOnClickListener(this);

        ll_Services = (LinearLayout) findViewById(R.id.ll_Services);
        ll_Services.setOnClickListener(this);

        ll_Services = (LinearLayout) findViewById(R.id.ll_Services);
        ll_Services.setOnClickListener(this);

        ll_Bookings = (LinearLayout) findViewById(R.id.ll_Bookings);
        ll_Bookings.setOnClickListener(this);

        ll_Directory = (LinearLayout) findViewById(R.id.ll_Directory);
        ll_Directory.setOnClickListener(this);

        ll_Community = (LinearLayout) findViewById(R.id.ll_Community);
        ll_Community.setOnClickListener(this);

        ll_Buzz = (LinearLayout) findViewById(R.id.ll_Buzz);
        ll_Buzz.setOnClickListener(this);

        ll_Visitor = (LinearLayout) findViewById(R.id.ll_Visitor);
        ll_Visitor.setOnClickListener(this);

        ll_Payment = (LinearLayout) findViewById(R.id.ll_Payment);
        ll_Payment.setOnClickListener(this);

        ll_MyProfile = (LinearLayout) findViewById(R.id.ll_MyProfile);
        ll_MyProfile.setOnClickListener(this);

        update();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View v) {
        // Most tiles apply one gate: a logged-in user with an empty stored RWA id gets the
        // waiting-for-verification message, a logged-out user gets that section's not-logged-in
        // dialog, and a logged-in user with an RWA id gets the section itself.
        switch (v.getId()) {
            case R.id.ll_Notice_Board:
                if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                    new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else {
                    if (AppPreference.getInstance(context).isLogin())
                        Controller.getInstance().showDialog(new NoticeBoardListDialog(context));
                    else
                        new NoticeBoardNotLoginDialog(context).show();

                    getResources().getString(R.string.notice_board);
                }
                break;

            case R.id.ll_Services:
                if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {

                    new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else {
                    if (AppPreference.getInstance(context).isLogin())
                        Controller.getInstance().showDialog(new ServiceListDialog(context));
                    else
                        new ServiceNotLoginDialog(context).show();

                    getResources().getString(R.string.services);
                }
                break;

            case R.id.ll_Bookings:
                if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                    new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else {
                    if (AppPreference.getInstance(context).isLogin())
                        Controller.getInstance().showDialog(new BookingDialog(context));
                    else
                        new BookingNotLoginDialog(context).show();
                    getResources().getString(R.string.bookings);
                }
                break;

            case R.id.ll_Directory:
                if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                    new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else {
                    if (AppPreference.getInstance(context).isLogin())
                        Controller.getInstance().showDialog(new DirectoryDialog(context));
                    else
                        new pleaseLoginDialog(context, null).show();
                    getResources().getString(R.string.directory);
                }
                break;

            case R.id.ll_Community:
                // Community and Buzz open with no login or RWA check.
                Controller.getInstance().showDialog(new RWAListDialog(context));
                getResources().getString(R.string.rwa);
                break;

            case R.id.ll_Buzz:
                Controller.getInstance().showDialog(new SpideyBuzzListDialog(context));
                getResources().getString(R.string.spidey_pick);
                break;
            case R.id.ll_Visitor:
                // Visitor and Payment apply only the unverified-account check. A logged-out user
                // fails the isLogin() half of the condition and reaches the section directly.
                if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                    new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else {
                    new CPListDialog(context).show();
                }
                break;

            case R.id.ll_Payment:
                if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                    new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood!").show();
                } else {
                    startActivity(new Intent(context, PaymentsActivity.class));
                }
                break;
            case R.id.ll_MyProfile:
                // The login prompt shows only when the user is logged out and no RWA id is stored.
                // A logged-out user with a stored id, or any logged-in user, gets the profile
                // dialog.
                if (!AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() <= 0) {
                    new pleaseLoginDialog(context, null).show();
                } else {
                    Controller.getInstance().showDialog(new MyProfileDialog(context));
                }

                break;
            case R.id.img_spidey_icon:
                openSlider();
                break;
            case R.id.btnSearch:
                search();
                break;
            case R.id.btnNotification:
                // init() sets the social flag and its message from "displaysocial" and
                // "displaysocialmessage"; the value "1" enables the notification list.
                if (AppController.getInstance().isUseSocial()) {
                    Controller.getInstance().showDialog(new NotificationDialog(context));
                } else {
                    new MsgDialog(context, AppController.getInstance().getSocialErrorMsg()).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Disposes the shared singletons, sliders and dialogs, then arms the reminder and drops
        // the connectivity receiver.
        OfflineData.getInstance(Home_Activity.this).dispose();
        RwaData.getInstance().dispose();
        // Once set, any later call to loadHomePageDataAndRwaList returns without starting a load.
        isDestroyed = true;
        HelpDialog.getInstance(this).dispose();
        // the sliders only exist once the home page data has been loaded
        if (footerSliderLayout != null)
            footerSliderLayout.removeAllSliders();
        if (centerSliderLayout != null)
            centerSliderLayout.removeAllSliders();
        Controller.getInstance().dismissAllDialog();
        Controller.getInstance().dispose();
        LoadImage.getInstance(this).dispose();
        AdsController.getInstance().dispose();

        // 48 h × 60 min × 60 s × 1000 ms = 172,800,000 ms from now on the elapsed-realtime clock.
        scheduleNotification(48 * 60 * 60 * 1000);

        // Nulled after unregistering so it is never unregistered twice; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (internetReceiver != null) {
            unregisterReceiver(internetReceiver);
            internetReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        // Only checkMessage runs for a new intent. Shortcut Key extras and ACTION_SEND shares are
        // read only in onCreate.
        checkMessage(intent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the press first and closes without starting the exit window.
        if (drawer != null && drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else if (currentTimeInMillis != 0 && System.currentTimeMillis() - currentTimeInMillis <= 2000) {
            // second press within two seconds exits
            isDestroyed = true;
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Press once again to exit", Toast.LENGTH_SHORT).show();
            // Records the toast press. Example: a press at 10,000 ms followed by one at 11,500 ms
            // exits (1,500 ≤ 2,000), while a second press at 12,500 ms shows the toast again and
            // restarts the window.
            currentTimeInMillis = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        // Cleared first so that loads requested from this resume on are allowed again.
        isDestroyed = false;
        super.onResume();
        registerReceivers();
        AppController.getInstance().postScreen("Home Screen");

        // Both are non-null only after init() has built the footer with a bill page. A bill amount
        // of zero now removes that page. Example: notice, poll and bill pages give billPaymentPos
        // 3, so index 2 goes; with no poll page it is 2, so index 1 goes.
        if (footerSliderLayout != null && paymentBillView != null) {

            if (AppController.getInstance().getBillAmount() > 0)
                paymentBillView.update();
            else {
                footerSliderLayout.removeSliderAt(billPaymentPos - 1);
                // Cleared so that a later resume does not remove another page at the same index.
                paymentBillView = null;
            }
        }
        // Login state is read again from AppPreference, so a login or logout made elsewhere shows
        // on return.
        update();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Cancels queued Volley requests whose tag is this activity, so their listeners are not
        // delivered after the screen stops.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        LoadImage.getInstance(this).dispose();
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceivers();
        // The progress dialog is dismissed in onPause, onStop and onDestroy, and each clears the
        // field, so the later two find null.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    @Nullable
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }



    private void initPushNotification() {
        checkMessage(getIntent());
    }

    public void registerReceivers() {
    }

    public void unregisterReceivers() {
    }


    /**
     * Recomputes the header and tiles from AppPreference and AppController. ClickListnerofIcons,
     * onResume, init(), login and logout all call it, so it reads whatever flags the last page
     * load stored.
     */
    public void update() {
        // Refreshes the inherited loggedIn flag that QuickLinkPanelUpdater also receives.
        loggedIn = AppPreference.getInstance(this).isLogin();
        quickLinkPanelUpdater.update(loggedIn);
        populateSlider();
        Controller.getInstance().updateSlider();

        // An account with an RWA id shows the RWA name and street. Any other state shows the app
        // name and hides Payment, Visitor and the notification button.
        if (AppPreference.getInstance(context).isLogin() && AppPreference.getInstance(context).getRwaid().length() > 0) {
            txt_app_name.setVisibility(View.GONE);
            txt_rwa_name.setVisibility(View.VISIBLE);
            txt_flat_no.setVisibility(View.VISIBLE);
            btnNotification.setVisibility(View.VISIBLE);
            txt_rwa_name.setText(AppPreference.getInstance(context).getRwaName());
            txt_flat_no.setText(AppPreference.getInstance(context).getStreetName());
        } else {
            ll_Payment.setVisibility(View.GONE);
            ll_Visitor.setVisibility(View.GONE);
            txt_app_name.setVisibility(View.VISIBLE);
            txt_rwa_name.setVisibility(View.GONE);
            txt_flat_no.setVisibility(View.GONE);
            btnNotification.setVisibility(View.GONE);

        }

        // These last two checks run after the branch above and decide the final visibility of
        // Visitor and Payment. Example: a logged-out user with is_finance true from the last load
        // still sees Payment, and a user with an RWA id but checkpoint off does not see Visitor.
        if (AppPreference.getInstance(AppController.getGlobalContext()).getRwaid().length() > 0 && AppPreference.getInstance(AppController.getGlobalContext()).checkpointActive())
            ll_Visitor.setVisibility(View.VISIBLE);
        else
            ll_Visitor.setVisibility(View.GONE);

        if (AppController.getInstance().is_finance() || AppController.getInstance().is_billing()) {
            ll_Payment.setVisibility(View.VISIBLE);
        } else {
            ll_Payment.setVisibility(View.GONE);
        }
    }


    private void goOfflineDialog() {
        // If the prompt is already showing, no second one is built.
        if (alertDialog == null || !alertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Home_Activity.this);
            // The wording depends on connectivity at this moment: online shows the check-network
            // text, offline asks whether to wait. Leaving the prompt open waits for the receiver,
            // which closes it when a network load starts.
            builder.setMessage(AppController.getInstance().isInternetAvailable() ? getString(R.string.please_check_network_connection) : "Wait for Network?")
                    .setPositiveButton("Go Offline", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            enableOfflineMode();
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void handleIntent() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A VIEW intent's data goes to handelDeepLink unchanged.
        if (Intent.ACTION_VIEW.equals(action)) {
            openUrl(intent.getData());
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            Intent intent1 = new Intent(Home_Activity.this, GroupShareActivity.class);
            intent1.putExtra("isGroup", true);
            intent1.setAction(action);
            intent1.setType(type);
            intent1.putExtra(android.content.Intent.EXTRA_STREAM, (Parcelable) intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
            startActivityForResult(intent1, GROUP_SHARE_DATA_ACTIVITY);
        }
    }

    private void openUrl(Uri uri) {
        handelDeepLink(uri);
    }

    public void handelDeepLink(Uri uri) {
        String path = uri.getHost();
        Log.d("VMS_FullScreenNoti", "DeeplinkClick");
        if (path.compareToIgnoreCase("upgrade") == 0) {
            String version = uri.getQueryParameter("version");
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // Example: version=120 with 115 installed opens the store. A missing or
                // non-numeric version throws NumberFormatException, which is caught and printed.
                if (versionCode < Integer.parseInt(version))
                    Utils.launchPlayStore(Home_Activity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (path.compareToIgnoreCase("spideybuzz") == 0) {
            String buzzId = uri.getQueryParameter("id");
            Controller.getInstance().showDialog(new SpideyBuzzDetailDialog(Home_Activity.this, buzzId));
        } else if (path.compareToIgnoreCase("home") == 0) {
            // Reloads even when a page is already shown; this path does not check
            // isPageLoadedSuccessfully.
            loadHomePageDataAndRwaList();
        } else if (path.compareToIgnoreCase("login") == 0) {
            Controller.getInstance().showDialog(new LoginRegisterDialog(Home_Activity.this, true));
        } else if (path.compareToIgnoreCase("rwa") == 0 || path.compareToIgnoreCase("community") == 0) {
            Bundle b = new Bundle();
            b.putString("detailPageApiUrl", "rwadetails_" + uri.getQueryParameter("id") + ".json");
            Controller.getInstance().showDialog(new RwaDetailDialog(Home_Activity.this, b));
        } else if (path.compareToIgnoreCase("noticeboard") == 0) {
            // Logged-in users get the notice list; others get the not-logged-in notice dialog.
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                Bundle b = new Bundle();
                b.putString("detailPageApiUrl", "noticedetails_" + uri.getQueryParameter("id") + ".json");
                Controller.getInstance().showDialog(new NoticeBoardListDialog(Home_Activity.this));
            } else {
                Controller.getInstance().showDialog(new NoticeBoardNotLoginDialog(Home_Activity.this));
            }
        } else if (path.compareToIgnoreCase("poll") == 0) {
            if (AppPreference.getInstance(Home_Activity.this).isLogin())
                Controller.getInstance().showDialog(new OpinionPollListDialog(Home_Activity.this));
            else
                new pleaseLoginDialog(Home_Activity.this, null).show();
        } else if (path.compareToIgnoreCase("noticefeedback") == 0) {
            Bundle b = new Bundle();
            // The detail URL carries the notice id plus the stored RWA and user ids. commentId and
            // commentParentId pass through as given and are null when absent from the URI.
            b.putString("detailPageApiUrl", "notice_detail.php?notice_id=" + uri.getQueryParameter("id") + "&rwa_id=" + AppPreference.getInstance(Home_Activity.this).getRwaid() + "&user_id=" + AppPreference.getInstance(Home_Activity.this).getUserId());
            b.putString("commentId", uri.getQueryParameter("commentId"));
            b.putString("commentParentId", uri.getQueryParameter("commentParentId"));
            Controller.getInstance().showDialog(new NoticeBoardDetailDialog(Home_Activity.this, b));
        } else if (path.compareToIgnoreCase("group") == 0) {
            Bundle b = new Bundle();
            // Same pattern for groups: the group id and stored user id go into the detail URL, and
            // the comment ids pass through.
            b.putString("detailPageApiUrl", "groupdetail.php?groupid=" + uri.getQueryParameter("id") + "&userid=" + AppPreference.getInstance(Home_Activity.this).getUserId());
            b.putString("commentId", uri.getQueryParameter("commentId"));
            b.putString("commentParentId", uri.getQueryParameter("commentParentId"));
            Controller.getInstance().showDialog(new GroupDetailDialog(Home_Activity.this, b));
        } else if (path.compareToIgnoreCase("forum") == 0) {
            Bundle b = new Bundle();
            b.putString("detailPageApiUrl", "forumdetail.php?forumid=" + uri.getQueryParameter("id") + "&userid=" + AppPreference.getInstance(Home_Activity.this).getUserId());
            b.putString("commentId", uri.getQueryParameter("commentId"));
            b.putString("commentParentId", uri.getQueryParameter("commentParentId"));
            Controller.getInstance().showDialog(new ForumDetailDialog(Home_Activity.this, b, null));
        } else if (path.compareToIgnoreCase("mygroup") == 0) {
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                Controller.getInstance().showDialog(new MyGroupsDialog(Home_Activity.this, 222, -1));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }
        } else if (path.compareToIgnoreCase("mybooking") == 0) {
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                Controller.getInstance().showDialog(new MyBookingDialog(Home_Activity.this));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }
        } else if (path.compareToIgnoreCase("domestic_visitor") == 0) {
            // domestic_visitor and checkpoint both open the domestic helper dialog with the URI's
            // id.
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                Controller.getInstance().showDialog(new CPDomesticHelperDialog(Home_Activity.this, uri.getQueryParameter("id")));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }
        } else if (path.compareToIgnoreCase("checkpoint") == 0) {
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                Controller.getInstance().showDialog(new CPDomesticHelperDialog(Home_Activity.this, uri.getQueryParameter("id")));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }
        } else if (path.compareToIgnoreCase("visitor") == 0) {
            // The visitor dialog opens unless the flag equals "CustomSound" ignoring case. While
            // checkMessage runs inside onCreate the flag still holds its initial "default".
            if (VMS_FullScreenNotification.compareToIgnoreCase("CustomSound") != 0) {
                Log.d("VMS_FullScreenNoti", VMS_FullScreenNotification);
                if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                    Controller.getInstance().showDialog(new CPVisitorDialog(Home_Activity.this, uri.getQueryParameter("id"), null));
                } else {
                    new pleaseLoginDialog(Home_Activity.this, null).show();
                }
            }
        } else if (path.compareToIgnoreCase("myservices") == 0) {
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                Controller.getInstance().showDialog(new ServicesStatusDialog(Home_Activity.this, null, uri.getQueryParameter("id")));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }
        } else if (path.compareToIgnoreCase("myaccount") == 0) {
            // myaccount and paymenthistory both open PaymentsActivity for logged-in users.
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                startActivity(new Intent(Home_Activity.this, PaymentsActivity.class));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }

        } else if (path.compareToIgnoreCase("paymenthistory") == 0) {
            if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                startActivity(new Intent(Home_Activity.this, PaymentsActivity.class));
            } else {
                new pleaseLoginDialog(Home_Activity.this, null).show();
            }
        }
    }

    /**
     * Applies one home API object, from the network or the cache. It stores account and billing
     * flags, rebuilds the footer with notice, poll and bill pages, adds ads for logged-out users,
     * and starts both sliders. It also runs the once-per-instance slider peek, update check and
     * checkpoint prompt. Each section has its own try, so a bad notice still leaves the poll and
     * bill pages.
     */
    private void init(JSONObject object) {
        AdsController.getInstance().load(Home_Activity.this);
        centerSliderLayout = (SliderLayout) findViewById(R.id.slider);
        centerSliderLayout.removeAllSliders();
        // A missing or mistyped key stops this block at that key and shows the exception message
        // as a toast. populateSlider and update() are then skipped, while the later sections still
        // run with the values stored before.
        try {
            AppController.getInstance().setUseSocial(object.getString("displaysocial").compareToIgnoreCase("1") == 0, object.getString("displaysocialmessage"));
            AppPreference.getInstance(Home_Activity.this).setIsAllowedToAddMembers(object.getBoolean("is_allowed_add_member"));
            AppPreference.getInstance(Home_Activity.this).setRwaData(object.getString("rwaid"), object.getString("rwaname"), object.getString("streetname"));
            AppPreference.getInstance(Home_Activity.this).setCheckPoint(object.getBoolean("is_allowed_checkpoint"));
            // amount_to_pay arrives as a string. Its float value decides below whether a bill page
            // is added, and in onResume whether that page stays.
            AppController.getInstance().setBillAmount(Float.parseFloat(object.getString("amount_to_pay")));
            AppController.getInstance().setBillDates("", object.getString("payment_due_date"));
            AppController.getInstance().setBillingConditions(object.getBoolean("is_finance"), object.getBoolean("is_billing"), object.getBoolean("is_online_payment"));
            AppPreference.getInstance(Home_Activity.this).setParent(object.getBoolean("is_parent"));
            companyAddress = object.getString("contact_address");
            // A logged-in user that the server reports as gone ("user_exist" equal to "false") is
            // logged out, and logout() itself starts another page load.
            if (AppPreference.getInstance(this).isLogin() && object.has("user_exist") && object.getString("user_exist").equalsIgnoreCase("false")) {
                Toast.makeText(this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
                logout();
            }
            if (object.has("totalnotification")) {
                notificationCount = object.getInt("totalnotification");
            }
            populateSlider();
            update();
        } catch (Exception e) {
            Utils.showToast(Home_Activity.this, e.getMessage());
        }

        // footer slider
        footerSliderLayout = (SliderLayout) findViewById(R.id.sliderFooter);
        footerSliderLayout.removeAllSliders();
        // Reset together with the footer so the count below matches the pages added in this call
        // only.
        billPaymentPos = 0;
        paymentBillView = null;

        // notice slider
        try {
            // A missing notice, or any missing field in it, lands in the catch. No notice page is
            // added and billPaymentPos stays unchanged.
            JSONObject o = (JSONObject) object.get("notice");
            final Bundle b = new Bundle();
            b.putString("id", o.getString("id"));
            b.putString("title", o.getString("title"));
            b.putString("desc", o.getString("desc"));
            b.putString("image", o.getString("image"));
            b.putString("releaseYear", o.getString("releaseYear"));
            b.putString("icon", o.getString("icon"));
            b.putString("genre", o.getString("genre"));
            b.putString("status", "active");
            b.putString("detailPageApiUrl", o.getString("url"));
            Log.d("detailPageApiUrl", o.getString("url"));
            NoticeSliderView slider = new NoticeSliderView(Home_Activity.this);
            slider.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    if (!AppController.getInstance().isInternetAvailable()) {
                        Utils.showToast(Home_Activity.this, getResources().getString(R.string.please_check_network_connection));
                    } else {
                        Controller.getInstance().showDialog(new NoticeBoardDetailDialog(Home_Activity.this, slider.getBundle()));
                        AppController.getInstance().postEvent("Slider", "Clicked", "Notice Board");
                    }
                }
            });
            slider.bundle(b);
            billPaymentPos++;
            footerSliderLayout.addSlider(slider);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // poll slider
        try {
            // The poll is skipped when its key is absent or holds an empty string instead of an
            // object.
            if (object.has("poll") && !(object.get("poll").equals(""))) {
                JSONObject o = (JSONObject) object.get("poll");
                final Bundle b = new Bundle();
                b.putString("id", o.getString("id"));
                b.putString("title", o.getString("title"));
                b.putString("startPoll", o.getString("startPoll"));
                b.putString("endPoll", o.getString("endPoll"));
                b.putString("image", o.getString("image"));
                b.putString("genre", o.getString("genre"));
                b.putString("detailPageApiUrl", o.getString("url"));
                b.putBoolean("votedStatus", o.getBoolean("votedstatus"));
                PollSliderView pollView = new PollSliderView(Home_Activity.this);
                pollView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(final BaseSliderView slider) {
                        if (!AppController.getInstance().isInternetAvailable()) {
                            Utils.showToast(Home_Activity.this, getResources().getString(R.string.please_check_network_connection));
                        } else {
                            if (!AppPreference.getInstance(Home_Activity.this).isLogin()) {
                                new pleaseLoginDialog(Home_Activity.this, null).show();
                            } else {
                                // An expired poll shows results, VOTED_EARLIER or NOT_VOTED
                                // according to the slider's isVoted flag. An open poll already
                                // voted on shows results; otherwise the vote dialog opens, and its
                                // callback sets votedStatus so a later click on this page shows
                                // results.
                                if (Utils.isExpire(b.getString("endPoll"))) {
                                    Controller.getInstance().showDialog(new OpinionPollResultDialog(Home_Activity.this, slider.getBundle(), slider.getBundle().getBoolean("isVoted") ? OpinionPollResultDialog.RESULT_STATE.VOTED_EARLIER : OpinionPollResultDialog.RESULT_STATE.NOT_VOTED));
                                } else {
                                    if (slider.getBundle().getBoolean("votedStatus")) {
                                        Controller.getInstance().showDialog(new OpinionPollResultDialog(Home_Activity.this, b, OpinionPollResultDialog.RESULT_STATE.AFTER_VOTE));
                                    } else {
                                        Controller.getInstance().showDialog(new OpinionPollDetailDialog(Home_Activity.this, slider.getBundle(), new OpinionPollDetailDialog.CallBack() {
                                            @Override
                                            public void onVote() {
                                                slider.getBundle().putBoolean("votedStatus", true);
                                            }
                                        }));
                                    }
                                }
                                AppController.getInstance().postEvent("Slider", "Clicked", "Opinion Poll");
                            }
                        }
                    }
                });
                pollView.bundle(b);
                billPaymentPos++;
                footerSliderLayout.addSlider(pollView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Added last among the page's own slides, so its index is billPaymentPos - 1: a notice
        // plus a bill gives 2 and index 1.
        if(AppController.getInstance().getBillAmount()>0){
            try {
                paymentBillView=new PaymentBillView(this);
                paymentBillView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        startActivity(new Intent(Home_Activity.this, PaymentsActivity.class));

                        AppController.getInstance().postEvent("Slider", "Clicked", "Payment");
                    }
                });
                billPaymentPos++;
                footerSliderLayout.addSlider(paymentBillView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Starts with Fade and no indicator. The delayed runnable below switches to Tablet and
        // starts cycling every 5,000 ms.
        footerSliderLayout.setPresetTransformer(SliderLayout.Transformer.Fade);
        footerSliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        footerSliderLayout.setDuration(5000);
        footerSliderLayout.setClickable(false);

        // Ads go in only for logged-out users and only after the page's own slides, so they never
        // shift the bill page's index.
        if (!AppPreference.getInstance(this).isLogin())
            addAdsViews();
        // Each load rebuilds the RWA suggestions from RwaData.
        initializeRWAList();

        // After 1,800 ms both sliders switch transformers, redraw and start auto-cycling.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                centerSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                footerSliderLayout.setPresetTransformer(SliderLayout.Transformer.Tablet);
                centerSliderLayout.invalidate();
                footerSliderLayout.invalidate();
                footerSliderLayout.startAutoCycle();
                centerSliderLayout.startAutoCycle();
            }
        }, 1800);

        // On this instance's first load the side slider opens after 200 ms and closes 1,800 ms
        // later. The rating check then runs, and 300 ms after that the interstitial is requested,
        // about 2.3 s after init().
        if (!isOpen) {
            isOpen = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openSlider();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeSlider();

                            AppRater.app_launched(Home_Activity.this);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdsController.getInstance().showInterstitialAd(Home_Activity.this);
                                }
                            }, 300);
                        }
                    }, 1800);
                }
            }, 200);
        }


        // Runs once per instance. If the server's version exceeds the installed versionCode (for
        // example 42 against 40), the prompt opens the Play Store app, or the web store page when
        // no app handles the store URI.
        if (!isVersionCodeChaked) {
            isVersionCodeChaked = true;
            try {
                int newVersion = Integer.parseInt(object.getString("version"));
                if (versionCode < newVersion) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Home_Activity.this);
                    builder.setMessage("There is newer version of this application available, click OK to upgrade now?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Try Google play
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + getPackageName() + "&rdid=" + getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        // Market (Google play) app seems not installed, let's try to open a webbrowser
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&rdid=" + getPackageName())));
                                    }

                                }
                            }).setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs once per instance, for users with an active checkpoint and an RWA id: the side
        // slider is closed and CPNotificationFullScreenSetting receives this activity.
        if (AppPreference.getInstance(this).checkpointActive() && AppPreference.getInstance(this).getRwaid().length() > 0 && !isOpenNotificationFull) {
            isOpenNotificationFull = true;
            closeSlider();
            Log.d("HomePage", "HomePage");
            CPNotificationFullScreenSetting.app_launched(Home_Activity.this);
        }
        // From here on, loadPageFromCache and the connectivity receiver stop reloading the page.
        isPageLoadedSuccessfully = true;
    }

    private void addAdsViews() {
        // Checks every 1,800 ms by posting itself again until AdsController reports its ads
        // loaded. Each retry is a new post on the main thread, not a nested call. Then bottom ads
        // go to the footer, centre ads to the centre slider, and one AdMob banner page to the
        // footer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdsController.getInstance().isLoaded()) {
                    AdsController.AdsBatch bottomAds = AdsController.getInstance().getAds(AdsController.Type.ADS_HOME_BOTTOM);
                    if (bottomAds != null) {
                        JSONArray array = bottomAds.getAds();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);
                                // Clicking an entry whose "android" value is non-empty opens that
                                // store listing; otherwise the click opens "link". An entry with a
                                // missing field is skipped.
                                AdsImageView adsImageView = new AdsImageView(Home_Activity.this, object.getString("link"), object.getString("android"));
                                adsImageView.image(object.getString("image"));
                                footerSliderLayout.addSlider(adsImageView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    AdsController.AdsBatch centerAds = AdsController.getInstance().getAds(AdsController.Type.ADS_HOME_CENTER);
                    if (centerAds != null) {
                        JSONArray array = centerAds.getAds();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);
                                AdsImageView adsImageViewCenter = new AdsImageView(Home_Activity.this, object.getString("link"), object.getString("android"));
                                adsImageViewCenter.image(object.getString("image"));
                                centerSliderLayout.addSlider(adsImageViewCenter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    AdMobBannerAd adMobBannerAd = new AdMobBannerAd(Home_Activity.this);
                    footerSliderLayout.addSlider(adMobBannerAd);
                } else {
                    addAdsViews();
                }
            }
        }, 1800);
    }

    /**
     * Waits for Controller.init to report done, then fetches the home object for the stored user
     * and RWA ids. It falls back to loadPageFromCache when offline or when the response is null.
     */
    private void loadHomePageDataAndRwaList() {
        if (!isDestroyed) {
            Controller.getInstance().init(new TaskListener() {
                @Override
                public void done(String... result) {
                    // Built inside the callback so it uses the ids stored at that moment, for
                    // example after login() has saved a new account.
                    String url = Api.API_HOME(AppPreference.getInstance(Home_Activity.this).getUserId(), AppPreference.getInstance(Home_Activity.this).getRwaid());
                    if (AppController.getInstance().isInternetAvailable()) {
                        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject o) {
                                if (o == null) {
                                    loadPageFromCache();
                                } else {
                                    init(o);
                                }
                            }
                        }, getString(R.string.loading));
                    } else {
                        loadPageFromCache();
                    }
                }

                @Override
                public void fail(String message) {

                }
            });
        }
    }

    private void registerInternetReceiver() {
        if (internetReceiver == null) {
            internetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Offline, or already loaded, goes to loadPageFromCache, which acts only
                    // before the first completed init(). Online and not yet loaded starts a
                    // network load and closes the offline prompt.
                    if (!AppController.getInstance().isInternetAvailable() || isPageLoadedSuccessfully)
                        loadPageFromCache();
                    else {
                        loadHomePageDataAndRwaList();
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            // The literal string is the action value of ConnectivityManager.CONNECTIVITY_ACTION.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(internetReceiver, filter);
        }
    }

    private void loadPageFromCache() {
        // Reads the last stored home response for the same URL. A missing entry or text that does
        // not parse as JSON opens the offline prompt instead.
        if (!isPageLoadedSuccessfully) {
            String url = Api.API_HOME(AppPreference.getInstance(Home_Activity.this).getUserId(), AppPreference.getInstance(Home_Activity.this).getRwaid());
            // The key is the API URL prefixed with "0:", so a URL built from other user or RWA ids
            // misses the cache.
            String cache = AppController.getInstance().getCache("0:" + url);
            if (cache == null) {
                goOfflineDialog();
            } else {
                try {
                    init(new JSONObject(cache));
                } catch (JSONException e) {
                    goOfflineDialog();
                }
            }
        }
    }

    private void initializeRWAList() {
        HashMap rwaList = RwaData.getInstance().getRwaList();
        // Suggestions appear from the third typed character and are drawn from the key set of
        // RwaData's list.
        edtSearch.setThreshold(3);
        edtSearch.setAdapter(new MySearchableArrayAdapter(this, new ArrayList<>(rwaList.keySet())));
    }

    /**
     * A slider page that wraps one AdMob large banner, created and loaded once in the constructor;
     * getView returns that same layout on every call.
     */
    class AdMobBannerAd extends BaseSliderView {

        private final LinearLayout linearLayout;

        protected AdMobBannerAd(Context context) {
            super(context);
            AdView view = new AdView(this.getContext());
            view.setAdSize(AdSize.LARGE_BANNER);
            view.setAdUnitId(getString(R.string.ADMOB_BANNER_ID));

            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            view.loadAd(adRequest);

            linearLayout = new LinearLayout(Home_Activity.this);
            if (linearLayout.getParent() != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
            linearLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A fresh ImageView is passed as the image target, while the banner itself sits inside
            // linearLayout.
            bindEventAndShow(linearLayout, new ImageView(Home_Activity.this));
        }

        @Override
        public View getView() {
            // detach from the previous slider page before being reused
            if (linearLayout.getParent() != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
            // Android allows a view only one parent, so adding the layout to a new page without
            // the detach would throw IllegalStateException.
            return linearLayout;
        }
    }

    /**
     * A slider page for one ad image. Unlike the banner, getView inflates a new ads_layout on each
     * call, so no detaching is needed.
     */
    class AdsImageView extends BaseSliderView {
        protected AdsImageView(final Context context, final String url, final String playStoreId) {
            super(context);
            setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    // The context is the activity passed in by addAdsViews, so the cast holds for
                    // the pages built there.
                    if (playStoreId.length() > 0)
                        Utils.launchPlayStore((Activity) context, playStoreId);
                    else
                        Utils.openLink((Activity) context, url);
                }
            });
        }

        @Override
        public View getView() {
            final RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.ads_layout, null);
            bindEventAndShow(relativeLayout, (ImageView) relativeLayout.findViewById(R.id.imgAds));
            return relativeLayout;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful share result is handled: isOpenLoginPage opens login, otherwise the
        // returned "data" bundle opens that group's detail.
        if (resultCode == RESULT_OK) {
            if (requestCode == GROUP_SHARE_DATA_ACTIVITY) {
                if (data.getExtras().getBoolean("isOpenLoginPage", false)) {
                    Controller.getInstance().showDialog(new LoginRegisterDialog(this, true));
                } else
                    Controller.getInstance().showDialog(new GroupDetailDialog(Home_Activity.this, data.getExtras().getBundle("data")));
            }
        }
    }

    /**
     * Saves the login bundle and rebuilds the shortcuts right away, while the dialog dismissal,
     * reload and update() run 100 ms later. The delayed work runs after this method returns, so
     * the reload already sees the new user and RWA ids. A null bundle keeps the stored account.
     */
    public void login(Bundle bundle) {
        drawer.closeDrawer(Gravity.LEFT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Controller.getInstance().dismissAllDialog();
                loadHomePageDataAndRwaList();
                update();
            }
        }, 100);

        if (bundle != null) {
            AppPreference.getInstance(Home_Activity.this).login(bundle);
        }
        // Shortcuts switch to the three logged-in sections.
        removeDynamicShortcut();
        createDynamicShortcut();
    }

    @Override
    public void logout() {
        // The stored account is cleared first, so the reload and update() use logged-out ids and
        // visibility; the shortcuts end as the single login shortcut.
        AppPreference.getInstance(this).logout();
        Controller.getInstance().dismissAllDialog();
        loadHomePageDataAndRwaList();

        update();
        if (Build.VERSION.SDK_INT >= 25) {
            shortcutManager.removeAllDynamicShortcuts();
        }
        removeDynamicShortcut();
        createDynamicShortcut();
    }

    /**
     * A push payload wins over a data URI. Either way resetIntentValues runs afterwards, and a
     * null intent is ignored.
     */
    private void checkMessage(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                Bundle bundle = intent.getExtras();
                try {
                    String title = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
                    JSONObject parser = new JSONObject(title);

                    String message = "";
                    if (parser.has("u")) {
                        String u = parser.getString("u");
                        JSONObject obj = new JSONObject(u);
                        message = obj.getString("url");
                    } else
                        message = parser.getString("l");
                    handelDeepLink(Uri.parse(message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getData() != null) {
                Uri data = intent.getData();
                Log.d("url Applink",data.toString());
                // One exact store details link is ignored. Other web links are rewritten into the
                // app's own routes or dialogs.
                if (data.toString().compareToIgnoreCase("https://market.android.com/details?id=com.societyportal") != 0) {
                    if (data.toString().contains("group_detail.php?")) {
                        String newUri = data.toString().replace("https://www.societyportal.example/group_detail.php?", "");
                        // The first &-separated part is kept as the group route's id, e.g.
                        // "groupid=42&x=1" gives "id=42".
                        String id = newUri.split("&")[0].replace("groupid=", "id=");
                        // Zero comment ids are appended so the group route receives its full
                        // parameter set.
                        String deepString = "com.societyportal://group?" + id + "&commentId=0&commentParentId=0";
                        handelDeepLink(Uri.parse(deepString));
                    } else if (data.toString().contains("https://www.societyportal.example/news/")) {
                        String newUri = data.toString().replace("https://www.societyportal.example/news/", "");
                        // The first path segment after the news prefix is the buzz id:
                        // ".../news/55/title" gives 55.
                        String id = newUri.split("/")[0];
                        id = "com.societyportal://spideybuzz?id=" + id;
                        handelDeepLink(Uri.parse(id));
                    }else if (data.toString().contains("https://www.societyportal.example/vms/visitors-detail.php")) {
                        // The visitor detail page opens the checkpoint list for logged-in users
                        // and the login prompt otherwise.
                        if (AppPreference.getInstance(Home_Activity.this).isLogin()) {
                            new CPListDialog(Home_Activity.this).show();
                        }else {
                            new pleaseLoginDialog(Home_Activity.this, null).show();
                        }
                    } else if (data.toString().contains("search-result.php")) {
                        String newUri = data.toString().replace("https://www.societyportal.example/search-result.php?", "");
                        // The first &-part, with "rwaid=" removed, becomes the search text and "+"
                        // turns into spaces: "rwaid=Green+Park&p=1" searches "Green Park".
                        String id = newUri.split("&")[0].replace("rwaid=","");
                        if (id.contains("+"))
                            id = id.replace("+", " ");
                        Log.d("key", id);

                        Controller.getInstance().showDialog(new SearchDialog(Home_Activity.this, id));
                    } else {
                        // Any other link opens a group only when its linkpage parameter is
                        // "group", using the group_id parameter.
                        String param = data.getQueryParameter("linkpage");
                        if (param != null && param.compareToIgnoreCase("group") == 0) {
                            Bundle b = new Bundle();
                            b.putString("detailPageApiUrl", "groupdetail.php?groupid=" + data.getQueryParameter("group_id") + "&userid=" + AppPreference.getInstance(Home_Activity.this).getUserId());
                            Controller.getInstance().showDialog(new GroupDetailDialog(Home_Activity.this, b));
                        }
                    }
                }
            }
            resetIntentValues();
        }
    }

    private void resetIntentValues() {
        setIntent(getIntent());
        unregisterReceivers();
    }

    private void scheduleNotification(long delay) {
        // Counts from the elapsed-realtime clock, which keeps running while the device sleeps;
        // ELAPSED_REALTIME_WAKEUP wakes the device to deliver the alarm.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // set() first cancels any alarm already scheduled with an equal PendingIntent, so each
        // onDestroy leaves a single pending reminder.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }


}
