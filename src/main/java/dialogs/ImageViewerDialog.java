/*
 * Shows one image full screen in a zoomable view over a translucent window, with a save button.
 * The constructor loads the source as a Bitmap or Drawable directly, or through Picasso when it is
 * a Uri. A single confirmed tap closes the dialog. The save button turns the source, or for a Uri
 * the drawable currently shown, into a Bitmap and passes it to saveImage. saveImage writes
 * straight away when storage permission is held; otherwise it requests permission and saves in a
 * callback registered on the hosting activity.
 */
package dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.branodex.R;
import com.branodex.SuperActivity;
import com.squareup.picasso.Picasso;

import my_interface.OnRequestPermissionResultListener;

import utils.Utils;

import views.TouchImageView;

public class ImageViewerDialog extends Dialog {

    /**
     * source has to be a Bitmap, a Drawable or a Uri. Anything else reaches the Uri cast and
     * throws ClassCastException. A Uri source is saved from the image shown once it has loaded.
     */
    public ImageViewerDialog(final Context context, final Object source) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        getWindow().getAttributes().windowAnimations = R.style.DialogCustomTheme1;
        setContentView(R.layout.image_viewer_layout);

        TouchImageView mTouchImageView = (TouchImageView) findViewById(R.id.imgView);
        // The colour string is ARGB, so the view gets a partly transparent black backdrop behind
        // the image.
        mTouchImageView.setBackgroundColor(Color.parseColor("#96000000"));
        // Zoom is capped at twice the fitted size.
        mTouchImageView.setMaxZoom(2.0f);
        if (source instanceof Bitmap) {
            mTouchImageView.setImageBitmap((Bitmap) source);
        } else if (source instanceof Drawable) {
            mTouchImageView.setImageDrawable((Drawable) source);
        } else {
            Picasso.with(context).load((Uri) source).into(mTouchImageView);
        }

        // Only a confirmed single tap, one not followed by a second tap, closes the dialog. Both
        // double-tap callbacks return false, so this listener consumes no double-tap events.
        mTouchImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp;
                if (source instanceof Drawable) {
                    bmp = Utils.drawableToBitmap((Drawable) source);
                } else if (source instanceof Uri) {
                    // Picasso loads a Uri asynchronously, so the save reads the drawable currently
                    // in the view. If nothing has loaded yet, the click returns without saving.
                    Drawable shown = ((TouchImageView) findViewById(R.id.imgView)).getDrawable();
                    if (shown == null) {
                        return;
                    }
                    bmp = Utils.drawableToBitmap(shown);
                } else {
                    // Reached for a Bitmap source. Any other type would already have failed during
                    // construction.
                    bmp = (Bitmap) source;
                }
                saveImage(context, bmp);
            }
        });
    }

    /**
     * The context must be an AppCompatActivity and a SuperActivity, since both casts below depend
     * on it. Request code 111 links the permission request to the callback's switch.
     */
    private void saveImage(final Context context, final Bitmap bitmap) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((AppCompatActivity) context),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    111);
            ((SuperActivity) context).setOnRequestPermissionResultListener(new OnRequestPermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 111:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                Utils.saveImage(context, bitmap);
                            } else {
                                new MsgDialog(context, "This app dose not have access to your photos or videos.\n Please allow storage permission first.").show();
                            }
                            break;
                    }
                }
            });
        } else {
            // Permission is already granted, so the image is saved directly without registering a
            // callback.
            Utils.saveImage(context, bitmap);

        }
    }
}
