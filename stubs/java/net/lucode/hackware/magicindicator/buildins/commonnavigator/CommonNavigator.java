/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator of the
 * MagicIndicator library (hackware1993), which is not served. Written from the app's calls: a
 * horizontally scrolling row of the adapter's tab titles with the adapter's selection mark laid
 * over it. notifyDataSetChanged() rebuilds the row from the adapter and keeps the selected index.
 * onPageSelected() is how its MagicIndicator passes on a selection (not called by the app).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /** As last requested; it may lie beyond the titles until the adapter grows. */
    private int selectedIndex;
    private boolean smoothPending;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        content = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                placeIndicator();
            }
        };
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds on every call, even for the same adapter, and registers no observer; the library
     * returns early for the same adapter and listens for changes.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds directly; the library's version asks the adapter to notify its observers.
     */
    public void notifyDataSetChanged() {
        titleContainer.removeAllViews();
        if (indicator != null) {
            content.removeView((View) indicator);
            indicator = null;
        }
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(context, i);
            titleContainer.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(context);
        if (indicator != null) {
            content.addView((View) indicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onPageSelected(selectedIndex, false);
    }

    /** Marks the title at index (the last one if index is beyond them) as selected. */
    public void onPageSelected(int index, boolean smooth) {
        selectedIndex = index;
        int count = titleContainer.getChildCount();
        int shown = Math.min(index, count - 1);
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == shown) {
                title.onSelected(smooth);
            } else {
                title.onDeselected(smooth);
            }
        }
        smoothPending = smooth;
        placeIndicator();
    }

    /** Puts the mark under the selected title and scrolls that title into view, once laid out. */
    private void placeIndicator() {
        int shown = Math.min(selectedIndex, titleContainer.getChildCount() - 1);
        if (shown < 0) {
            return;
        }
        View title = titleContainer.getChildAt(shown);
        if (title.getWidth() == 0) {
            return; // not laid out yet; onLayout comes back here
        }
        int left = titleContainer.getLeft() + title.getLeft();
        int right = titleContainer.getLeft() + title.getRight();
        if (indicator != null) {
            indicator.onSelectedBoundsChanged(left, right, smoothPending);
        }
        smoothPending = false;
        int visibleWidth = scrollView.getWidth();
        if (visibleWidth > 0) {
            int target = Math.max(0, (left + right) / 2 - visibleWidth / 2);
            scrollView.smoothScrollTo(target, 0);
        }
    }
}
