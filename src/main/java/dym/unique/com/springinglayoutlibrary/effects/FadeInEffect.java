package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * This class implements the Fade-In effect, in which views are fading in.
 */
public class FadeInEffect extends Effect {

    private int duration = 300;
    private TimeInterpolator interpolator = null;


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public FadeInEffect(Context context, View target) {
        super(context, target);
        createInterpolator();
    }


    /**
     * Create the interpolator for the effect.
     */
    private void createInterpolator() {
        interpolator = new DecelerateInterpolator();
    }


    /**
     * Animate a single view.
     *
     * @param view The view.
     * @param delay The animation delay before starting animation.
     */
    private void animateView(final View view, int delay) {
        // The animation starts from fully transparent, even if the view was already visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible when the animation starts, not when it is posted, so it
                // stays hidden during the start delay.
                view.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }


    /**
     * Start the animating immediately.
     *
     * @return The effect itself.
     */
    public FadeInEffect fadeIn() {
        return fadeInDelayed(0);
    }


    /**
     * Start the animating after given delay.
     *
     * @param delay The animation delay before starting animation.
     *
     * @return The effect itself.
     */
    public FadeInEffect fadeInDelayed(int delay) {
        animateView(target, delay);
        return this;
    }


    /**
     * Start the staggered animation of the child views.
     *
     * @param step The staggered step.
     *
     * @return The effect itself.
     */
    public FadeInEffect fadeInStaggered(int step) {
        return fadeInChildren(0, step);
    }


    /**
     * Start the staggered animation of the child views.
     *
     * @param delay The animation delay before starting animation.
     * @param step The staggered step.
     *
     * @return The effect itself.
     */
    public FadeInEffect fadeInChildren(int delay, int step) {
        // Only containers get staggered fade-ins. A plain view is returned unchanged.
        if (!(target instanceof ViewGroup)) return this;
        ViewGroup container = (ViewGroup) target;
        for (int index = 0; index < container.getChildCount(); index++) {
            // Child index times step gives the stagger. For example, step 80 starts the fourth
            // child at delay plus 240 ms.
            animateView(container.getChildAt(index), delay + index * step);
        }
        return this;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
