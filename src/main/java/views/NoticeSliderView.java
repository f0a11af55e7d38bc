/*
 * A slide for the slider library's TextSliderView that shows an HTML title, an HTML description
 * and an image loaded from the slide's URL. getView inflates the slide layout, fills the texts
 * from the bundle, records the icon URL, then calls bindEventAndShow to attach the click callback
 * and load the image. Online, the image comes through the app's Volley ImageLoader; offline, raw
 * bytes are decoded from Volley's request cache and the decoded bitmap is kept in a field for
 * later offline binds.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.branodex.R;

import model.AppController;

public class NoticeSliderView extends TextSliderView {

    private Context context;
    /**
     * Bitmap decoded from the cache while offline; once set, later offline binds reuse it without
     * decoding again.
     */
    private Bitmap mBitmap;

    public NoticeSliderView(Context context) {
        super(context);
        this.context = context;
    }

    // Binds the click listener and loads the slide image, from the cache when offline.
    @Override
    protected void bindEventAndShow(View mainView, ImageView targetImageView) {
        final NoticeSliderView slider = this;
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing until a slider click listener is set.
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(slider);
                }
            }
        });

        // Checked after the click binding, so a slide without an image view is still clickable.
        if (targetImageView == null)
            return;
        targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (AppController.getInstance().isInternetAvailable()) {
            final ImageView image = targetImageView;
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Volley may call this at once with a null bitmap before the network reply,
                    // then again with the loaded image.
                    image.setImageBitmap(imageContainer.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            };

            // Requests at most 1024 by 1024 pixels, so Volley decodes large images downscaled.
            AppController.getInstance().getImageLoader().get(getUrl(), listener, 1024, 1024);
        } else {
            // Only the first offline bind reads the cache; the cache key is built from the slide
            // URL, and with no entry the image stays empty.
            if (mBitmap == null) {
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get("0:" + getUrl());
                if (entry != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
                    mBitmap = bitmap;
                    targetImageView.setImageBitmap(mBitmap);
                }
            } else {
                targetImageView.setImageBitmap(mBitmap);
            }

        }
    }

    @Override
    public View getView() {
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        View v = LayoutInflater.from(context).inflate(R.layout.notice_board_sliding_layout, null);
        v.setClickable(true);
        ImageView target = (ImageView) v.findViewById(R.id.imgNoticeIcon);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtName);
        TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
        // Reads the bundle keys title, desc and icon; each missing key leaves its field at the
        // layout default.
        if (getBundle() != null) {
            if (getBundle().getString("title") != null)
                txtTitle.setText(Html.fromHtml(getBundle().getString("title")));
            if (getBundle().getString("desc") != null)
                txtDesc.setText(Html.fromHtml(getBundle().getString("desc")));
            if (getBundle().getString("icon") != null)
                image(getBundle().getString("icon"));
        }
        // Runs after image() so getUrl returns the icon URL during loading.
        bindEventAndShow(v, target);
        return v;
    }
}
