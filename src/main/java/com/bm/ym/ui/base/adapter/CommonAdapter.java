/*
 * Base adapter for ListView and GridView. getView passes convertView, parent, layout and position
 * to ViewHolder.get, lets the subclass fill the holder in convert, then returns the holder's
 * convert view.
 */
package com.bm.ym.ui.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView 通用适配器：每项用同一布局，子类在 convert 里填数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutResId;

    public CommonAdapter(Context context, List<T> datas, int layoutResId) {
        mContext = context;
        mDatas = datas;
        mLayoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem, however, needs a non-null list and a position
        // below getCount().
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutResId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);
}
