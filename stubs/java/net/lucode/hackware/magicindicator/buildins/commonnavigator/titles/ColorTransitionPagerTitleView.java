/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
 * of the MagicIndicator library (hackware1993), which is not served. Written from the app's use: a
 * SimplePagerTitleView whose text color fades between the normal and selected colors when the
 * selection changes with animation.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private static final long FADE_MILLIS = 200;
    private ValueAnimator fade;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(boolean smooth) {
        fadeTo(mSelectedColor, smooth);
    }

    @Override
    public void onDeselected(boolean smooth) {
        fadeTo(mNormalColor, smooth);
    }

    /**
     * A timed fade; the library blends by scroll fraction in onEnter/onLeave and leaves onSelected
     * empty.
     */
    private void fadeTo(int color, boolean smooth) {
        if (fade != null) {
            fade.cancel();
            fade = null;
        }
        int from = getCurrentTextColor();
        if (!smooth || from == color) {
            setTextColor(color);
            return;
        }
        fade = ValueAnimator.ofObject(new ArgbEvaluator(), from, color);
        fade.setDuration(FADE_MILLIS);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        fade.start();
    }
}
