/*
 * Registration screen. Each button click copies the form into the fields, runs the checks in a
 * fixed order and reports only the first that fails. Only when every check passes does the click
 * post to the server. Both requests send the same phone field and uuid. A successful code request
 * starts a countdown on the code button, and a successful registration closes the screen.
 */
package com.bm.ym.ui.main.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.OBJResponse;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.base.util.StrUtil;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.base.view.XCountDownTimer;
import com.bm.ym.bean.CodeBean;
import com.bm.ym.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：注册
 */
public class RegActivity extends BaseActivity {

    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_psw_one)
    EditText etPswOne;
    @BindView(R.id.et_psw_two)
    EditText etPswTwo;
    @BindView(R.id.btn_reg)
    Button btnReg;
    /**
     * The form values read at the last click; both requests send these copies.
     */
    String phone, code, pswOne, pswTwo, uuid;
    /**
     * Created only when a code request succeeds; null until then.
     */
    private XCountDownTimer timer;

    @Override
    public String initBarTitle() {
        return "注册";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_reg;
    }

    /**
     * The code request and the register request both send the same uuid.
     */
    @Override
    public void initView() {
        tbvTitle.setTitle(initBarTitle());
        tbvTitle.getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取UUID
        uuid = (String) FileSharedUtil.get(RegActivity.this, "uuid", System.currentTimeMillis() + "");
    }

    @OnClick({R.id.btn_reg, R.id.btn_get_code})
    public void onViewClicked(View view) {
        // Only the first rule that fails is reported.
        switch (view.getId()) {
            case R.id.btn_get_code:
                // Only the phone is read here; the code and password fields keep whatever an
                // earlier register click copied.
                phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("输入手机号");
                } else if (!StrUtil.isPhoneNum(phone)) {
                    showToast("手机号有误");
                } else {
                    //获取验证码
                    request_getCode();
                }
                break;
            case R.id.btn_reg:
                phone = etPhone.getText().toString();
                code = etCode.getText().toString();
                pswOne = etPswOne.getText().toString();
                pswTwo = etPswTwo.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    showToast("输入手机号");
                } else if (!StrUtil.isPhoneNum(phone)) {
                    showToast("手机号有误");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("输入验证码");
                } else if (TextUtils.isEmpty(pswOne)) {
                    showToast("输入密码");
                } else if (TextUtils.isEmpty(pswTwo)) {
                    showToast("输入密码");
                } else if (pswOne.length() < 6 || pswOne.length() > 12) {
                    showToast("密码为6-12位");
                } else if (!pswOne.equals(pswTwo)) {
                    showToast("两次密码不一致");
                } else {
                    request_reg();
                }
                break;
        }
    }

    /**
     * On success the user goes back to the login screen to sign in with the new account.
     */
    private void request_reg() {
        // Both callbacks close this loading view again.
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberMobile", phone);
        map.put("memberPWDS", pswOne);
        map.put("code", code);
        map.put("uuid", uuid);

        HttpRequest.getInstance().post(RegActivity.this, AppApi.REG, map,
                BaseResponse.class, new ResultCallback() {
                    @Override
                    public void success(BaseResponse response) {
                        // The server's message takes precedence; the default text shows only when
                        // msg is empty.
                        showToast(TextUtils.isEmpty(response.msg) ? "注册成功" : response.msg);
                        closeLoad();
                        finish();
                    }

                    @Override
                    public void failed(BaseResponse response) {
                        // On failure the screen stays open with the form as entered, so the user
                        // can correct it and click again.
                        showToast(response.msg);
                        closeLoad();
                    }
                });
    }

    /**
     * The response type makes the client parse data as CodeBean; the data is not read here.
     */
    class CodeResponse extends OBJResponse<CodeBean> {
    }

    private void request_getCode() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberMobile", phone);
        map.put("uuid", uuid);
        // 0: 注册
        map.put("codeType", "0");

        HttpRequest.getInstance().post(RegActivity.this, AppApi.GET_VERCODE, map,
                CodeResponse.class, new ResultCallback() {
                    @Override
                    public void success(BaseResponse response) {
                        showToast("验证码已发送");
                        // The countdown starts only after the server confirms the send, so a
                        // failed send leaves the button usable.
                        timer = new XCountDownTimer(RegActivity.this, btnGetCode, 60000, 1000);
                        timer.start();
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
        // timer stays null when no code request ever succeeded, hence the check.
        if (timer != null) {
            timer.cancel();
        }
    }
}
