/*
 * ViewPager whose swiping can be turned off with setScroll, and whose setCurrentItem(int) always
 * jumps to the page without animation.
 */
package in.eltedor.ui.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，可以自主禁止页面滚动切换<br>
 */
public class MainViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off, both this and onInterceptTouchEvent return false without calling the
        // superclass, so swipes neither move pages nor are taken from child views.
        return this.scrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }
}
