/*
 * Draws a round check box whose whole look comes from one float, fill, which setChecked(boolean,
 * boolean) moves either at once or through a ValueAnimator, and onDraw reads on each frame. Every
 * change of state passes through that method: a click goes there through toggle with animation on,
 * the Checkable setChecked(boolean) goes there with it off. The listener is called in the same
 * call, after any animation has started and before it ends, and only when the checked value really
 * flips.
 */
package views.check_box;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round check box. A tap toggles it; a checked box is filled blue with a white tick, an
 * unchecked one is a grey ring. Each change of state is told to the OnCheckedChangeListener.
 * setChecked(checked, true) grows or shrinks the fill instead of switching at once.
 */
public class SmoothCheckBox extends View implements Checkable {
    private static final int COLOR_CHECKED = 0xFF2576D4;
    private static final int COLOR_UNCHECKED = 0xFF9E9E9E;
    private static final int DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    // 0 is an empty ring, 1 a full disc with its tick.
    private float fill;
    /**
     * The last animation started, kept so that a later setChecked can cancel it.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        // Computed before the assignment. Setting the value the box already has neither animates
        // nor calls the listener, but it still cancels a running animation and snaps fill to its
        // end, e.g. fill 0.4 jumps to 1.
        boolean changed = this.checked != checked;
        this.checked = checked;
        // Cancelling first stops an older animation's updates from writing over the fill that this
        // call sets.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate && changed) {
            // Starting from the current fill, not from 0 or 1, lets a tap in mid-animation reverse
            // from where the disc is, e.g. from 0.6 back to 0 over a full 200 ms.
            animator = ValueAnimator.ofFloat(fill, target).setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fill = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            fill = target;
            invalidate();
        }
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 22 dp (44 px at density 2). resolveSize keeps that unless an AT_MOST limit is
        // smaller, and takes the given size under EXACTLY.
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is an eighth of the smaller half-side, at least 2 px. For a 44 px box: cx 22,
        // stroke 2.75, radius 19.25, so the ring's outer edge is at 20.625.
        float stroke = Math.max(2f, Math.min(cx, cy) / 8f);
        float radius = Math.min(cx, cy) - stroke;
        // The white disc under the grey ring keeps the box opaque when unchecked.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR_UNCHECKED);
        canvas.drawCircle(cx, cy, radius, paint);
        if (fill > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_CHECKED);
            // The blue disc grows to radius + stroke / 2, the ring's outer edge, so at full fill
            // it covers the ring; at fill 0.5 in the 44 px example its radius is about 10.3 px.
            canvas.drawCircle(cx, cy, (radius + stroke / 2) * fill, paint);
        }
        // The tick is drawn only at full fill, so it is absent while the disc grows or shrinks.
        if (fill >= 1f) {
            tick.reset();
            // The tick's points are fractions of the radius, so it scales with the view, and it is
            // stroked with the ring's width set above.
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
