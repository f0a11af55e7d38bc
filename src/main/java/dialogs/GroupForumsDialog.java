/*
 * Shows a two-page social screen: a group list and a forum list, each filled from a JSON response
 * fetched through AppController and shown in a ListView with pull-to-refresh. The group request
 * carries a sort mode that three text tabs change through the shared currentShorting field, and
 * every change reloads the list. The forum page needs a login and a non-empty rwaid; it loads when
 * its page is selected, and whichever page is showing lends its adapter to the search field. The
 * first group load is posted 200 ms after show(), and one onClick dispatches all button taps by
 * view id.
 */
package dialogs;

import adapters.ForumAdapter;
import adapters.GroupAdapter;
import adapters.MyPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.branodex.R;

import java.util.ArrayList;

import model.AppController;
import model.Controller;

import my_interface.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

/**
 * One View.OnClickListener (this dialog) is registered on every tappable control, so each new
 * button also needs a branch in onClick.
 */
public class GroupForumsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Sort codes are arbitrary distinct ints: updateGroupList turns them into the request strings
     * "nearme", "latest" and "popular", and init hands the current one to GroupAdapter.
     */
    public static int NEAR_ME = 111;
    public static int LATEST = 222;
    public static int POPULAR = 333;
    /**
     * Starts at LATEST, so the first group request asks for "latest".
     */
    private int currentShorting = LATEST;
    private ViewGroup groupsLayout, forumLayout;
    private ViewPager viewPager;
    /**
     * Pages handed to MyPagerAdapter: index 0 is always the group page, and index 1 (forum) exists
     * only when the user was logged in when the dialog was built.
     */
    private ArrayList<ViewGroup> views;
    private Button btnGroups, btnForum;
    private ListView listViewGroup, listViewForum;
    private TextView btnNearMe, btnLatest, btnPopular;
    private AutoCompleteTextView edtSearch;
    private SwipeRefreshLayout swipeRefreshLayoutGroup, swipeRefreshLayoutForum;
    /**
     * Set true only once initForum has built a forum adapter from a response holding "forum";
     * setForumTab reads it to skip refetching.
     */
    private boolean isFormLoaded;
    /**
     * Both adapters stay null until their first good response and are replaced whole by each
     * init/initForum; the search field is pointed at one of them.
     */
    private GroupAdapter groupListAdapter;
    private ForumAdapter forumListAdapter;

    @Override
    public void onClick(View view) {
        // Dispatches purely on view id, because this method serves the header icon, tab buttons,
        // sort tabs, search, help and both create buttons.
        if (view.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else
            //----- GROUP -----
            if (view.getId() == R.id.btnGroups) {
                viewPager.setCurrentItem(0);
            }
            //----- FORUM -----
            else if (view.getId() == R.id.btnForum) {
                // The forum needs both a login and a non-empty rwaid; the page itself loads its
                // list through onPageSelected once setCurrentItem switches to it.
                if (AppPreference.getInstance(context).isLogin()) {
                    if (AppPreference.getInstance(context).getRwaid().length() > 0) {
                        viewPager.setCurrentItem(1);
                    } else {
                        new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood, or explore the Groups you can join!").show();
                    }
                } else {
                    new pleaseLoginDialog(context, null).show();
                }

            } else if (view.getId() == R.id.btnInfo) {
                // The help category follows the visible page: page 0 gets GROUP help, any other
                // page FORUM help.
                if (viewPager.getCurrentItem() == 0) {
                    HelpDialog.getInstance(context).show(HelpDialog.category.GROUP);
                } else {
                    HelpDialog.getInstance(context).show(HelpDialog.category.FORUM);
                }

            } else if (view.getId() == R.id.btnAddGroup) {

                if (AppPreference.getInstance(context).isLogin()) {
                    // When the create/edit dialog reports done, the group list reloads with a
                    // loading indicator so the new group appears; a failure is ignored.
                    new GroupEditAndCreateDialog(context, null, new TaskListener() {
                        @Override
                        public void done(String... param) {
                            updateGroupList(true);
                        }

                        @Override
                        public void fail(String param) {
                        }
                    }).show();
                } else {
                    new pleaseLoginDialog(context, null).show();
                }

            } else if (view.getId() == R.id.txtLatest) {

                // Each sort tab acts only when it changes the mode, so tapping the already
                // selected tab sends no request. Example: tapping Popular while LATEST sets
                // currentShorting to 333, restyles the three tabs so only Popular looks selected,
                // and requests the "popular" list.
                if (currentShorting != LATEST) {
                    currentShorting = LATEST;
                    btnNearMe.setTextAppearance(context, R.style.ShortingStyleUnSelect);
                    btnLatest.setTextAppearance(context, R.style.ShortingStyleSelect);
                    btnPopular.setTextAppearance(context, R.style.ShortingStyleUnSelect);

                    updateGroupList(true);
                }

            } else if (view.getId() == R.id.txtPopular) {

                if (currentShorting != POPULAR) {
                    currentShorting = POPULAR;
                    btnNearMe.setTextAppearance(context, R.style.ShortingStyleUnSelect);
                    btnLatest.setTextAppearance(context, R.style.ShortingStyleUnSelect);
                    btnPopular.setTextAppearance(context, R.style.ShortingStyleSelect);
                    updateGroupList(true);
                }

            } else if (view.getId() == R.id.txtNearMe) {

                if (currentShorting != NEAR_ME) {
                    currentShorting = NEAR_ME;
                    btnNearMe.setTextAppearance(context, R.style.ShortingStyleSelect);
                    btnLatest.setTextAppearance(context, R.style.ShortingStyleUnSelect);
                    btnPopular.setTextAppearance(context, R.style.ShortingStyleUnSelect);
                    updateGroupList(true);
                }
            } else if (view.getId() == R.id.btnSearch) {
                // Closing the search: the keyboard is hidden, the close animation plays, and the
                // field is set GONE only in onAnimationEnd so it stays visible while it animates
                // out.
                if (edtSearch.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
                    edtSearch.startAnimation(fadeOut);

                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            edtSearch.setVisibility(android.view.View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    // Opening the search forces the keyboard up, clears any old query and focuses
                    // the field before the open animation runs.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    edtSearch.setVisibility(android.view.View.VISIBLE);
                    edtSearch.setText("");
                    edtSearch.requestFocus();
                    Animation searchOpnen = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
                    edtSearch.setAnimation(searchOpnen);
                }
            } else if (view.getId() == R.id.btnCreateForum) {
                if (AppPreference.getInstance(context).isLogin()) {
                    // Forum creation is refused with a message when rwaid is empty, even for a
                    // logged-in user.
                    if (AppPreference.getInstance(context).getRwaid().length() == 0) {
                        new MsgDialog(context, "Oops! You are not verified").show();
                    } else {
                        CreateForumDialog createForumDialog = new CreateForumDialog(context, new TaskListener() {
                            @Override
                            public void done(String... param) {
                                // After a forum is created, the list reloads quietly; with
                                // needProgressDialog false loadForumList always goes through
                                // initForum, so the adapter is rebuilt.
                                loadForumList(false);
                            }

                            @Override
                            public void fail(String param) {

                            }
                        });
                        createForumDialog.show();
                    }
                } else {
                    new pleaseLoginDialog(context, null).show();
                }
            }
    }

    /**
     * Context must be an Activity, because its LayoutInflater is taken with a cast further down;
     * any other Context throws ClassCastException.
     */
    public GroupForumsDialog(Context context) {
        super(context, "Social");
        setContentView(R.layout.group_forum_listing_layout);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);

        //setGenreHeader
        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.social).toUpperCase());
        txtGenre.setTextColor(Color.BLACK);
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.group_bg));
        findViewById(R.id.imgShadow).setVisibility(View.GONE);

        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        btnGroups = (Button) findViewById(R.id.btnGroups);
        btnForum = (Button) findViewById(R.id.btnForum);
        btnGroups.setOnClickListener(this);
        btnForum.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages are inflated without a parent; MyPagerAdapter receives them through the views
        // list.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        groupsLayout = (ViewGroup) inflater.inflate(R.layout.group_list_layout, null);
        forumLayout = (ViewGroup) inflater.inflate(R.layout.forum_list_layout, null);

        swipeRefreshLayoutGroup = (SwipeRefreshLayout) groupsLayout.findViewById(R.id.swipeLayout);
        swipeRefreshLayoutGroup.setColorSchemeColors(context.getResources().getIntArray(R.array.social_reload_color_list));
        // Pull-to-refresh reloads without a loading indicator and without first clearing the list,
        // so old rows stay visible until init swaps the adapter.
        swipeRefreshLayoutGroup.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateGroupList(false);
            }
        });

        swipeRefreshLayoutForum = (SwipeRefreshLayout) forumLayout.findViewById(R.id.swipeLayout);
        swipeRefreshLayoutForum.setColorSchemeColors(context.getResources().getIntArray(R.array.social_reload_color_list));
        swipeRefreshLayoutForum.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadForumList(false);
            }
        });
        views = new ArrayList<ViewGroup>();
        views.add(groupsLayout);
        // The forum page is added only for a logged-in user, so the pager has one or two pages,
        // fixed at construction time.
        if (AppPreference.getInstance(context).isLogin()) {
            views.add(forumLayout);
        }
        // The offscreen limit equals the page count, so both pages stay alive and keep their list
        // state while the user swipes between them.
        viewPager.setOffscreenPageLimit(views.size());
        viewPager.setAdapter(new MyPagerAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Page 0 restores the group tab; any other index is the forum page, which loads its
            // list, shows forum help once, recolours the tab buttons and switches the search
            // adapter.
            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    setGroupTab();
                } else {

                    if (AppPreference.getInstance(context).getRwaid().length() > 0) {
                        // With the loading flag set, the first selection builds the forum list
                        // through initForum, and later selections update the existing adapter in
                        // place.
                        loadForumList(true);
                    } else {

                        new MsgDialog(context, "Sorry! You cannot access this section till your Society verifies your account. Until then, please check out the latest Buzz in your neighbourhood, or explore the Groups you can join!").show();
                    }

                    // The shown flag is saved before the help opens, so forum help appears at most
                    // once per stored preference.
                    if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.FORUM.toString())) {
                        AppPreference.getInstance(context).setHelpShown(HelpDialog.category.FORUM.toString(), true);
                        HelpDialog.getInstance(context).show(HelpDialog.category.FORUM);
                    }

                    btnForum.setBackgroundColor(Color.WHITE);
                    btnGroups.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
                    if (forumListAdapter != null) {
                        edtSearch.setAdapter(forumListAdapter);
                    }
                }
            }

            @Override
            public void onPageScrolled(int pos, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });

        findViewById(R.id.btnInfo).setOnClickListener(this);
        listViewGroup = (ListView) groupsLayout.findViewById(R.id.listView);
        listViewForum = (ListView) forumLayout.findViewById(R.id.listView);

        btnNearMe = (TextView) groupsLayout.findViewById(R.id.txtNearMe);
        btnLatest = (TextView) groupsLayout.findViewById(R.id.txtLatest);
        btnPopular = (TextView) groupsLayout.findViewById(R.id.txtPopular);

        // Logged-out users get neither the Near me tab nor the divider next to it.
        if (!AppPreference.getInstance(context).isLogin()) {
            btnNearMe.setVisibility(View.GONE);
            groupsLayout.findViewById(R.id.txtDiv1).setVisibility(View.GONE);
        }
        btnLatest.setOnClickListener(this);
        btnPopular.setOnClickListener(this);
        btnNearMe.setOnClickListener(this);
        groupsLayout.findViewById(R.id.btnAddGroup).setOnClickListener(this);

        //createForum
        FloatingActionButton btnCreateForum = (FloatingActionButton) forumLayout.findViewById(R.id.btnCreateForum);

        //setIconColor
        Drawable iconCreate = btnCreateForum.getDrawable();
        // SRC_ATOP paints the grey over the icon's own pixels only, keeping its shape.
        iconCreate.setColorFilter(ContextCompat.getColor(context, R.color.grayBg), PorterDuff.Mode.SRC_ATOP);
        btnCreateForum.setOnClickListener(this);

        //Ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // A default ad request with no targeting is loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Update UI
     */
    private void init(JSONObject object) {
        // Builds the group list from the response's "group" array; a null response, missing key or
        // wrong type throws, is logged, and leaves the list with no adapter.
        try {
            listViewGroup.setEmptyView(groupsLayout.findViewById(R.id.empty_list_view));

            // The refresh spinner stops before parsing, so it also stops when parsing fails.
            swipeRefreshLayoutGroup.setRefreshing(false);

            JSONArray jsonArray = (JSONArray) object.get("group");
            ArrayList<JSONObject> data = new ArrayList<JSONObject>();

            // Copies the JSONArray into a list because GroupAdapter takes an ArrayList; e.g. 3
            // groups give a list of 3 objects in response order.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject notice = (JSONObject) jsonArray.get(i);
                data.add(notice);
            }
            groupListAdapter = new GroupAdapter(context, data, R.layout.group_list_view, currentShorting);
            listViewGroup.setAdapter(groupListAdapter);
            Drawable mDivider = new ColorDrawable(ContextCompat.getColor(context, R.color.group_bg));
            listViewGroup.setDivider(mDivider);
            listViewGroup.setDividerHeight(Utils.dpToPx(2));

            // A tap opens GroupDetailDialog with the item's "url" and "genre"; if either key is
            // missing, the JSONException is logged and nothing opens.
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject notice = (JSONObject) parent.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("detailPageApiUrl", notice.getString("url"));
                        bundle.putString("genre", notice.getString("genre"));
                        Controller.getInstance().showDialog(new GroupDetailDialog(context, bundle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            listViewGroup.setOnItemClickListener(listener);
            // AutoCompleteTextView filters the adapter it holds as the user types, and that
            // adapter also backs the list, so the list itself narrows; a drop-down height of 0
            // keeps the suggestion popup out of sight.
            edtSearch.setAdapter(groupListAdapter);
            edtSearch.setDropDownHeight(0);
            edtSearch.setFocusable(true);
            edtSearch.setFocusableInTouchMode(true);
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    return false;
                }
            };
            listViewGroup.setOnTouchListener(touchListener);
            // The search button gets its listener only once a group (or forum) list has been
            // built, so before that it does nothing.
            findViewById(R.id.btnSearch).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            listViewGroup.setAdapter(null);
        }
    }

    //set Data of Formlist
    private void initForum(JSONObject object) {
        try {
            // The forum spinner stops first on every path, including a null response.
            swipeRefreshLayoutForum.setRefreshing(false);
            // A null response shows the network message; a response without "forum" leaves the
            // list, adapter and isFormLoaded as they were.
            if (object == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else {
                listViewForum.setEmptyView(forumLayout.findViewById(R.id.empty_list_view));
                if (object.has("forum")) {
                    JSONArray forumList = (JSONArray) object.get("forum");
                    ArrayList<JSONObject> data = new ArrayList<JSONObject>();

                    for (int i = 0; i < forumList.length(); i++) {
                        JSONObject notice = (JSONObject) forumList.get(i);
                        data.add(notice);
                    }
                    forumListAdapter = new ForumAdapter(context, data, R.layout.forum_list_view);
                    listViewForum.setAdapter(forumListAdapter);
                    Drawable mDivider = new ColorDrawable(ContextCompat.getColor(context, R.color.group_bg));
                    listViewForum.setDivider(mDivider);
                    listViewForum.setDividerHeight(Utils.dpToPx(2));

                    // A tap opens ForumDetailDialog for the item's "url" and "genre"; when that
                    // dialog reports done, the list reloads with a loading indicator and, as the
                    // adapter exists by then, is updated in place.
                    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                        //onclickDetailPage of forum
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                final JSONObject notice = (JSONObject) parent.getItemAtPosition(position);
                                Bundle bundle = new Bundle();
                                bundle.putString("detailPageApiUrl", notice.getString("url"));
                                bundle.putString("genre", notice.getString("genre"));
                                Controller.getInstance().showDialog(new ForumDetailDialog(context, bundle, new TaskListener() {
                                    @Override
                                    public void done(String... param) {
                                        loadForumList(true);
                                    }

                                    @Override
                                    public void fail(String param) {

                                    }
                                }));
                                // Sets "readed" to "1" on the same JSONObject the adapter holds
                                // and redraws the rows; this runs as soon as the detail dialog is
                                // shown, not when it closes.
                                notice.put("readed", "1");
                                forumListAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    listViewForum.setOnItemClickListener(listener);
                    edtSearch.setAdapter(forumListAdapter);
                    View.OnTouchListener touchListener = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                            return false;
                        }
                    };
                    listViewForum.setOnTouchListener(touchListener);
                    // The search button is also bound here, so search works even if the group list
                    // never loaded.
                    findViewById(R.id.btnSearch).setOnClickListener(this);
                    isFormLoaded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadForumList(final boolean needProgressDialog) {
        // The forum URL is built from the stored user id and rwaid; callers on the forum page have
        // already checked that the rwaid is non-empty.
        String url = Api.API_FORUM_LIST(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid());
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // A full rebuild through initForum happens when the call is quiet (refresh, after
                // create) or no adapter exists yet; otherwise the existing adapter gets fresh
                // data. Example: the first page selection (flag true, adapter null) rebuilds, and
                // a later selection (flag true, adapter set) only updates.
                if (!needProgressDialog || forumListAdapter == null) {
                    initForum(object);
                } else {
                    // The in-place path keeps the click and touch listeners, empty view and
                    // dividers that the earlier initForum set up, and only swaps the row data.
                    try {
                        if (object == null) {
                            new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
                        } else {
                            if (object.has("forum")) {
                                JSONArray forumList = (JSONArray) object.get("forum");
                                ArrayList<JSONObject> data = new ArrayList<JSONObject>();

                                for (int i = 0; i < forumList.length(); i++) {
                                    JSONObject notice = (JSONObject) forumList.get(i);
                                    data.add(notice);
                                }
                                forumListAdapter.update(data);
                                forumListAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, needProgressDialog ? context.getString(R.string.loading) : null);
    }


    private void setForumTab() {
        // Fetches quietly only when no forum list has been built yet, then closes the search
        // field, shows first-time forum help and recolours the tabs like the forum branch of
        // onPageSelected.
        if (!isFormLoaded) {
            loadForumList(false);
        }
        // An open search is cleared, animated shut and hidden along with the keyboard, so a query
        // typed on one page does not carry over.
        if (edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation searchClose = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(searchClose);
            Utils.hideKeyboard(context);
            edtSearch.setVisibility(android.view.View.GONE);
        }

        if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.FORUM.toString())) {
            AppPreference.getInstance(context).setHelpShown(HelpDialog.category.FORUM.toString(), true);
            HelpDialog.getInstance(context).show(HelpDialog.category.FORUM);
        }
        btnForum.setBackgroundColor(Color.WHITE);

        btnGroups.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
        if (forumListAdapter != null) {
            edtSearch.setAdapter(forumListAdapter);
        }
    }

    private void setGroupTab() {
        // Closes an open search the same way as setForumTab, then marks Groups as the active tab
        // and points search at the group adapter if one exists.
        if (edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation searchClose = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(searchClose);
            edtSearch.setVisibility(android.view.View.GONE);
            Utils.hideKeyboard(context);
        }

        btnGroups.setBackgroundColor(Color.WHITE);
        btnForum.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));
        if (groupListAdapter != null) {
            edtSearch.setAdapter(groupListAdapter);
        }

    }

    @Override
    public void show() {
        // The Handler is tied to the calling thread's looper, so the delayed load and the
        // first-time group help run on that thread 200 ms after the dialog appears.
        super.show();
        AppController.getInstance().postScreen("Social List Screen");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateGroupList(true);
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.GROUP.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.GROUP.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.GROUP);
                }
            }
        }, 200);
    }

    private void updateGroupList(final boolean needProgressDialog) {
        // Any code other than LATEST or POPULAR becomes "nearme": 222 gives "latest", 333 gives
        // "popular", 111 gives "nearme".
        String shorting = currentShorting == LATEST ? "latest" : (currentShorting == POPULAR ? "popular" : "nearme");
        String url = Api.API_GROUP_LIST(AppPreference.getInstance(context).getUserId(), AppPreference.getInstance(context).getRwaid(), shorting);
        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // Loads with an indicator clear the list before rebuilding, while quiet refreshes
                // keep old rows until init replaces the adapter.
                if (needProgressDialog) {
                    listViewGroup.setAdapter(null);
                }
                init(object);
            }
        }, needProgressDialog ? context.getString(R.string.loading) : null);
    }

    @Override
    public void dismiss() {
        // Controller is told about this dialog before the base dismiss runs.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The first back press only clears and hides an open search field; the dialog closes on a
        // back press with the field hidden.
        if (edtSearch != null && edtSearch.getVisibility() == View.VISIBLE) {
            edtSearch.setText("");
            Animation searchClose = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(searchClose);
            edtSearch.requestFocus();
            edtSearch.setVisibility(android.view.View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
