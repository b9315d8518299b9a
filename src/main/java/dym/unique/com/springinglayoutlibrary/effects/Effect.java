package dym.unique.com.springinglayoutlibrary.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * The base class for all visual effects.
 */
public abstract class Effect {

    /** The view being affected. */
    protected View target = null;

    /** The context where the view is living. */
    protected Context context = null;


    /**
     * Constructor.
     *
     * @param context The context.
     * @param target The target view.
     */
    public Effect(Context context, View target) {
        this.target = target;
        this.context = context;
    }


    /**
     * Called for each touch event the target receives. The base does nothing, so effects that do
     * not react to touch need not override it.
     */
    public void onTouch(MotionEvent event) {
    }


    /**
     * Called when the target draws, with the target's canvas. The base draws nothing.
     */
    public void draw(Canvas canvas) {
    }
}
