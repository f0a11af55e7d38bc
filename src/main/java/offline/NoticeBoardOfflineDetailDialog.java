/*
 * Shows one saved notice in a dialog whose layout is chosen by `isNew()`. The constructor fills
 * the header, description and icon, and hides the comment and action parts. `show()` then adds the
 * pictures. An older notice gets one tappable image. A newer notice gets a `ViewPager` slider
 * whose adapter reads the `images`, `images1` and `bitmaps` fields, so `show()` fills those fields
 * before it sets the adapter. The arrow buttons and the page listener both keep the arrows at half
 * opacity at either end of the slider.
 */
package offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branodex.R;

import dialogs.BaseDialog;
import dialogs.HelpDialog;
import dialogs.ImageViewerDialog;

import java.util.ArrayList;
import java.util.HashMap;

import model.AppController;
import model.Controller;

import org.json.JSONArray;
import org.json.JSONException;

import utils.Utils;

import widget.MyNetworkImageView;

public class NoticeBoardOfflineDetailDialog extends BaseDialog implements View.OnClickListener {
    private OfflineNotice noticeData;
    /**
     * Maps an image key to a Base64 string, which `CustomPagerAdapter` decodes into a bitmap for
     * each slide.
     */
    HashMap<String, String> bitmaps;
    private ArrayList<String> images;
    /**
     * A second key list. When it is longer than `images`, it decides both the slide count and
     * which key each slide looks up.
     */
    private JSONArray images1;
    private ViewPager viewPagerForSlider;
    private View btnLeft;
    private View btnRight;

    public NoticeBoardOfflineDetailDialog(Context context, OfflineNotice dataCell) {
        super(context);
        noticeData = dataCell;
        // `show()` branches on the same flag, so the views it looks up must exist in the layout
        // picked here.
        if (noticeData.isNew()){
            setContentView(R.layout.notice_board_detail_layout);
        }else{
            setContentView(R.layout.notice_board_detail_layout_old);
        }
        findViewById(R.id.img_spidey_icon).setOnClickListener(this);
        ((ImageView) findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);


        ((TextView) findViewById(R.id.txtGenre)).setText(dataCell.getGenre());

        // Script execution, automatic windows and every kind of file access are turned off before
        // the HTML is loaded.
        WebView webViewDetail = (WebView) this.findViewById(R.id.webViewDesc);
        webViewDetail.getSettings().setJavaScriptEnabled(false);
        webViewDetail.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webViewDetail.getSettings().setAllowFileAccess(false);
        webViewDetail.getSettings().setAllowFileAccessFromFileURLs(false);
        webViewDetail.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // The HTML is loaded as data with the asset folder as base URL, with the shared style
        // string put before the notice description.
        webViewDetail.loadDataWithBaseURL("file:///android_asset/",
                Utils.getWebViewStyle() + dataCell.getDesc(), "text/html", "utf-8", null);
        // `setDefaultFontSize` takes a plain size, so the pixel dimension is converted back to dp
        // before it is passed in.
        webViewDetail.getSettings().setDefaultFontSize(Utils.pxToDp((int) context.getResources().getDimension(R.dimen.text_size_14)));

        ((TextView) this.findViewById(R.id.txtBuzzTitle)).setText(dataCell.getTitle());
        ((TextView) this.findViewById(R.id.txtPostedBy)).setText(dataCell.getPostedBy());
        ((TextView) this.findViewById(R.id.txtPostedOn)).setText(dataCell.getPostedOn());
        ((TextView) this.findViewById(R.id.txtDownloaddocument)).setVisibility(View.GONE);
        ((MyNetworkImageView) findViewById(R.id.imgNoticeIcon)).setLocalImageBitmap(dataCell.getIcon(context));
        this.findViewById(R.id.txtGenre).setBackgroundColor(ContextCompat.getColor(context, R.color.notice_board_bg));

        // Dividers, comments and actions are hidden, so only the notice header and content remain.
        findViewById(R.id.divider5).setVisibility(View.GONE);
        findViewById(R.id.divider4).setVisibility(View.GONE);
        findViewById(R.id.include14).setVisibility(View.GONE);
        findViewById(R.id.txtComments).setVisibility(View.GONE);
        findViewById(R.id.commentContainer).setVisibility(View.GONE);
        findViewById(R.id.actionContainer).setVisibility(View.GONE);

        findViewById(R.id.btnInfo).setOnClickListener(this);


        // Turned off so that no swipe gesture on this layout has any effect.
        findViewById(R.id.swipeLayout).setEnabled(false);
    }

    @Override
    public void dismiss() {
        // `Controller` is told first, and then the dialog actually closes.
        Controller.getInstance().dismissDialog(this);
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spidey_icon) {
            closeSlider();
        }else if (v.getId() == R.id.btnInfo) {
            HelpDialog.getInstance(context).show(HelpDialog.category.NOTICE_BOARD);
        }else if (v.getId() == R.id.btnArrowLeft) {
            viewPagerForSlider.setCurrentItem(viewPagerForSlider.getCurrentItem() - 1);
            if (viewPagerForSlider.getCurrentItem() == 0) {
                btnLeft.setAlpha((float) 0.5);
            }
            btnRight.setAlpha((float) 1);

        } else if (v.getId() == R.id.btnArrowRight) {
            // Moves forward one page. With 3 slides, reaching page 2 (count − 1) dims the right
            // arrow.
            viewPagerForSlider.setCurrentItem(viewPagerForSlider.getCurrentItem() + 1);
            btnLeft.setAlpha((float) 1);
            if (viewPagerForSlider.getCurrentItem() == viewPagerForSlider.getAdapter().getCount() - 1) {
                btnRight.setAlpha((float) 0.5);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports this screen name to the app controller after the dialog is on screen.
        AppController.getInstance().postScreen("Notice Board Detail Offline");

        // Older notices have a single picture from `getImg`. A tap opens it in
        // `ImageViewerDialog`, using the drawable currently in the view.
        if (!noticeData.isNew()) {
            if (noticeData.getImg(context) != null) {
                Bitmap bitmap = noticeData.getImg(context);

                ((ImageView) this.findViewById(R.id.imgPic)).setImageBitmap(bitmap);
                if (bitmap != null) {
                    this.findViewById(R.id.imgPic).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageViewerDialog imageViewerDialog = new ImageViewerDialog(context, ((ImageView) findViewById(R.id.imgPic)).getDrawable());
                            imageViewerDialog.show();
                        }
                    });
                }
            }
        }
            // Newer notices: the arrows and image lists are fetched here, before the adapter is
            // built, because `CustomPagerAdapter` reads these fields.
            if (noticeData.isNew()) {
            viewPagerForSlider = (ViewPager) findViewById(R.id.viewPagerForSlider);
            btnLeft = findViewById(R.id.btnArrowLeft);
            btnLeft.setOnClickListener(this);
            btnRight = findViewById(R.id.btnArrowRight);
            btnRight.setOnClickListener(this);
                images = noticeData.getImages();
                images1 = noticeData.getImages1();

                // No images hides the whole slider. One image keeps the slider but hides both
                // arrows.
                if (images.size() == 0) {
                findViewById(R.id.sliderContainer).setVisibility(View.GONE);
            } else {
                if (images.size() == 1) {
                    findViewById(R.id.btnArrowLeft).setVisibility(View.GONE);
                    findViewById(R.id.btnArrowRight).setVisibility(View.GONE);
                }
                // The pager starts at page 0, so the left arrow starts dimmed.
                btnLeft.setAlpha((float) 0.5);
                bitmaps = noticeData.getBitmaps();
                viewPagerForSlider.setAdapter(new CustomPagerAdapter(context));
                viewPagerForSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Also fires on swipes. Both arrows are reset to full, then whichever end
                        // is reached is dimmed; with a single page both end up dimmed.
                        btnLeft.setAlpha((float) 1);
                        btnRight.setAlpha((float) 1);
                        if (position == 0) {
                            btnLeft.setAlpha((float) 0.5);
                        }
                        if (position == viewPagerForSlider.getAdapter().getCount() - 1) {
                            btnRight.setAlpha((float) 0.5);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }

            }
    }
    /**
     * Builds one slide per image key. Each key is looked up in `bitmaps`, and the Base64 value is
     * decoded into the slide; a missing value shows a placeholder.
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
            if (images1!=null){
                // The longer list wins. With `images1` at 3 and `images` at 2 the count is 3; with
                // equal lengths, `images.size()` is used.
                return (images1.length()>images.size())?images1.length():images.size();
            }else {
                return images.size();
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching; the view is then added by hand and returned as the page
            // key, which `isViewFromObject` compares by identity.
            View itemView = inflater.inflate(R.layout.notice_slider_view, container,false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imgView);
            // The image is set at once from local data, so the layout's progress bar is hidden.
            itemView.findViewById(com.pushwoosh.R.id.progressBar).setVisibility(View.GONE);
            String path=null;
            try {
                // The key comes from `images1` only when it is strictly longer, matching
                // `getCount`. A `JSONException`, or a key with no entry, leaves `path` null and
                // shows the placeholder.
                path = bitmaps.get((images1!=null&&images1.length()>images.size())?images1.get(position):images.get(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (path==null){
                imageView.setImageResource(R.drawable.placeholder_image_wide);
            }else{
                imageView.setImageBitmap(ImageBase64.decodeBase64(path,context));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageViewerDialog imageViewerDialog = new ImageViewerDialog(context, ((ImageView) view).getDrawable());
                        imageViewerDialog.show();
                    }
                });
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that `instantiateItem` returned for this page.
            container.removeView((ViewGroup) object);
        }
    }


}
