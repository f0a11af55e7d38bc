/*
 * Shows the profile area as a dialog with a tab bar over a view pager, where each page is the root
 * view of a page object: profile, settings and vehicles, plus property for parent accounts. The
 * constructor only wires fixed views, and show() then runs init(), which builds the pages, the
 * adapter and the custom tab buttons. Swipes, tab taps and taps on the custom tab buttons all end
 * in a change of the pager's current item. onTabSelected then calls the matching page's show() and
 * sets the add button's visibility, and that button only acts on the vehicle page.
 */
package my_profile;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.branodex.R;

import dialogs.BaseDialog;
import dialogs.HelpDialog;

import java.util.ArrayList;
import java.util.List;

import utils.AppPreference;

public class MyProfileDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Only looks up and configures views; no page exists until show() runs init(). The title
     * reuses the profile string in upper case, and the fade-in animation is loaded once here and
     * replayed each time the add button reappears.
     */
    public MyProfileDialog(Context context) {
        super(context, "Profile");
        setContentView(R.layout.my_profile_tab_layout_new);
        this.context = context;
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        findViewById(R.id.imgShadow).setVisibility(View.GONE);
        findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
        TextView txt = (TextView)findViewById(R.id.txtGenre);
        txt.setText(context.getResources().getString(R.string.profile).toUpperCase());
        txt.setBackgroundColor(ContextCompat.getColor(context, R.color.notice_inactive));

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);

        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

        findViewById(R.id.btnInfo).setOnClickListener(this);

    }

    /**
     * Builds the pager for the current account: three pages always, and a fourth only when
     * AppPreference reports a parent account. MyProperty is constructed in both cases, so
     * myProperty is never null in the tab listener even when its page is not added.
     */
    private void init() {

        MyPagerAdapter adapter = new MyPagerAdapter();
        myProfile = new MyProfile(context);
        adapter.addPage(myProfile.getParentView(), context.getString(R.string.my_profile));

        mySetting = new MySetting(context);
        adapter.addPage(mySetting.getParentView(), context.getString(R.string.my_setting));

        myVehicle = new MyVehicle(context);
        adapter.addPage(myVehicle.getParentView(), context.getString(R.string.my_vehicle));

        myProperty = new MyProperty(context);
        if(AppPreference.getInstance(context).isParent()) {
            adapter.addPage(myProperty.getParentView(), context.getString(R.string.my_property));
        }
        else {
            // With only three tabs they are laid out in fixed mode, so they share the bar width
            // instead of scrolling.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, titled from getPageTitle, so the tab count follows the
        // pages added above.
        tabLayout.setupWithViewPager(viewPager);

        // Each existing tab gets a TextView button with the same title as its custom view, and
        // clicks on it land in onClick's default branch. For a non-parent account tab 3 does not
        // exist, so getTabAt(3) returns null and txtProperty stays null.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if(tab != null) {
            txtProfile = (TextView) getLayoutInflater().inflate(R.layout.button, null);
            txtProfile.setText(tab.getText());
            txtProfile.setBackgroundResource(R.drawable.tab_button_bg);
            txtProfile.setOnClickListener(this);
            tab.setCustomView(txtProfile);
        }

        tab = tabLayout.getTabAt(1);
        if(tab != null) {
            txtSetting = (TextView) getLayoutInflater().inflate(R.layout.button, null);
            txtSetting.setText(tab.getText());
            txtSetting.setBackgroundResource(R.drawable.tab_button_bg);
            txtSetting.setOnClickListener(this);
            tab.setCustomView(txtSetting);
        }

        tab = tabLayout.getTabAt(2);
        if(tab != null) {
            txtVehicle = (TextView) getLayoutInflater().inflate(R.layout.button, null);
            txtVehicle.setText(tab.getText());
            txtVehicle.setBackgroundResource(R.drawable.tab_button_bg);
            txtVehicle.setOnClickListener(this);
            tab.setCustomView(txtVehicle);
        }

        tab = tabLayout.getTabAt(3);
        if(tab != null) {
            txtProperty = (TextView) getLayoutInflater().inflate(R.layout.button, null);
            txtProperty.setText(tab.getText());
            txtProperty.setBackgroundResource(R.drawable.tab_button_bg);
            txtProperty.setOnClickListener(this);
            tab.setCustomView(txtProperty);
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // This listener is added after setupWithViewPager has already selected tab 0, so it does
        // not fire for the first page; that is why myProfile.show() is called explicitly at the
        // end of init().
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                viewPager.setCurrentItem(i);

                if(i == 0) myProfile.show();
                else if(i == 1) mySetting.show();
                else if(i == 2) myVehicle.show();
                else if(i == 3) myProperty.show();

                // the add button is only shown on the vehicle tab
                if(i == 2){
                    // The fade-in plays only on a change from GONE, so selecting the vehicle tab
                    // while the button is already visible does not replay it.
                    if (btnAdd.getVisibility() == View.GONE) {
                        btnAdd.startAnimation(animation);
                        btnAdd.setVisibility(View.VISIBLE);
                    }

                } else {
                    btnAdd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        myProfile.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_spidey_icon:
                openSlider();
                break;
            case R.id.btnSkip:
                onBackPressed();
                break;
            case R.id.btnInfo:
                // Index 3, or any index outside 0 to 2, falls through to the property help.
                if(viewPager.getCurrentItem() == 0)
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_PROFILE);
                else if(viewPager.getCurrentItem() == 1)
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_SETTING);
                else if(viewPager.getCurrentItem() == 2)
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_VEHICLE);
                else
                    HelpDialog.getInstance(context).show(HelpDialog.category.MY_PROPERTY);
                break;
            case R.id.btnAdd:
                // Ignored unless the vehicle page is current, which matches the visibility rule in
                // onTabSelected.
                if(viewPager.getCurrentItem() == 2)
                    myVehicle.addVehicle();
                break;
            default:{

                // All four custom tab views are inflated from the same layout, so they are matched
                // by reference rather than by id. Setting the pager item then moves the tab
                // selection through the page change listener.
                if(v == txtProfile)
                    viewPager.setCurrentItem(0);
                else if(v == txtSetting)
                    viewPager.setCurrentItem(1);
                else if(v == txtVehicle)
                    viewPager.setCurrentItem(2);
                else if(v == txtProperty)
                    viewPager.setCurrentItem(3);
            }
            break;
        }
    }

    @Override
    public void show() {
        super.show();
        // init runs after super.show(), so the pages, tabs and listeners are built again on every
        // call to show().
        init();
    }

    /**
     * Serves a fixed list of prebuilt page views instead of creating a view per position. Because
     * each page stays in the list, its view and state survive being removed from and re-added to
     * the pager.
     */
    public class MyPagerAdapter extends PagerAdapter
    {

        private List<ViewGroup> pageList = new ArrayList<>();
        private List<String> pageTitleList = new ArrayList<>();

        public void addPage(ViewGroup view, String txt)
        {
            // Titles are kept in a parallel list, so index i in both lists refers to the same
            // page. Pages are added before setAdapter, since nothing here notifies the pager of
            // later changes.
            pageList.add(view);
            pageTitleList.add(txt);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public int getCount()
        {
            return pageList.size();
        }
        public CharSequence getPageTitle(int position)
        {
            return pageTitleList.get(position);
        }

        public ViewGroup getView(int position) {
            return pageList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The stored view itself serves as the key object. That is why isViewFromObject
            // compares by identity and destroyItem can cast the key back to a View.
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private TextView txtProfile;
    private TextView txtSetting;
    private TextView txtVehicle;
    private TextView txtProperty;

    private MyProfile myProfile;
    private MySetting mySetting;
    private MyVehicle myVehicle;
    private MyProperty myProperty;
    public int LOGIN = 123;

    /**
     * Assigned once in the constructor; only onTabSelected changes its visibility.
     */
    private final View btnAdd;
    private final Animation animation;
}
