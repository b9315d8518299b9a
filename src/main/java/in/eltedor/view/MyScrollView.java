/*
 * Scroll view that passes each change of its scroll position, after its own handling, to the
 * single listener set through setScrollViewLine.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to one ScrollViewLine.
 */
public class MyScrollView extends ScrollView {

    private ScrollViewLine mScrollViewLine;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewLine(ScrollViewLine scrollViewLine) {
        // A later call replaces the listener, and null stops the reports.
        this.mScrollViewLine = scrollViewLine;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewLine != null) {
            // The new and old offsets are passed on unchanged, in pixels.
            mScrollViewLine.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 滚动监听：l、t 为新的横向、纵向滚动位置，oldl、oldt 为原来的位置
     */
    public interface ScrollViewLine {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
