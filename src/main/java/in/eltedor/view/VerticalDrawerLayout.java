/*
 * Lays out a content child at the top padding and a drawer child whose top edge follows a slide
 * offset from 0 (just above the layout) to 1 (at the top padding). The offset is moved by
 * setOffset, either from a finger drag or from a settle animation started by settleTo. During a
 * drag, onInterceptTouchEvent and onTouchEvent share the down point and the drag flag. Each change
 * reaches the listener as a slide, the drag and settle phases as state changes, and a rest at
 * either end as opened or closed. Only the first two children are measured and placed.
 */
package in.eltedor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 从顶部拉下的抽屉布局。第一个子View是内容，铺满布局；第二个子View是抽屉，收起时在布局上边之外，
 * 打开时从顶部滑下盖在内容上。
 * The drawer opens and closes from code (openDrawerView, closeDrawer) or by dragging it: a pull
 * down from the top edge while it is closed, a push up on the drawer while it is open.
 */
public class VerticalDrawerLayout extends ViewGroup {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /**
     * Milliseconds for a full open or close; a shorter travel takes its share of this.
     */
    private static final int SETTLE_DURATION = 250;
    /**
     * Height in dp of the band under the top padding where a closed drawer can be pulled down.
     */
    private static final int EDGE_SIZE_DP = 24;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mEdgeSize;

    /** 0 收起 .. 1 完全打开 */
    private float mOffset;
    /**
     * Target of the last open or close, set before its animation runs.
     */
    private boolean mOpen;
    private int mState = STATE_IDLE;
    private DrawerListener mListener;

    /**
     * Down point and offset, recorded by whichever of onInterceptTouchEvent and onTouchEvent sees
     * the down, and read by both for the rest of the gesture.
     */
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mDragging;
    /**
     * Whether the down was on the visible drawer, or in the top edge band while the drawer was
     * closed; no drag starts otherwise.
     */
    private boolean mDownOnDrawer;
    /**
     * Obtained on the first event in onTouchEvent and recycled by endTouch.
     */
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public VerticalDrawerLayout(Context context) {
        this(context, null);
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A release must be four times faster than the system's minimum fling speed, in px per
        // second, to decide by direction.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getDrawerView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View content = getContentView();
        if (content != null) {
            // Both children get the layout's spec less padding and their margins, so a drawer that
            // matches its parent is as tall as the layout and travels its full height.
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        View drawer = getDrawerView();
        if (drawer != null) {
            measureChildWithMargins(drawer, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // Without an exact size the layout wraps its content.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && content != null) {
            width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && content != null) {
            height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContentView();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View drawer = getDrawerView();
        if (drawer != null) {
            MarginLayoutParams lp = (MarginLayoutParams) drawer.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            // The top comes from the current offset, so a new layout keeps the drawer where a drag
            // or animation left it.
            int top = drawerTop(drawer, mOffset);
            drawer.layout(left, top, left + drawer.getMeasuredWidth(), top + drawer.getMeasuredHeight());
        }
    }

    /**
     * The drawer's top edge for an offset: fully above the layout at 0, at the top padding at 1.
     */
    private int drawerTop(View drawer, float offset) {
        // Example: with no top padding, a 600 px drawer has its top at -600 at offset 0, at -450
        // at 0.25 and at 0 at 1.
        int height = drawer.getMeasuredHeight();
        return getPaddingTop() - height + Math.round(height * offset);
    }

    private void setOffset(float offset) {
        // Offsets are clamped to 0..1, and an unchanged offset sends no slide event.
        offset = Math.max(0f, Math.min(1f, offset));
        if (offset == mOffset) {
            return;
        }
        mOffset = offset;
        View drawer = getDrawerView();
        if (drawer != null) {
            // Moves the drawer by the difference from its current top instead of laying it out
            // again.
            drawer.offsetTopAndBottom(drawerTop(drawer, offset) - drawer.getTop());
            invalidate();
            if (mListener != null) {
                mListener.onDrawerSlide(drawer, offset);
            }
        }
    }

    private void setState(int state) {
        // The listener only hears real changes of state.
        if (mState != state) {
            mState = state;
            if (mListener != null) {
                mListener.onDrawerStateChanged(state);
            }
        }
    }

    /**
     * Called when the drawer comes to rest: tells the listener it opened or closed.
     */
    private void dispatchRest() {
        View drawer = getDrawerView();
        // Idle is reported before opened or closed; an offset between the ends gives neither.
        setState(STATE_IDLE);
        if (mListener == null || drawer == null) {
            return;
        }
        if (mOffset >= 1f) {
            mListener.onDrawerOpened(drawer);
        } else if (mOffset <= 0f) {
            mListener.onDrawerClosed(drawer);
        }
    }

    /**
     * 打开抽屉（有动画）
     */
    public void openDrawerView() {
        settleTo(true);
    }

    /**
     * 关闭抽屉（有动画）
     */
    public void closeDrawer() {
        settleTo(false);
    }

    /**
     * True from the moment the drawer is set to open until it is set to close.
     */
    public boolean isDrawerOpen() {
        return mOpen;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.mListener = listener;
    }

    private void settleTo(final boolean open) {
        // Set first, so isDrawerOpen gives the target while the animation runs.
        mOpen = open;
        if (mAnimator != null) {
            // Stops any running settle before a new one starts.
            mAnimator.cancel();
        }
        final float target = open ? 1f : 0f;
        if (mOffset == target) {
            // Already at the target: there is no animation, but opened or closed is reported
            // again.
            dispatchRest();
            return;
        }
        setState(STATE_SETTLING);
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        // The duration is proportional to the distance, plus 1 ms; from 0.4 to 1 it is 250 * 0.6 +
        // 1 = 151 ms.
        mAnimator.setDuration((long) (SETTLE_DURATION * Math.abs(target - mOffset)) + 1);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also calls onAnimationEnd, so this flag keeps an interrupted
                // settle from jumping to its old target and reporting a rest.
                if (!canceled) {
                    setOffset(target);
                    dispatchRest();
                }
            }
        });
        mAnimator.start();
    }

    private boolean isOnDrawer(float y) {
        View drawer = getDrawerView();
        // Only a visible drawer counts: the offset must be above 0 and the point above the
        // drawer's bottom edge, in this layout's coordinates.
        return drawer != null && mOffset > 0f && y < drawer.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getDrawerView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                // A closed drawer can only be caught in the edge band below the top padding.
                mDownOnDrawer = isOnDrawer(mDownY) || (mOffset == 0f && mDownY < getPaddingTop() + mEdgeSize);
                // The down is never taken here, so children still get it and can handle taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownOnDrawer && shouldStartDrag(ev)) {
                    // Returning true sends the rest of the gesture to onTouchEvent, and the
                    // children get a cancel.
                    startDrag();
                    return true;
                }
                return false;
            default:
                // Up, cancel and other actions are taken only while a drag runs.
                return mDragging;
        }
    }

    /**
     * A vertical move past the touch slop towards where the drawer can go starts a drag.
     */
    private boolean shouldStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The move must pass the touch slop and be more vertical than horizontal. With a slop of
        // 16, dy 30 and dx 10 qualifies, but dy 30 and dx 40 does not.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // A pull down needs room to open, and a push up needs room to close.
        return dy > 0 ? mOffset < 1f : mOffset > 0f;
    }

    private void startDrag() {
        mDragging = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setState(STATE_DRAGGING);
        if (getParent() != null) {
            // Keeps a scrolling parent from taking the gesture once the drawer is being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View drawer = getDrawerView();
        if (drawer == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                mDownOnDrawer = isOnDrawer(mDownY) || (mOffset == 0f && mDownY < getPaddingTop() + mEdgeSize);
                // This down reached onTouchEvent because no child took it. Returning false ends
                // the gesture here when it missed both the drawer and the edge band.
                if (!mDownOnDrawer) {
                    endTouch();
                }
                return mDownOnDrawer;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mDownOnDrawer && shouldStartDrag(ev)) {
                    startDrag();
                }
                if (mDragging && drawer.getMeasuredHeight() > 0) {
                    // The offset follows the finger from where it was at the down: a 600 px drawer
                    // dragged 150 px down from 0 sits at 0.25.
                    setOffset(mDownOffset + (ev.getY() - mDownY) / drawer.getMeasuredHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Velocity is in px per second, with down positive. A fast enough fling
                    // chooses by its direction; otherwise the drawer goes to the nearer end,
                    // closing at exactly half.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    boolean open;
                    if (velocity > mMinFlingVelocity) {
                        open = true;
                    } else if (velocity < -mMinFlingVelocity) {
                        open = false;
                    } else {
                        open = mOffset > 0.5f;
                    }
                    settleTo(open);
                }
                mDragging = false;
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params are needed because onLayout casts the children's params to them.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * 抽屉事件：drawerView 是抽屉，slideOffset 0 收起 .. 1 打开；newState 为 STATE_IDLE、
     * STATE_DRAGGING 或 STATE_SETTLING
     */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
