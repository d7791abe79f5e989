/*
 * Shows a fixed about screen: it supplies the layout resource and bar title, and initView makes
 * the title bar's left view close the screen.
 */
package com.bm.ym.ui.main.activity;

import android.view.View;

import butterknife.BindView;

import com.bm.ym.R;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.ui.base.BaseActivity;

/**
 * 功能：关于我们
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;

    @Override
    public String initBarTitle() {
        return "关于我们";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_about;
    }

    @Override
    public void initView() {
        // initBarTitle is the one source of the title text, so the bar and any base-class use of
        // it stay the same.
        tbvTitle.setTitle(initBarTitle());
        tbvTitle.getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
}
