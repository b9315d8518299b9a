/*
 * Grid view that measures to the full height of all its rows instead of a height limited by its
 * scrolling parent.
 */
package in.eltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * ListView/GridView嵌套在ScrollView/NestedScrollView中，并且同时使用时
 */

public class GridViewInScroll extends GridView {

    public GridViewInScroll(Context context) {
        super(context);
    }

    public GridViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewInScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits the size bits of a MeasureSpec; AT_MOST with that bound lets the
        // grid report its whole content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
