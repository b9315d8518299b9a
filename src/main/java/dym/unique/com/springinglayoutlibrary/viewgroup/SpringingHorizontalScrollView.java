package dym.unique.com.springinglayoutlibrary.viewgroup;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import dym.unique.com.springinglayoutlibrary.effects.SpringEffect;

/**
 * El equivalente a {@link HorizontalScrollView }, que dotado del SpringEffect, exhibe un
 * efecto de rebote en sus límites izquierdo y derecho.
 * El {@link SpringEffect } se atacha a este {@link HorizontalScrollView}.
 */
public class SpringingHorizontalScrollView extends HorizontalScrollView
{

    private SpringEffect handler = null;

    public SpringingHorizontalScrollView(Context context) {
        super(context);
        initController();
    }

    public SpringingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);

        initController();
    }

    private void initController(){
        // Turns off the platform edge glow; the spring effect takes its place.
        this.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);

        handler = new SpringEffect(this.getContext(),this);
        // A new view sits at scrollX 0, which matches the first branch in onOverScrolled.
        handler.setDirections(SpringEffect.DIRECTION_RIGHT);
    }

    /**
     * Se integra a los eventos de HorizontalScrollView con el fin modificar la dirección
     * en la que el handler del SpringEffect debe actuar.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX,scrollY,clampedX,clampedY);

        // The direction follows the edge the scroll is clamped at, and is none when the scroll is at
        // neither edge.
        if(clampedX == true && scrollX == 0){
            handler.setDirections(SpringEffect.DIRECTION_RIGHT);
        }else if (clampedX == true && scrollX != 0){
            handler.setDirections(SpringEffect.DIRECTION_LEFT);
        }else
            handler.setDirections(SpringEffect.DIRECTION_NONE);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While the effect is displaced, the scroll view gets no events, so it cannot scroll at
        // the same time. The effect still sees every event.
        if (!handler.isMoved())
            super.dispatchTouchEvent(ev);
        handler.onTouch(ev);
        return true;
    }

    /**
     * Sets the interpolator the effect uses to return to rest.
     */
    public void setBackInterpolator(TimeInterpolator interpolator)
    {
        handler.setInterpolator(interpolator);
    }

    public void setBackDuration(int duration)
    {
        handler.setReturnDuration(duration);
    }
}
