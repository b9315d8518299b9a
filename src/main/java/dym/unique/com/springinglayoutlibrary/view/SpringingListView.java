/*
 * A ListView that drives a SpringEffect on itself. It pads the list with one-dp header and footer
 * views, turns off the platform overscroll and row selector, and registers itself for its own
 * scroll and item-click callbacks. Each scroll callback picks the spring direction from where the
 * list sits. Touch events go to the effect always and to the list only while the effect reports no
 * movement. Clicks are mapped back to adapter positions, skipping the padding views, before
 * reaching OnSpringingItemClickListener.
 */
package dym.unique.com.springinglayoutlibrary.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import dym.unique.com.springinglayoutlibrary.effects.SpringEffect;

public class SpringingListView extends ListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /** spring event interface */
    public interface OnSpringingItemClickListener {
        void onSpringingItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    private SpringEffect springHandler = null;
    private OnSpringingItemClickListener itemClickListener = null;

    public SpringingListView(Context context) {
        super(context);
        initView();
    }

    public SpringingListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        springHandler = new SpringEffect(getContext(), this);
        // Starts with a downward spring, matching a list that opens at its top.
        springHandler.setDirections(SpringEffect.DIRECTION_DOWN);

        // add empty header and footer views
        View emptyView = new View(getContext());
        // One-dp header and footer; a separate view is added as each, so click positions below
        // shift by one each.
        emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()))));
        this.addHeaderView(emptyView);
        View emptyFooterView = new View(getContext());
        // The footer reuses the header's height already converted to pixels.
        emptyFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                emptyView.getLayoutParams().height));
        this.addFooterView(emptyFooterView);

        // No dividers are drawn next to the padding views.
        this.setFooterDividersEnabled(false);
        this.setHeaderDividersEnabled(false);

        // With the platform edge glow off, the spring effect is the only feedback at the list
        // edges.
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.setSelector(android.R.color.transparent);

        // The list is its own click and scroll listener. Setting another OnItemClickListener or
        // OnScrollListener from outside replaces these, which stops the direction updates and the
        // position mapping.
        this.setOnItemClickListener(this);
        this.setOnScrollListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // prevent passing moved event to listview
        if (!springHandler.isMoved()) {
            // isMoved is read before the effect sees the current event, which is passed to the
            // effect on the next line.
            super.dispatchTouchEvent(ev);
        }

        springHandler.onTouch(ev);
        // consume everything
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // check for visible items and for directions
        Log.e("t", firstVisibleItem + visibleItemCount + "," + totalItemCount);
        // At the top the list springs down, at the bottom up, otherwise not at all.
        if (firstVisibleItem == 0) {
            springHandler.setDirections(SpringEffect.DIRECTION_DOWN);
        } else {
            // totalItemCount includes the header and footer. For example, first 5, visible 10 and
            // total 15 reaches the bottom and springs up. A list that fits on screen has first 0
            // and springs down.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                springHandler.setDirections(SpringEffect.DIRECTION_UP);
            } else {
                springHandler.setDirections(SpringEffect.DIRECTION_NONE);
            }
        }
    }

    /**
     * set an onitem click listener
     */
    public void setOnSpringingListViewItemClickListener(OnSpringingItemClickListener onSpringingItemClickListener) {
        this.itemClickListener = onSpringingItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemClickListener != null) {
            // With n adapter rows and one footer, the header sits at 0, the rows at 1..n and the
            // footer at n+1 (getCount() is n+2). Taps on either padding view are dropped. For
            // example, with 3 rows, a tap at position 2 is reported as 1.
            if (position != 0 && position != this.getCount() - this.getFooterViewsCount()) {
                if (position < (this.getCount() - this.getFooterViewsCount())) {
                    position -= 1;
                }
                else {
                    // Only reached for positions past the first footer, which exist only if more
                    // footers are added later.
                    position -= 2;
                }
                // The id from the adapter view is passed through unchanged; only the position is
                // shifted.
                itemClickListener.onSpringingItemClick(adapterView, view, position, id);
            }
        }
    }

    /** set the interplator of the snapping back event */
    public void setBackInterpolator(TimeInterpolator interpolator) {
        springHandler.setInterpolator(interpolator);
    }

    /** set the duration of the snapping back event */
    public void setBackDuration(int duration) {
        springHandler.setReturnDuration(duration);
    }

    /** set the minimum threshold */
    public void setMinDistance(int threshold) {
        springHandler.setThreshold(0, threshold);
    }
}
