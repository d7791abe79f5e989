/*
 * Base activity whose subclasses supply a layout, a title and a setup step. It can optionally show
 * a no-network page in place of that layout. onCreate chooses which page to build, and the
 * no-network page retries on tap, building the real content once the network is available. It also
 * owns one lazily created progress dialog, shared by both showLoad overloads and released in
 * onDestroy.
 */
package com.bm.ym.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.bm.ym.R;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.util.NetUtil;
import com.bm.ym.base.view.CustomToast;
import com.bm.ym.base.view.NoNetLayout;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.dialog.ProgressDialog;

public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //没有网络页面处理
        if (isCheckNoNet()) {
            if (NetUtil.isNetworkAvailable(MyApp.getInstance())) {
                initSetContentView();
            } else {
                initNoNetView();
            }
        } else {
            initSetContentView();
        }
    }

    /**
     * 初始化页面
     */
    private void initSetContentView() {
        setContentView(initLayout());
        // Binding has to follow setContentView so ButterKnife can find the views. initView runs
        // last so it can use the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 没有网络布局
     */
    private void initNoNetView() {
        setContentView(R.layout.ac_no_net);
        TitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.setTitle(initBarTitle());

        NoNetLayout netLayout = findViewById(R.id.no_data_ly);
        netLayout.setNoNetLayoutListener(new NoNetLayout.NoNetLayoutListener() {
            @Override
            public void OnClick() {
                // A tap while still offline leaves the no-network page in place. Once online, the
                // real layout replaces it in the same activity.
                if (NetUtil.isNetworkAvailable(MyApp.getInstance())) {
                    initSetContentView();
                }
            }
        });

        titleBarView.getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 是否需要检测网络
     *
     * @return
     */
    public boolean isCheckNoNet() {
        return false;
    }

    /**
     * 设置layout
     *
     * @return
     */
    public abstract int initLayout();

    /**
     * 标题栏文字
     *
     * @return
     */
    public abstract String initBarTitle();

    /**
     * 初始化
     */
    public abstract void initView();

    /**
     * 封装打Toast
     *
     * @param msg
     */
    public void showToast(String msg) {
        CustomToast.showToast(this, msg);
    }

    /**
     * 显示加载
     */
    public void showLoad() {
        // Created on first use with the default loading text and reused after that.
        if (dialog == null) {
            dialog = new ProgressDialog(this, R.string.loading);
        }
        dialog.show();
    }

    /**
     * 显示加载
     *
     * @param strRes
     */
    public void showLoad(int strRes) {
        if (dialog == null) {
            dialog = new ProgressDialog(this, R.string.loading);
        }
        // A value of 0 or less keeps the current hint, so showLoad(0) behaves like showLoad().
        if (strRes > 0) {
            dialog.setLoadHint(strRes);
        }
        dialog.show();
    }

    /**
     * 关闭加载
     */
    public void closeLoad() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed and cleared here so the dialog does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
