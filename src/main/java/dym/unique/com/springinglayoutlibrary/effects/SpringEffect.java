package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * This class implements the Spring effect, in which views are springing to follow the touch point.
 */
public class SpringEffect extends Effect {

    public static final int SLOW_DURATION = 500;
    public static final int DEFAULT_DURATION = 280;
    public static final int FAST_DURATION = 120;


    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_DOWN = 2;
    /**
     * These are bit flags, so they can be combined with OR. For example, RIGHT | UP is 9.
     */
    public static final int DIRECTION_LEFT = 4;
    public static final int DIRECTION_UP = 8;


    private int downX = -1;
    private int downY = -1;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private int thresholdX = 0;
    private int thresholdY = 0;


    private int directions = DIRECTION_RIGHT | DIRECTION_DOWN | DIRECTION_LEFT | DIRECTION_UP;
    private boolean allowRight = true;
    private boolean allowDown = true;
    private boolean allowLeft = true;
    private boolean allowUp = true;


    private int returnDuration = DEFAULT_DURATION;
    private TimeInterpolator interpolator = null;
    private int damping = 2;


    private boolean moved = false;
    private OffsetListener listener = null;


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */

    public SpringEffect(Context context, View target) {
        super(context, target);
        interpolator = new DecelerateInterpolator();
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
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The return animation starts from the last offset applied. The offsets are then
                // cleared so the next gesture starts fresh.
                animateBack(offsetX, offsetY, returnDuration);
                offsetX = 0.0f;
                offsetY = 0.0f;
                downX = downY = -1;
                moved = false;
                break;


            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();

                // when ActionDown is missed, set current touch point as the ActionDown point
                if (downX < 0 || downY <= 0) {
                    downX = moveX;
                    downY = moveY;
                }

                // Offsets are cleared on every move, so a direction that is no longer past its
                // threshold snaps back to zero.
                offsetX = offsetY = 0.0f;

                if (allowRight && moveX - downX > thresholdX) {
                    // Movement beyond the threshold is divided by damping. For example, a 100px
                    // drag with threshold 20 and damping 2 gives 40px.
                    offsetX = (event.getX() - downX - thresholdX) / damping;
                    target.setTranslationX(offsetX);
                    moved = true;
                }
                if (allowLeft && downX - moveX > thresholdX) {
                    // For a leftward drag the threshold is added back, so the offset comes out
                    // negative and starts from zero once past the threshold.
                    offsetX = (event.getX() - downX + thresholdX) / damping;
                    target.setTranslationX(offsetX);
                    moved = true;
                }
                if (allowDown && moveY - downY > thresholdY) {
                    offsetY = (event.getY() - downY - thresholdY) / damping;
                    target.setTranslationY(offsetY);
                    moved = true;
                }
                if (allowUp && downY - moveY > thresholdY) {
                    offsetY = (event.getY() - downY + thresholdY) / damping;
                    target.setTranslationY(offsetY);
                    moved = true;
                }

                if (moved) {
                    target.setTranslationX(offsetX);
                    target.setTranslationY(offsetY);
                }

                if (listener != null) listener.onOffsetChanged(offsetX, offsetY);

                break;
        }
    }


    /**
     * Animate the view back to original location.
     *
     * @param offsetX Current horizontal offset relative to the original location.
     * @param offsetY Current vertical offset relative to the original location.
     * @param duration Animation duration.
     */
    private void animateBack(float offsetX, float offsetY, int duration) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "translationX", offsetX, 0.0f);
        animatorX.setDuration(duration);
        animatorX.setInterpolator(interpolator);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "translationY", offsetY, 0.0f);
        animatorY.setDuration(duration);
        animatorY.setInterpolator(interpolator);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        set.playTogether(animatorX, animatorY);
        set.start();
    }


    /**
     * Return if the view is moved.
     *
     * @return 'true' if the view is moved, otherwise 'false'.
     */
    public boolean isMoved() {
        return moved;
    }


    public SpringEffect setDirections(int directions) {
        if (this.directions != directions) {
            this.directions = directions;
            // Each bit of directions enables one side: bit 0 is right, bit 1 down, bit 2 left, bit
            // 3 up.
            this.allowRight = directions % 2 == 1;
            this.allowDown = (directions >> 1) % 2 == 1;
            this.allowLeft = (directions >> 2) % 2 == 1;
            this.allowUp = (directions >> 3) % 2 == 1;

            // The down point is cleared so the next move reestablishes it under the new direction
            // rules.
            this.downX = this.downY = -1;
        }
        return this;
    }


    public boolean isAllowRight() {
        return allowRight;
    }


    public boolean isAllowDown() {
        return allowDown;
    }


    public boolean isAllowLeft() {
        return allowLeft;
    }


    public boolean isAllowUp() {
        return allowUp;
    }


    public SpringEffect setReturnDuration(int duration) {
        this.returnDuration = duration;
        return this;
    }


    public SpringEffect setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }


    public SpringEffect setThreshold(int horizontal, int vertical) {
        this.thresholdX = horizontal;
        this.thresholdY = vertical;
        return this;
    }


    public SpringEffect setDamping(int damping) {
        // Zero or negative damping is ignored, since damping is used as a divisor.
        if (damping > 0) this.damping = damping;
        return this;
    }


    /**
     * Set the offset listener to receive the notifications for the offset changes of the view.
     *
     * @param listener The listener.
     *
     * @return The animator itself.
     */
    public SpringEffect setListener(OffsetListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * The interface for the listener to receive the the notification for the offset changes of
     * the view.
     */
    public interface OffsetListener {
        public void onOffsetChanged(float offsetX, float offsetY);
    }
}
