/*
 * RecyclerView adapter base. onCreateViewHolder inflates mLayoutId into a ViewHolder, and
 * onBindViewHolder passes the item at that position to the subclass's convert.
 */
package com.bm.ym.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 通用适配器：每项用同一布局，子类在 convert 里填数据
 */
public abstract class CommonRVAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public CommonRVAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is given with attachToRoot false, so the item gets the RecyclerView's layout
        // params without being added to it here.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero items; after changing mDatas, the caller must notify the adapter.
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(ViewHolder holder, T t);
}
