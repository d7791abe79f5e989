/*
 * Shows the user's profile hub: name, gender icon and round avatar, with links to the profile
 * editor, the sports list and settings. Name and gender come from the cached user in AppUserInfo
 * and are re-read in every onStart, so changes another screen saves there show on return. Tapping
 * the avatar starts a permission check whose result comes back as a PermissionsBean on EventBus.
 * On success the gallery opens, and the picked photo is uploaded, with the returned portrait path
 * written back to the cached user. Registration happens in initView and is undone in onDestroy.
 */
package com.bm.ym.ui.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.glide.GlideUtil;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.OBJResponse;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.util.PermissionsUtil;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.bean.PermissionsBean;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.ui.base.BaseActivity;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.utils.GalleryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyActivity extends BaseActivity {
    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.iv_tx)
    ImageView ivTx;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.rl_my_info)
    RelativeLayout rlMyInfo;
    @BindView(R.id.rl_my_sports)
    RelativeLayout rlMySports;
    @BindView(R.id.rl_my_set)
    RelativeLayout rlMySet;
    /**
     * Passed to the gallery picker on each open; nothing here adds to it.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Refreshed in every onStart; request_updata_av reads the member id from it.
     */
    private UserInfoBean userInfoBean;

    @Override
    public String initBarTitle() {
        return "个人中心";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_my;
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
        // Registers before any permission check can run, so the PermissionsBean result always
        // reaches eventBusMsg.
        EventBus.getDefault().register(this);
        // The reply only replaces the cached user; the labels pick it up on a later onStart.
        request_user_info();
        // The stored portrait is a path relative to BASE_IMG_URL; both are joined into the full
        // image URL.
        GlideUtil.loadCircleAvatarImg(AppApi.BASE_IMG_URL + AppUserInfo.getUser(this).getMemberPortrait(), ivTx);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so values saved by MyInfoActivity show after
        // it finishes.
        setUserInfo();
    }

    //设置用户信息
    private void setUserInfo() {
        userInfoBean = AppUserInfo.getUser(this);
        tvName.setText(userInfoBean.getMemberName());
        // Gender codes: "0" shows the woman icon, "1" the man icon, and any other value hides the
        // icon.
        if (userInfoBean.getMemberGender().equals("0")) {
            ivSex.setImageResource(R.mipmap.woman_icon);
            ivSex.setVisibility(View.VISIBLE);
        } else if (userInfoBean.getMemberGender().equals("1")) {
            ivSex.setImageResource(R.mipmap.man_icon);
            ivSex.setVisibility(View.VISIBLE);
        } else {
            ivSex.setVisibility(View.GONE);
        }

    }


    @OnClick({R.id.iv_tx, R.id.rl_my_info, R.id.rl_my_sports, R.id.rl_my_set})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_tx:
                // Does not open the gallery itself; the outcome comes back through eventBusMsg.
                PermissionsUtil.getInstance().check(this);
                break;
            case R.id.rl_my_info:
                IntentUtil.startActivity(this, MyInfoActivity.class, null);
                break;
            case R.id.rl_my_sports:
                IntentUtil.startActivity(this, MySportsActivity.class, null);
                break;
            case R.id.rl_my_set:
                IntentUtil.startActivity(this, SetActivity.class, null);
                break;

        }
    }


    /**
     * Delivered on the main thread, so the toast and gallery calls here touch the UI safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusMsg(PermissionsBean messageEvent) {
        if (!messageEvent.isIs_permissions()) {
            showToast("获取权限失败");
        } else {
            openIm();
        }
    }

    //打开相册
    private void openIm() {
        GalleryUtil galleryUtil = new GalleryUtil();
        galleryUtil.init(this, false, 1, true, list, new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                // Only the first picked path is used; an empty or null list leaves the avatar
                // unchanged.
                if (photoList != null && photoList.size() > 0) {
                    GlideUtil.loadCircleAvatarImg("file://" + photoList.get(0), ivTx);
                    request_updata_av(new File(photoList.get(0)));
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        });
        galleryUtil.openGalleryPick();
    }

    //更新头像
    private void request_updata_av(File file) {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberId", userInfoBean.getMemberId());
        // The image goes in the multipart field "portrait" with memberId as a form value; the
        // reply is parsed as a LoginResponse to read the new portrait path.
        HttpRequest.getInstance().postUpFile(this, AppApi.UPDATA_AV, file, "portrait", map, LoginActivity.LoginResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                LoginActivity.LoginResponse loginResponse = (LoginActivity.LoginResponse) response;
                // Re-reads the cached user and changes only its portrait, so the other stored
                // fields stay as they were.
                UserInfoBean userInfoBean = AppUserInfo.getUser(MyApp.getInstance());
                userInfoBean.setMemberPortrait(loginResponse.data.getMemberPortrait());
                AppUserInfo.setUser(MyApp.getInstance(), userInfoBean);
                showToast(response.msg);
                // Both branches close the loading view opened at the start of the upload.
                closeLoad();
            }

            @Override
            public void failed(BaseResponse response) {
                showToast(response.msg);
                closeLoad();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initView, so no events reach this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    //获取个人信息
    private void request_user_info() {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", AppUserInfo.getUser(MyApp.getInstance()).getMemberId());
        HttpRequest.getInstance().post(this, AppApi.USER_INFO, map, UserResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                UserResponse userResponse = (UserResponse) response;
                AppUserInfo.setUser(MyApp.getInstance(), userResponse.data);
            }

            @Override
            public void failed(BaseResponse response) {
                showToast(response.msg);
            }
        });
    }

    /**
     * Binds the user-info reply to a single UserInfoBean in its data field.
     */
    class UserResponse extends OBJResponse<UserInfoBean> {
    }
}
