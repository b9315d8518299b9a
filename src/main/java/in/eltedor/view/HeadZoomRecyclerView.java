/*
 * Enlarges a header view as the finger pulls down while the list is at its top, and animates it
 * back on release. A scroll listener keeps mRecycleOffset, which gates zooming. The header's base
 * width and height are captured from its first measured size on touch, and every zoom is computed
 * from them. The zoom view comes from setZoomView or, after inflation, from the first child of a
 * ViewGroup first child.
 */
package in.eltedor.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class HeadZoomRecyclerView extends RecyclerView{
    private static final String TAG = HeadZoomRecyclerView.class.getSimpleName();

    private View zoomView;//放大的View
    /**
     * Finger Y where the current pull was anchored; the zoom distance is measured from it.
     */
    private float y = 0;
    private int zoomViewWidth = 0;
    private int zoomViewHeight = 0;
    private boolean mScaling = false;//是否正在缩放
    private float mScaleRatio =  0.4f;//缩放比率
    private float mScaleTimes = 2.0f;//放大的最大倍数是自身的多少倍
    private float mReplyRatio = 0.5f;//缩放回弹时间和拉伸高度的比率
    /**
     * Sum of every dy reported by the scroll listener; zoom runs only while it is zero or less.
     */
    private int mRecycleOffset;//RecyclerView竖直滚动的高度
    private OnScrollListener onScrollListener;

    public HeadZoomRecyclerView(Context context) {
        super(context);
        addOnScrollListener(mScrollListener);
    }

    public HeadZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(mScrollListener);
    }

    public HeadZoomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(mScrollListener);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //当HeadZoomRecyclerView的Header不是ViewGroup时，必须调用setZoomView来设置缩放view
        //当HeadZoomRecyclerView的Header是ViewGroup时，自动获取其第一个子View为缩放view
        setOverScrollMode(OVER_SCROLL_NEVER);

        if(getChildAt(0) != null && getChildAt(0) instanceof ViewGroup && zoomView == null){
            ViewGroup headerView = (ViewGroup) getChildAt(0);
            if (headerView.getChildCount() > 0) {
                this.zoomView = headerView.getChildAt(0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mRecycleOffset > 0){
            return super.onTouchEvent(ev);
        }
        // Base size is read only while unset, because setZoom later changes the layout params and
        // a later read would take the enlarged size.
        if(zoomView != null && (zoomViewWidth <= 0 || zoomViewHeight <= 0)){ //取出宽高值
            zoomViewWidth = zoomView.getMeasuredWidth();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }
        if (zoomView != null && zoomViewWidth > 0 && zoomViewHeight > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float bottom = ev.getY();

                    // The first move of a pull only anchors y, giving distance 0; later moves zoom
                    // from that anchor. Example: anchor 300, finger at 400, ratio 0.4 gives 40 px
                    // extra width.
                    if (!mScaling) {
                        if (getScrollY() == 0) {
                            y = bottom;
                        } else {
                            break;
                        }
                    }
                    int distance = (int) ((bottom - y) * mScaleRatio);

                    // Moving above the anchor falls through to normal scrolling.
                    if (distance < 0) {
                        break;
                    }
                    mScaling = true;
                    setZoom(distance);
                    // Consuming the move keeps the list from scrolling while the header is
                    // stretched.
                    return  true;
                case MotionEvent.ACTION_UP:
                    mScaling = false;
                    replyView();
                    break;
                default:
                    break;

            }
            return super.onTouchEvent(ev);
        }
        else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 手指松开后执行缩放view回弹动画
     */
    private void replyView() {
        // Extra width from the last layout; the duration is that many pixels times mReplyRatio, so
        // 40 px takes 20 ms.
        final float distance = zoomView.getMeasuredWidth() - zoomViewWidth;

        // 属性动画实现(从当前高度，回到起始高度)
        ValueAnimator anim = ObjectAnimator.ofFloat(distance, 0.0F).setDuration((long) (distance * mReplyRatio));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoom(cVal);
            }
        });
        anim.start();
    }

    /**
     * 通过设置LayoutParams使头部图片高度随之变化<br>
     */
    private void setZoom(float y) {
        // Example: base width 400 and y 40 give 1.1; past mScaleTimes the call returns and the
        // view keeps its last size.
        float scale = (float) ((zoomViewWidth + y) / (zoomViewWidth * 1.0));
        if (scale > mScaleTimes){
            return;
        }

        ViewGroup.LayoutParams l = zoomView
                .getLayoutParams();
        l.width = (int) (zoomViewWidth + y);
        // Height grows by the same factor as width, keeping the aspect ratio: base height 300
        // becomes 330 in that example.
        l.height = (int) (zoomViewHeight * ((zoomViewWidth + y) / zoomViewWidth));
        // The cast needs the header's parent to give MarginLayoutParams; a negative left margin of
        // half the extra width, -20 for 40 px, keeps the view centred.
        MarginLayoutParams m = (MarginLayoutParams) l;
        m.setMargins(-(l.width - zoomViewWidth) / 2, 0, 0, 0);
        zoomView.setLayoutParams(l);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public void setmScaleRatio(float mScaleRatio) {
        this.mScaleRatio = mScaleRatio;
    }

    public void setmScaleTimes(int mScaleTimes) {
        this.mScaleTimes = mScaleTimes;
    }

    public void setmReplyRatio(float mReplyRatio) {
        this.mReplyRatio = mReplyRatio;
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolling back up gives negative dy, bringing the total back toward zero.
            HeadZoomRecyclerView.this.mRecycleOffset = HeadZoomRecyclerView.this.mRecycleOffset + dy;
        }
    };

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener{
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
