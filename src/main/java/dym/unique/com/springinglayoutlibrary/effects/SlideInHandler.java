/*
 * Slides a view, or each child of a view group, from an offset back to its laid-out position by
 * animating translationX and translationY together. The constructor sets the defaults: a
 * decelerating curve, 300 ms, and a 30 dp offset on both axes. The setters change these only for
 * animations started afterwards. start and startAfter move the target itself, while
 * animateChildren and startStaggered move each child with a delay that grows by a fixed step per
 * child index.
 */
package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/** Slide In Handler */
public class SlideInHandler extends Effect {
    private int duration = 300;
    private TimeInterpolator interpolator = null;
    private int offsetX = 0;
    private int offsetY = 0;

    public SlideInHandler(Context context, View target) {
        super(context, target);
        initDefaults();
    }

    /**
     * init with defaults
     */
    private void initDefaults() {
        interpolator = new DecelerateInterpolator();
        // Converts 30 dp to pixels with the screen density, so a density of 2 gives 60 px on each
        // axis.
        offsetX = offsetY = (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 30f, context.getResources().
                getDisplayMetrics());
    }

    /**
     * animate child
     */
    private void animateChild(final View child, int startDelay) {
        // Runs from the offset to 0, so the view ends where layout placed it. Both animators share
        // the same duration, delay and curve, so they move in step.
        ObjectAnimator anim = ObjectAnimator.ofFloat(child, "translationX",
                new float[]{offsetX, 0});
        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        anim.setInterpolator(interpolator);
        anim.start();

        anim = ObjectAnimator.ofFloat(child, "translationY", new float[]{offsetY, 0});
        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        anim.setInterpolator(interpolator);
        // Only the vertical animator makes the child visible, so a child that was hidden before
        // the call is shown from this callback.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                child.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    public SlideInHandler start() {
        return startAfter(0);
    }

    public SlideInHandler startAfter(int startDelay) {
        animateChild(target, startDelay);
        return this;
    }

    /**
     * Passes 0 as the base delay and its own argument as the per-child step, so a value of 100
     * starts the children at 0, 100, 200 ms.
     */
    public SlideInHandler startStaggered(int startDelay) {
        return animateChildren(0, startDelay);
    }

    /**
     * Child i waits offset*i + startDelay. With startDelay 50 and offset 100, three children start
     * at 50, 150 and 250 ms. A target that is not a ViewGroup animates nothing.
     */
    public SlideInHandler animateChildren(int startDelay, int offset) {
        if (target instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) target;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                animateChild(viewGroup.getChildAt(i), (offset * i) + startDelay);
            }
        }
        return this;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * These offsets are raw pixels, unlike the default, which is derived from dp.
     */
    public SlideInHandler setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        return this;
    }
}
