/*
 * Full-screen dialog with two tabs in a ViewPager: page 0 lists saved stories and page 1 lists
 * saved notices, both read from the shared OfflineData maps. The constructor builds the pages, the
 * tab buttons and the back button but leaves the lists unfilled. show fills them through init, at
 * once when external storage write permission is held, or after the user grants it through the
 * host activity's callback. Tab taps and page swipes both repaint the tab buttons, and tapping a
 * row opens a detail dialog through Controller.
 */
package offline;

import adapters.MyPagerAdapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.branodex.Home_Activity;
import com.branodex.R;

import dialogs.MsgDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.AppController;
import model.Controller;

import my_interface.OnRequestPermissionResultListener;

import utils.Utils;

public class OfflineDataDialog extends Dialog implements View.OnClickListener
{
    private ViewPager viewPager;
    /**
     * Page roots in tab order, index 0 for stories and 1 for notices; onPageSelected and onClick
     * rely on this order.
     */
    private ArrayList<ViewGroup> views;
    private SpideyPicOfflineAdapter spideyPicListAdapter;
    private Context context;
    /**
     * Each tab button always shows one of these two backgrounds.
     */
    private GradientDrawable roundedDrawableTabSelected, roundedDrawableTabUnSelected;
    private Button btnNotice, btnSpidey;
    private ListView spideyListView, noticeListView;

    public OfflineDataDialog(Context context)
    {
        super(context, R.style.DialogCustomTheme);

        // The window fills the screen before the content view is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme;

        this.context = context;
        setContentView(R.layout.offline_data_layout);

        ImageView topBar = (ImageView) findViewById(R.id.btnBack);
        topBar.setColorFilter(ContextCompat.getColor(context, R.color.slider_panel_bg), PorterDuff.Mode.SRC_ATOP);
        topBar.setOnClickListener(this);

        roundedDrawableTabUnSelected = Utils.getRoundedDrawable(ContextCompat.getColor(context,R.color.grayBg), true, false, true, false);
        roundedDrawableTabSelected = Utils.getRoundedDrawable(ContextCompat.getColor(context,R.color.notice_inactive), true, false, true, false);

        btnSpidey = (Button) findViewById(R.id.btnSpidey);
        btnNotice = (Button) findViewById(R.id.btnNotice);

        btnSpidey.setOnClickListener(this);
        btnNotice.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        views = new ArrayList<>();

        // Both pages inflate the same list layout, so each gets its own list, empty view and swipe
        // layout, the last of which is disabled.
        ViewGroup spideyPicLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.list_layout, null);
        views.add(spideyPicLayout);

        spideyListView = (ListView) spideyPicLayout.findViewById(R.id.listView);
        spideyListView.setEmptyView(spideyPicLayout.findViewById(R.id.empty_list_view));
        spideyPicLayout.findViewById(R.id.swipeLayout).setEnabled(false);

        ViewGroup noticeBoardLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.list_layout, null);
        views.add(noticeBoardLayout);

        noticeListView = (ListView) noticeBoardLayout.findViewById(R.id.listView);
        noticeListView.setEmptyView(noticeBoardLayout.findViewById(R.id.empty_list_view));
        noticeBoardLayout.findViewById(R.id.swipeLayout).setEnabled(false);


        // The initial highlight matches page 0, where the ViewPager starts.
        btnNotice.setBackgroundDrawable(roundedDrawableTabUnSelected);
        btnSpidey.setBackgroundDrawable(roundedDrawableTabSelected);

        viewPager.setAdapter(new MyPagerAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Any page other than 0 highlights the notice tab.
                if(position == 0){
                    btnNotice.setBackgroundDrawable(roundedDrawableTabUnSelected);
                    btnSpidey.setBackgroundDrawable(roundedDrawableTabSelected);
                }else {
                    btnNotice.setBackgroundDrawable(roundedDrawableTabSelected);
                    btnSpidey.setBackgroundDrawable(roundedDrawableTabUnSelected);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    /**
     * Copies each map's values into a list for its adapter, so the lists show a snapshot; later
     * saves or deletes appear only when init runs again. HashMap iteration order is unspecified,
     * so rows follow no date or title order.
     */
    private void init(){

        HashMap<String, OfflineStory> offlineStoresHashMap = OfflineData.getInstance(context).offlineStores;

        final ArrayList<OfflineStory> offlineStoriesArr = new ArrayList<>();

        for (Map.Entry<String, OfflineStory> entry : offlineStoresHashMap.entrySet())
        {
            OfflineStory offlineStory = entry.getValue();
            offlineStoriesArr.add(offlineStory);
        }

        // The divider is a plain drawable in the page colour, 2 dp high.
        spideyListView.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.spidey_pic_bg), false, false,false, false));
        spideyListView.setDividerHeight(Utils.dpToPx(2));

        spideyPicListAdapter = new SpideyPicOfflineAdapter(context, offlineStoriesArr, R.layout.saved_stories_list_view);
        spideyListView.setAdapter(spideyPicListAdapter);

        spideyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfflineStory offlineStory = (OfflineStory) parent.getItemAtPosition(position);
                Controller.getInstance().showDialog(new SpideyBuzzDetailOfflineDialog(context, offlineStory));
            }
        });


        // getInstance uses this context only if no shared instance exists yet, and in that case it
        // loads from disk here.
        HashMap<String, OfflineNotice> offlineNoticeHashMap = OfflineData.getInstance(context).offlineNotice;

        final ArrayList<OfflineNotice> offlineNoticesArr = new ArrayList<>();

        for (Map.Entry<String, OfflineNotice> entry : offlineNoticeHashMap.entrySet())
        {
            OfflineNotice offlineNotice = entry.getValue();
            offlineNoticesArr.add(offlineNotice);
        }

        noticeListView.setDivider(Utils.getRoundedDrawable(ContextCompat.getColor(context,R.color.notice_board_bg), false, false,false, false));
        noticeListView.setDividerHeight(Utils.dpToPx(2));

        NoticeOfflineAdapter noticeListAdapter = new NoticeOfflineAdapter(context,offlineNoticesArr);
        noticeListView.setAdapter(noticeListAdapter);

        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfflineNotice offlineNotice = (OfflineNotice) parent.getItemAtPosition(position);
                Controller.getInstance().showDialog(new NoticeBoardOfflineDetailDialog(context, offlineNotice));
            }
        });

    }

    /**
     * Controller is told before the dialog closes. The back key goes through Dialog.cancel, which
     * calls dismiss, so both the back key and the back icon pass through here.
     */
    @Override
    public void dismiss()
    {
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * setCurrentItem also fires onPageSelected when the page actually changes, and that callback
     * paints the tabs the same way.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btnBack) {

            dismiss();

        }else if(v.getId() == R.id.btnSpidey){

            viewPager.setCurrentItem(0);
            btnNotice.setBackgroundDrawable(roundedDrawableTabUnSelected);
            btnSpidey.setBackgroundDrawable(roundedDrawableTabSelected);

        }else if(v.getId() == R.id.btnNotice){

            viewPager.setCurrentItem(1);
            btnNotice.setBackgroundDrawable(roundedDrawableTabSelected);
            btnSpidey.setBackgroundDrawable(roundedDrawableTabUnSelected);

        }

    }

    /**
     * The screen is shown before the permission check, so without permission the dialog appears
     * with no rows and the system prompt on top.
     */
    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Stories Offline Screen");

        // The context must be a Home_Activity, because both the request and its result go through
        // it; any other context makes these casts throw.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(((Home_Activity) context),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111);

            ((Home_Activity)context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                    switch (requestCode) {

                        case 111:
                            // If request is cancelled, the result arrays are empty.
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // Lists are filled only when permission is granted; a denial shows
                                // a message and leaves the dialog open with no rows.
                                init();
                            } else {
                                new MsgDialog(context,"This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;

                    }

                }
            });

        }else {
            init();
        }
    }

}
