/*
 * Shows a full-screen dialog that holds a login page and a register page in a ViewPager, switched
 * by a TabLayout. The constructor inflates the layout, finds both views and calls init, which adds
 * the pages in order (login at 0, register at 1), attaches the adapter, builds tabs from it and
 * gives them custom text labels. Swipes, tab selection and taps on the labels keep the pager and
 * tabs in step, and btnSkip closes the dialog.
 */
package bravilia;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;
import java.util.List;

import model.AppController;

public class LoginRegisterDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public LoginRegisterDialog(Context context, boolean isLogin) {
        super(context, R.style.DialogCustomTheme);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;
        setContentView(R.layout.login_register_layout);


        this.context = context;
        AppController.getInstance().postScreen("Login&Register Screen");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        init();
        // The pages only exist once init has run, so the register page can be selected only after
        // it.
        if (!isLogin) {
            viewPager.setCurrentItem(1);
        }

    }

    private void init() {
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        myPagerAdapter.addPage(new LoginPage(context, this).getParentView());
        myPagerAdapter.addPage(new RegisterPage(context, this).getParentView());
        viewPager.setAdapter(myPagerAdapter);

        // Must follow setAdapter: the tabs are created from the adapter's pages, and the getTabAt
        // calls below rely on them existing.
        tabLayout.setupWithViewPager(viewPager);
        TextView txtLogin = (TextView) getLayoutInflater().inflate(R.layout.button_login_register, null);
        TextView txtRegister = (TextView) getLayoutInflater().inflate(R.layout.button_login_register, null);
        txtLogin.setText("Log in");
        txtRegister.setText("Register");
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setCustomView(txtLogin);
        }
        tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setCustomView(txtRegister);
        }

        // Swipes update the selected tab, and the tab listener below moves the pager when a tab is
        // chosen.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Taps on either label go to onClick, which toggles between the two pages.
        txtLogin.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        findViewById(R.id.btnSkip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSkip:
                onBackPressed();
                break;
            default:
                // Any view other than btnSkip is a tab label, and the toggle assumes exactly two
                // pages: page 1 goes to 0 and page 0 goes to 1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() == 0 ? 1 : 0);
                break;
        }
    }

    public class MyPagerAdapter extends PagerAdapter {

        private List<ViewGroup> pageList = new ArrayList<>();

        public void addPage(ViewGroup viewPage) {
            pageList.add(viewPage);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns each page view itself as its key, so identity decides the
            // match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Shifts each page left by its own width times its position, e.g. 1080 px wide at
            // position 1 gives -1080; a page not yet laid out has width 0 and gets no shift.
            pageList.get(position).setTranslationX(pageList.get(position).getWidth() * -1 * position);
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public ViewGroup getView(int position) {
            return pageList.get(position);
        }
    }
}
