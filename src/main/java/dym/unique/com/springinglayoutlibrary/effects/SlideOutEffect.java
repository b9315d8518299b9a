package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

/**
 * This class implements the Slide-Out effect, in which views are moving from given initial positions
 * out of their original positions.
 */
public class SlideOutEffect extends Effect {

    private int duration = 300;
    private TimeInterpolator interpolator = null;
    private int offsetX = 0;
    private int offsetY = 0;


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public SlideOutEffect(Context context, View target) {
        super(context, target);
        init();
    }


    /**
     * Initialize the effect.
     */
    private void init() {
        interpolator = new AccelerateInterpolator();
        // Both offsets default to 30dp converted to pixels, which slides the view down and to the
        // right.
        offsetX = offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Animate a single view.
     *
     * @param view The view.
     * @param visibility The visibility set after animation completed.
     * @param delay The animation delay before starting animation.
     */
    private void animateView(final View view, final int visibility, int delay) {
        // The X animation has no listener. The visibility change is tied to the Y animation, which
        // has the same duration and delay.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0.0f, offsetX);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(interpolator);
        animator.start();

        animator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, offsetY);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        });
        animator.start();
    }


    /**
     * Start the animating immediately.
     *
     * @param visibility The visibility set after animation completed.
     *
     * @return The effect itself.
     */
    public SlideOutEffect slideOut(int visibility) {
        return slideOutDelayed(visibility, 0);
    }


    /**
     * Start the animating after given delay.
     *
     * @param visibility The visibility set after animation completed.
     * @param delay The animation delay before starting animation.
     *
     * @return The effect itself.
     */
    public SlideOutEffect slideOutDelayed(int visibility, int delay) {
        // Sliding out to VISIBLE is ignored.
        if (visibility == View.VISIBLE) return this;
        animateView(target, visibility, delay);
        return this;
    }


    /**
     * Start the staggered animation of the child views.
     *
     * @param visibility The visibility set after animation completed.
     * @param step The staggered step.
     *
     * @return The effect itself.
     */
    public SlideOutEffect slideOutStaggered(int visibility, int step) {
        return slideOutChildren(visibility, 0, step);
    }


    /**
     * Start the staggered animation of the child views.
     *
     * @param visibility The visibility set after animation completed.
     * @param delay The animation delay before starting animation.
     * @param step The staggered step.
     *
     * @return The effect itself.
     */
    public SlideOutEffect slideOutChildren(int visibility, int delay, int step) {
        if (!(target instanceof ViewGroup)) return this;
        ViewGroup container = (ViewGroup) target;
        for (int index = 0; index < container.getChildCount(); index++) {
            // Each child starts index times step after the base delay. For example, step 60 starts
            // the second child at delay plus 60 ms.
            animateView(container.getChildAt(index), visibility, delay + index * step);
        }
        return this;
    }


    /**
     * This applies only to animations started after the call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }


    /**
     * Set the offsets in x- and y-direction in which the views are targeting to move.
     * It's recommended using pixels instead of DIP in calling this method.
     *
     * @param x The offset in x-direction.
     * @param y The offset in y-direction.
     *
     * @return The effect itself.
     */
    public SlideOutEffect setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        return this;
    }
}
