/*
 * Base for fragments. onCreateView inflates initLayout(), binds views with ButterKnife, then runs
 * initView(). onDestroyView undoes the binding and dismisses the loading dialog, which is created
 * lazily and shared by showLoad and closeLoad.
 */
package com.bm.ym.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bm.ym.R;
import com.bm.ym.base.view.CustomToast;
import com.bm.ym.dialog.ProgressDialog;

/**
 * Fragment 基类：加载 initLayout() 的布局、绑定控件后调用 initView()，与 BaseActivity 共用提示和加载框写法。
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(initLayout(), container, false);
        // 先绑定，initView 里要用绑定的控件
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * 设置layout
     *
     * @return
     */
    public abstract int initLayout();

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
        // Call only while attached, since getActivity() returns null otherwise.
        CustomToast.showToast(getActivity(), msg);
    }

    /**
     * 显示加载
     */
    public void showLoad() {
        // Created on first use and then reused, so repeated showLoad calls show the same dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity(), R.string.loading);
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
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Unbinding clears the bound view fields, so they must not be used after
            // onDestroyView.
            unbinder.unbind();
        }
        closeLoad();
        // Dropped, so a later view gets a fresh dialog tied to the current activity.
        dialog = null;
    }
}
