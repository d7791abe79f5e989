/*
 * Binds leaderboard rows with member name, circular avatar and mileage, and marks the first three
 * list positions with medal icons while later rows show their numeric ranking.
 */
package com.bm.ym.ui.main.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.base.glide.GlideUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.bean.RankingBean;
import com.bm.ym.ui.base.CommonRVAdapter;
import com.bm.ym.ui.base.ViewHolder;

import java.util.List;

/**
 * 运动里程排行榜
 *
 */
public class RankingAdapter extends CommonRVAdapter<RankingBean> {

    public RankingAdapter(Context context, int layoutId, List<RankingBean> datas) {
        super(context, layoutId, datas);

    }

    @Override
    public void convert(final ViewHolder holder, RankingBean s) {

        TextView tv_paiming = holder.getView(R.id.tv_paiming);
        ImageView iv_paiming = holder.getView(R.id.iv_paiming);
        TextView tv_mileage = holder.getView(R.id.tv_mileage);
        TextView tv_name = holder.getView(R.id.tv_name);
        ImageView iv_tx = holder.getView(R.id.iv_tx);

        tv_name.setText(s.memberName);
        // mileage must be a numeric string for Double.parseDouble. The avatar URL is
        // AppApi.BASE_IMG_URL followed by memberPortrait.
        tv_mileage.setText(MathUtil.getRounded2To(Double.parseDouble(s.mileage)));
        GlideUtil.loadCircleAvatarImg(AppApi.BASE_IMG_URL +s.memberPortrait,iv_tx);

        // Medals follow the adapter position, not s.ranking, so the list has to arrive sorted
        // best-first. Each branch sets both the text and the image, so a recycled row never keeps
        // an icon or a number from an earlier bind. For example, position 3 gets a transparent
        // image and the text of its ranking.
        if (holder.getAdapterPosition() == 0){

            tv_paiming.setText("");
            iv_paiming.setImageResource(R.mipmap.ranking_jin_icon);
        }else if (holder.getAdapterPosition() == 1){
            tv_paiming.setText("");
            iv_paiming.setImageResource(R.mipmap.ranking_yin_icon);
        }else if (holder.getAdapterPosition()==2){
            tv_paiming.setText("");
            iv_paiming.setImageResource(R.mipmap.ranking_tong_icon);
        }else {
            iv_paiming.setImageResource(R.color.transparent);
            tv_paiming.setText(""+s.ranking);
        }
    }

}
