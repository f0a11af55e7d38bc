package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The round letter avatar of a contact row: the key (the name's first letter) in white on a
 * circle whose colour is picked from the display name, so a contact always gets the same colour.
 */
public class CustomImageViewForContactPicker extends ImageView {
    // Dark enough shades that white letters stay readable on each.
    private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFEF6C00,
            0xFF8E24AA, 0xFF00897B, 0xFF6D4C41, 0xFF3949AB};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String key = "";
    private String displayName = "";

    public CustomImageViewForContactPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKey(String key) {
        this.key = key.toUpperCase();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setColor(COLORS[Math.abs(displayName.hashCode() % COLORS.length)]);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        canvas.drawText(key, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
