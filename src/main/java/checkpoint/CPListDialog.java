/*
 * Shows a full-screen dialog with two swipeable pages, a visitors list and a service-provider
 * list, under a tab strip, plus a toolbar search box and a drop-down menu. onCreate wires the
 * toolbar, search view and popup menu, and asks the server whether pre-approval is on, which
 * decides whether the menu button is visible. show() then builds the pages 100 ms later through
 * init(). Search text goes to whichever page the pager shows, tab selection calls that page's
 * show() and resizes the menu button, and adding a guest from the menu reloads the visitors page.
 */
package checkpoint;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import api.Api;

import com.android.volley.Response;
import com.branodex.R;

import dialogs.HelpDialog;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

import my_interface.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class CPListDialog extends Dialog implements SearchView.OnQueryTextListener, View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    /**
     * Page at pager index 1, created in init(), so it is null until the delayed init() has run.
     */
    private DomesticHelperTab domesticVisitorTab;
    /**
     * Page at pager index 0, created in init() like the other page; it also receives the
     * pending-count view from the first tab.
     */
    private VisitorsTab visitorsTab;
    private TextView txtCount;
    private SearchView searchView;
    private PopupWindow popupWindow;
    private View btnMenu;
    /**
     * Raw "is_pre_approval" value from the last successful server check; "0" means the menu button
     * is hidden.
     */
    private String approval;

    public CPListDialog(Context context) {
        super(context, R.style.CheckpointTheme);
        this.context = context;
    }

    /**
     * Reads the stored rwa id and user id into the request URL. The loading message is passed only
     * when isShowLoading is true, otherwise null. btnMenu must already be assigned, because the
     * response handler uses it.
     */
    private void Check_PreApproval_Visistors(boolean isShowLoading) {
        String url = Api.API_PRE_APPROVAL_VISITOR_CHECK(
                AppPreference.getInstance(context).getRwaid(),
                AppPreference.getInstance(context).getUserId());

        AppController.getInstance().getJsonObjectDataFromAPI(url, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject respo) {
                try {
                    // Any other "error" value leaves the menu button as the layout set it.
                    if (respo.getString("error").equals("success")) {
                        Log.d("response", respo.toString());

                        approval = respo.getString("is_pre_approval");

                        // INVISIBLE keeps the button's space in the toolbar; any value other than
                        // "0" makes it visible.
                        if (approval.equals("0")) {
                            btnMenu.setVisibility(View.INVISIBLE);
                        } else {
                            btnMenu.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, isShowLoading ? context.getString(R.string.loading) : null);
    }

    /**
     * Runs once per show(), after the 100 ms delay. Page order fixes the indexes that
     * onTabSelected and onQueryTextChange rely on: 0 for visitors and 1 for service providers.
     */
    private void init() {

        final MyPagerAdapter adapter = new MyPagerAdapter();
        visitorsTab = new VisitorsTab(context, this);
        adapter.addPage(visitorsTab.getParentView(), "VISITORS");

        domesticVisitorTab = new DomesticHelperTab(context, this);
        adapter.addPage(domesticVisitorTab.getParentView(), "SERVICE PROVIDER");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Only the first tab gets the custom view with a count label. The visitors page writes its
        // pending count into that label.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        View tabView = firstTab.setCustomView(R.layout.cp_tab_view).getCustomView();
        TextView txtTabLbl = ((TextView) tabView.findViewById(R.id.txtTitle));
        txtTabLbl.setText("VISITORS");
        txtCount = ((TextView) tabView.findViewById(R.id.txtCount));

        visitorsTab.setPendingCountView(txtCount);
        // The same params object is changed in place by the tab listener below. Setting the width
        // again restores the button after it was collapsed.
        final ViewGroup.LayoutParams params = btnMenu.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.notice_icon_height);
        btnMenu.setLayoutParams(params);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    visitorsTab.show();
                    params.width = context.getResources().getDimensionPixelOffset(R.dimen.notice_icon_height);
                    btnMenu.setLayoutParams(params);

                } else if (tab.getPosition() == 1) {
                    domesticVisitorTab.show();
                    // Width 0 collapses the menu button while the service-provider page is shown.
                    // The button's visibility is unchanged, so an INVISIBLE button stays hidden
                    // when it is widened again.
                    params.width = 0;
                    btnMenu.setLayoutParams(params);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener fires only on later tab changes, not for the tab already selected, so the
        // first page is shown here directly.
        visitorsTab.show();
    }

    /**
     * Restyles the SearchView's internal views, which are found through the appcompat library's
     * ids: its search icon, text field and bar.
     */
    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        ImageView searchButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        searchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        searchButton.setImageResource(R.drawable.ic_search_white_36dp);
        // 5 dp padding on every side of the icon; Utils.dpToPx does the conversion to pixels.
        searchButton.setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
        searchButton.getLayoutParams().width = getContext().getResources().getDimensionPixelOffset(R.dimen.notice_icon_height);
        searchButton.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.notice_icon_height);

        AutoCompleteTextView et = (AutoCompleteTextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        et.setHintTextColor(ContextCompat.getColor(getContext(), R.color.light_gray_bg));
        et.setTextColor(ContextCompat.getColor(getContext(), R.color.grayBg));
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_14));
        ((LinearLayout) searchView.findViewById(android.support.v7.appcompat.R.id.search_bar)).setLayoutTransition(new LayoutTransition());
    }

    /**
     * Handles both the dialog's own buttons and the two popup-menu buttons, because popupDisplay
     * registers this object as their listener as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddGuests:
                // The popup is dismissed first, so it does not stay open over the dialog that
                // opens next.
                popupWindow.dismiss();
                CPAddGuestDialog addGuestDialog = new CPAddGuestDialog(context, new TaskListener() {
                    @Override
                    public void done(String... params) {
                        // Reloads the visitors page after a guest was added; failures do nothing.
                        visitorsTab.load(false);
                    }

                    @Override
                    public void fail(String msg) {
                    }
                });
                addGuestDialog.show();
                break;

            case R.id.btnSchduleTimemings:
                popupWindow.dismiss();
                new CPScheduleVisitorsDialog(getContext()).show();
                break;

            case R.id.btnInfo:
                HelpDialog.getInstance(context).show(HelpDialog.category.CHECKPOINT);
                break;

            case R.id.btnMenu:
                // Reuses the single popup built in onCreate and drops it below the toolbar.
                popupWindow.showAsDropDown(findViewById(R.id.toolbar));

                break;

            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_point_tab_layout);

        // Assigned before the pre-approval request below, because that request's response handler
        // uses this view.
        btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(this);


        Check_PreApproval_Visistors(true);


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        initSearchView();
        // Built once and kept in the field; onClick shows and dismisses this same instance.
        popupWindow = popupDisplay();

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the pager collapses the search box. Returning false lets the pager
                // still handle the touch, so swiping keeps working.
                searchView.onActionViewCollapsed();
                return false;
            }
        });

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The null checks cover typing before the delayed init() has created the pages. Returning
        // false leaves the SearchView's default handling in place.
        if (viewPager.getCurrentItem() == 0 && visitorsTab != null) {
            visitorsTab.filter(newText);
        } else if (viewPager.getCurrentItem() == 1 && domesticVisitorTab != null) {
            domesticVisitorTab.filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Collapses the search box.
     */
    public void onRefresh() {
        searchView.onActionViewCollapsed();
    }

    /**
     * Builds the menu popup at full width and wrapped height, inflated from the menu layout.
     */
    public PopupWindow popupDisplay() {

        final PopupWindow popupWindow = new PopupWindow(getContext());

        final View inflatedView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cp_menu_layout, null);
        // A focusable popup receives key events, so the back key dismisses it before it reaches
        // the dialog.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(5.0f);
        }
        // The transparent drawable lets the inflated layout provide the whole look of the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.CP_Window_Popup_Anim);
        popupWindow.setContentView(inflatedView);

        inflatedView.findViewById(R.id.btnAddGuests).setOnClickListener(this);
        inflatedView.findViewById(R.id.btnSchduleTimemings).setOnClickListener(this);

        return popupWindow;
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so the views used by init() exist by the
        // time it is posted.
        super.show();
        AppController.getInstance().postScreen("Check Point Screen");
        // The help dialog appears only on the first show; the flag is kept in preferences under
        // the category name plus "h".
        if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.CHECKPOINT.toString() + "h")) {
            AppPreference.getInstance(context).setHelpShown(HelpDialog.category.CHECKPOINT.toString() + "h", true);
            HelpDialog.getInstance(context).show(HelpDialog.category.CHECKPOINT);
        }
        // The Handler posts to the looper of the calling thread. The cast requires the dialog's
        // context to be an AppCompatActivity, otherwise a ClassCastException is thrown when the
        // delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            }
        }, 100);
    }

    /**
     * Serves a fixed list of prebuilt page views, so pages are never recreated and the page object
     * is the view itself.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<ViewGroup> pageList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();

        public MyPagerAdapter() {
        }

        public void addPage(ViewGroup group, String title) {
            pageList.add(group);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity, because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in pageList, so instantiateItem later adds
            // back the same instance.
            container.removeView((View) object);

        }

        public ViewGroup getView(int position) {
            return pageList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Shifts the page left by its width times its position. For example, a 1080 px wide
            // page at position 1 gets a translationX of -1080; position 0 is never moved.
            pageList.get(position).setTranslationX(pageList.get(position).getWidth() * -1 * position);
            container.addView(pageList.get(position));

            return pageList.get(position);
        }
    }
}
