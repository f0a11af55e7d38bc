/*
 * Shows users who are not logged in a sliding panel that presents the notice board through an
 * auto-scrolling, circular pager and offers a login/register button. The constructor builds the
 * pager from three info pages, inflated twice, slides the panel up, and adds the button in code.
 * The button closes this dialog and opens the login/register dialog. Back slides the panel down
 * and dismisses the dialog shortly after the animation ends.
 */
package dialogs;

import adapters.MyPagerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branodex.R;

import java.util.ArrayList;

import bravilia.LoginRegisterDialog;

import model.AppController;
import model.Controller;

import utils.AutoScrollViewPager;
import utils.Utils;

import fendano.PageTransformer;

public class NoticeBoardNotLoginDialog extends Dialog {
    private Context context;
    private LinearLayout sliderContainer;

    public NoticeBoardNotLoginDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        setContentView(R.layout.not_login_slider_layout);
        // INVISIBLE rather than GONE, so the header areas keep their space in the layout while
        // hidden.
        findViewById(R.id.header).setVisibility(View.INVISIBLE);
        findViewById(R.id.header_link_panel).setVisibility(View.INVISIBLE);
        sliderContainer = (LinearLayout) findViewById(R.id.container_layout);

        AutoScrollViewPager autoPager = (AutoScrollViewPager) findViewById(R.id.autoViewPager);
        ArrayList<ViewGroup> views = getViews();
        // getViews() is called a second time so the pager gets a fresh set of inflated views. A
        // view can have only one parent, so adding the same three objects again would not work.
        // The pager gets six pages in all, two copies of the same three.
        views.addAll(getViews());
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(views);
        pagerAdapter.setCircular(true);
        autoPager.setAdapter(pagerAdapter);
        autoPager.startAutoScroll(5000);
        autoPager.setPageTransformer(true, new PageTransformer(PageTransformer.ANIM_TYPE.Stack));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        sliderContainer.startAnimation(animation);

        // The button is made in code and added after the pager, at the end of the sliding
        // container, so it moves with the slide-up animation.
        TextView button = new TextView(context);
        button.setText("LOGIN/REGISTER");
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
        button.setBackgroundDrawable(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.notice_board_bg), true, true, true, true));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Utils.dpToPx(20), 0, Utils.dpToPx(20));
        layoutParams.gravity = Gravity.CENTER;
        // This overrides the WRAP_CONTENT height given in the constructor above, fixing the button
        // at 50 dp; its width still wraps its text.
        layoutParams.height = Utils.dpToPx(50);
        sliderContainer.addView(button, layoutParams);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog before asking the Controller to show the login/register
                // dialog, so the two are not open together.
                dismiss();
                Controller.getInstance().showDialog(new LoginRegisterDialog(context, true));
            }
        });
    }

    /**
     * Inflates the same page layout three times, with no parent, each with its own logo and text.
     * The title background is tinted to the notice-board color with SRC_ATOP, which keeps the
     * drawable's shape and replaces its color. Each call returns a new list of new views.
     */
    private ArrayList<ViewGroup> getViews() {
        ArrayList<ViewGroup> arrayList = new ArrayList<ViewGroup>();
        RelativeLayout layout1 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        arrayList.add(0, layout1);
        layout1.findViewById(R.id.txtTitle).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.notice_board_bg), PorterDuff.Mode.SRC_ATOP);
        ImageView imgView = (ImageView) layout1.findViewById(R.id.imgLogo);
        imgView.setVisibility(View.VISIBLE);

        imgView.setImageResource(R.drawable.man);
        ((TextView) layout1.findViewById(R.id.txtInfo)).setText("…access the virtual neighbourhood notice board for instant information! (It also saves paper!)");

        RelativeLayout layout2 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        arrayList.add(1, layout2);
        layout2.findViewById(R.id.txtTitle).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.notice_board_bg), PorterDuff.Mode.SRC_ATOP);
        imgView = (ImageView) layout2.findViewById(R.id.imgLogo);
        imgView.setVisibility(View.VISIBLE);

        imgView.setImageResource(R.drawable.people);
        ((TextView) layout2.findViewById(R.id.txtInfo)).setText(" …get timely notices about important news and events in the neighbourhood");


        RelativeLayout layout3 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        arrayList.add(2, layout3);
        layout3.findViewById(R.id.txtTitle).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.notice_board_bg), PorterDuff.Mode.SRC_ATOP);
        imgView = (ImageView) layout3.findViewById(R.id.imgLogo);
        imgView.setVisibility(View.VISIBLE);

        imgView.setImageResource(R.drawable.electric);
        ((TextView) layout3.findViewById(R.id.txtInfo)).setText("…stay informed of power cuts, water shortage, road blockades, strikes, etc. in your neighbourhood");
        return arrayList;
    }

    /**
     * super.onBackPressed() is never called. The dialog closes only through dismiss(), which runs
     * 100 ms after the slide-down animation ends, so the panel has finished moving out first.
     */
    @Override
    public void onBackPressed() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        sliderContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Records the screen view after the dialog is shown.
        AppController.getInstance().postScreen("Notice Board Not Login");
    }
}
