/*
 * Stand-in for net.lucode.hackware.magicindicator.MagicIndicator of the MagicIndicator library
 * (hackware1993), which is not served. Written from the app's calls: the layout view that holds
 * one CommonNavigator (the tab row) and passes page selections from a FragmentContainerHelper on
 * to it.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a CommonNavigator, with no attach or detach callbacks, unlike the library.
     */
    public void setNavigator(CommonNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void onPageSelected(int index, boolean smooth) {
        if (navigator != null) {
            navigator.onPageSelected(index, smooth);
        }
    }
}
