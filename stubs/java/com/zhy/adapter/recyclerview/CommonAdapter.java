/*
 * Stand-in for com.zhy.adapter.recyclerview.CommonAdapter of the hongyangAndroid RecyclerView
 * adapter library (com.zhy:base-rvadapter), which is not served. Written from the app's calls:
 * a RecyclerView adapter over a list, one layout for every row; subclasses fill a row in
 * convert(holder, item, position). mContext and mInflater are read by the app's subclasses.
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    private final int layoutId;
    private final List<T> datas;

    /**
     * The list is kept, not copied: callers change it and then call notifyDataSetChanged(). A null
     * list shows no rows.
     */
    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.datas = datas;
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, unlike the library, which calls size() on it and
        // throws.
        return datas == null ? 0 : datas.size();
    }
}
