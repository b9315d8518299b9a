/*
 * Stand-in for me.everything.android.ui.overscroll.OverScrollDecoratorHelper of the overscroll-decor
 * library (me.everything:overscroll-decor-android), which is not served. Written from the app's
 * call: it only turns on the platform's own over-scroll effect for the scroll view, with no bounce.
 */
package me.everything.android.ui.overscroll;

import android.view.View;
import android.widget.ScrollView;

public class OverScrollDecoratorHelper {

    /**
     * Returns void; the library returns the bounce decorator it attaches.
     */
    public static void setUpOverScroll(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
