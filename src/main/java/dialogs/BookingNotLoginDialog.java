/*
 * Shows a translucent promotional screen about bookings to users who are not logged in. An
 * auto-scrolling circular pager of tease pages slides up on creation, and a login/register button
 * is added below it in code. The button closes this dialog and opens LoginRegisterDialog through
 * Controller. Back plays the slide-down animation and dismisses only after it ends.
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

public class BookingNotLoginDialog extends Dialog  {
    /**
     * Panel holding the pager and the login button; it is animated both on opening and on Back.
     */
    private final LinearLayout sliderContainer;
    /**
     * Kept because inflation, animations and the login dialog all need it after construction.
     */
    private final Context context;

    public BookingNotLoginDialog(final Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        setContentView(R.layout.not_login_slider_layout);
        findViewById(R.id.header).setVisibility(View.INVISIBLE);
        findViewById(R.id.header_link_panel).setVisibility(View.INVISIBLE);
        sliderContainer = (LinearLayout) findViewById(R.id.container_layout);

        AutoScrollViewPager viewPager = (AutoScrollViewPager) findViewById(R.id.autoViewPager);
        // getViews() inflates new views on each call, so after the second call the list holds six
        // distinct view objects: the three pages twice.
        ArrayList<ViewGroup> viewGroups = getViews();

        viewGroups.addAll(getViews());

        MyPagerAdapter adapter = new MyPagerAdapter(viewGroups);

        // Circular paging lets the pager keep cycling through the pages instead of stopping at the
        // last one.
        adapter.setCircular(true);

        viewPager.setAdapter(adapter);
        viewPager.startAutoScroll(5000);

        // Passing true reverses the drawing order of the pages, as ViewPager.setPageTransformer
        // defines, while the Stack transformer animates each page change.
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.ANIM_TYPE.Stack));

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        sliderContainer.startAnimation(anim);

        // The button is built in code: white centred text on a rounded booking-colour background,
        // 50 dp high, with 20 dp of margin above and below.
        TextView loginBtn = new TextView(context);
        loginBtn.setText("LOGIN/REGISTER");
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setGravity(Gravity.CENTER);
        int padding = Utils.dpToPx(5);
        loginBtn.setPadding(padding, padding, padding, padding);
        loginBtn.setBackgroundDrawable(Utils.getRoundedDrawable(ContextCompat.getColor(context, R.color.booking_bg), true, true, true, true));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, Utils.dpToPx(20), 0, Utils.dpToPx(20));
        params.gravity = Gravity.CENTER;
        params.height = Utils.dpToPx(50);
        sliderContainer.addView(loginBtn, params);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is closed before the login dialog is shown.
                dismiss();
                Controller.getInstance().showDialog(new LoginRegisterDialog(context, true));
            }
        });
    }

    /**
     * Inflates three tease pages from one layout, each with its title background tinted in the
     * booking colour. The first page sets only text; the second and third also make the logo
     * visible with their own image. Inserting at indices 0 to 2 simply appends in order.
     */
    private ArrayList<ViewGroup> getViews() {
        ArrayList<ViewGroup> viewGroups = new ArrayList<>();
        RelativeLayout viewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        viewGroups.add(0, viewLayout);

        viewLayout.findViewById(R.id.txtTitle).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.booking_bg), PorterDuff.Mode.SRC_ATOP);
        TextView txt = (TextView) viewLayout.findViewById(R.id.txtInfo);
        txt.setText("…book shared neighbourhood facilities like the community hall, TT room, chairs, lights, etc., in a few easy clicks");

        viewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        viewGroups.add(1, viewLayout);
        viewLayout.findViewById(R.id.txtTitle).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.booking_bg), PorterDuff.Mode.SRC_ATOP);
        ImageView imgLogo = (ImageView) viewLayout.findViewById(R.id.imgLogo);
        imgLogo.setVisibility(View.VISIBLE);
        imgLogo.setImageResource(R.drawable.community_hall_app_tease);
        txt = (TextView) viewLayout.findViewById(R.id.txtInfo);
        txt.setText(" …book the neighbourhood club for your child’s birthday");

        viewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        viewGroups.add(2, viewLayout);
        viewLayout.findViewById(R.id.txtTitle).getBackground().setColorFilter(ContextCompat.getColor(context, R.color.booking_bg), PorterDuff.Mode.SRC_ATOP);
        imgLogo = (ImageView) viewLayout.findViewById(R.id.imgLogo);
        imgLogo.setVisibility(View.VISIBLE);
        imgLogo.setImageResource(R.drawable.tennis_app_tease);
        txt = (TextView) viewLayout.findViewById(R.id.txtInfo);
        txt.setText("…book the tennis court");
        return viewGroups;
    }

    /**
     * Back does not call super, so the dialog stays open while the slide-down animation plays. It
     * dismisses 100 ms after the animation ends.
     */
    @Override
    public void onBackPressed() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        sliderContainer.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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
        // Reports the screen view to AppController once the window is shown.
        super.show();
        AppController.getInstance().postScreen("Booking Not Login");
    }
}
