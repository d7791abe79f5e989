/*
 * Binds each MessageBean to a message-center row, filling the time, title and content text views,
 * and forwards taps on the row container to a RecyclerViewClickListener set from outside.
 */
package com.bm.ym.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.bean.MessageBean;
import com.bm.ym.listener.RecyclerViewClickListener;
import com.bm.ym.ui.base.CommonRVAdapter;
import com.bm.ym.ui.base.ViewHolder;

import java.util.List;

/**
 * 消息中心列表适配器
 *
 */
public class MessageAdapter extends CommonRVAdapter<MessageBean> {

    public RecyclerViewClickListener getListener() {
        return listener;
    }

    public void setListener(RecyclerViewClickListener listener) {
        this.listener = listener;
    }

    protected RecyclerViewClickListener listener;

    public MessageAdapter(Context context, int layoutId, List<MessageBean> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Runs on every bind, and setting a new click handler replaces the old one on a recycled row,
     * so each handler uses the holder it was bound with.
     */
    @Override
    public void convert(final ViewHolder holder, MessageBean s) {
        LinearLayout linearLayout = holder.getView(R.id.ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not at bind time. setListener must
                // have been called before any row is tapped, because the field is used as it
                // stands.
                listener.onItemClick(view,holder.getPosition());
            }
        });

        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvMs = holder.getView(R.id.tv_ms);

        tvTime.setText(s.getCreateDT());
        tvTitle.setText(s.getMsgTitle());
        tvMs.setText(s.getMsgContent());


    }

}
