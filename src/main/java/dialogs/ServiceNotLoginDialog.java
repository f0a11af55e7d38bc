/*
 * Full-screen translucent prompt for a user who is not logged in. A panel slides up with an
 * auto-scrolling circular pager of teaser pages and a login/register button. The button dismisses
 * this dialog and opens LoginRegisterDialog through Controller. A tap outside the panel dismisses
 * at once, and back plays a slide-down animation and dismisses 100 ms after it ends.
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

public class ServiceNotLoginDialog extends Dialog {
    /**
     * Kept because getViews and onBackPressed need it to inflate layouts and load animations after
     * construction.
     */
    private Context context;
    private LinearLayout sliderContainer;
    public ServiceNotLoginDialog( final Context context ){
        super( context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        setContentView( R.layout.not_login_slider_layout );
        // INVISIBLE rather than GONE, so the header areas still take up their space in the layout.
        findViewById( R.id.header ).setVisibility( View.INVISIBLE );
        findViewById( R.id.header_link_panel ).setVisibility( View.INVISIBLE );
        sliderContainer = (LinearLayout) findViewById( R.id.container_layout );
        AutoScrollViewPager viewPager = (AutoScrollViewPager) findViewById(R.id.autoViewPager);
        // getViews is called twice so the pager gets six separate view instances, pages 0–2
        // followed by an identical 3–5. A View can have only one parent, so the same instances
        // could not be added twice.
        ArrayList<ViewGroup> views = getViews();
        views.addAll(getViews());
        MyPagerAdapter adapter = new MyPagerAdapter(views);
        adapter.setCircular( true );
        viewPager.setAdapter( adapter );
        // The pager advances every 5000 ms.
        viewPager.startAutoScroll(5000);
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.ANIM_TYPE.Stack));

        Animation anim = AnimationUtils.loadAnimation( context, R.anim.slide_up );
        sliderContainer.startAnimation( anim );

        // The login button is built in code and added to the panel after the pager in the inflated
        // layout.
        TextView txtLogin = new TextView( context );
        txtLogin.setText("LOGIN/REGISTER");
        txtLogin.setTextColor(Color.WHITE);
        txtLogin.setGravity(Gravity.CENTER);
        txtLogin.setPadding( Utils.dpToPx( 5 ), Utils.dpToPx( 5 ), Utils.dpToPx( 5 ), Utils.dpToPx( 5 ));
        txtLogin.setBackgroundDrawable( Utils.getRoundedDrawable(ContextCompat.getColor(context,R.color.service_bg), true, true, true, true));
        LinearLayout.LayoutParams txtLogin_param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        txtLogin_param.setMargins( 0, Utils.dpToPx( 20 ), 0, Utils.dpToPx( 20 ) );
        txtLogin_param.gravity = Gravity.CENTER;
        // Setting height here replaces the WRAP_CONTENT passed to the constructor, fixing the
        // button at 50 dp.
        txtLogin_param.height = Utils.dpToPx ( 50 );
        sliderContainer.addView( txtLogin, txtLogin_param );
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // This dialog closes before the login dialog opens, so the two never stack.
                dismiss();
                Controller.getInstance().showDialog( new LoginRegisterDialog( context, true ));
            }
        });

        // A tap on the outer container closes without the slide-down animation used by back.
        findViewById( R.id.container ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dismiss();
            }
        });

        // consume clicks so they don't reach the dismissing container
        sliderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

            }
        });
    }

    /**
     * Inflates the same page layout three times, tinting each title background with the service
     * colour. The second and third pages also show a teaser image.
     */
    private ArrayList<ViewGroup> getViews() {
        ArrayList<ViewGroup> views = new ArrayList<ViewGroup>();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate( R.layout.notice_service_booking_pager_layout, null );
        views.add(0, view);
        view.findViewById( R.id.txtTitle ).getBackground().setColorFilter( ContextCompat.getColor(context,R.color.service_bg), PorterDuff.Mode.SRC_ATOP );
        ((TextView)view.findViewById( R.id.txtInfo )).setText("…to lodge complaints or get the neighbourhood maintenance team to visit you");


        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        views.add(1, view);
        view.findViewById( R.id.txtTitle ).getBackground().setColorFilter( ContextCompat.getColor(context,R.color.service_bg), PorterDuff.Mode.SRC_ATOP );
        ImageView imgLogo = ((ImageView)view.findViewById(R.id.imgLogo));
        imgLogo.setVisibility(View.VISIBLE);
        imgLogo.setImageResource(R.drawable.electrician_app_tease);
        ((TextView)view.findViewById(R.id.txtInfo)).setText("…to get the neighbourhood association’s electrician to fix that flickering staircase light");


        view =   (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.notice_service_booking_pager_layout, null);
        views.add(2, view);
        view.findViewById( R.id.txtTitle ).getBackground().setColorFilter( ContextCompat.getColor(context,R.color.service_bg), PorterDuff.Mode.SRC_ATOP );
        imgLogo = ((ImageView)view.findViewById(R.id.imgLogo));
        imgLogo.setVisibility(View.VISIBLE);
        imgLogo.setImageResource(R.drawable.plumber_tease);
        ((TextView)view.findViewById(R.id.txtInfo)).setText("…call the neighbourhood association’s plumber for that leaky tap that keeps you awake!");

        return views;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Dismissal waits for the slide-down to finish plus 100
        // ms, and each back press restarts the animation.
        Animation anim = AnimationUtils.loadAnimation( context , R.anim.slide_down );
        sliderContainer.startAnimation( anim );
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation ) {}
            @Override
            public void onAnimationEnd( Animation animation ) {
                Handler handler =new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceNotLoginDialog.this.dismiss();
                    }
                }, 100);

            }
            @Override
            public void onAnimationRepeat( Animation animation ) {}
        });
    }

    @Override
    public void show() {
        super.show();
        // Records the screen name each time the dialog is shown.
        AppController.getInstance().postScreen("Service Not Login");
    }
}
