package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

/**
 * This class implements the Fade-Out effect, in which views are fading from visible to invisible.
 */
public class FadeOutEffect extends Effect {

    private int duration = 300;
    private TimeInterpolator interpolator = null;


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public FadeOutEffect(Context context, View target) {
        super(context, target);
        createInterpolator();
    }


    /**
     * Create the interpolator for the effect.
     */
    private void createInterpolator() {
        interpolator = new AccelerateInterpolator();
    }


    /**
     * Animate a single view.
     *
     * @param view The view.
     * @param visibility The visibility set after animation completed.
     * @param delay The animation delay before starting animation.
     */
    private void animateView(final View view, final int visibility, int delay) {
        // The fade always starts from fully opaque, whatever the view's current alpha is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The visibility is applied only once the fade has finished, so the view stays
                // laid out while it fades.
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
    public FadeOutEffect fadeOut(int visibility) {
        return fadeOutDelayed(visibility, 0);
    }


    /**
     * Start the animating after given delay.
     *
     * @param visibility The visibility set after animation completed.
     * @param delay The animation delay before starting animation.
     *
     * @return The effect itself.
     */
    public FadeOutEffect fadeOutDelayed(int visibility, int delay) {
        // Fading out to VISIBLE would be meaningless, so it is ignored.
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
    public FadeOutEffect fadeOutStaggered(int visibility, int step) {
        return fadeOutChildren(visibility, 0, step);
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
    public FadeOutEffect fadeOutChildren(int visibility, int delay, int step) {
        // Staggering applies only to containers, and a plain view is left untouched.
        if (!(target instanceof ViewGroup)) return this;
        ViewGroup container = (ViewGroup) target;
        for (int index = 0; index < container.getChildCount(); index++) {
            // Each child starts step milliseconds after the previous one. For example, with delay
            // 100 and step 50, the third child starts at 200 ms.
            animateView(container.getChildAt(index), visibility, delay + index * step);
        }
        return this;
    }


    /**
     * This affects only animations started after the call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
