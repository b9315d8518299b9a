/*
 * Enlarges a head view while the user pulls down with the scroll content at its top, by changing
 * its width and height through its layout params, then animates it back on release. The head's
 * rest size is taken from its measurement on the first touch, and each later size is that rest
 * size plus an extra width from the pull. The head is the view given to setZoomView, else the
 * first child of the scroll view's single child.
 */
package in.eltedor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose head view grows while the content is pulled down at the top and springs back
 * when the finger lifts.
 */
public class HeadZoomScrollView extends ScrollView {

    private View zoomView;//放大的View
    private float startY = 0;
    private int zoomViewWidth = 0;
    private int zoomViewHeight = 0;
    private boolean mScaling = false;//是否正在缩放
    private static final float SCALE_RATIO = 0.4f;//缩放比率
    private static final float SCALE_TIMES = 2.0f;//放大的最大倍数
    private static final float REPLY_RATIO = 0.5f;//回弹时间和拉伸宽度的比率

    /**
     * Over-scroll is off so the scroll view draws no edge effect of its own at the top; the
     * growing head is the feedback.
     */
    public HeadZoomScrollView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 设置放大的View；不设置时使用内容的第一个子View
     */
    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        // Zero sizes make the next touch measure the new view again.
        zoomViewWidth = 0;
        zoomViewHeight = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Falls back to the first child of the content only when no head was set.
        if (zoomView == null && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                zoomView = content.getChildAt(0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The size at rest is taken on the first touch after layout.
        if (zoomView != null && (zoomViewWidth <= 0 || zoomViewHeight <= 0)) {
            zoomViewWidth = zoomView.getMeasuredWidth();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }
        if (zoomView == null || zoomViewWidth <= 0 || zoomViewHeight <= 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mScaling) {
                    // A pull only zooms when it starts with the content at the top.
                    if (getScrollY() != 0) {
                        break;
                    }
                    // The first move at the top records the start point, so it counts as a pull of
                    // zero and from then on the touch belongs to the zoom.
                    startY = ev.getY();
                }
                // Only 0.4 of the finger travel widens the head, so a 300 px pull adds 120 px.
                // Moves above the start point fall through to normal scrolling.
                int distance = (int) ((ev.getY() - startY) * SCALE_RATIO);
                if (distance < 0) {
                    break;
                }
                mScaling = true;
                setZoom(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScaling) {
                    mScaling = false;
                    replyView();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 手指松开后缩放view回弹到原来的大小
     */
    private void replyView() {
        // The extra width still shown, in px. Half of it is the spring-back time in ms, so 200 px
        // springs back in 100 ms.
        final float distance = zoomView.getMeasuredWidth() - zoomViewWidth;
        if (distance <= 0) {
            setZoom(0);
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(distance, 0f).setDuration((long) (distance * REPLY_RATIO));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Float) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    /**
     * 宽度增加 extra，高度按同样的比例放大，并向左偏移一半使其保持居中
     */
    private void setZoom(float extra) {
        // Growth stops once the width would pass twice its rest size, and a longer pull leaves the
        // head at its last size. Example: a 400 by 200 head with extra 120 gives scale 1.3, so 520
        // by 260, with a left margin of -60 to keep it centred.
        float scale = (zoomViewWidth + extra) / zoomViewWidth;
        if (scale > SCALE_TIMES) {
            return;
        }
        ViewGroup.LayoutParams params = zoomView.getLayoutParams();
        params.width = (int) (zoomViewWidth + extra);
        params.height = (int) (zoomViewHeight * scale);
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(-(params.width - zoomViewWidth) / 2, 0, 0, 0);
        }
        zoomView.setLayoutParams(params);
    }
}
