/*
 * Shows one remote image in a fragment and can save it to the device. newInstance stores the URL
 * in the argument bundle. onCreateView inflates the layout, finds the image and progress views,
 * then starts the load; the load listener fills the image and hides the progress view once a
 * bitmap arrives. save reads back whatever drawable the image view currently holds, so it does
 * nothing while the view has none.
 */
package brivator;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branodex.R;

import model.AppController;

import utils.Utils;

public class ImageDetailFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the URL; loadImage and save both read it back
     * from getArguments.
     */
    private static final String KEY_URL = "KEY_URL";
    private ImageView imageView;
    private View progressBar;

    private void init() {
        loadImage();
    }

    /**
     * The URL travels in the argument bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        imageDetailFragment.setArguments(bundle);
        return imageDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        progressBar = rootView.findViewById(com.pushwoosh.R.id.progressBar);
        // The load starts only after both views are found, because the listener may answer at once
        // from cache and touch them.
        init();
        return rootView;
    }

    public void save() {
        Drawable drawable = imageView.getDrawable();
        if (null != drawable) {
            String url = getArguments().getString(KEY_URL);
            try {
                Utils.saveImage(getContext(), Utils.drawableToBitmap(drawable), url.substring(url.lastIndexOf('/') + 1));
            } catch (Exception e) {
                Utils.saveImage(getContext(), Utils.drawableToBitmap(drawable));
            }
        }
    }

    void loadImage() {
        // Volley scales the image to at most 1024 by 1024. When the image is not cached,
        // onResponse is first called at once with a null bitmap, so the progress view stays until
        // a real bitmap arrives.
        AppController.getInstance().getImageLoader().get(getArguments().getString(KEY_URL), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
                if (null != response.getBitmap()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 1024, 1024);
    }

}
