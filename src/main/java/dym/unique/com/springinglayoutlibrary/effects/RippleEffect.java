/*
 * Draws expanding, fading circles at touch points on the target view. onTouch adds one ripple per
 * accepted press and marks the newest one released on up or cancel. A Handler-driven frameUpdater
 * advances every ripple in the shared list every FRAME_DELAY ms and invalidates the view, and draw
 * paints the list with one shared Paint. While a press is held its ripple only grows; once
 * released it also loses alpha each frame until it is dropped from the list. Presses can be
 * filtered by whether they land on chosen descendant views, using hitTestChildren and findTarget.
 */
package dym.unique.com.springinglayoutlibrary.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the Ripple effect, in which a colored ripple circulates the touch point.
 */
public class RippleEffect extends Effect {

    public static final int TICK_DELAY = 10;
    /**
     * Milliseconds between two frames of the ripple loop; with the default settings a released
     * ripple needs 21 frames, about 210 ms plus scheduling, to disappear.
     */
    private static final int FRAME_DELAY = 10;
    public static final int DEFAULT_STEPS = 20;
    public static final int DEFAULT_FADE = 40;


    /**
     * Alpha that each new ripple starts from, and also the total amount a released ripple fades,
     * split into speed steps.
     */
    private int maxAlpha = 160;
    private Paint paint = null;
    /**
     * Ripples in creation order; the last element belongs to the current press, which the up
     * handler relies on.
     */
    private List<Ripple> ripples = new ArrayList<Ripple>();


    /**
     * Number of fade steps: each released frame subtracts ceil(maxAlpha / speed) from alpha, so
     * 160 / 20 gives 8 per frame.
     */
    private int speed = DEFAULT_STEPS;


    private boolean rippleOutside = false;
    private boolean rippleInside = false;
    private View[] targetViews = null;
    /**
     * Set when the last ACTION_DOWN was filtered out, so the following up or cancel leaves ripples
     * from earlier presses alone.
     */
    private boolean rejected = false;

    private Handler handler = new Handler();
    private Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            boolean update = false;
            List<Ripple> removeList = new ArrayList<Ripple>();
            for (Ripple ripple :
                    ripples) {
                if (!ripple.finished) {
                    // increase ripple radius
                    ripple.radius += 8;

                    // decrease ripple alpha
                    ripple.alpha -= Math.ceil((float) maxAlpha / speed);
                    // With maxAlpha 160 and speed 20, alpha runs 152, 144, ... 0 over 20 frames,
                    // and the ripple is removed on the 21st frame at -8. A speed of 0 makes the
                    // float division infinite, so alpha becomes Integer.MIN_VALUE and the ripple
                    // is removed on its first released frame.
                    if (ripple.alpha >= 0) {
                        target.invalidate();
                        update = true;
                    } else {
                        removeList.add(ripple);

                        // reset ripple alpha
                        ripple.alpha = maxAlpha;
                        ripple.radius = 0;

                        target.invalidate();
                        update = false;
                    }
                } else {
                    // Held ripple: grows 4 px per frame without fading and keeps the loop running
                    // for as long as the press lasts.
                    ripple.radius += 4;
                    target.invalidate();
                    update = true;
                }
            }
            // Removal happens in this second loop because removing from ripples inside the
            // for-each above would throw ConcurrentModificationException.
            for (Ripple ripple :
                    removeList) {
                ripples.remove(ripple);
            }
            // The loop reschedules itself only while update is true after all ripples are visited;
            // an empty list leaves it false and stops the loop.
            if (update) handler.postDelayed(frameUpdater, FRAME_DELAY);
        }
    };


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public RippleEffect(Context context, View target) {
        super(context, target);
        paint = new Paint();
        paint.setColor(Color.parseColor("#555555"));
        paint.setAlpha(maxAlpha);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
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
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Rejects the press in inside mode when it hits no target descendant, and in
                // outside mode when it hits one; with neither mode on, every press is accepted.
                if ((rippleOutside || rippleInside)
                        && (rippleInside && !hitTestChildren(x, y)
                        || rippleOutside && hitTestChildren(x, y))) {
                    rejected = true;
                    break;
                }

                rejected = false;

                Ripple ripple = new Ripple();
                ripple.centerX = x;
                ripple.centerY = y;
                ripple.radius = 0;
                ripple.alpha = maxAlpha;
                // finished starts true, which the frame loop treats as held: growing but not
                // fading until ACTION_UP clears it.
                ripple.finished = true;
                ripples.add(ripple);

                // Removing any pending frameUpdater before posting keeps a single frame loop
                // running however many presses overlap.
                handler.removeCallbacks(frameUpdater);
                handler.post(frameUpdater);
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!rejected) {
                    // Relies on the preceding accepted ACTION_DOWN having appended this press's
                    // ripple; held ripples are never removed, so it is still the last element.
                    Ripple r = ripples.get(ripples.size() - 1);
                    r.finished = false;

                    handler.removeCallbacks(frameUpdater);
                    handler.post(frameUpdater);
                }
                break;
        }
    }


    /**
     * Draw the ripple.
     *
     * @param canvas The canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        for (Ripple ripple :
                ripples) {
            // Skips ripples that have not grown yet or have fully faded; alpha is set per ripple
            // because one Paint is shared by all of them.
            if (ripple.radius == 0 || ripple.alpha == 0) continue;

            paint.setAlpha(ripple.alpha);
            canvas.drawCircle(ripple.centerX, ripple.centerY, ripple.radius, paint);
        }
    }


    /**
     * Test if there is a touched child view.
     *
     * @param x The touch point x.
     * @param y The touch point y.
     * @return 'true' if there is a view touched, otherwise 'false'.
     */
    private boolean hitTestChildren(int x, int y) {
        // The cast holds because the inside and outside modes can only be enabled when target is a
        // ViewGroup. Bounds are inclusive on all four edges and compared in target coordinates.
        ViewGroup container = (ViewGroup) target;
        for (int index = 0; index < container.getChildCount(); index++) {
            ChildPosition childPosition = new ChildPosition();
            childPosition.view = container.getChildAt(index);
            childPosition = findTarget(childPosition);
            if (childPosition == null) continue;
            if (x >= childPosition.view.getLeft() + childPosition.offsetX
                    && x <= childPosition.view.getRight() + childPosition.offsetX
                        && y >= childPosition.view.getTop() + childPosition.offsetY
                            && y <= childPosition.view.getBottom() + childPosition.offsetY)
                return true;
        }
        return false;
    }


    /**
     * Find the target view.
     *
     * @param childPosition The child position information.
     * @return The child position information if the a target view found.
     */
    private ChildPosition findTarget(ChildPosition childPosition) {
        // With a target list, a child counts only if it is in the list or contains a listed, shown
        // descendant, found depth-first; without a list, any shown child counts.
        if (targetViews != null && targetViews.length > 0) {
            for (View view :
                    targetViews) {
                if (view == childPosition.view) return childPosition;
            }

            if (childPosition.view instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) childPosition.view;
                for (int index = 0; index < container.getChildCount(); index++) {
                    ChildPosition position = new ChildPosition();
                    position.view = container.getChildAt(index);
                    // Accumulates each container's left and top so a nested view's position,
                    // relative to its own parent, is shifted into target coordinates; a container
                    // at left 50 holding a view at left 10 gives x bounds starting at 60.
                    position.offsetX = container.getLeft() + childPosition.offsetX;
                    position.offsetY = container.getTop() + childPosition.offsetY;

                    position = findTarget(position);
                    if (position == null || !position.view.isShown()) continue;
                    return position;
                }
            }

            return null;
        } else {
            if (childPosition.view.isShown()) return childPosition;
            else return null;
        }
    }


    /**
     * Paint.setColor also replaces the paint's alpha, but draw sets alpha per ripple, so only the
     * RGB part shows.
     */
    public RippleEffect setColor(int color) {
        paint.setColor(color);
        return this;
    }


    /**
     * Affects ripples created later and the fade step; ripples already in the list keep their
     * current alpha.
     */
    public RippleEffect setMaxAlpha(int maxAlpha) {
        this.maxAlpha = maxAlpha;
        paint.setAlpha(maxAlpha);
        return this;
    }


    /**
     * Inside and outside modes exclude each other; the mode stays off when target is not a
     * ViewGroup, and an empty views array makes any shown child match.
     */
    public RippleEffect setOutsideViews(boolean enabled, View... views) {
        rippleOutside = enabled && target instanceof ViewGroup;
        rippleInside = false;
        targetViews = views;
        return this;
    }


    public RippleEffect setInsideViews(boolean enabled, View... views) {
        rippleInside = enabled && target instanceof ViewGroup;
        rippleOutside = false;
        targetViews = views;
        return this;
    }


    public RippleEffect setSpeed(int speed) {
        this.speed = speed;
        return this;
    }

    
    /**
     * The ripple object stores the states of the ripple.
     */
    private class Ripple {
        public int centerX = 0;
        public int centerY = 0;
        public int radius = 0;
        public int alpha = maxAlpha;
        /**
         * true makes the frame loop grow the ripple 4 px per frame without fading; false makes it
         * grow 8 px per frame and fade until removed.
         */
        public boolean finished = false;
    }


    /**
     * The child position information.
     */
    private class ChildPosition {
        public View view = null;
        /**
         * Origin of the view's parent in target coordinates; zero for direct children of target.
         */
        public int offsetX = 0;
        public int offsetY = 0;
    }
}
