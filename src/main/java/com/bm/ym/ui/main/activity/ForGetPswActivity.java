/*
 * Resets a forgotten password in two server calls that both send the same uuid, which is read once
 * when the screen opens. The code button checks the phone number and requests a verification code,
 * and a successful send starts a 60-second countdown on that button. The finish button checks
 * phone, code and both password fields, then posts the reset and closes the screen on success.
 * Each request shows the loading state before posting and closes it in both callbacks, and
 * onDestroy cancels the countdown.
 */
package com.bm.ym.ui.main.activity;

import android.os.CountDownTimer;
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
import com.bm.ym.bean.CodeBean;
import com.bm.ym.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：忘记密码
 */
public class ForGetPswActivity extends BaseActivity {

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
    @BindView(R.id.btn_finish)
    Button btnFinish;
    /**
     * Filled from the inputs on each click, so a request always carries what the fields held when
     * its button was pressed, not when the code was sent.
     */
    String phone, code, pswOne, pswTwo, uuid;
    /**
     * Set only once a code send succeeds, so it stays null until then.
     */
    private CountDownTimer timer;

    @Override
    public String initBarTitle() {
        return "重置密码";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_forget_psw;
    }

    /**
     * Besides wiring the title bar, this reads the uuid stored under "uuid" through
     * FileSharedUtil, with the current time in milliseconds as the default value.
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
        uuid = (String) FileSharedUtil.get(ForGetPswActivity.this, "uuid", System.currentTimeMillis() + "");
    }

    /**
     * Both buttons read the phone field again, so editing the number after getting a code sends
     * the new number with the reset. The first failing check shows its toast and stops, and no
     * request is made.
     */
    @OnClick({R.id.btn_finish, R.id.btn_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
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
            case R.id.btn_finish:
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
                    request_forgetPsw();
                }
                break;
        }
    }

    /**
     * Sends phone, new password, code and uuid. On success it toasts, finishes and closes the
     * loading state. On failure the screen stays open and the server's msg is shown.
     */
    private void request_forgetPsw() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberMobile", phone);
        map.put("memberPWDS", pswOne);
        map.put("code", code);
        map.put("uuid", uuid);

        HttpRequest.getInstance().post(ForGetPswActivity.this, AppApi.FORGET_PSW, map,
                BaseResponse.class, new ResultCallback() {
                    @Override
                    public void success(BaseResponse response) {
                        showToast("修改密码成功");
                        finish();
                        closeLoad();
                    }

                    @Override
                    public void failed(BaseResponse response) {
                        showToast(response.msg);
                        closeLoad();
                    }
                });
    }

    /**
     * Passed to post as the response type for the code request.
     */
    class CodeResponse extends OBJResponse<CodeBean> {
    }

    /**
     * Sends phone, uuid and codeType "1". Only the success callback starts the countdown, so after
     * a failed send the button stays usable.
     */
    private void request_getCode() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberMobile", phone);
        map.put("uuid", uuid);
        map.put("codeType", "1");

        HttpRequest.getInstance().post(ForGetPswActivity.this, AppApi.GET_VERCODE, map,
                CodeResponse.class, new ResultCallback() {
                    @Override
                    public void success(BaseResponse response) {
                        showToast("验证码已发送");
                        getCodeTimer();
                        closeLoad();
                    }

                    @Override
                    public void failed(BaseResponse response) {
                        showToast(response.msg);
                        closeLoad();
                    }
                });
    }

    /**
     * This is a 60 s countdown that ticks every 1 s. Each successful send creates a new timer, kept
     * so that leaving the screen cancels it. The button is disabled on the first tick and
     * re-enabled in onFinish.
     */
    private void getCodeTimer() {
        // Runs for 60000 ms with a tick every 1000 ms.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setEnabled(false);
                // Integer division drops the fraction. For example, 42500 ms left shows "42s".
                btnGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("获取验证码");
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before any code was sent leaves timer null, hence the check.
        if (timer != null) {
            timer.cancel();
        }
    }
}
