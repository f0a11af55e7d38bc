/*
 * Moves, scales, rotates and fades each ViewPager page according to the animation picked at
 * construction, where the pager passes a position of 0 for the centred page, -1 for the page one
 * width to its left and 1 for the page one width to its right. transformPage switches on anim_type
 * and either sets the view properties inline or hands off to one private per-effect method. The
 * properties are set through ViewHelper. Tablet also calls computeRotatedOffset, which reuses one
 * static Matrix, Camera and float buffer on every call instead of allocating new ones.
 */
package fendano;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * {@link ViewPager.PageTransformer} that applies the animation selected by {@link ANIM_TYPE}.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    /**
     * Smallest page scale in ZoomOutSlide; the fade there is also measured against this value.
     */
    private static final float MIN_SCALE=0.85f;
    /**
     * Opacity of a ZoomOutSlide page once it has shrunk to MIN_SCALE.
     */
    private static final float MIN_ALPHA = 0.5f;
    /**
     * DEPTH_TRANSFORMER is the default, so the no-argument constructor still gives a working
     * effect.
     */
    private ANIM_TYPE anim_type=ANIM_TYPE.DEPTH_TRANSFORMER;

    /**
     * The chosen type is fixed for the life of the transformer; transformPage reads it on every
     * call.
     */
    public PageTransformer(ANIM_TYPE anim){
        anim_type=anim;
    }
    public PageTransformer(){}

    /**
     * The three buffers below are shared by every call to computeRotatedOffset and are overwritten
     * each time.
     */
    private static final Matrix OFFSET_MATRIX = new Matrix();
    private static final Camera OFFSET_CAMERA = new Camera();
    private static final float[] OFFSET_TEMP_FLOAT = new float[2];
    /**
     * Tilt in degrees per unit of position; rotateDownTransformer and rotateUpTransformer both
     * scale it by the page position.
     */
    private static final float ROT_MOD = -15f;

    public enum ANIM_TYPE {
        DEPTH_TRANSFORMER,
        ACCORDION_TRANSFORMER, Background2Foreground,
        CubeIn,
        Fade,
        FlipHorizontal,FlipPage,Foreground2Background,RotateDown, RotateUp,Stack,Tablet,
        ZoomIn,ZoomOutSlide,ZoomOut }


    /**
     * Computes the horizontal offset of a page of the given size after a camera
     * rotates it around the Y axis.
     */
    protected static final float computeRotatedOffset(float maxRotY,
                                                      int maxOffset, int dimen) {
        // Applies a perspective rotation about the Y axis through the centre of a maxOffset by
        // dimen box, projects the box's far corner, and returns how far that corner moved
        // horizontally. The result is signed by the direction of maxRotY, so Tablet can use it as
        // a translation that offsets the sideways shift the perspective causes.
        final Matrix m = OFFSET_MATRIX;
        final Camera c = OFFSET_CAMERA;
        final float[] temp = OFFSET_TEMP_FLOAT;

        // The matrix is cleared and the camera state is saved and restored, so no rotation is left
        // over from an earlier call.
        m.reset();
        c.save();
        c.rotateY(Math.abs(maxRotY));
        c.getMatrix(m);
        c.restore();

        // Moving the origin to the box centre before the rotation and back after it makes the
        // rotation pivot on the centre instead of the top-left corner.
        m.preTranslate(-maxOffset * .5f, -dimen * .5f);
        m.postTranslate(maxOffset * .5f, dimen * .5f);

        temp[0] = maxOffset;
        temp[1] = dimen;
        m.mapPoints(temp);
        // Example: a corner that maps from x=1000 to x=980 gives 20 for a positive angle and -20
        // for a negative one.
        return (maxRotY > 0 ? 1.0f : -1.0f) * (maxOffset - temp[0]);
    }

    /**
     * Pages to the left of centre stay at full size and slide off normally. Pages to the right
     * grow as they approach centre and drift at a quarter of the slide. Example: position 0.2
     * gives scale 0.8 and translationX -0.05 times the width.
     */
    private void BackgroundToForegroundTransformer(View page, float position) {
        float height = page.getHeight();
        float width = page.getWidth();
        float scaleFactor = 0.25f;
        float scale;

        if (position < 0)
            scale = 1.0f;
        else
            scale = Math.abs(1.0f - position);

        // For positions beyond 0.5 the shrink stops at half size, since min raises the scale to
        // 0.5.
        scale =  min(scale, 0.5f);
        ViewHelper.setScaleX(page, scale);
        ViewHelper.setScaleY(page, scale);


        ViewHelper.setPivotX(page, width * 0.5f);
        ViewHelper.setPivotY(page, height * 0.5f);
        // Example: position -0.3 gives translationX -0.3 times the width, on top of the pager's
        // own slide.
        ViewHelper.setTranslationX(page, position < 0 ? width * position : -width * position* scaleFactor);
    }

    /**
     * The page turns about its inner edge, the left edge for pages on the right and the right edge
     * for pages on the left. That makes neighbours look like faces of a cube. Example: position
     * 0.5 gives a pivot at x=0 and a rotation of -45 degrees.
     */
    private void CubeInTransformer(View page, float position) {
        ViewHelper.setPivotX(page, position > 0 ? 0 : page.getWidth());
        ViewHelper.setPivotY(page, 0);
        ViewHelper.setRotationY(page, -90f * position);
    }

    /**
     * Pages more than one width from centre sit at 0.6 opacity, and pages within one width fade
     * linearly with distance. Example: position -0.25 gives alpha 0.75 and position 0.4 gives
     * alpha 0.6.
     */
    private void FadeTransformer(View pageView, float position) {
        // A NaN position fails every test here and leaves the alpha unchanged.
        if (position < -1 || position > 1)
            ViewHelper.setAlpha(pageView, .6F);
        else if (position <= 0 || position <= 1) {
            float alpha = 1;
            if(position<=0)
                alpha = 1+position;
            else
                alpha = 1-position;
            ViewHelper.setAlpha(pageView, alpha);
        } else if (position == 0)
            ViewHelper.setAlpha(pageView, 1);
    }

    /**
     * The page turns 180 degrees per unit of position around its centre. It is hidden once past 90
     * degrees, so the mirrored back of a turned page never shows.
     */
    private void FlipHorizontalTransformer(View view, float position) {
        float rotation = 180f * position;

        // A rotation beyond 90 degrees corresponds to a position beyond 0.5 either way.
        ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0 : 1);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setRotationY(view, rotation);
    }

    /**
     * y is 1 minus the distance from centre: 1 for the centred page and falling to 0 one width
     * away. The steps below fix the page in place, shrink it and rotate it, so the change comes
     * from the flip and not the slide.
     */
    private void FlipPageViewTransformer( View page, float position) {
        float y = 1 - Math.abs(position);

            // A larger camera distance flattens the Y-axis perspective during the flip. It is only
            // set on SDK 13 and above.
            if (Build.VERSION.SDK_INT >= 13)
                page.setCameraDistance(12000f);

            // At most one of two adjacent pages is within half a width of centre, so only one face
            // of the flip shows at a time.
            setVisibility(page, position);
            setTranslation(page);
            setSize(page, position, y);
            setRotation(page, position, y);

    }

    /**
     * Mirror of BackgroundToForegroundTransformer: pages on the right stay at full size and slide
     * normally, while pages on the left shrink as they leave. Example: position -0.2 gives scale
     * 0.8 and translationX 0.05 times the width.
     */
    private void ForegroundToBackgroundTransformer(View page, float position) {
        float height = page.getHeight();
        float width = page.getWidth();
        float scaleFactor = 0.25f;
        float scale;
        if (position > 0)
            scale = 1.0f;
        else
            scale = Math.abs(1.0f + position);

        // The scale is raised to at least half size.
        scale =  min(scale, 0.5f);
        ViewHelper.setScaleX(page, scale);
        ViewHelper.setScaleY(page, scale);
        ViewHelper.setPivotX(page, width * 0.5f);
        ViewHelper.setPivotY(page, height * 0.5f);
        ViewHelper.setTranslationX(page, position > 0f ? width * position : -width * position*scaleFactor);
    }

    /**
     * Pages at or right of centre are held in place under the current page, and pages on the left
     * slide away normally. That makes the outgoing page uncover a stack.
     */
    private void StackTransformer(View pageView, float position) {

        // Example: position 0.5 gives translationX minus half the width, which cancels the pager's
        // slide of the page.
        ViewHelper.setTranslationX(pageView, position < 0 ? 0f : -pageView.getWidth() * position);
    }

    /**
     * Only a page less than half a width from centre stays visible.
     */
    private void setVisibility(View page, float position) {
        if (position < 0.5 && position > -0.5)
            page.setVisibility(View.VISIBLE);
        else
            page.setVisibility(View.INVISIBLE);
    }

    /**
     * Pins the page to the left edge of the pager's visible area by cancelling its scroll offset.
     * This assumes the page's direct parent is a ViewPager, because of the cast.
     */
    private void setTranslation(View page) {
        ViewHelper.setTranslationX(page, ((ViewPager)page.getParent()).getScrollX() - page.getLeft());
    }

    /**
     * Uses y from FlipPageViewTransformer as both scales, except at positions 0 and 1, which stay
     * at full size. Example: position 0.25 gives scale 0.75.
     */
    private void setSize(View page, float position, float y) {
        float x = (position == 0 || position == 1) ? 1 : y;
        ViewHelper.setScaleX(page, x);
        y = (position == 0 || position == 1) ? 1 : y;
        ViewHelper.setScaleY(page, y);
    }

    /**
     * Example: position 0.25 gives y 0.75 and a rotation of -180 times 1.75, which is -315
     * degrees; position -0.25 gives +315.
     */
    private void setRotation(View page, float position, float y) {
        if (position > 0)
            ViewHelper.setRotationY(page, -180 * (1 + y));
        else
            ViewHelper.setRotationY(page,  180 * (1 + y));
    }

    /**
     * Swings the page about its bottom centre by 18.75 degrees per unit of position. Example:
     * position 1 gives 18.75 degrees and position -1 gives -18.75.
     */
    private void rotateDownTransformer(View page, float position) {
        final float width = page.getWidth();
        final float height = page.getHeight();
        ViewHelper.setPivotX(page, width * 0.5f);
        ViewHelper.setPivotY(page, height);

        ViewHelper.setRotation(page, ROT_MOD * position * -1.25f);
    }

    /**
     * Swings the page about its top centre by -15 degrees per unit of position, and clears any
     * earlier translationX first. Example: position 1 gives -15 degrees.
     */
    private void rotateUpTransformer(View page, float position) {
        ViewHelper.setPivotX(page, page.getWidth() * 0.5f);
        ViewHelper.setPivotY(page, 0);
        ViewHelper.setTranslationX(page, 0.0f);
        ViewHelper.setRotation(page, ROT_MOD * position);
    }

    /**
     * Called by the pager for each attached page on every scroll frame. Every branch sets view
     * properties directly and none reads earlier values, so the result depends only on the
     * position and the page size.
     */
    @Override
    public void transformPage(View pageView, float position) {
         // Shared by the ZoomIn, ZoomOut and Depth branches, each of which assigns it before use.
         float scale;
        switch (anim_type) {
            case Tablet:
                // The page tilts away from the viewer up to 30 degrees at one width off centre.
                // Example: position -0.5 gives 15 degrees and position 0.5 gives -15.
                final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);

                // Offsets the sideways shift that the perspective adds, using the same angle and
                // page size that the rotation below uses.
                ViewHelper.setTranslationX(pageView, computeRotatedOffset(rotation, pageView.getWidth(), pageView.getHeight()));
                ViewHelper.setPivotX(pageView, pageView.getWidth() * 0.5f);
                ViewHelper.setPivotY(pageView, 0);
                ViewHelper.setRotationY(pageView, rotation);
                break;
            case CubeIn:
                CubeInTransformer(pageView,position);
                break;
            case ACCORDION_TRANSFORMER:
                // The page folds toward its outer edge. Example: position -0.3 gives pivot x 0 and
                // horizontal scale 0.7.
                ViewHelper.setPivotX(pageView, position < 0 ? 0 : pageView.getWidth());
                ViewHelper.setScaleX(pageView, position < 0 ? 1f + position : 1f - position);
                break;
            case DEPTH_TRANSFORMER:
                // Pages at or left of centre are reset to normal, so a page reused after a depth
                // effect shows no leftover scale or offset. Pages beyond one width right are left
                // unchanged.
                if (position <= 0) {
                    ViewHelper.setTranslationX(pageView, 0);
                    ViewHelper.setScaleX(pageView, 1);
                    ViewHelper.setScaleY(pageView, 1);
                } else if (position <= 1) {
                    // Example: position 0.4 gives scale 0.85 plus 0.15 times 0.6, which is 0.94,
                    // and alpha 0.6.
                    scale = 0.85f + (1 - 0.85f) * (1 - Math.abs(position));
                    ViewHelper.setAlpha(pageView, 1 - position);
                    ViewHelper.setPivotY(pageView, 0.5f * pageView.getHeight());
                    // Cancels the pager's slide, so the incoming right page shrinks and fades in
                    // place behind the current page.
                    ViewHelper.setTranslationX(pageView, pageView.getWidth() * -position);

                    ViewHelper.setScaleX(pageView, scale);
                    ViewHelper.setScaleY(pageView, scale);
                }
                break;
            case Stack:
                StackTransformer(pageView, position);
                break;
            case ZoomIn:
                // The scale falls linearly with distance from centre. Example: position 0.25 or
                // -0.25 gives 0.75, and the centred page keeps 1.
                if(position < 0)
                    scale = position + 1;
                else
                    scale = Math.abs(1-position);

                ViewHelper.setScaleX(pageView, scale);
                ViewHelper.setScaleY(pageView, scale);
                ViewHelper.setPivotX(pageView, pageView.getWidth() * 0.5f);
                ViewHelper.setPivotY(pageView, pageView.getHeight() * 0.5f);
                float ALPHA_START = 0.0f;
                // Pages more than one width away are fully transparent. Inside that range alpha
                // works out to 2 minus the scale, so the centred page gets 1.
                ViewHelper.setAlpha(pageView,
                        position < -1 || position > 1 ?
                                ALPHA_START :
                                (ALPHA_START + ((1 - (scale - 1)) * (1 - ALPHA_START))));

                break;
            case Fade:
                FadeTransformer(pageView, position);
                break;
            case RotateDown:
                rotateDownTransformer(pageView, position);
                break;
            case RotateUp:
                rotateUpTransformer(pageView, position);
                break;
            case Background2Foreground:
                BackgroundToForegroundTransformer(pageView, position);
                break;
            case Foreground2Background:
                ForegroundToBackgroundTransformer(pageView, position);
                break;
            case FlipHorizontal:
                FlipHorizontalTransformer(pageView, position);
                break;
            case FlipPage:
                FlipPageViewTransformer(pageView, position);
                break;
            case ZoomOut :

                // The scale grows from 1 at centre to 2 at one width away, and the alpha below
                // falls from 1 to 0 over the same range. Example: position 0.5 gives scale 1.5 and
                // alpha 0.5.
                scale= Math.abs(position)+1;
                ViewHelper.setScaleX(pageView, scale);
                ViewHelper.setScaleY(pageView, scale);
                ViewHelper.setPivotX(pageView, pageView.getWidth() * 0.5f);
                ViewHelper.setPivotY(pageView, pageView.getWidth() * 0.5f);
                ViewHelper.setAlpha(pageView,
                        position < -1 || position > 1 ?
                                0.0f :
                                (1- ((scale - 1)) * (1-0.0f)));

                // Only a page almost a full width to the left gets an extra shift of one width per
                // unit of position.
                if(position<-0.9)
                    ViewHelper.setTranslationX(pageView, position*pageView.getWidth());
                break;
            case ZoomOutSlide:
                if (!(position >= -1 || position <= 1)) {
                    // only a NaN position is skipped
                    return;
                }
                final int pageHeight = pageView.getHeight();
                final int pageWidth = pageView.getWidth();
                // Example: position 0.1 gives scaleFactor 0.9. Positions of 0.15 or more either
                // way clamp to MIN_SCALE.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // The margins are the space freed on each side by shrinking. Adding half the
                // vertical margin back pulls the shrunken page toward the centre.
                float vertMargin = (pageHeight * (1 - scaleFactor))
                        / 2;
                float horzMargin = (pageWidth * (1 - scaleFactor))
                        / 2;
                ViewHelper.setPivotY(pageView, pageHeight * 0.5f);
                // A left page moves right and a right page moves left, by the same amount.
                if (position < 0) {
                    ViewHelper.setTranslationX(pageView, horzMargin - vertMargin / 2);
                } else {
                    ViewHelper.setTranslationX(pageView, -horzMargin + vertMargin/2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                ViewHelper.setScaleX(pageView, scaleFactor);
                ViewHelper.setScaleY(pageView, scaleFactor);
                // Fade the page relative to its size.
                ViewHelper.setAlpha(pageView,
                        MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

                break;
            default:
                break;
        }
    }

    // returns val, raised to at least min
    private static final float min(float val, float min) {
        return val < min ? min : val;
    }
}
