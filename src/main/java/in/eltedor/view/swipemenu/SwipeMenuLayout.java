/*
 * Places the first child across the row and any other visible children in a strip to its right,
 * then shows that strip by scrolling the whole layout sideways between 0 and the strip's width.
 * onMeasure adds up that width into mMenuWidth, which limits every drag, snap and scroll.
 * onInterceptTouchEvent decides when a horizontal drag or a closing tap is taken from the
 * children, and onTouchEvent follows the finger and, on release, snaps open or closed with a
 * ValueAnimator. One static field, shared by every instance, records the open row, so opening,
 * closing and detaching must all keep it current.
 */
package in.eltedor.view.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单布局：第一个子View是内容，占满整行；其余子View是菜单，排在内容右边。
 * A swipe to the left slides the row and shows the menu; a swipe to the right, a tap on the
 * content of an open row, or quickClose hides it again. Only one row in the window is open at a
 * time: opening one closes the one open before.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length of the open and close snap animation, in milliseconds.
     */
    private static final int SNAP_DURATION = 200;
    /**
     * The row that is open or opening. Only smoothOpen sets it, and it is cleared only when that
     * same row closes or leaves the window.
     */
    private static SwipeMenuLayout sOpenLayout;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    /**
     * Total width of the visible menus, including their side margins, worked out again on every
     * measure. At 0 there is no menu, so a drag never starts and canScrollHorizontally returns
     * false.
     */
    private int mMenuWidth;
    private float mDownX;
    private float mDownY;
    /**
     * The x of the previous move, so that each move scrolls by the distance since the last one
     * rather than since the down.
     */
    private float mLastX;
    private boolean mDragging;
    /**
     * Set on the down when an open row's visible content is touched. The up then closes the row
     * instead of clicking it.
     */
    private boolean mTapClosesMenu;
    /**
     * Obtained on the first event of a gesture and recycled in endTouch, so it lives for one
     * gesture only.
     */
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is four times the system minimum, so only a clear flick decides by
        // speed; slower releases decide by how far the row is open.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int contentWidth = 0;
        int height = 0;
        if (count > 0) {
            View content = getChildAt(0);
            // The content is measured against the parent's width spec, so match_parent makes it as
            // wide as the row; the row's own size follows from it.
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The menus are as high as the row.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        mMenuWidth = 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            // Each menu sizes itself from its own layout width, since the parent spec is
            // UNSPECIFIED, so the row's width does not squeeze it.
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width);
            menu.measure(menuWidthSpec, menuHeightSpec);
            // For example, menus 80 and 100 wide with 4 px margins on each side give 80 + 8 + 100
            // + 8 = 196.
            mMenuWidth += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from the left padding, so the menus start past the
        // content's right edge and stay out of view until the row scrolls.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            child.layout(childLeft, top + lp.topMargin, childLeft + child.getMeasuredWidth(),
                    top + lp.topMargin + child.getMeasuredHeight());
            left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
        }
        // If the menus have shrunk or gone since the last scroll, the scroll is pulled back to the
        // new end of the strip.
        if (getScrollX() > mMenuWidth) {
            scrollTo(mMenuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A touch on another row closes the row that is open.
                if (sOpenLayout != null && sOpenLayout != this) {
                    sOpenLayout.smoothClose();
                }
                // A tap on the visible content of an open row only closes it.
                mTapClosesMenu = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
                // A snap still running is stopped, so the finger takes over from the current
                // scroll.
                if (mAnimator != null && mAnimator.isRunning()) {
                    mAnimator.cancel();
                }
                // Returning true here takes the down away from the children, so a tap that closes
                // the row cannot also click the content.
                return mTapClosesMenu;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a move that is mostly horizontal, past the slop, and on a row that has a
                // menu is taken over; otherwise the children keep the events.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mMenuWidth > 0) {
                    startDragging(ev);
                    return true;
                }
                return false;
            default:
                // On up and cancel the stream is kept only while a drag is in progress.
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            // Reached when no child took the down, or when the down was taken to close the row.
            // Returning true keeps the rest of the gesture coming here.
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dx = ev.getX() - mDownX;
                    // With no child holding the gesture, the slop check made in
                    // onInterceptTouchEvent has to be made here as well.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && mMenuWidth > 0) {
                        startDragging(ev);
                    }
                }
                if (mDragging) {
                    // The scroll grows as the finger moves left. For example, scrollX 50 with the
                    // finger going from 200 to 170 gives 80, which is then clamped to 0 through
                    // mMenuWidth.
                    int scroll = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, scroll)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Pixels per second; a negative x speed is a flick to the left, which opens
                    // the row.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (velocity < -mMinFlingVelocity) {
                        smoothOpen();
                    } else if (velocity > mMinFlingVelocity) {
                        smoothClose();
                    } else if (getScrollX() > mMenuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                } else if (mTapClosesMenu) {
                    smoothClose();
                } else {
                    // A plain tap on a closed row, or on a visible menu, counts as a click on the
                    // row.
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || mTapClosesMenu) {
                    // A cancelled drag settles to whichever state is nearer, as a slow release
                    // would.
                    if (getScrollX() > mMenuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    /**
     * Ancestors such as a list or a pager are stopped from taking the gesture once this row has
     * started dragging.
     */
    private void startDragging(MotionEvent ev) {
        mDragging = true;
        mLastX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        mDragging = false;
        mTapClosesMenu = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A pager around the row leaves horizontal swipes to the row while its menu can still move.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mMenuWidth <= 0) {
            return false;
        }
        // A positive direction is a swipe to the left, which is allowed until the row is fully
        // open; a negative one is allowed while any menu is showing.
        return direction > 0 ? getScrollX() < mMenuWidth : getScrollX() > 0;
    }

    private void smoothOpen() {
        // Set before the animation starts, so a touch on another row during the snap already
        // closes this one.
        sOpenLayout = this;
        smoothScrollTo(mMenuWidth);
    }

    private void smoothClose() {
        // Cleared only when this row is the one recorded, so closing a closed row does not forget
        // another row that is open.
        if (sOpenLayout == this) {
            sOpenLayout = null;
        }
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current scroll, so a snap begun during a drag or during another snap
        // carries on smoothly. The old animator is cancelled first so that two do not fight over
        // scrollX.
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(SNAP_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    /**
     * 立即关闭菜单，没有动画
     */
    public void quickClose() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (sOpenLayout == this) {
            sOpenLayout = null;
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the static reference, so a row that has left the window is not closed on the next
        // touch elsewhere.
        if (sOpenLayout == this) {
            sOpenLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children from XML get margins read from their attributes, matching the
        // MarginLayoutParams casts in onMeasure and onLayout.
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
        // Params of another type fail this check, and ViewGroup converts them through
        // generateLayoutParams(LayoutParams), so the casts hold.
        return p instanceof MarginLayoutParams;
    }
}
