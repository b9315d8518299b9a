/*
 * Stand-in for com.zhy.view.flowlayout.TagFlowLayout of the hongyangAndroid FlowLayout library
 * (com.zhy:flowlayout-lib), which is not served. Written from the app's calls: a FlowLayout that
 * shows one view per tag of its TagAdapter and reports a tap on a tag to its OnTagClickListener.
 * A listener that returns false leaves the tap to the layout's own click handling.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener onTagClickListener;
    /** The tag under the finger when the last tap ended, or null. */
    private View tappedTag;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces all shown tags with those of the adapter. */
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            // Added bare; the library wraps each tag view in a TagView.
            addView(tagView);
        }
    }

    /** Taps on the layout are taken up only while a listener is set. */
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
        if (listener != null) {
            setClickable(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tappedTag = findTagAt((int) event.getX(), (int) event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        View tag = tappedTag;
        tappedTag = null;
        if (tag != null && onTagClickListener != null) {
            int position = indexOfChild(tag);
            if (position >= 0 && onTagClickListener.onTagClick(tag, position, this)) {
                return true;
            }
        }
        return super.performClick();
    }

    private View findTagAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
