package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.branodex.R;

/**
 * MyRatingBar is a simple View that draws a rating. It allows rating with
 * more than 5 stars and images rating.
 */
public class MyRatingBar extends View {
    /**
     * stars is the number of slots drawn; rating is how many of them get the fill image.
     */
    private int stars;
    private Bitmap image;
    private Bitmap imageFill;
    private int rating;
    private boolean showFillOnly;
    private int gravity;
    private Paint paint;


    /**
     * Constructor.
     *
     * @param context the context.
     */
    public MyRatingBar(Context context) {
        // Reads no attributes, so stars stays 0 and nothing draws until setStars. paint also stays
        // null.
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context the context.
     * @param attrs   the attribute set.
     */
    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MyRatingBar, 0, 0);
        try {
            Drawable d = a.getDrawable(R.styleable.MyRatingBar_image);
            image = drawableToBitmap(d);
            Drawable e = a.getDrawable(R.styleable.MyRatingBar_fillImage);
            imageFill = drawableToBitmap(e);
            rating = a.getInteger(R.styleable.MyRatingBar_rating, 0);
            stars = a.getInteger(R.styleable.MyRatingBar_numStars, 0);
            showFillOnly = a.getBoolean(R.styleable.MyRatingBar_showFillOnly, false);
            gravity = a.getInteger(R.styleable.MyRatingBar_ratingGravity, 0);
            paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setColorFilter(new PorterDuffColorFilter(a.getColor(R.styleable.MyRatingBar_starColor, Color.BLUE), PorterDuff.Mode.SRC_IN));
        } finally {
            a.recycle();
        }
    }

       /**
     * Constructor.
     *
     * @param context  the context.
     * @param attrs    the attribute set.
     * @param defStyle the default style.
     */
    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        // Reads no attributes, like the one-argument constructor.
        super(context, attrs, defStyle);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) { // Don't do anything without drawable.
            return null;
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Bitmap do not need to be converted.
            return ((BitmapDrawable) drawable).getBitmap();
        } else { // Convert drawable to bitmap.
            Bitmap bitmap;
            // A drawable without an intrinsic size, such as a plain color, becomes a 1x1 bitmap
            // that onMeasure scales up.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap;
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first stars slots are drawn, so fills appear only where i is below both stars
        // and rating. A negative rating draws none.
        for (int i = 0; i < stars; i++) {
            // Draw star background.
            if (image != null && !showFillOnly) {
                canvas.drawBitmap(image, image.getWidth() * i, getHeight() / 2 - image.getHeight() / 2, paint);
            }
            // Draw star rating.
            if (imageFill != null && i < rating) {
                if (gravity == 0) {
                    canvas.drawBitmap(imageFill, imageFill.getWidth() * i, getHeight() / 2 - imageFill.getHeight() / 2, paint);
                } else if (gravity == 2) {
                    // Each star is getHeight() px wide after onMeasure, so this shifts the filled
                    // run by half the empty slots. For example, 5 stars, rating 3 and height 100
                    // give a 100 px shift.
                    canvas.drawBitmap(imageFill, imageFill.getWidth() * i + getHeight() * (stars - rating) / 2, getHeight() / 2 - imageFill.getHeight() / 2, paint);
                } else {
                    // Right-aligns the filled run. Width 500, star width 100 and rating 3 put the
                    // fills at 200, 300 and 400.
                    canvas.drawBitmap(imageFill, imageFill.getWidth() * i + getWidth() - imageFill.getWidth() * rating, getHeight() / 2 - imageFill.getHeight() / 2, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixes to square;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();
        if (stars > 0) {
            // Height is one slot width, so each star is square. Width 500 with 5 stars gives 100.
            heightSize = widthSize / stars;
        }
        setMeasuredDimension(widthSize, heightSize);
        // Both bitmaps are rescaled to the slot size on every measure that gives a nonzero slot.
        if (image != null && heightSize > 0)
            image = Bitmap.createScaledBitmap(image, heightSize, heightSize, false);
        if (imageFill != null && heightSize > 0)
            imageFill = Bitmap.createScaledBitmap(imageFill, heightSize, heightSize, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes super the same square-slot height that onMeasure sets.
        super.onSizeChanged(w, stars > 0 ? w / stars : h, oldw, oldh);
    }



    /**
     * This method makes it possible to dynamically set the number of stars.
     */
    public void setStars(int stars) {
        this.stars = stars;
        // Force redraw;
        this.invalidate();
    }

    /**
     * This method allows the user to set the background star.
     */
    public void setImage(Bitmap image) {
        // No redraw is requested. The bitmap is used from the next draw and rescaled at the next
        // measure.
        this.image = image;
    }

    /**
     * This method allows the user to set the full star.
     */
    public void setImageFill(Bitmap image) {
        this.imageFill = image;
    }

    /**
     * This method makes it possible to dynamically set the rating. Set to out
     * of bounds value to clear;
     */
    public void setRating(int rating) {
        this.rating = rating;
        // Force redraw;
        this.invalidate();
    }

    /**
     * This method allows the user to hide the star background in case the
     * full star image already contains it.
     */
    public void setShowFillOnly(boolean showFillOnly) {
        this.showFillOnly = showFillOnly;
        // Force redraw;
        this.invalidate();
    }

    /**
     * This method allows the user to set the gravity of the rating stars.
     * 0 aligns left, 2 centers, any other value aligns right.
     *
     * @param gravity set the value of the gravity.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Force redraw;
        this.invalidate();
    }
}
