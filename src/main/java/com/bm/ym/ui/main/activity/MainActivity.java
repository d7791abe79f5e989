/*
 * Hosts two fragment pages, home and ranking, under a bar of two text tabs with underline views,
 * plus buttons that open the message and personal screens. initView first posts a version check
 * that may hand off to AppUpdateUtil, then builds the fragment and tab arrays and clicks the first
 * tab. Page changes set index and call switchMainPage, which hides and shows fragments, restyles
 * the tabs and records the shown page in currentTabIndex. The Back key is turned into a jump to
 * the device home screen.
 */
package com.bm.ym.ui.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.appupdate.AppUpdateUtil;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.OBJResponse;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.AppUtil;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.util.ToastUtil;
import com.bm.ym.bean.VersionBean;
import com.bm.ym.ui.base.BaseActivity;
import com.bm.ym.ui.main.fragment.HomeFragment;
import com.bm.ym.ui.main.fragment.RankingFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：首页
 */
public class MainActivity extends BaseActivity {
    /**
     * fragments, mTabs and vLines are parallel arrays: slot 0 is the home page and slot 1 the
     * ranking page.
     */
    private Fragment[] fragments;
    private HomeFragment homeFragment;
    private RankingFragment rankingFragment;//排行榜
    private TextView[] mTabs; //底部控件
    private View[] vLines; //底部横线
    /**
     * Starts at 1, not 0, so the first switch to tab 0 counts as a change and runs the transaction
     * that adds the home fragment.
     */
    private int currentTabIndex = 1;
    private int index;

    @Override
    public String initBarTitle() {
        return "";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_main;
    }

    @Override
    public void initView() {
        //检查版本
        request_version_info();
        // 初始化页面
        initFragment();
    }

    /**
     * 初始化Fragemnt
     */
    private void initFragment() {
        homeFragment = new HomeFragment();
        rankingFragment = new RankingFragment();
        // The array order fixes which index each tab case in onTabClicked selects.
        fragments = new Fragment[]{homeFragment, rankingFragment};

        mTabs = new TextView[2];
        mTabs[0] = findViewById(R.id.tv_ym);
        mTabs[1] = findViewById(R.id.tv_phb);

        vLines = new View[2];
        vLines[0] = findViewById(R.id.v_line_ym);
        vLines[1] = findViewById(R.id.v_line_phb);

        // The tab arrays must be filled before this click, because switching pages indexes them.
        mTabs[0].performClick();
    }

    /**
     * 标题按钮
     */
    public void onTabClicked(View view) {
        // The message and personal buttons open new screens and leave index and the shown page
        // unchanged.
        switch (view.getId()) {
            case R.id.tv_ym:
                index = 0;
                switchMainPage();
                break;
            case R.id.tv_phb:
                index = 1;
                switchMainPage();
                break;
            case R.id.btn_tab_main_msg:
                IntentUtil.startActivity(MainActivity.this,MessageActivity.class,null);
                break;
            case R.id.btn_tab_main_my:
                IntentUtil.startActivity(MainActivity.this,MyActivity.class,null);
                break;
        }
    }

    /**
     * A transaction runs only when the page changes. A fragment is added the first time it is
     * shown and only hidden or shown after that. Tab styling runs every time. For example, the
     * first call with index 0 hides slot 1, adds and shows the home fragment, hides slot 1's
     * underline and greys its text, then shows slot 0's underline with black text.
     */
    private void switchMainPage() {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.rl_fragment, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        vLines[currentTabIndex].setVisibility(View.INVISIBLE);
        mTabs[currentTabIndex].setTextColor(getResources().getColor(R.color.graytwo));
        vLines[index].setVisibility(View.VISIBLE);
        mTabs[index].setTextColor(getResources().getColor(R.color.black));

        // Must come last, since the styling above uses the old value to restyle the page being
        // left.
        currentTabIndex = index;
    }

    class VersionResponse extends OBJResponse<VersionBean> {
    }

    /**
     * 版本信息
     */
    private void request_version_info() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "android");
        // A failed request has an empty callback, so a failed check stays silent and the app runs
        // on.
        HttpRequest.getInstance().post(MainActivity.this, AppApi.GET_VERSION, map, VersionResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                try {
                    VersionResponse resp = (VersionResponse) response;
                    if (resp != null) {
                        if (resp.data != null) {
                            // Versions are compared part by part, e.g. server "1.10" > local "1.9"
                            // prompts an update. A version string that fails to parse throws
                            // NumberFormatException, which the catch below turns into a toast.
                            if (!TextUtils.isEmpty(resp.data.getUrl()) && AppUtil.compareVersion(resp.data.getVersion(), AppUtil.getVersionName(MyApp.getInstance())) > 0) {
                                AppUpdateUtil util = new AppUpdateUtil(MainActivity.this);
                                // "Y" passes true as the first argument to checkUpdateInfo, and
                                // any other value passes false. Both calls send the same URL,
                                // version and remark.
                                if (resp.data.getIsUpdate().equals("Y"))
                                    util.checkUpdateInfo(true, resp.data.getUrl(), resp.data.getVersion(), resp.data.getRemark());
                                else
                                    util.checkUpdateInfo(false, resp.data.getUrl(), resp.data.getVersion(), resp.data.getRemark());
                            }
                        }
                    }
                } catch (Exception err) {
                    // Shows the cause of the exception when it has one, otherwise the exception
                    // itself.
                    ToastUtil.showShort(MainActivity.this, err.getCause() != null ? err.getCause().toString() : err.toString());
                }
            }

            @Override
            public void failed(BaseResponse response) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private Boolean isExit = false;

    /**
     * Back always returns true and calls exit instead of the default Back handling. Every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Starts the launcher's home intent, which moves the app to the background; this activity is
     * not finished.
     */
    private void exit() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        // setFlags replaces every flag already on the intent with CLEAR_TOP alone.
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
