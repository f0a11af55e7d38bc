package brivator;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.branodex.R;

/**
 * Full-screen pager over the images of a story page, one ImageDetailFragment each, opened on the
 * tapped one. Extras: KEY_URLS (the image URLs) and KEY_INDEX (the page to show first).
 */
public class ImagesShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_show_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.imagesShowPager);
        // Without KEY_URLS the adapter is given null.
        pager.setAdapter(new ImageShowPagerAdapter(getSupportFragmentManager(), getIntent().getStringArrayListExtra("KEY_URLS")));
        // This runs after setAdapter so that there are pages to move to. Without KEY_INDEX the
        // pager opens on the first image.
        pager.setCurrentItem(getIntent().getIntExtra("KEY_INDEX", 0));
    }
}
