/*
 * Stand-in for com.zhy.view.flowlayout.TagAdapter of the hongyangAndroid FlowLayout library
 * (com.zhy:flowlayout-lib), which is not served. Written from the app's calls: the list of tags a
 * TagFlowLayout shows, and getView() that makes the view of one tag. A null list means no tags.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * No selection state or notifyDataChanged(), unlike the library's adapter.
 */
public abstract class TagAdapter<T> {
    private final List<T> tagDatas;

    public TagAdapter(List<T> datas) {
        this.tagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return tagDatas == null ? 0 : tagDatas.size();
    }

    T getItem(int position) {
        return tagDatas.get(position);
    }
}
