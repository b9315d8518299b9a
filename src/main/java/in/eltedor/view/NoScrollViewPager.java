package in.eltedor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages can be turned by swiping only after setNoScroll(false); setCurrentItem
 * always works. It starts with swiping off, so pages are changed from code (tabs, timers).
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * True at start, so swiping is off until setNoScroll(false).
     */
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here lets the touch go back to the parent.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views still get their touches while swiping is off.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
