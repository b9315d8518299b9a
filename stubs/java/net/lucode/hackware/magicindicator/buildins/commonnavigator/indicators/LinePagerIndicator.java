/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
 * of the MagicIndicator library (hackware1993), which is not served. Written from the app's calls:
 * a line drawn along the bottom under the selected tab title, sliding to a new title when the
 * selection changes with animation. MODE_NORMAL: the line spans the title's full width.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Draws one 2dp bar over the bounds the navigator hands it, unlike the library's indicator, which
 * follows pager scroll offsets and position data.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_NORMAL = 0;

    private static final long SLIDE_MILLIS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private int mode = MODE_NORMAL;
    private float lineLeft;
    private float lineRight;
    private ValueAnimator slide;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = 2 * context.getResources().getDisplayMetrics().density;
    }

    /** Only MODE_NORMAL exists. */
    public void setMode(int mode) {
        // Any value is stored and drawing ignores it, unlike the library, which also has
        // wrap-content and exact modes and throws for an unknown mode.
        this.mode = mode;
        invalidate();
    }

    /**
     * The library's setColors takes several colors to blend between tabs; this one takes a single
     * color.
     */
    public void setColors(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onSelectedBoundsChanged(int left, int right, boolean smooth) {
        if (slide != null) {
            slide.cancel();
            slide = null;
        }
        if (!smooth || lineRight <= lineLeft) {
            lineLeft = left;
            lineRight = right;
            invalidate();
            return;
        }
        final float fromLeft = lineLeft;
        final float fromRight = lineRight;
        final int toLeft = left;
        final int toRight = right;
        slide = ValueAnimator.ofFloat(0f, 1f);
        slide.setDuration(SLIDE_MILLIS);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                lineLeft = fromLeft + (toLeft - fromLeft) * f;
                lineRight = fromRight + (toRight - fromRight) * f;
                invalidate();
            }
        });
        slide.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRight > lineLeft) {
            canvas.drawRect(lineLeft, getHeight() - lineHeight, lineRight, getHeight(), paint);
        }
    }
}
