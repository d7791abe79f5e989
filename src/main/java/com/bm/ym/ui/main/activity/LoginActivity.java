/*
 * Logs a member in with phone and password. The login button checks both fields and posts them. A
 * reply that carries user data is stored through AppUserInfo, then MainActivity opens and this
 * screen finishes. The other clicks close the screen or open registration or password reset.
 */
package com.bm.ym.ui.main.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.OBJResponse;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.util.StrUtil;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：登录
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.ib_left_back)
    ImageButton ibLeftBack;
    @BindView(R.id.tv_reg)
    TextView tvReg;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_psw)
    EditText etPsw;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_forget_psw)
    TextView tvForgetPsw;
    /**
     * Refilled from the inputs on each login attempt.
     */
    String phone, psw;

    @Override
    public String initBarTitle() {
        return "登录";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_login;
    }

    @Override
    public void initView() {

    }

    /**
     * Registration and password reset open on top of this screen, which stays in place to return
     * to.
     */
    @OnClick({R.id.ib_left_back, R.id.tv_reg, R.id.btn_login, R.id.tv_forget_psw})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_left_back:
                finish();
                break;
            case R.id.tv_reg:
                IntentUtil.startActivity(LoginActivity.this, RegActivity.class, null);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_psw:
                IntentUtil.startActivity(LoginActivity.this, ForGetPswActivity.class, null);
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. The password must have
     * at least 6 characters, so "12345" stops at the length message.
     */
    private void login() {
        phone = etPhone.getText().toString();
        psw = etPsw.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast("输入手机号");
        } else if (!StrUtil.isPhoneNum(phone)) {
            showToast("手机号有误");
        } else if (TextUtils.isEmpty(psw)) {
            showToast("输入密码");
        } else if (psw.length() < 6) {
            showToast("密码为6-12位");
        } else {
            request_login();
        }
    }

    /**
     * Passed to post so the reply can be read as a LoginResponse in the callback.
     */
    public class LoginResponse extends OBJResponse<UserInfoBean> {
    }

    /**
     * Both map keys match the ones the password reset screen sends for the phone and password.
     */
    private void request_login() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberMobile", phone);
        map.put("memberPWDS", psw);
        HttpRequest.getInstance().post(LoginActivity.this, AppApi.LOGIN, map,
                LoginResponse.class, new ResultCallback() {
                    @Override
                    public void success(BaseResponse response) {
                        // The cast depends on HttpRequest returning an instance of the class
                        // passed to post.
                        LoginResponse resp = (LoginResponse) response;

                        // If the reply has no data, only the loading state is closed. The screen
                        // stays open and no toast is shown.
                        if (resp != null && resp.data != null) {

                            // The user is stored before MainActivity starts, because screens
                            // opened from there read it back through AppUserInfo.getUser.
                            AppUserInfo.setUser(LoginActivity.this, resp.data);

                            IntentUtil.startActivity(LoginActivity.this, MainActivity.class, null);
                            finish();
                        }
                        closeLoad();
                    }

                    @Override
                    public void failed(BaseResponse response) {
                        showToast(response.msg);
                        closeLoad();
                    }
                });
    }
}
