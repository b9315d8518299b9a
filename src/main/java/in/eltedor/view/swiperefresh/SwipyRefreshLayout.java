/*
 * Holds one scrollable child plus a spinner ImageView that the constructor adds. The child fills
 * the padded area, and the spinner sits mSpinnerOffset pixels in from the top or bottom edge.
 * Touches pass through onInterceptTouchEvent and onTouchEvent into startDragging, which starts a
 * pull only when the child cannot scroll further that way. pullDistance and moveSpinner then move
 * the spinner with the finger, and finishSpinner decides what happens on release. mRefreshing,
 * mSpinnerEdge and one shared animator connect the touch path with setRefreshing; while
 * mRefreshing is true, every touch is left to the content.
 */
package in.eltedor.view.swiperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * 上下都可以拉动刷新的布局。唯一的子View是可滚动的内容；内容滚到顶部后继续下拉（TOP），或滚到底部后
 * 继续上拉（BOTTOM），拉过一定距离松手即开始刷新，并以拉动的方向通知 OnRefreshListener。
 * setDirection picks the edges that may be pulled. While refreshing, a spinner shows at the edge
 * that was pulled until setRefreshing(false); setRefreshing(true) from code shows it at the top
 * (at the bottom when only BOTTOM is allowed) and does not call the listener.
 */
public class SwipyRefreshLayout extends ViewGroup {

    /**
     * The spinner moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * The dp sizes below are turned into pixels in the constructor, using the display density.
     */
    private static final int CIRCLE_DIAMETER_DP = 40;
    private static final int REFRESH_TRIGGER_DP = 64;
    private static final int SPINNER_MARGIN_DP = 16;
    private static final int ANIMATE_DURATION = 200;

    /**
     * The first child that is not the spinner. ensureTarget finds it when first needed and keeps
     * it afterwards.
     */
    private View mTarget;
    private final ImageView mCircleView;
    private final CircularProgressDrawable mProgress;
    private final int mTouchSlop;
    private final int mCircleDiameter;
    /**
     * A release past this pull distance starts a refresh; at density 2 it is 128 px.
     */
    private final int mTriggerDistance;
    /**
     * Where the spinner rests while refreshing: its diameter plus a margin. For example, (40 + 16)
     * dp is 112 px at density 2, so the whole circle sits inside the edge with room to spare.
     */
    private final int mRestOffset;

    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    /** The edge the spinner shows at: TOP or BOTTOM. */
    private SwipyRefreshLayoutDirection mSpinnerEdge = SwipyRefreshLayoutDirection.TOP;
    /** How far the spinner has come in from its edge, in pixels; 0 is hidden. */
    private int mSpinnerOffset;
    private boolean mRefreshing;
    private OnRefreshListener mListener;

    private float mInitialDownY;
    /**
     * The y where the pull counts as starting, one slop past mInitialDownY in the pull's
     * direction, so the spinner starts from 0 instead of jumping by the slop.
     */
    private float mInitialMotionY;
    private boolean mIsBeingDragged;
    /**
     * -1 means no pointer is being followed.
     */
    private int mActivePointerId = -1;
    private ValueAnimator mAnimator;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCircleDiameter = (int) (CIRCLE_DIAMETER_DP * metrics.density);
        mTriggerDistance = (int) (REFRESH_TRIGGER_DP * metrics.density);
        // At density 2 this is 80 + 32 = 112 px.
        mRestOffset = mCircleDiameter + (int) (SPINNER_MARGIN_DP * metrics.density);

        mProgress = new CircularProgressDrawable(context);
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mCircleView = new ImageView(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);
        mCircleView.setBackground(circle);
        mCircleView.setElevation(4 * metrics.density);
        mCircleView.setImageDrawable(mProgress);
        // Hidden until a pull or a refresh shows it.
        mCircleView.setVisibility(View.GONE);
        // Added as a child, so ensureTarget has to skip it when it looks for the content.
        addView(mCircleView);
        // Without this, getChildDrawingOrder below is never called.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * The spinner is drawn last, over the content.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int circleIndex = indexOfChild(mCircleView);
        if (circleIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return circleIndex;
        }
        // For example, with three children and the spinner at index 0, drawing positions 0, 1 and
        // 2 map to children 1, 2 and 0.
        return i >= circleIndex ? i + 1 : i;
    }

    /**
     * 刷新时 onRefresh 收到拉动的方向：TOP 或 BOTTOM
     */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 可以拉动的方向：TOP、BOTTOM 或 BOTH
     */
    public void setDirection(SwipyRefreshLayoutDirection direction) {
        // null is ignored, so the previous direction stays.
        if (direction != null) {
            mDirection = direction;
        }
    }

    /**
     * 进度圈的颜色，依次轮换
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Colour resource ids are turned into colour values before the drawable gets them.
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        mProgress.setColorSchemeColors(colors);
    }

    public void setRefreshing(boolean refreshing) {
        // A repeated call does nothing, so calling true twice does not restart the spinner.
        if (refreshing == mRefreshing) {
            return;
        }
        if (refreshing) {
            mSpinnerEdge = mDirection == SwipyRefreshLayoutDirection.BOTTOM
                    ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
            startRefreshing(false);
        } else {
            mRefreshing = false;
            // mRefreshing is cleared before the slide out, so setSpinnerOffset hides the spinner
            // when the offset reaches 0.
            animateSpinnerTo(0);
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * notify is true only for a refresh started by a user's pull; setRefreshing passes false.
     */
    private void startRefreshing(boolean notify) {
        mRefreshing = true;
        mCircleView.setVisibility(View.VISIBLE);
        mProgress.setArrowEnabled(false);
        // While refreshing, the arc is a fixed 80% with no arrow, as the spinner turns.
        mProgress.setStartEndTrim(0f, 0.8f);
        mProgress.start();
        animateSpinnerTo(mRestOffset);
        if (notify && mListener != null) {
            mListener.onRefresh(mSpinnerEdge);
        }
    }

    private void ensureTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mCircleView) {
                    mTarget = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes exactly the size the parent offers, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        ensureTarget();
        if (mTarget != null) {
            mTarget.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        // The spinner is always a square as wide as the circle's diameter.
        mCircleView.measure(MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        if (mTarget != null) {
            mTarget.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + mTarget.getMeasuredWidth(), getPaddingTop() + mTarget.getMeasuredHeight());
        }
        int circleLeft = (getMeasuredWidth() - mCircleDiameter) / 2;
        // Uses the current offset, so a relayout leaves the spinner where the pull or the
        // animation last put it.
        int circleTop = spinnerTop();
        mCircleView.layout(circleLeft, circleTop, circleLeft + mCircleDiameter, circleTop + mCircleDiameter);
    }

    /**
     * At offset 0 the spinner sits just outside its edge.
     */
    private int spinnerTop() {
        // For example, with a height of 1000 and an offset of 112, the top is 888. At the top edge
        // the same offset gives 112 - 80 = 32 for an 80 px circle.
        if (mSpinnerEdge == SwipyRefreshLayoutDirection.BOTTOM) {
            return getMeasuredHeight() - mSpinnerOffset;
        }
        return mSpinnerOffset - mCircleDiameter;
    }

    private void setSpinnerOffset(int offset) {
        mSpinnerOffset = offset;
        // Moves the spinner by the difference from where it is now, so nothing has to be laid out
        // again on each step.
        mCircleView.offsetTopAndBottom(spinnerTop() - mCircleView.getTop());
        // Hidden only when back at 0 and not refreshing. This covers both a pull that was let go
        // and a refresh that has finished.
        if (offset <= 0 && !mRefreshing) {
            mProgress.stop();
            mCircleView.setVisibility(View.GONE);
        }
        invalidate();
    }

    private void animateSpinnerTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from the current offset, so it can take over partway through a pull or an
        // earlier animation.
        mAnimator = ValueAnimator.ofInt(mSpinnerOffset, offset);
        mAnimator.setDuration(ANIMATE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinnerOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private boolean canPull(SwipyRefreshLayoutDirection edge) {
        // With BOTH either edge may be pulled; otherwise only the edge that matches.
        return mDirection == SwipyRefreshLayoutDirection.BOTH || mDirection == edge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // While refreshing nothing is taken, so the content scrolls normally.
        if (!isEnabled() || mRefreshing || mTarget == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                // Once a pull starts this returns true, and the rest of the gesture is taken from
                // the content.
                startDragging(ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = -1;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * A move past the touch slop towards an edge the content cannot scroll to any more starts a pull.
     */
    private void startDragging(float y) {
        if (mIsBeingDragged) {
            return;
        }
        float dy = y - mInitialDownY;
        // canScrollVertically(-1) is false when the content is at its top. Then, with TOP allowed,
        // a downward move past the slop starts a top pull; the next branch mirrors this for the
        // bottom.
        if (dy > mTouchSlop && canPull(SwipyRefreshLayoutDirection.TOP) && !mTarget.canScrollVertically(-1)) {
            mSpinnerEdge = SwipyRefreshLayoutDirection.TOP;
        } else if (dy < -mTouchSlop && canPull(SwipyRefreshLayoutDirection.BOTTOM) && !mTarget.canScrollVertically(1)) {
            mSpinnerEdge = SwipyRefreshLayoutDirection.BOTTOM;
        } else {
            return;
        }
        mIsBeingDragged = true;
        // For example, a down at 300 with a 16 px slop, followed by a move down, gives a pull that
        // starts at 316.
        mInitialMotionY = mInitialDownY + (dy > 0 ? mTouchSlop : -mTouchSlop);
        // A spinner still sliding out is stopped, so the new pull starts from its current offset.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCircleView.setVisibility(View.VISIBLE);
        // The arrow shows only while pulling; startRefreshing turns it off.
        mProgress.setArrowEnabled(true);
        mProgress.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mRefreshing || mTarget == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                // Nothing underneath took the touch; keep it to see whether it becomes a pull.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (mIsBeingDragged) {
                    float pulled = pullDistance(y);
                    if (pulled > 0) {
                        moveSpinner(pulled);
                    } else {
                        // Pushed back past where the pull began: the content scrolls again.
                        setSpinnerOffset(0);
                        mIsBeingDragged = false;
                        mInitialDownY = y;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest finger becomes the one that is followed.
                int index = ev.getActionIndex();
                if (index >= 0) {
                    mActivePointerId = ev.getPointerId(index);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                return true;
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (mIsBeingDragged && index >= 0) {
                    // Decided by the finger's final position, not by the spinner's capped offset.
                    finishSpinner(pullDistance(ev.getY(index)));
                }
                mIsBeingDragged = false;
                mActivePointerId = -1;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled pull always slides back and never refreshes.
                    finishSpinner(0);
                }
                mIsBeingDragged = false;
                mActivePointerId = -1;
                return false;
            default:
                return true;
        }
    }

    /**
     * How far the spinner is pulled in from its edge for a finger at y.
     */
    private float pullDistance(float y) {
        // For example, a finger 200 px past mInitialMotionY gives 100. For the bottom edge the
        // sign flips, so an upward move comes out positive.
        float dy = (y - mInitialMotionY) * DRAG_RATE;
        return mSpinnerEdge == SwipyRefreshLayoutDirection.BOTTOM ? -dy : dy;
    }

    private void moveSpinner(float pulled) {
        // percent goes from 0 to 1 over the trigger distance and drives the arc's length, the
        // arrow's size and the rotation.
        float percent = Math.min(1f, pulled / mTriggerDistance);
        // The spinner follows the finger, slowing down past the trigger distance.
        float extra = Math.max(0, pulled - mTriggerDistance);
        // For example, with a trigger of 128 and a pull of 200, the offset is 128 + 72 / 2 = 164.
        // It is capped at mRestOffset + mTriggerDistance, which is 240 at density 2.
        int offset = (int) (Math.min(pulled, mTriggerDistance) + extra / 2);
        offset = Math.min(offset, mRestOffset + mTriggerDistance);
        mProgress.setStartEndTrim(0f, Math.min(0.8f, percent * 0.8f));
        mProgress.setArrowScale(percent);
        mProgress.setProgressRotation(0.5f * percent);
        mCircleView.setVisibility(View.VISIBLE);
        setSpinnerOffset(offset);
    }

    private void finishSpinner(float pulled) {
        // Only a pull strictly past the trigger refreshes, and a refresh started this way tells
        // the listener.
        if (pulled > mTriggerDistance) {
            startRefreshing(true);
        } else {
            animateSpinnerTo(0);
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            // The other of the first two pointers takes over: index 1 if the finger going up is at
            // index 0, and index 0 otherwise.
            int newIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newIndex);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // While a pull is possible the content must not keep this layout from seeing the moves.
        if (mTarget != null && !mTarget.isNestedScrollingEnabled() && mTarget instanceof AbsListView) {
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }
}
