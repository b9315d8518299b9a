/*
 * Scales the target view up while it is pressed and back to normal size when released. On
 * ACTION_DOWN an AnimatorSet runs scaleX and scaleY together from 1.0 to scale with the press
 * interpolator and duration. On ACTION_UP or ACTION_CANCEL a second set runs them from scale back
 * to 1.0 with the release settings. The setters only change fields read at the next touch event.
 */
package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * This class implements the Scale effect, in which the view scales up when touching.
 */
public class ScaleEffect extends Effect {


    /**
     * Suggested bounds for scale; setScale does not clamp to them.
     */
    public static final float MAX_SCALE = 1.25f;
    public static final float DEFAULT_SCALE = 1.2f;
    public static final float MIN_SCALE = 1.15f;


    private float scale = DEFAULT_SCALE;
    private TimeInterpolator pressInterpolator = null;
    private TimeInterpolator releaseInterpolator = null;
    private int pressDuration = 200;
    private int releaseDuration = 200;


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public ScaleEffect(Context context, View target) {
        super(context, target);
        pressInterpolator = new DecelerateInterpolator();
        // OvershootInterpolator lets the release shrink briefly past 1.0 before settling, which
        // gives a springy return.
        releaseInterpolator = new OvershootInterpolator();
    }


    /**
     * Add touch event operation.
     *
     * @param event The event.
     */
    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start values are fixed rather than read from the view, so a press always begins
                // from 1.0 even if a release animation is still running.
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, scale);
                animatorX.setInterpolator(pressInterpolator);
                animatorX.setDuration(pressDuration);

                ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, scale);
                animatorY.setInterpolator(pressInterpolator);
                animatorY.setDuration(pressDuration);

                AnimatorSet set = new AnimatorSet();
                // The set's duration and interpolator are applied to both child animators, so the
                // per-animator settings above only repeat them.
                set.setDuration(pressDuration);
                set.setInterpolator(pressInterpolator);
                set.playTogether(animatorX, animatorY);
                set.start();
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // animatorX, animatorY and set were declared in the ACTION_DOWN case; a switch
                // body is one scope, so this case reassigns them. Releasing before the press
                // finishes still starts from the full scale value.
                animatorX = ObjectAnimator.ofFloat(target, "scaleX", scale, 1.0f);
                animatorX.setInterpolator(releaseInterpolator);
                animatorX.setDuration(releaseDuration);

                animatorY = ObjectAnimator.ofFloat(target, "scaleY", scale, 1.0f);
                animatorY.setInterpolator(releaseInterpolator);
                animatorY.setDuration(releaseDuration);

                set = new AnimatorSet();
                set.setDuration(releaseDuration);
                set.setInterpolator(releaseInterpolator);
                set.playTogether(animatorX, animatorY);
                set.start();
                break;
        }
    }


    /**
     * Read at both the next press and release; a change between them makes the release start from
     * a scale the view never reached.
     */
    public ScaleEffect setScale(float scale) {
        this.scale = scale;
        return this;
    }


    public ScaleEffect setPressInterpolator(TimeInterpolator interpolator) {
        pressInterpolator = interpolator;
        return this;
    }


    public ScaleEffect setReleaseInterpolator(TimeInterpolator interpolator) {
        releaseInterpolator = interpolator;
        return this;
    }


    public ScaleEffect setPressDuration(int duration) {
        pressDuration = duration;
        return this;
    }


    public ScaleEffect setReleaseDuration(int duration) {
        releaseDuration = duration;
        return this;
    }
}
