/*
 * Fetches advertisement batches from a JSON API and turns them into Android views: rotating
 * banners in a ViewFlipper, a fullscreen interstitial dialog, and a two-view switcher with scale
 * animations. The singleton holds one map of batches keyed by placement type, which load fills
 * asynchronously. Until its response arrives, getAdsView returns null, hasAds returns false and
 * showInterstitialAd does nothing. Each batch keeps a cursor to the next ad, which the
 * interstitial and the switcher advance as they show ads. disposeAnim stops and forgets the
 * switcher registered for a view.
 */
package Ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import api.Api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import java.util.HashMap;

import model.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

public class AdsController {

    /**
     * Created lazily by getInstance and reset to null by dispose, so the next getInstance builds a
     * fresh controller with an empty ad map.
     */
    public static AdsController instance;

    /**
     * Set to true only after a load response has been parsed without throwing; load itself never
     * sets it back to false.
     */
    private boolean isLoaded;

    /**
     * Taken from the first Activity passed to getAdsView and reused for every later call.
     */
    private LayoutInflater layoutInflater;

    /**
     * Stored by load and used by SwitchView click handlers, which cast it to Activity to open
     * links or store listings.
     */
    private Context context;

    /**
     * Holds at most one batch per placement type, and only for types whose response array had at
     * least one entry.
     */
    private HashMap<Type,AdsBatch> ads = new HashMap<>();

    /**
     * Maps a displayed view to the SwitchView animating it, so disposeAnim can find and stop it.
     */
    private HashMap<View,SwitchView> switcher = new HashMap<>();

    private AdsController() {

    }

    public static AdsController getInstance()
    {
        if(instance == null)
        {
            instance = new AdsController();
        }
        return instance;
    }

    /**
     * Only the static reference is cleared, so code still holding this object keeps its maps and
     * loaded ads.
     */
    public void dispose()
    {
        instance = null;
    }

    /**
     * Setting stopped makes the next scheduled switchAd return early, which ends its postDelayed
     * chain. A view with no entry is ignored.
     */
    public void disposeAnim(View view)
    {
        SwitchView swt = switcher.get(view);
        if(swt != null)
        {
            swt.stopped = true;
            switcher.remove(view);
        }
    }

    public AdsBatch getAds(Type type)
    {
        return ads.get(type);
    }

    /**
     * Builds a ViewFlipper with one inflated ads_layout child per ad entry, or returns null when
     * the type has no batch. The context must be an Activity because of the casts below. Entries
     * without "image" or "link" throw JSONException and are skipped, so the flipper can end up
     * with fewer children than the array has entries.
     */
    public View getAdsView(final Type type, final Context context)
    {
        final AdsBatch ads = this.ads.get(type);
        if(ads == null)
            return null;

        if(layoutInflater == null)
        {
            layoutInflater = ((Activity)context).getLayoutInflater();
        }

        final JSONArray jsonArray = ads.getAds();

        ViewFlipper viewFlipper = new ViewFlipper(context);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try {
                JSONObject adsObj = jsonArray.getJSONObject(i);
                String image = adsObj.getString("image");
                final String link = adsObj.getString("link");

                final View view = layoutInflater.inflate(R.layout.ads_layout,null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.imgAds);
                // The link is kept in the tag, and the click handler reads it back from the
                // clicked view.
                imageView.setTag(link);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openLink((Activity) context,v.getTag().toString());
                    }
                });

                // Volley may first call onResponse with a null bitmap while the request is still
                // running. That is why the loading bar is hidden only once a non-null bitmap
                // arrives; on error it stays visible.
                AppController.getInstance().getImageLoader().get(image, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                        imageView.setImageBitmap(response.getBitmap());
                        if(response.getBitmap() != null)
                            view.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                },1024,1024);

                // ADS_320x100 and the types with no case here (home bottom, home center,
                // interstitial) keep the layout's default image height. ADS_300x300 also shows the
                // advertisement label.
                switch (type)
                {
                    case ADS_320x100 :
                        break;
                    case ADS_300x300 :
                        view.findViewById(R.id.txtAdvertisement).setVisibility(View.VISIBLE);
                        imageView.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.ad_view_vender_detail_page_height);
                        break;
                    case ADS_300x250 :
                        imageView.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.add_300x250_height);
                        break;
                    case ADS_300x50 :
                        imageView.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.add_300x50_height);
                        break;
                }
                viewFlipper.addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }




        // The batch delay is used as the flip interval in milliseconds, so a delay of 5000 changes
        // the ad every five seconds.
        viewFlipper.setFlipInterval(ads.delay);
        viewFlipper.setInAnimation(context, R.anim.x_scale_open);
        viewFlipper.setOutAnimation(context, R.anim.x_scale_close);
        // Flipping starts only with two or more children. One ad stays static, and if every entry
        // failed to parse an empty flipper is returned.
        if(viewFlipper.getChildCount() > 1)
            viewFlipper.startFlipping();

        return viewFlipper;
    }

    public boolean hasAds(Type type)
    {
        return ads.get(type) != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The map is cleared at once, so hasAds is false for every type until the response arrives.
     * With a null error listener, a failed request leaves the map empty.
     */
    public void load(Context context)
    {
        ads.clear();
        this.context = context;

        String url = Api.API_ADS(AppPreference.getInstance(context).getUserId()
                ,AppPreference.getInstance(context).getRwaid());

        AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // Each response key maps to one Type, and the names do not match by size:
                    // "cat_320_90" becomes ADS_320x100 and "cat_320_50" becomes ADS_300x50. A
                    // category missing "ads" or "delay" throws, which skips every later category
                    // and leaves isLoaded unchanged.
                    if(response.has("cat_320_90"))
                    {
                        JSONObject obj = response.getJSONObject("cat_320_90");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.ADS_320x100,new AdsBatch(array,obj.getInt("delay")));
                    }

                    if(response.has("cat_home_bottom"))
                    {
                        JSONObject obj = response.getJSONObject("cat_home_bottom");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.ADS_HOME_BOTTOM,new AdsBatch(array,obj.getInt("delay")));
                    }

                    if(response.has("cat_320_50"))
                    {
                        JSONObject obj = response.getJSONObject("cat_320_50");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.ADS_300x50,new AdsBatch(array,obj.getInt("delay")));
                    }

                    if(response.has("cat_300_300"))
                    {
                        JSONObject obj = response.getJSONObject("cat_300_300");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.ADS_300x300,new AdsBatch(array,obj.getInt("delay")));
                    }

                    if(response.has("cat_300_250"))
                    {
                        JSONObject obj = response.getJSONObject("cat_300_250");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.ADS_300x250,new AdsBatch(array,obj.getInt("delay")));
                    }

                    if(response.has("cat_home_center"))
                    {
                        JSONObject obj = response.getJSONObject("cat_home_center");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.ADS_HOME_CENTER,new AdsBatch(array,obj.getInt("delay")));
                    }

                    if(response.has("cat_interstitial"))
                    {
                        JSONObject obj = response.getJSONObject("cat_interstitial");
                        JSONArray array = obj.getJSONArray("ads");
                        if(array.length() > 0)
                            ads.put(Type.INTERSTITIAL,new AdsBatch(array,obj.getInt("delay")));
                    }

                    // Reached only when every category present in the response parsed without
                    // error.
                    isLoaded = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, null);
    }

    /**
     * Shows the ad at the batch cursor in a fullscreen dialog and then advances the cursor, so
     * repeated calls rotate through the interstitials. The context must be an Activity for the
     * link click.
     */
    public void showInterstitialAd(final Context context)
    {
        final AdsBatch ads = this.ads.get(Type.INTERSTITIAL);
        if(ads == null || ads.ads.length() <= 0)
            return;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.setContentView(R.layout.interstitial_add_view);

        final ImageView view = (ImageView)dialog.findViewById(R.id.imgView);
        dialog.findViewById(R.id.btnCross2).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        try
        {
            // If "image" or "link" is missing, the catch skips the click handler and the image
            // request. The dialog is still shown, with only its close button working.
            String image = ((JSONObject)ads.ads.get(ads.currentAd)).getString("image");
            final String link = ((JSONObject)ads.ads.get(ads.currentAd)).getString("link");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openLink((Activity) context,link);
                    dialog.dismiss();
                }
            });

            // The cursor wraps at the end: with 3 ads and currentAd 2, this call shows index 2 and
            // the next one shows index 0.
            if(ads.ads.length() > 1)
                ads.currentAd = ads.currentAd == ads.ads.length() - 1 ? 0 : ads.currentAd + 1;

            AppController.getInstance().getImageLoader().get(image, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                    view.setImageBitmap(response.getBitmap());
                    if(response.getBitmap() != null)
                        dialog.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            },1024,1024);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Holds one placement's ad array, the index of the next ad to show, and the rotation delay in
     * milliseconds. Code in this file reads and changes the fields directly.
     */
    public class AdsBatch
    {
        JSONArray ads;

        int currentAd = 0;

        private final int delay;

        public AdsBatch(JSONArray ads,int delay) {
            this.ads = ads;
            this.delay = delay;
        }

        public JSONArray getAds() {
            return ads;
        }

        public int getCurrentAd() {
            return currentAd;
        }

        public void setCurrentAd(int currentAd) {
            this.currentAd = currentAd;
        }
    }

    /**
     * Rotates a batch through two ImageViews. The outgoing view collapses while the other expands,
     * and then their roles swap on a timer.
     */
    class SwitchView
    {
        boolean stopped;

        private ScaleAnimation animOpen,animClose;

        public SwitchView()
        {
            // animClose scales width from 1 to 0 around the view's top-left corner, so it shrinks
            // toward the left. animOpen scales width from 0 to 1 pivoting at the parent's right
            // edge. Both last 500 ms.
            animClose = new ScaleAnimation(1.0f,0.0f,1.0f,1.0f,0f,0f);
            animClose.setDuration(500);
            animOpen = new ScaleAnimation(0.0f,1.0f,1.0f,1.0f,
                    Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,1.0f);
            animOpen.setDuration(500);
        }

        /**
         * Loads the current ad into v1 and the next ad into v2, plays the close and open
         * animations, then calls itself with the views swapped after the batch delay. Every
         * exception is swallowed, and a stopped flag or a missing batch ends the chain.
         */
        private void switchAd(final View v1, final View v2, final Type type, final HashMap<Type,AdsBatch> ads)
        {
            try {
                if (stopped)
                    return;
                final AdsBatch batch = ads.get(type);
                if (batch == null)
                    return;

                if(batch.ads.length() > 1) {
                    v1.setVisibility(View.VISIBLE);
                    v2.setVisibility(View.VISIBLE);
                    try {
                        v2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The ad object is read from the view's tag, which the image
                                // callback sets. A non-empty "android" value opens the store
                                // listing; otherwise the plain link is opened.
                                JSONObject obj = (JSONObject)v.getTag();
                                try {
                                    String link = obj.getString("link");
                                    String googlePlay = obj.getString("android");
                                    if(googlePlay.length() > 0)
                                    {
                                        Utils.launchPlayStore((Activity) context, googlePlay);
                                    }
                                    else
                                        Utils.openLink((Activity) context, link);
                                }catch (JSONException e){}
                            }
                        });


                        AppController.getInstance().getImageLoader().get(((JSONObject) batch.ads.get(batch.currentAd)).getString("image"), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                                ((ImageView) v1).setImageBitmap(response.getBitmap());
                                try {
                                    v1.setTag(batch.ads.get(batch.currentAd));
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, 1024, 1024);

                        // The cursor is advanced between the two loads so v2 gets the following
                        // ad. With 2 ads and currentAd 1, v1 shows index 1, the cursor wraps to 0,
                        // and v2 shows index 0.
                        batch.currentAd = batch.currentAd == batch.ads.length() - 1 ? 0 : batch.currentAd + 1;
                        AppController.getInstance().getImageLoader().get(((JSONObject) batch.ads.get(batch.currentAd)).getString("image"), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                                ((ImageView) v2).setImageBitmap(response.getBitmap());
                                try {
                                    v2.setTag(batch.ads.get(batch.currentAd));
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, 1024, 1024);
                    } catch (JSONException e) {
                    }

                    // When the close animation ends, its listener hides v1 and leaves only v2
                    // visible.
                    v1.startAnimation(animClose);
                    v2.startAnimation(animOpen);

                    animClose.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            v1.setVisibility(View.GONE);
                            v2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // swap the two views and switch again after the batch delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the swap, the view just revealed is loaded again with the same
                            // cursor index, and only the other view gets the next ad. So each
                            // round moves the rotation forward by exactly one.
                            switchAd(v2, v1, type, ads);
                        }
                    }, batch.delay);
                }
                else
                {
                    // With a single ad, nothing is rescheduled, so the ad stays on v1. A missing
                    // "android" or "link" key throws before the click handler is set, leaving the
                    // image unclickable.
                    v1.setVisibility(View.VISIBLE);
                    try
                    {
                        AppController.getInstance().getImageLoader().get(((JSONObject) batch.ads.get(batch.currentAd)).getString("image"), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                                ((ImageView) v1).setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, 1024, 1024);
                        final String link = ((JSONObject) batch.ads.get(batch.currentAd)).getString("link");
                        final String googlePlay = ((JSONObject) batch.ads.get(batch.currentAd)).getString("android");
                        v1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(googlePlay.length() > 0)
                                {
                                    Utils.launchPlayStore((Activity) context, googlePlay);
                                }
                                else
                                    Utils.openLink((Activity) context, link);
                            }
                        });
                    }catch (JSONException e){}


                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Placement types used as keys of the batch map; load fills each one from its own response
     * key.
     */
    public enum Type
    {
        ADS_320x100,ADS_300x300,ADS_300x250,ADS_300x50,
        ADS_HOME_BOTTOM,ADS_HOME_CENTER,INTERSTITIAL
    }
}
