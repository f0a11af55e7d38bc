package image_handling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

public class ImageLoadingUtils {
    private Context context;

    public ImageLoadingUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns a power-free integer sample factor. Example: 4000x3000 into 300x400 gives ratios 10
     * and 10, so 10. The total-pixel loop then keeps it at 10, since 12,000,000/100 = 120,000 is
     * below the cap of 240,000.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,int width,int height) {
// Raw height and width of image
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // An image already within bounds keeps factor 1, though the loop below can still raise it.
        if (rawHeight > height || rawWidth > width) {

// Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) rawHeight / (float) height);
            final int widthRatio = Math.round((float) rawWidth / (float) width);

// Choose the smallest ratio as inSampleSize value, this will guarantee
// a final image with both dimensions larger than or equal to the
// requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

// This offers some additional logic in case the image has a strange
// aspect ratio. For example, a panorama may have a much larger
// width than height. In these cases the total pixels might still
// end up being too large to fit into memory. So we should be more
// aggresive with sample down the image (=larger inSampleSize).

        final float totalPixels = rawWidth * rawHeight;

// Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = width * height * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
    public int convertDipToPixels(float dips)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }
    public Bitmap decodeBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the bounds into options. The second pass decodes pixels with
        // the factor found from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The 150x200 dp target is turned into device pixels so the sample size follows screen
        // density.
        options.inSampleSize = calculateInSampleSize(options, convertDipToPixels(150.0f), convertDipToPixels(200.0f));
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
