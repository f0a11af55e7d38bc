/*
 * Shows one shop's details, fetched from the URL under "url" in the given JSON: name, phone,
 * address, description, a rating and an optional image slider. show() posts a short delayed task
 * that may show the help dialog once and then calls loadData(true). init() fills the views from
 * "shop_details" and sets up the slider only when "shop_image" is a non-empty array. The inner
 * CustomPagerAdapter reads the dialog's images array and bitmapCache to build pages. The arrow
 * buttons and a page listener dim whichever arrow points past the first or last page.
 */
package dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreference;
import utils.Utils;

import views.MyRatingBar;

public class ServiceSubList_LocalBizDialog_Details extends BaseDialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private JSONObject jsonObject;

    private TextView shop_name, mobile_no, address, txtDesc;
    private MyRatingBar ratingBar;
    /**
     * The slider container, made visible only when the shop has images.
     */
    RelativeLayout imageLayout;

    /**
     * Empty until init() assigns it, and the pager's page count is read from it.
     */
    private JSONArray images = new JSONArray();
    /**
     * Holds the string form of each image entry, added to on each successful init().
     */
    private ArrayList<String> mLists = new ArrayList<>();
    private ViewPager viewPagerForSlider;
    /**
     * Bitmaps keyed by image URL and shared by every page, so a page built again shows its bitmap
     * without another load.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Looked up and wired only when images exist, so they are unset otherwise.
     */
    private View btnLeft, btnRight;

    public ServiceSubList_LocalBizDialog_Details(Context context, JSONObject jsonObject) {
        super(context);
        setContentView(R.layout.service_sublist_localbiz_detail);
        findViewById(R.id.btnSearch).setVisibility(View.GONE);
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        this.jsonObject = jsonObject;
        TextView txtGenre = ((TextView) findViewById(R.id.txtGenre));
        txtGenre.setText(context.getResources().getString(R.string.services));
        txtGenre.setBackgroundColor(ContextCompat.getColor(context, R.color.service_bg));
        findViewById(R.id.btnInfo).setOnClickListener(this);
        shop_name = (TextView) findViewById(R.id.shop_name);
        mobile_no = (TextView) findViewById(R.id.mobile_no);
        address = (TextView) findViewById(R.id.address);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        ratingBar = (MyRatingBar) findViewById(R.id.ratingBar);
        imageLayout = (RelativeLayout) findViewById(R.id.ll_img);
        viewPagerForSlider = (ViewPager) findViewById(R.id.viewPagerForSlider);
        ratingBar.setShowFillOnly(true);
        ratingBar.setGravity(2);
    }

    private void init(JSONObject response) {
        try {
            if (response == null) {
                new MsgDialog(context, context.getResources().getString(R.string.please_check_network_connection)).show();
            } else if (response.getString("error").equals("success")) {
                JSONObject shopDetails = (JSONObject) response.get("shop_details");

                shop_name.setText(shopDetails.getString("shop_name"));
                mobile_no.setText(shopDetails.getString("mobile_no"));
                address.setText(shopDetails.getString("address"));
                txtDesc.setText(shopDetails.getString("shop_description"));
                // getInt truncates a fractional value, so a "globalrating" of 3.7 shows as 3.
                ratingBar.setRating(shopDetails.getInt("globalrating"));
                final String mobile = shopDetails.getString("mobile_no");
                // An empty number hides the field. Otherwise, tapping the number dials it.
                if (mobile.length() > 0) {
                    mobile_no.setText(mobile);
                    mobile_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.dialNumber(context, mobile);
                        }
                    });
                } else {
                    mobile_no.setVisibility(View.GONE);
                }
                // The slider is built only for a present, non-empty "shop_image" array.
                if (shopDetails.has("shop_image") && shopDetails.getJSONArray("shop_image").length() != 0) {
                    images = shopDetails.getJSONArray("shop_image");
                    imageLayout.setVisibility(View.VISIBLE);

                    for (int i = 0; i < images.length(); i++) {
                        mLists.add(images.get(i).toString());
                    }
                    btnLeft = findViewById(R.id.btnArrowLeft);
                    btnRight = findViewById(R.id.btnArrowRight);
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ViewPager keeps the page within range, so this cannot go below 0.
                            // For example, with 3 images on page 1, a tap moves to page 0 and dims
                            // the left arrow to 0.5.
                            viewPagerForSlider.setCurrentItem(viewPagerForSlider.getCurrentItem() - 1);
                            if (viewPagerForSlider.getCurrentItem() == 0) {
                                btnLeft.setAlpha(0.5f);
                            }
                            btnRight.setAlpha(1.0f);
                        }
                    });
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The right arrow dims on the last index, count - 1. With 3 images,
                            // that is page 2.
                            viewPagerForSlider.setCurrentItem(viewPagerForSlider.getCurrentItem() + 1);
                            btnLeft.setAlpha(1.0f);
                            if (viewPagerForSlider.getCurrentItem() == (viewPagerForSlider.getAdapter().getCount() - 1))
                                btnRight.setAlpha(0.5f);
                        }
                    });

                    if (images.length() == 0) {
                        findViewById(R.id.ll_img).setVisibility(View.GONE);
                    } else {
                        // A single image needs no navigation, so both arrows are hidden.
                        if ((images.length() == 1))
                        {
                            btnLeft.setVisibility(View.GONE);
                            btnRight.setVisibility(View.GONE);
                        }
                        viewPagerForSlider.setAdapter(new CustomPagerAdapter(context));
                        // The pager starts on page 0, so the left arrow starts dimmed.
                        btnLeft.setAlpha(0.5f);
                        viewPagerForSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // Runs for swipes and arrow taps alike. It resets both arrows,
                                // then dims whichever one sits at an end.
                                btnLeft.setAlpha(1.0f);
                                btnRight.setAlpha(1.0f);
                                if (i == 0) {
                                    btnLeft.setAlpha(0.5f);
                                }
                                if (i == (viewPagerForSlider.getAdapter().getCount() - 1)) {
                                    btnRight.setAlpha(0.5f);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An inner class, so every page reads the dialog's current images array and bitmapCache.
     */
    class CustomPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public CustomPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Follows the images array at call time, so it tracks whatever init() last assigned.
            return images.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return (view == o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh. A cached bitmap is shown at once, and otherwise it is
            // loaded through the shared image loader.
            View view = inflater.inflate(R.layout.notice_slider_view, container, false);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imgView);

            final View progressBar = view.findViewById(com.pushwoosh.R.id.progressBar);
            try {
                final String imageUrl = images.getString(position);
                Bitmap bitmap = null;
                // On a cache hit, the spinner is hidden and a tap opens the viewer with the page's
                // current drawable.
                if (bitmapCache.get(imageUrl) != null) {
                    bitmap = bitmapCache.get(imageUrl);
                    if (bitmap != null) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                        bitmapCache.put(imageUrl, bitmap);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new ImageViewerDialog(ServiceSubList_LocalBizDialog_Details.this.context, imageView.getDrawable()).show();
                            }
                        });
                    }
                } else {
                    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                    // Volley's ImageLoader can call onResponse first with a null bitmap while the
                    // load is pending. The null check keeps the spinner until a real bitmap
                    // arrives.
                    imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                bitmapCache.put(imageUrl, bitmap);
                                progressBar.setVisibility(View.GONE);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The viewer gets an independent mutated copy, so changes
                                        // there do not alter the drawable on the page.
                                        Drawable mutate = imageView.getDrawable().getConstantState().newDrawable().mutate();
                                        new ImageViewerDialog(context, mutate).show();
                                    }
                                });
                            }
                        }
                    }, 1024, 1024);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page must be added to the container and returned as its key, to match
            // isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires each page's root view to be a ViewGroup.
            container.removeView((ViewGroup) object);
        }
    }

    private void loadData(boolean isShowDialog) {
        try {
            // If "url" is missing, the exception is caught and no request is made.
            String url = jsonObject.getString("url");
            AppController.getInstance().getJsonObjectDataFromAPI(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    init(response);
                }
            }, isShowDialog ? context.getString(R.string.loading) : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            openSlider();
        } else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
        }

    }

    @Override
    public void onRefresh() {
        // Reloads without a loading message, and init() rewrites the fields from the new response.
        loadData(false);
    }

    @Override
    public void show() {
        super.show();
        AppController.getInstance().postScreen("Local Biz Detail Screen");
        // Runs 100 ms after show(). The help flag is saved before the help dialog opens, so help
        // shows only once, and the details load starts in the same task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppPreference.getInstance(context).isHelpShown(HelpDialog.category.SERVICES.toString())) {
                    AppPreference.getInstance(context).setHelpShown(HelpDialog.category.SERVICES.toString(),true);
                    HelpDialog.getInstance(context).show(HelpDialog.category.SERVICES);
                }
                loadData(true);
            }
        }, 100);
    }
}
