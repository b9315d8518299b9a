package dym.unique.com.springinglayoutlibrary.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * This class implements the Radial effect, in which the view shifts from its original position to
 * a shifted position, deviating from the original location in a certain angle.
 */
public class RadialEffect extends Effect {

    public static final int ANGLE_0 = 0;
    public static final int ANGLE_90 = 90;
    public static final int ANGLE_180 = 180;
    public static final int ANGLE_270 = 270;


    private int angle = ANGLE_0;
    private int radius = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    private int duration = 150;
    private TimeInterpolator interpolator = null;


    private int returnDuration = 150;
    private TimeInterpolator returnInterpolator = null;


    /**
     * Construct.
     *
     * @param context The context.
     * @param target The target view.
     */
    public RadialEffect(Context context, View target) {
        super(context, target);
        init();
    }


    /**
     * Initialize the effect.
     */
    private void init() {
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f,
                context.getResources().getDisplayMetrics());
        interpolator = new DecelerateInterpolator();
        returnInterpolator = new DecelerateInterpolator();

        // By default the shift is the full radius to the right, which matches angle 0.
        offsetX = radius;
        offsetY = 0;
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
                // The press animation always starts from the original position, even if a return
                // animation is still running.
                animateTranslation(0, offsetX, 0, offsetY, duration, interpolator);
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTranslation(offsetX, 0, offsetY, 0, returnDuration, returnInterpolator);
                break;
        }
    }


    /**
     * Start the translation animation.
     *
     * @param fromX Starting horizontal offset relative to the original location.
     * @param toX Target horizontal offset relative to the original location.
     * @param fromY Starting vertical offset relative to the original location.
     * @param toY Target vertical offset relative to the original location.
     * @param duration Duration of the animation.
     * @param interpolator The interpolator.
     */
    private void animateTranslation(int fromX, int toX, int fromY, int toY, int duration,
                                    TimeInterpolator interpolator) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "translationX", fromX, toX);
        animatorX.setDuration(duration);
        animatorX.setInterpolator(interpolator);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "translationY", fromY, toY);
        animatorY.setDuration(duration);
        animatorY.setInterpolator(interpolator);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        set.playTogether(animatorX, animatorY);
        set.start();
    }


    /**
     * Compute the horizontal and vertical offset relative to the original location for the shifted
     * offset from the radius and the angle.
     */
    private void computeOffset() {
        // Degrees are converted to radians and the result is truncated to int. For example, with
        // angle 90 and radius 32, offsetX is about 0 and offsetY is 32, a downward shift on
        // screen.
        offsetX = (int) (radius * Math.cos(angle / 180.0 * Math.PI));
        offsetY = (int) (radius * Math.sin(angle / 180.0 * Math.PI));
    }


    /**
     * Set the shifting angle. Use one of the pre-defined values:
     *     ANGLE_0, ANGLE_90, ANGLE_180, ANGLE_270.
     *
     * @param angle The angle.
     *
     * @return The effect itself.
     */
    public RadialEffect setAngle(int angle) {
        // Angles other than the predefined ones also work, because the offset is computed with cos
        // and sin.
        this.angle = angle;
        computeOffset();
        return this;
    }


    /**
     * Set the offset radius.
     *
     * @param radius The radius in pixel.
     *
     * @return The effect itself.
     */
    public RadialEffect setRadius(int radius) {
        // This overrides the default of 16dp. The value given here is already in pixels.
        this.radius = radius;
        computeOffset();
        return this;
    }


    /**
     * Set the animation duration.
     *
     * @param duration The animation duration.
     *
     * @return The effect itself.
     */
    public RadialEffect setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    /**
     * Set the return animation duration.
     *
     * @param duration The return animation duration.
     *
     * @return The effect itself.
     */
    public RadialEffect setReturnDuration(int duration) {
        returnDuration = duration;
        return this;
    }


    /**
     * Set the interpolator.
     *
     * @param interpolator The interpolator.
     *
     * @return The effect itself.
     */
    public RadialEffect setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }


    /**
     * Set the return interpolator.
     *
     * @param interpolator The return interpolator.
     *
     * @return The effect itself.
     */
    public RadialEffect setReturnInterpolator(TimeInterpolator interpolator) {
        this.returnInterpolator = interpolator;
        return this;
    }
}
