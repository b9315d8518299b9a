/*
 * Draws 1px grid lines in the split_line color between RecyclerView items. getItemOffsets reserves
 * space on each item's right and bottom. onDraw paints into exactly that space, using the child's
 * bounds plus its layout margins. Both methods find the last column the same way, from the adapter
 * position and the span count, and the span count falls back to 1 when the layout manager is not a
 * grid.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.eltedor.R;

/**
 * 网格分割线：每个格子的右边和下边各一条 1px 的线，最后一列不画右边的线
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mDividerSize = 1;

    public GridItemDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.split_line));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        // A position is in the last column when position+1 is a multiple of spanCount; with 3
        // spans that means positions 2, 5 and 8. A view with no adapter position keeps its right
        // gap.
        boolean lastColumn = position != RecyclerView.NO_POSITION && (position + 1) % spanCount == 0;
        outRect.set(0, 0, lastColumn ? 0 : mDividerSize, mDividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // 下边的线，包含右下角
            c.drawRect(left, bottom, right + mDividerSize, bottom + mDividerSize, mPaint);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (position + 1) % spanCount != 0) {
                // 右边的线
                c.drawRect(right, top, right + mDividerSize, bottom, mPaint);
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        // With one span every item counts as the last column, so a plain list gets only bottom
        // lines.
        return 1;
    }
}
