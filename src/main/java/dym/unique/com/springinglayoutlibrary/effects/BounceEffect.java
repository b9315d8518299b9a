package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * This class implements the Bounce effect, in which a view is bouncing up and down.
 */
public class BounceEffect extends Effect {

    public static final int INFINITE = -1;


    private int bounceHeight = 0;
    private int duration = 600;
    private int pause = 400;
    private boolean running = false;
    private int repeatCount = INFINITE;
    private int currentCount = 0;


    private Runnable bounceRunner = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY",
                    0.0f, -bounceHeight, 0.0f, -bounceHeight / 2, 0.0f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(duration);
            animator.start();

            // A repeat count of N runs exactly N bounces, and each one is spaced duration plus
            // pause apart.
            if (repeatCount == INFINITE || ++currentCount < repeatCount)
                handler.postDelayed(bounceRunner, duration + pause);
        }
    };
    /**
     * The handler is created on the constructing thread, so the effect must be built on a thread
     * that has a Looper.
     */
    private Handler handler = new Handler();


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public BounceEffect(Context context, View target) {
        super(context, target);
        // The default height is 12dp converted to pixels. For example, that is 24px at density 2.
        bounceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12.0f, context.getResources().getDisplayMetrics());
    }


    /**
     * Start the continuous bouncing.
     *
     * @return The effect itself.
     */
    public BounceEffect start() {
        // Stopping first clears any pending bounce, so restarting never leaves two loops running.
        if (running) stop();
        running = true;
        currentCount = 0;
        repeatCount = INFINITE;
        handler.post(bounceRunner);
        return this;
    }


    /**
     * Start the continuous bouncing.
     *
     * @param repeatCount The repeat count.
     *
     * @return The effect itself.
     */
    public BounceEffect startRepeated(int repeatCount) {
        if (running) stop();
        running = true;
        currentCount = 0;
        this.repeatCount = repeatCount;
        handler.post(bounceRunner);
        return this;
    }


    /**
     * Stop the bouncing.
     *
     * @return The effect itself.
     */
    public BounceEffect stop() {
        running = false;
        currentCount = 0;
        repeatCount = INFINITE;
        // Only bounces not yet posted are cancelled, so one that is already animating still
        // finishes.
        handler.removeCallbacks(bounceRunner);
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
     * Set the float distance of bouncing.
     *
     * @param height The float distance.
     *
     * @return The effect itself.
     */
    public BounceEffect setBounceHeight(int height) {
        bounceHeight = height;
        return this;
    }


    /**
     * Set the bouncing duration.
     *
     * @param duration The duration.
     *
     * @return The effect itself.
     */
    public BounceEffect setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    /**
     * Set the pause time before continuing bouncing.
     *
     * @param pause The pause duration.
     *
     * @return The effect itself.
     */
    public BounceEffect setPause(int pause) {
        this.pause = pause;
        return this;
    }
}
