/*
 * Settings screen. It shows the stored voice gender, lets the user change it through a dialog,
 * opens the about screen and logs out. The gender dialog only writes into tvVoice, and a
 * TextWatcher on that view turns the new text into the stored value. Display and preference
 * therefore stay in step without the dialog touching storage. Logging out clears the user and
 * starts the login screen in a fresh task.
 */
package com.bm.ym.ui.main.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bm.ym.R;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.dialog.SelectSexDialog;
import com.bm.ym.ui.base.BaseActivity;

/**
 * 功能：设置
 */
public class SetActivity extends BaseActivity {

    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.tv_voice)
    TextView tvVoice;

    @Override
    public String initBarTitle() {
        return "设置";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_set;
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
        // "voice_sex" is the speaker VoiceUtil.speak uses: "0" female, "1" male.
        tvVoice.setText("1".equals(FileSharedUtil.get(this, "voice_sex", "0")) ? "男" : "女");
        // SelectSexDialog only writes 男 or 女 into tvVoice, so the choice is stored from here.
        tvVoice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text other than 男 stores "0"; for example, 女 gives "0".
                FileSharedUtil.put(SetActivity.this, "voice_sex", "男".equals(s.toString()) ? "1" : "0");
            }
        });
    }

    @OnClick({R.id.rl_set_voice, R.id.rl_set_about, R.id.rl_set_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_set_voice:
                new SelectSexDialog(this, tvVoice).showDialog();
                break;
            case R.id.rl_set_about:
                IntentUtil.startActivity(this, AboutActivity.class, null);
                break;
            case R.id.rl_set_logout:
                // 退出登录：清除用户，回到登录页并清空返回栈
                AppUserInfo.setUser(this, null);
                // The back stack is emptied, so back from the login screen cannot return to a
                // logged-in screen.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
