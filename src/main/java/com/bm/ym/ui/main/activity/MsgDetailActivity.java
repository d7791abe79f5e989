/*
 * Shows a single message sent in the launching intent: its title replaces the bar title and its
 * content fills the text view.
 */
package com.bm.ym.ui.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bm.ym.R;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.bean.MessageBean;
import com.bm.ym.ui.base.BaseActivity;

/**
 * 功能：消息详情
 */
public class MsgDetailActivity extends BaseActivity {

    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.tv_nr)
    TextView tvNr;
    MessageBean messageBean;

    @Override
    public String initBarTitle() {
        return "消息详情";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_msg_detail;
    }

    @Override
    public void initView() {
        tbvTitle.setTitle(initBarTitle());
        tbvTitle.getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // The extras must be present and hold a MessageBean under "MSG", as MessageActivity puts
        // it. Without them the lines below fail with a null dereference.
        Bundle bundle = getIntent().getExtras();
        messageBean = (MessageBean) bundle.get("MSG");
        // This overwrites the "消息详情" title set above.
        tbvTitle.setTitle(messageBean.getMsgTitle());
        tvNr.setText(messageBean.getMsgContent());
    }
}
