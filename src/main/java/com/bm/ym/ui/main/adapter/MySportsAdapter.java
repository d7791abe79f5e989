/*
 * Builds a two-level list of runs: each SportsListBean row shows its month label and holds a
 * nested RecyclerView of that month's runList, which MySportsRecordAdapter draws.
 */
package com.bm.ym.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.bean.SportsBean;
import com.bm.ym.bean.SportsListBean;
import com.bm.ym.ui.base.CommonRVAdapter;
import com.bm.ym.ui.base.ViewHolder;

import java.util.List;

/**
 * 我的运动一级列表
 *
 */
public class MySportsAdapter extends CommonRVAdapter<SportsListBean> {

    public MySportsAdapter(Context context, int layoutId, List<SportsListBean> datas) {
        super(context, layoutId, datas);

    }

    @Override
    public void convert(final ViewHolder holder, SportsListBean s) {

        RecyclerView rv = holder.getView(R.id.rv_sports);
        TextView tv_time = holder.getView(R.id.tv_time);
        tv_time.setText("·  "+s.month);

        // Runs on every bind, so a recycled row gets a new layout manager and a new adapter for
        // the new group's runs instead of keeping the previous month's list.
        initAdapter(rv,s.runList);
    }

    /**
     * 初始化
     *
     * @param rv
     */
    private void initAdapter(RecyclerView rv,List<SportsBean> mData) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(manager);
        MySportsRecordAdapter adapter = new MySportsRecordAdapter(mContext, R.layout.item_sports_record, mData);
        rv.setAdapter(adapter);

    }

}
