package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * This class implements the Flip effect, in which a view is flipping around its vertical axis.
 */
public class FlipEffect extends Effect {

    public static final int INFINITE = -1;


    private int duration = 800;
    private int pause = 400;
    private TimeInterpolator interpolator = new OvershootInterpolator();
    private boolean running = false;
    private int repeatCount = INFINITE;
    private int currentCount = 0;


    private Handler handler = new Handler();
    private Runnable flipRunner = new Runnable() {
        @Override
        public void run() {
            // Each flip rotates from 0 to 180 degrees, so every repetition starts again from the
            // face-on position.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotationY", 0.0f, 180.0f);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.start();

            // Posting stops after repeatCount flips. INFINITE keeps posting until stop() is
            // called.
            if (repeatCount == INFINITE || ++currentCount < repeatCount)
                handler.postDelayed(flipRunner, duration + pause);
        }
    };


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public FlipEffect(Context context, View target) {
        super(context, target);
    }


    /**
     * Start the continuous flipping.
     *
     * @return The effect itself.
     */
    public FlipEffect start() {
        if (running) stop();
        running = true;
        currentCount = 0;
        repeatCount = INFINITE;
        handler.post(flipRunner);
        return this;
    }


    /**
     * Start the continuous flipping.
     *
     * @param repeatCount The repeat count.
     *
     * @return The effect itself.
     */
    public FlipEffect startRepeated(int repeatCount) {
        if (running) stop();
        running = true;
        currentCount = 0;
        this.repeatCount = repeatCount;
        handler.post(flipRunner);
        return this;
    }


    /**
     * Stop the flipping.
     *
     * @return The effect itself.
     */
    public FlipEffect stop() {
        // Unlike the bounce effect, stop() leaves currentCount and repeatCount as they are. Both
        // are reset on the next start.
        running = false;
        handler.removeCallbacks(flipRunner);
        return this;
    }


    /**
     * Return the running state of the effect.
     *
     * @return 'true' if the effect is running, otherwise 'false'.
     */
    private boolean isRunning() {
        return running;
        
    }


    /**
     * Set the flipping duration.
     *
     * @param duration The duration.
     *
     * @return The effect itself.
     */
    public FlipEffect setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    /**
     * Set the pause time before continuing flipping.
     *
     * @param pause The pause duration.
     *
     * @return The effect itself.
     */
    public FlipEffect setPause(int pause) {
        this.pause = pause;
        return this;
    }


    /**
     * Set the interpolator.
     *
     * @param interpolator The interpolator.
     *
     * @return The effect itself.
     */
    public FlipEffect setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }
}
