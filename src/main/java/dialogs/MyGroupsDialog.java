/*
 * Shows a three-page dialog listing the user's own groups, the groups they joined and the members
 * of their groups, each page holding a ListView inside a ViewPager. Tab buttons and page swipes
 * both lead to setMyGroupTab, setMyJoinedGroupTab or setMyMemberTab, which mark the selected
 * button through changeTab and fetch that page's list once through AppController, guarded by a
 * per-page loaded flag. Each successful response builds an adapter that is also handed to the
 * search field, so the search box always carries the adapter of the last page set up. The
 * constructor's tabId and groupId pick the page that show() opens after a short delay and a group
 * row to scroll to; focusPos and groupId are shared by the two group loaders.
 */
package dialogs;

import adapters.MyGroupMembersAdapter;
import adapters.MyGroupsAdapter;
import adapters.MyPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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

public class MyGroupsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Codes compared against the constructor's tabId in show() and in the loaders; they are not
     * page indices, since page 0 is my groups, page 1 joined groups and page 2 members, so
     * MY_MEMBER (222) maps to the last page.
     */
    public static  final int MY_GROUP = 111;
    public static  final int MY_MEMBER = 222;
    public static  final int MY_JOIN_GROUP = 333;

    private Button btnMyGroups,btnJoinGroup, btnMembers;
    private AutoCompleteTextView edtSearch;

    private ViewPager viewPager;
    /**
     * Pager pages in index order; every views.get(n) and every position check in this class relies
     * on this order.
     */
    private ArrayList<ViewGroup> views;

    private ListView listViewMyGroup,listViewJoinGroup,listViewMyMembers;

    private MyGroupsAdapter myGroupsAdapter,myJoinGroupsAdapter;
    private MyGroupMembersAdapter myGroupMembersAdapter;

    /**
     * Loaded flags stop repeat requests; in this class only the my-groups flag is ever set back to
     * false, by the create and adapter callbacks that force a reload.
     */
    private boolean isMyGroupLoaded;
    private boolean isMyMembersGroupLoaded;
    private boolean isJoinGroupLoaded;

    private TextView txtEmptyView2,txtEmptyView1,txtEmptyView3;
    /**
     * Id of the group to scroll to; once a loader matches it, it is set to -1 so a later reload of
     * either list does not jump to it again.
     */
    private int groupId;
    private int tabId;
    /**
     * Row index shared by both group loaders, reset to 0 before each parse; the posted scroll
     * reads the field when it runs, not when it is posted.
     */
    private int focusPos;

    public MyGroupsDialog(Context context,int tabId,int groupId) {
        super(context, "group");

        setContentView(R.layout.my_groups_layout);
        this.groupId = groupId;
        this.tabId = tabId;

        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);

        TextView txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtGenre.setText(context.getResources().getString(R.string.my_groups));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));

        btnMyGroups = (Button) findViewById(R.id.btnMyGroups);
        btnJoinGroup = (Button) findViewById(R.id.btnJoinGroups);
        btnMembers = (Button) findViewById(R.id.btnMembers);

        edtSearch = (AutoCompleteTextView) findViewById(R.id.autoSearch);
        // A drop-down of zero pixels keeps the suggestion popup from taking visible space while an
        // adapter is still attached.
        edtSearch.setDropDownHeight(0);

        findViewById(R.id.btnSearch).setOnClickListener(this);
        // Must stay after edtSearch and the three buttons are assigned, because changeTab reads
        // the search field's visibility and sets each button's selected state.
        changeTab(0);
        btnMyGroups.setOnClickListener(this);
        btnJoinGroup.setOnClickListener(this);
        btnMembers.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and also when a tab button calls setCurrentItem to a different
                // page, so a tap can set the page up here and again in myGroups, myJoinGroup or
                // myMembers; the loaded flags block repeat requests only once a response has
                // succeeded.
                if(position == 0){
                    setMyGroupTab();
                }else if(position == 1){
                    setMyJoinedGroupTab();
                }else{
                    setMyMemberTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The dialog's context must be an Activity, otherwise this cast throws.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        views = new ArrayList<>();

        // Page 0 uses its own layout, which carries the create-group button; pages 1 and 2 share
        // one list layout.
        views.add((ViewGroup) inflater.inflate(R.layout.my_groups_list_layout, null));
        views.add((ViewGroup) inflater.inflate(R.layout.list_layout_without_top_shadow, null));
        views.add((ViewGroup) inflater.inflate(R.layout.list_layout_without_top_shadow, null));

        // A limit equal to the page count keeps all three pages attached, so the list and empty
        // views looked up below stay in place while switching tabs.
        viewPager.setOffscreenPageLimit(views.size());
        viewPager.setAdapter(new MyPagerAdapter(views));
        views.get(0).findViewById(R.id.btnCreateGoroup).setOnClickListener(this);

        // The swipeLayout view in each page is disabled.
        views.get(0).findViewById(R.id.swipeLayout).setEnabled(false);
        views.get(1).findViewById(R.id.swipeLayout).setEnabled(false);
        views.get(2).findViewById(R.id.swipeLayout).setEnabled(false);

        listViewMyGroup = (ListView) views.get(0).findViewById(R.id.listView);
        listViewJoinGroup = (ListView) views.get(1).findViewById(R.id.listView);
        listViewMyMembers = (ListView) views.get(2).findViewById(R.id.listView);

        txtEmptyView1 = (TextView) views.get(0).findViewById(R.id.empty_list_view);
        txtEmptyView1.setTextColor(ContextCompat.getColor(context, R.color.grayBg));
        txtEmptyView2 = (TextView) views.get(1).findViewById(R.id.empty_list_view);
        txtEmptyView2.setTextColor(ContextCompat.getColor(context, R.color.grayBg));

        txtEmptyView3 = (TextView) views.get(2).findViewById(R.id.empty_list_view);
        txtEmptyView3.setTextColor(ContextCompat.getColor(context, R.color.grayBg));

        findViewById(R.id.btnInfo).setOnClickListener(this);

        // Loads a banner ad into the layout's AdView with a default request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * If the search field is open, hides the keyboard and plays the close animation; the field
     * becomes GONE only when that animation ends. Then exactly one button is selected for pos 0, 1
     * or 2, and none for any other value.
     */
    private void changeTab(int pos){
        if(edtSearch.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

            Animation hide = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.startAnimation(hide);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    edtSearch.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        btnMyGroups.setSelected(pos == 0);
        btnJoinGroup.setSelected(pos == 1);
        btnMembers.setSelected(pos == 2);
    }

    /**
     * Handles the my-groups response: null shows a network message, an "error" value equal to
     * "success" ignoring case builds the list, and any other value changes nothing, leaving
     * isMyGroupLoaded false so the next visit requests again. A missing key or wrong type throws
     * and is only printed. Example: tabId 111 and groupId 42 with id 42 in the third entry gives
     * focusPos 2 and groupId -1, and the list scrolls to row 2.
     */
    private void init(JSONObject response){
        try {
            if (response == null) {
                MsgDialog msgDialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                msgDialog.show();
            } else {
                if (response.getString("error").compareToIgnoreCase("success") == 0) {
                    listViewMyGroup.setEmptyView(txtEmptyView1);

                    JSONArray postJsonArray = (JSONArray) response.get("mygroup");
                    ArrayList<JSONObject> list = new ArrayList<>();
                    focusPos = 0;
                    for (int i = 0; i < postJsonArray.length(); i++) {
                        JSONObject object = (JSONObject) postJsonArray.get(i);
                        if(tabId == MY_GROUP && object.getInt("id") == groupId){
                            focusPos = i;
                            groupId = -1;
                        }
                        list.add(object);
                    }

                    // When the adapter reports done, the flag is cleared and the list is fetched
                    // and rebuilt; failures are ignored.
                    myGroupsAdapter = new MyGroupsAdapter(context, list,true, new TaskListener() {
                        @Override
                        public void done(String... result) {
                            isMyGroupLoaded = false;
                            makeJSONObjectRequest();
                        }
                        @Override
                        public void fail(String error) {
                        }
                    });
                    listViewMyGroup.setAdapter(myGroupsAdapter);

                    // Posting defers the scroll until after the new adapter has been attached and
                    // the list laid out.
                    listViewMyGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            listViewMyGroup.smoothScrollToPosition(focusPos);
                        }
                    });

                    listViewMyGroup.setDivider( Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.action_bar_bg_color), false, false, false, false));
                    listViewMyGroup.setDividerHeight(Utils.dpToPx(2));

                    // Points search at the my-groups data, matching the page this load belongs to.
                    edtSearch.setAdapter(myGroupsAdapter);
                    isMyGroupLoaded = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests my groups only while not loaded; the last API argument is false here and true for
     * the joined-groups request, and the loading string is passed to AppController with the
     * listener.
     */
    private void makeJSONObjectRequest(){
        if(!isMyGroupLoaded){
            String api = Api.API_MY_GROUPS(AppPreference.getInstance(context).getUserId(),AppPreference.getInstance(context).getRwaid(),false);

            AppController.getInstance().getJsonObjectDataFromAPI(api,
                new Response.Listener<JSONObject>() {
                   @Override
                   public void onResponse(JSONObject response) {
                       init(response);
                   }
               },context.getString(R.string.loading));
       }
    }

    /**
     * Moves the pager to the page and runs its setup; the other two helpers follow the same
     * pattern.
     */
    private void myGroups(){
        viewPager.setCurrentItem(0);
        setMyGroupTab();
    }

    private void myJoinGroup(){
        viewPager.setCurrentItem(1);
        setMyJoinedGroupTab();
    }

    private void myMembers(){
        viewPager.setCurrentItem(2);
        setMyMemberTab();
    }

    /**
     * Toggles the search field: when open it hides the keyboard and animates closed, becoming GONE
     * at animation end; when hidden it shows immediately with empty text and an open animation.
     */
    private void search(){
        if(edtSearch.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

            Animation hide = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.startAnimation(hide);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    edtSearch.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else{
            edtSearch.setVisibility(View.VISIBLE);
            edtSearch.setText("");
            Animation open = AnimationUtils.loadAnimation(context, R.anim.search_opne_anim);
            edtSearch.setAnimation(open);
        }
    }

    /**
     * With an adapter already built, only re-points search at it; otherwise requests the list if
     * not yet loaded.
     */
    private void setMyGroupTab() {
        changeTab(0);

        if(myGroupsAdapter != null) {
            edtSearch.setAdapter(myGroupsAdapter);
        }else{
            if(!isMyGroupLoaded)
                makeJSONObjectRequest();
        }
    }

    /**
     * The help flag is stored before the help is shown, so the joined-groups help appears at most
     * once per stored preference.
     */
    private void setMyJoinedGroupTab(){
        //Showing help dialog
        if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.MY_JOINED_GROUP.toString())){
            AppPreference.getInstance(context).setHelpShown(HelpDialog.category.MY_JOINED_GROUP.toString(), true);
            HelpDialog.getInstance(context).show(HelpDialog.category.MY_JOINED_GROUP);
        }

        changeTab(1);

        // Same parsing as init but matching groupId only when tabId is MY_JOIN_GROUP. The loaded
        // flag is set before the array is read, so if parsing then throws, the flag stays true
        // with no adapter and later visits neither reload nor set a search adapter.
        if(!isJoinGroupLoaded){
            String api = Api.API_MY_GROUPS(AppPreference.getInstance(context).getUserId(),AppPreference.getInstance(context).getRwaid(),true);
            AppController.getInstance().getJsonObjectDataFromAPI(api,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response == null) {
                                    MsgDialog msgDialog = new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection));
                                    msgDialog.show();
                                } else {
                                    if (response.getString("error").compareToIgnoreCase("success") == 0) {

                                        listViewJoinGroup.setEmptyView(txtEmptyView2);
                                        isJoinGroupLoaded = true;
                                        focusPos = 0;
                                        JSONArray postJsonArray = (JSONArray) response.get("mygroup");
                                        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                                        for (int i = 0; i < postJsonArray.length(); i++) {
                                            JSONObject object = (JSONObject) postJsonArray.get(i);
                                            if(tabId == MyGroupsDialog.MY_JOIN_GROUP && object.getInt("id") == groupId){
                                                focusPos = i;
                                                groupId = -1;
                                            }
                                            list.add(object);
                                        }

                                        myJoinGroupsAdapter = new MyGroupsAdapter(context, list,false);
                                        listViewJoinGroup.setAdapter(myJoinGroupsAdapter);

                                        listViewJoinGroup.setDivider( Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.action_bar_bg_color), false, false, false, false));
                                        listViewJoinGroup.setDividerHeight(Utils.dpToPx(2));

                                        edtSearch.setAdapter(myJoinGroupsAdapter);

                                        // Scrolls after a fixed 200 ms delay rather than a plain
                                        // post, reading focusPos at that time.
                                        listViewJoinGroup.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listViewJoinGroup.smoothScrollToPosition(focusPos);
                                            }
                                        },200);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },context.getString(R.string.loading));
        }else{
            // Already loaded: reuse the existing adapter for search if one was built.
            if(myJoinGroupsAdapter != null) {
                edtSearch.setAdapter(myJoinGroupsAdapter);
            }
        }
    }

    /**
     * Member help follows the same once-only rule as the joined-groups tab.
     */
    private void setMyMemberTab(){
        //Showing help dialog
        if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.MY_MEMBERS.toString())){
            AppPreference.getInstance(context).setHelpShown(HelpDialog.category.MY_MEMBERS.toString(), true);
            HelpDialog.getInstance(context).show(HelpDialog.category.MY_MEMBERS);
        }

        changeTab(2);

        if(!isMyMembersGroupLoaded){
            // The member request takes only the user id, yet its rows are still read from the
            // "mygroup" key; no row is focused here. Errors are shown as a toast with the
            // exception message instead of being printed.
            String api = Api.API_MY_GROUP_MEMBERS(AppPreference.getInstance(context).getUserId());
            AppController.getInstance().getJsonObjectDataFromAPI(api,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response == null) {
                                    MsgDialog msgDialog = new MsgDialog(context,context.getResources().getString(R.string.please_check_network_connection));
                                    msgDialog.show();
                                } else {
                                    if (response.getString("error").compareToIgnoreCase("success") == 0) {
                                        listViewMyMembers.setEmptyView(txtEmptyView3);
                                        isMyMembersGroupLoaded = true;

                                        JSONArray postJsonArray = (JSONArray) response.get("mygroup");

                                        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                                        for (int i = 0; i < postJsonArray.length(); i++) {
                                            list.add((JSONObject)postJsonArray.get(i));
                                        }

                                        myGroupMembersAdapter = new MyGroupMembersAdapter(context, list);
                                        listViewMyMembers.setAdapter(myGroupMembersAdapter);

                                        listViewMyMembers.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.action_bar_bg_color), false, false, false, false));
                                        listViewMyMembers.setDividerHeight(Utils.dpToPx(2));
                                        edtSearch.setAdapter(myGroupMembersAdapter);
                                    }
                                }
                            }catch (Exception e){
                                Utils.showToast(context,e.getMessage());
                            }
                        }
                    },context.getString(R.string.loading));
        }else{
            if(myGroupMembersAdapter != null) {
                edtSearch.setAdapter(myGroupMembersAdapter);
            }
        }
    }

    /**
     * Tells the Controller the dialog is closing before the dialog itself is dismissed.
     */
    @Override
    public void dismiss() {
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    /**
     * Back first closes an open search field, clearing its text and hiding it at once without
     * waiting for the animation; only when the field is hidden does back close the dialog.
     */
    @Override
    public void onBackPressed() {
        if(edtSearch != null && edtSearch.getVisibility() == View.VISIBLE){
            edtSearch.setText("");
            Animation close = AnimationUtils.loadAnimation(context, R.anim.search_close_anim);
            edtSearch.setAnimation(close);
            edtSearch.requestFocus();
            edtSearch.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Routes every registered click by view id; show() also calls this directly with a tab button.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_spidey_icon){
            openSlider();
        }else if(v.getId() == R.id.btnSearch){
            search();
        }else if(v.getId() == R.id.btnCreateGoroup){
            // Opens the create dialog with null as its second argument; on done the my-groups flag
            // is cleared and the list fetched again.
            GroupEditAndCreateDialog editAndCreateDialog = new GroupEditAndCreateDialog(context,null, new TaskListener() {
                               @Override
                               public void done(String... result) {
                                   isMyGroupLoaded = false;
                                   makeJSONObjectRequest();
                               }
                               @Override
                               public void fail(String error) {
                               }
                           });
            Controller.getInstance().showDialog(editAndCreateDialog);
        }else if(v.getId() == R.id.btnMyGroups){
            myGroups();
        } else if(v.getId() == R.id.btnJoinGroups){
            myJoinGroup();
        }else if(v.getId() == R.id.btnMembers){
            myMembers();
        }else if(v.getId() == R.id.btnInfo){
            // Shows the help matching the current pager page, treating any page past 1 as members.
            if(viewPager.getCurrentItem() == 0) {
                HelpDialog.getInstance(context).show(HelpDialog.category.MY_GROUP);
            }else if(viewPager.getCurrentItem() == 1){
                HelpDialog.getInstance(context).show(HelpDialog.category.MY_JOINED_GROUP);
            }else{
                HelpDialog.getInstance(context).show(HelpDialog.category.MY_MEMBERS);
            }
        }
    }

    /**
     * After showing, records the screen name, then after 100 ms opens the requested tab through
     * onClick as if its button were tapped. A tabId matching none of the three codes opens no tab,
     * so no list is requested from here. The my-groups help is then shown once, even when another
     * tab's help has just appeared.
     */
    @Override
    public void show() {
        super.show();

        AppController.getInstance().postScreen("My Groups Screen");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                switch (tabId){
                    case MY_GROUP:
                        onClick(btnMyGroups);
                        break;

                    case MY_JOIN_GROUP:
                        onClick(btnJoinGroup);
                        break;

                    case MY_MEMBER:
                        onClick(btnMembers);
                        break;
                }

                //Showing help dialog
                if(!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.MY_GROUP.toString())){
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.MY_GROUP.toString(), true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_GROUP);
                }
            }
        },100);
    }
}
