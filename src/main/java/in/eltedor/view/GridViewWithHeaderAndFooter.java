package in.eltedor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header and footer views that each take a whole row, above and below the items.
 * Headers and footers may be added or removed before or after setAdapter. The item click listener
 * gets positions in the items of the adapter set with setAdapter: a click on a header is not
 * passed on, a click on a footer gets a position at or past the item count.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Headers and footers are shown in list order, one row each.
     */
    private final List<View> mHeaderViews = new ArrayList<View>();
    private final List<View> mFooterViews = new ArrayList<View>();
    private HeaderFooterAdapter mWrapperAdapter;
    /**
     * Kept apart from the grid's own listener so clicks can be passed on with positions shifted
     * past the header rows.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Gives getColumns a count before the grid has measured and fixed its own.
     */
    private int mRequestedColumns = 1;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * Columns of the grid: the measured count once known, else the requested one.
     */
    private int getColumns() {
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = mRequestedColumns;
        }
        // Never below 1, so the adapter can divide by it. A non-positive count, such as AUTO_FIT,
        // gives 1.
        return columns > 0 ? columns : 1;
    }

    public void addHeaderView(View view) {
        // Before setAdapter there is no wrapper to notify, and the wrapper reads these lists only
        // when it counts.
        mHeaderViews.add(view);
        notifyWrapper();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyWrapper();
    }

    /**
     * @return whether the view was a header of this grid
     */
    public boolean removeHeaderView(View view) {
        // Null is never searched for, so it returns false without touching the list.
        boolean removed = view != null && mHeaderViews.remove(view);
        if (removed) {
            notifyWrapper();
        }
        return removed;
    }

    private void notifyWrapper() {
        if (mWrapperAdapter != null) {
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its inner adapter, so changes to that adapter no longer
        // refresh this grid.
        if (mWrapperAdapter != null) {
            mWrapperAdapter.release();
        }
        // A null adapter leaves the grid with no wrapper and no cells.
        mWrapperAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapperAdapter);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 2 headers and 3 columns, positions 0..5 are header cells and position 6 is
                // item 0. Footer cells and the empty cells after the last item give positions at
                // or past the item count. The id is the wrapper's, which is -1 outside the items.
                int itemPosition = position - mHeaderViews.size() * getColumns();
                if (itemPosition >= 0 && mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rows of the wrapper depend on the column count, which the grid fixes while measuring.
        if (mWrapperAdapter != null && mWrapperAdapter.mColumns != getColumns()) {
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a header or footer. The grid places it in the last cell of its row, since the grid
     * takes a row's height from that cell; the holder is measured to the full inner width of the
     * grid and shifted left so it spans the row from its first column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's inner width. It is 0 before the grid is measured, and then the given spec
            // is kept.
            int fullWidth = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (fullWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Moves the holder back to the first column without changing its layout bounds. With
            // left padding 8 and the cell at 208, the shift is -200.
            setTranslationX(GridViewWithHeaderAndFooter.this.getPaddingLeft() - left);
        }
    }

    /**
     * Blank cell after the last item, as high as the first item of its row: the grid takes a row's
     * height from its last cell.
     */
    private class EmptyCell extends View {

        private int mRowStart;

        EmptyCell(Context context) {
            super(context);
            // INVISIBLE keeps the cell's space in the row but draws nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getChildAt counts only the visible children, so the first visible position is
            // subtracted. If the row's first cell is off screen or is this cell, the height is 0.
            View rowFirst = getChildAt(mRowStart - getFirstVisiblePosition());
            int height = rowFirst != null && rowFirst != this ? rowFirst.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Rows: each header as empty cells ending with the header view, then the items and empty
     * cells to complete their last row, then each footer the same way as the headers.
     */
    private class HeaderFooterAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;
        /**
         * Passes changes in the inner adapter on, so the grid counts its cells again.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * Every position is worked out from this one count, so the positions in one pass agree
         * with each other.
         */
        private int mColumns = 1;

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        @Override
        public void notifyDataSetChanged() {
            // Takes the current columns before notifying, so the grid gets counts for the columns
            // it actually has.
            mColumns = getColumns();
            super.notifyDataSetChanged();
        }

        private int itemRowsCount() {
            int count = mAdapter.getCount();
            // Rounds up to whole rows. For example, 7 items in 3 columns give 9 cells, and the
            // last 2 are empty. No items give 0.
            return (count + mColumns - 1) / mColumns * mColumns;
        }

        private int headerCells() {
            return mHeaderViews.size() * mColumns;
        }

        @Override
        public int getCount() {
            // Each count takes the columns again. The other methods use the value read here.
            mColumns = getColumns();
            // For example, 1 header, 7 items, 2 footers and 3 columns give 3 + 9 + 6 = 18 cells.
            return headerCells() + itemRowsCount() + mFooterViews.size() * mColumns;
        }

        /**
         * The header or footer whose row holds this position, or null for an item position.
         */
        private View fixedViewAt(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // Dividing by the columns picks the row, and each row holds one header.
                return mHeaderViews.get(position / mColumns);
            }
            int footerStart = headerCells + itemRowsCount();
            if (position >= footerStart) {
                return mFooterViews.get((position - footerStart) / mColumns);
            }
            return null;
        }

        /**
         * The item index for a position, or -1 outside the items (including the empty cells).
         */
        private int itemIndex(int position) {
            int index = position - headerCells();
            // The empty cells that finish the last item row fall at or past the count, so they
            // give -1.
            return index >= 0 && index < mAdapter.getCount() ? index : -1;
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index >= 0 ? mAdapter.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False, since the filler cells and the empty cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            View fixed = fixedViewAt(position);
            if (fixed != null) {
                // Only the last cell of a header or footer row is the view itself.
                return position % mColumns == mColumns - 1;
            }
            int index = itemIndex(position);
            return index >= 0 && mAdapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            // Inner types are 0..n-1, so n is the one extra type, used for EmptyCell.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (fixedViewAt(position) != null) {
                // Ignored types are never recycled, so a holder or filler is never passed to the
                // inner adapter as convertView.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            int index = itemIndex(position);
            // The empty cells after the last item share the last view type.
            return index >= 0 ? mAdapter.getItemViewType(index) : mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View fixed = fixedViewAt(position);
            if (fixed != null) {
                if (position % mColumns == mColumns - 1) {
                    // Only the last cell of the row holds the view, because the grid takes the row
                    // height from that cell.
                    return wrap(fixed);
                }
                // The other cells of the row are empty and lie under the holder.
                View filler = new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            int index = itemIndex(position);
            if (index >= 0) {
                return mAdapter.getView(index, convertView, parent);
            }
            // The extra view type gives only EmptyCells here, so a matching convertView can be
            // reused.
            EmptyCell empty = convertView instanceof EmptyCell ? (EmptyCell) convertView : new EmptyCell(parent.getContext());
            // The first position of this row. For example, position 16 with 3 columns gives 15.
            empty.mRowStart = position - position % mColumns;
            return empty;
        }

        /**
         * The header or footer inside its full-width holder, made once per view.
         */
        private View wrap(View fixed) {
            // Returns the existing holder, so the view never needs a second parent.
            if (fixed.getParent() instanceof FullWidthLayout) {
                return (View) fixed.getParent();
            }
            // A view can have only one parent, so it is detached from any other one first.
            if (fixed.getParent() instanceof ViewGroup) {
                ((ViewGroup) fixed.getParent()).removeView(fixed);
            }
            FullWidthLayout holder = new FullWidthLayout(getContext());
            ViewGroup.LayoutParams params = fixed.getLayoutParams();
            // The width fills the holder. The height comes from the view's own params if it has
            // them.
            holder.addView(fixed, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    params != null ? params.height : FrameLayout.LayoutParams.WRAP_CONTENT));
            return holder;
        }
    }
}
