/*
 * Shows one run inside a month group: its duration, mileage, start time and a track image loaded
 * from the server. Tapping the row opens SportsDetailsActivity with the whole SportsBean.
 */
package com.bm.ym.ui.main.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.base.glide.GlideUtil;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.bean.SportsBean;
import com.bm.ym.ui.base.CommonRVAdapter;
import com.bm.ym.ui.base.ViewHolder;
import com.bm.ym.ui.main.activity.SportsDetailsActivity;

import java.util.List;

/**
 * 我的运动二级列表
 *
 */
public class MySportsRecordAdapter extends CommonRVAdapter<SportsBean> {

    public MySportsRecordAdapter(Context context, int layoutId, List<SportsBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, final SportsBean s) {

        LinearLayout ll_v = holder.getView(R.id.ll_v);
        ll_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Bundle bundle = new Bundle();
                // The bean is passed as a Serializable under the key "sports", so the detail
                // screen must read that same key. s is final so the anonymous listener can capture
                // it.
                bundle.putSerializable("sports",s);
                IntentUtil.startActivity(mContext, SportsDetailsActivity.class, bundle);
            }
        });

        TextView tv_runTime = holder.getView(R.id.tv_runTime);
        TextView tv_mileage = holder.getView(R.id.tv_mileage);
        TextView tv_time = holder.getView(R.id.tv_time);
        ImageView iv_jt = holder.getView(R.id.iv_jt);

        tv_runTime.setText(s.runTime);
        // mileage is a string and must parse as a number, because Double.parseDouble throws
        // NumberFormatException otherwise and binding stops there.
        tv_mileage.setText(MathUtil.getRounded2To(Double.parseDouble(s.mileage)));
        tv_time.setText(s.startTime);

        // runTracksImgUrl is a relative path that is added to the end of AppApi.BASE_IMG_URL.
        GlideUtil.loadImg(AppApi.BASE_IMG_URL +s.runTracksImgUrl,iv_jt);

    }

}
