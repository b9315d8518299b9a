/*
 * Stand-in for com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper of the hongyangAndroid
 * RecyclerView adapter library (com.zhy:base-rvadapter), which is not served. Written from the
 * app's calls: wraps another RecyclerView adapter and shows the added header views above its rows
 * and the added footer views below them. Changes reported by the wrapped adapter are passed on.
 */
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, headers and footers get no full span in a grid or staggered grid layout, so
 * each takes one cell like a row.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View types of headers and footers: far above the small types adapters use for their rows.
    private static final int TYPE_HEADER_BASE = 100000;
    private static final int TYPE_FOOTER_BASE = 200000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves of several rows have no single counterpart; the whole list is redrawn.
                notifyDataSetChanged();
            }
        });
    }

    /** Headers show in the order they were added; the caller notifies the change. */
    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    /** Footers show in the order they were added; the caller notifies the change. */
    public void addFootView(View view) {
        footViews.add(view);
    }

    private int innerCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerCount() + footViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER_BASE + position;
        }
        int innerPosition = position - headerViews.size();
        if (innerPosition < innerCount()) {
            return innerAdapter.getItemViewType(innerPosition);
        }
        return TYPE_FOOTER_BASE + innerPosition - innerCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER_BASE && viewType - TYPE_FOOTER_BASE < footViews.size()) {
            return new FixedViewHolder(footViews.get(viewType - TYPE_FOOTER_BASE));
        }
        if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FixedViewHolder) {
            return; // header and footer views are filled by their owner
        }
        innerAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
    }

    /** Holds one header or footer view as it was added. */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
