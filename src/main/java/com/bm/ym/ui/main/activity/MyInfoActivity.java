/*
 * Edits the user's nickname, gender, age and weight, pre-filled from the cached user in
 * AppUserInfo. Gender is stored as "0" or "1" but shown as a Chinese label in tvSex, so the label
 * is mapped back to its code on save. Save checks that each field is filled, posts all four with
 * the member id, and on success writes the same values into the cached user and closes. The fields
 * name, age, weight and sex carry the validated input from the click to the success callback.
 */
package com.bm.ym.ui.main.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.dialog.SelectSexDialog;
import com.bm.ym.dialog.WheelDialog;
import com.bm.ym.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyInfoActivity extends BaseActivity {
    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.et_weight)
    EditText etWeight;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.ll_sex)
    LinearLayout llSex;
    @BindView(R.id.ll_age)
    LinearLayout llAge;
    /**
     * Set on save and read again in the success callback to update the cached user, so they must
     * not change between the two.
     */
    private String name,age,weight,sex;
    private UserInfoBean userInfoBean;

    @Override
    public String initBarTitle() {
        return "个人资料";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_my_info;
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
        setUserinfo();
    }

    private void setUserinfo() {
        userInfoBean = AppUserInfo.getUser(this);
        tvPhone.setText(userInfoBean.getMemberMobile());
        etName.setText(userInfoBean.getMemberName());
        if (!TextUtils.isEmpty(userInfoBean.getMemberWeight())){
            // Weight is parsed as a double and shown as a truncated whole number: "65.8" shows as
            // "65".
            double w=Double.valueOf(userInfoBean.getMemberWeight());
            etWeight.setText(String.valueOf((int)w));
        }else{
            etWeight.setText("");
        }

        tvAge.setText(userInfoBean.getMemberAge());
        // "0" maps to the female label, "1" to the male label, and anything else leaves the field
        // blank.
        if (userInfoBean.getMemberGender().equals("0")){
            tvSex.setText("女");
        }else if (userInfoBean.getMemberGender().equals("1")){
            tvSex.setText("男");
        }else{
            tvSex.setText("");
        }

    }


    @OnClick({R.id.btn_save, R.id.ll_age, R.id.ll_sex})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_sex:
                // The dialog gets tvSex itself; whatever label it leaves there is what save reads
                // back.
                SelectSexDialog sexDialog=new SelectSexDialog(this,tvSex);
                sexDialog.showDialog();
                break;
            case R.id.ll_age:
                ArrayList<String> ageList = new ArrayList<>();
                // Builds 88 choices, ages 13 through 100 inclusive, as strings.
                for (int i = 13; i <= 100; i++) {
                    ageList.add(i + "");
                }
                WheelDialog ageDialog = new WheelDialog(this, ageList, new WheelDialog.DialogOneClick() {
                    @Override
                    public void leftBtn(String picker) {
                        // The chosen age goes only into the label; it is read back from there on
                        // save.
                        tvAge.setText(picker);
                    }
                });
                ageDialog.showDialog();
                break;
            case R.id.btn_save:
                name=etName.getText().toString();
                age=tvAge.getText().toString();
                weight=etWeight.getText().toString();
                sex=tvSex.getText().toString();

                // Reverses the mapping in setUserinfo; any other text becomes "", which the sex
                // check below rejects.
                if (sex.equals("女")){
                    sex="0";
                }else if (sex.equals("男")){
                    sex="1";
                }else{
                    sex="";
                }


                // Checks run in order nickname, gender, age, weight; the first empty one shows its
                // toast and nothing is sent.
                if (TextUtils.isEmpty(name)){
                    showToast("输入昵称");
                    return;
                }
                if (TextUtils.isEmpty(sex)){
                    showToast("选择性别");
                    return;
                }
                if (TextUtils.isEmpty(age)){
                    showToast("选择年龄");
                    return;
                }
                if (TextUtils.isEmpty(weight)){
                    showToast("输入体重");
                    return;
                }
                request_updata_info();

                break;


        }
    }

    private void request_updata_info() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("memberId",userInfoBean.getMemberId());
        map.put("memberName",name);
        map.put("memberAge",age);
        map.put("memberGender",sex);
        map.put("memberWeight",weight);
        // The reply carries no user data, so the cached user is updated from the values that were
        // sent.
        HttpRequest.getInstance().post(this, AppApi.UPDATA_USERINFO, map, BaseResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                // Edits the stored user and writes it back; MyActivity reads these fields in its
                // next onStart.
                UserInfoBean userInfoBean = AppUserInfo.getUser(MyApp.getInstance());
                userInfoBean.setMemberAge(age);
                userInfoBean.setMemberGender(sex);
                userInfoBean.setMemberName(name);
                userInfoBean.setMemberWeight(weight);
                AppUserInfo.setUser(MyApp.getInstance(), userInfoBean);
                showToast(response.msg);
                closeLoad();
                // Closes only on success; on failure the screen stays open with the input kept for
                // another try.
                finish();
            }

            @Override
            public void failed(BaseResponse response) {
                showToast(response.msg);
                closeLoad();
            }
        });
    }
}
