package image_handling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.branodex.SuperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import my_interface.OnActivityResultListener;

import test.MyMediaClass;

/**
 * Lets the user pick one picture, from the gallery or the camera, and hands the path of a JPEG
 * copy of it to a LoadImageCollBack. The chooser's result comes back through SuperActivity's
 * result listener; the picture is decoded at a reduced size by ImageLoadingUtils and written to the
 * cache folder, so what the callers show and upload stays small.
 */
public class LoadImage {
    /**
     * The listener ignores results with any other request code.
     */
    public static final int PICK_IMAGE_REQUEST = 3421;
    /**
     * There is one shared instance. getInstance rebinds its context on every call, so the last
     * caller's context wins.
     */
    private static LoadImage loadImage;
    private Context context;

    public interface LoadImageCollBack {
        void imageUri(String uri);

        void taskCancel();
    }

    /**
     * context must be a SuperActivity, since getImageUri casts it to one.
     */
    public static LoadImage getInstance(Context context) {
        if (loadImage == null) {
            loadImage = new LoadImage();
        }
        loadImage.context = context;
        return loadImage;
    }

    /**
     * Every caller passes false for both flags and nothing tells what they switched on, so they
     * change nothing here. The listener keeps its own context, so a pick still ends at the callback
     * when dispose() runs while the chooser covers the activity.
     */
    public void getImageUri(final LoadImageCollBack callBack, boolean flag1, boolean flag2) {
        // A local copy, so dispose() clearing the field does not touch a pick already under way.
        final Context context = this.context;
        // The intent is kept because its "file_path" extra is read when the result arrives.
        final Intent chooserIntent = MyMediaClass.getPickImageChooserIntent(context, "", false);
        ((SuperActivity) context).setOnActivityResultListener(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != PICK_IMAGE_REQUEST) {
                    return;
                }
                Uri uri = data == null ? null : data.getData();
                // A camera shot comes back without a Uri: it was written to the chooser's file.
                if (uri == null && chooserIntent.getStringExtra("file_path") != null) {
                    uri = Uri.parse(chooserIntent.getStringExtra("file_path"));
                }
                // A cancelled pick and an unreadable picture both end in taskCancel. Each result
                // gets exactly one callback.
                String path = resultCode == Activity.RESULT_OK && uri != null ? saveImage(context, uri) : null;
                if (path == null) {
                    callBack.taskCancel();
                } else {
                    callBack.imageUri(path);
                }
            }
        });
        ((Activity) context).startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
    }

    /**
     * Returns the path of the reduced JPEG, or null when the picture can't be read.
     */
    private static String saveImage(Context context, Uri uri) {
        try {
            String path = uri.getPath();
            File copy = null;
            // A gallery pick is a content Uri: its bytes are copied to a file first, since the
            // decoder reads from a path.
            if ("content".equals(uri.getScheme())) {
                // The temporary copy sits in the cache folder and is deleted once decoded.
                copy = File.createTempFile("pick", null, context.getCacheDir());
                InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                // Copies until the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                path = copy.getAbsolutePath();
            }
            Bitmap bitmap = new ImageLoadingUtils(context).decodeBitmapFromPath(path);
            if (copy != null) {
                copy.delete();
            }
            if (bitmap == null) {
                return null;
            }
            // Each successful pick leaves a new "image…jpg" in the cache folder. This class never
            // deletes it.
            File imageFile = File.createTempFile("image", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(imageFile);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets go of the activity.
     */
    public void dispose() {
        // After this, getInstance must be called again before getImageUri, which reads context.
        context = null;
    }
}
