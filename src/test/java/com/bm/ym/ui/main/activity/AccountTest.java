package com.bm.ym.ui.main.activity;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.bm.ym.R;
import com.bm.ym.StartApp;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.ui.guide.WelcomeActivity;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 任务 1-4：启动与引导、注册、登录、重置密码
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = StartApp.startServer();
        app = RuntimeEnvironment.getApplication();
        AppUserInfo.setUser(app, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the countdown must fit its button
    public void guideRegisterLoginRelaunch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.vp_guide);
        StartApp.idle(3000);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_welcome).getVisibility());
        StartApp.enterGuide(welcome);
        LoginActivity login = next(LoginActivity.class);

        String phone = "13800138000", psw = "abc123";
        click(login, R.id.tv_reg);
        RegActivity reg = next(RegActivity.class);
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_get_code);
        countsDown(reg.btnGetCode);
        form(reg, server.smsCode(phone, reg.uuid), psw, psw, R.id.btn_reg);
        StartApp.waitFor(reg::isFinishing);
        assertEquals(psw, server.member(phone).get("memberPWDS"));

        login(login, phone, psw);
        StartApp.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextClass());
        assertTrue(((String) FileSharedUtil.get(app, "USER_INFO", "")).contains(phone));

        // 封面时按返回：之后什么也不打开
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        StartApp.idle(3000);
        assertNull(nextIntent());

        // 再次启动：没有引导，3 秒封面后直接进首页
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), nextClass());
    }

    @Test
    public void resetPassword() throws IOException {
        String phone = "13900139000", old = "old123", psw = "new456";
        register(server, phone, old);
        // 非首次启动、没有用户：封面后进登录
        FileSharedUtil.put(app, WelcomeActivity.KEY_FIRST_LAUNCH, false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StartApp.idle(3000);
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.tv_forget_psw);
        ForGetPswActivity reset = next(ForGetPswActivity.class);
        type(reset, R.id.et_phone, phone);
        click(reset, R.id.btn_get_code);
        countsDown(reset.btnGetCode);
        form(reset, server.smsCode(phone, reset.uuid), psw, psw, R.id.btn_finish);
        StartApp.waitFor(reset::isFinishing);
        assertEquals(psw, server.member(phone).get("memberPWDS"));

        String refused = call(AppApi.LOGIN, "memberMobile", phone, "memberPWDS", old).get("msg").getAsString();
        login(login, phone, old);
        StartApp.waitFor(() -> refused.equals(toast()));
        assertNull(nextIntent());
        login(login, phone, psw);
        StartApp.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextClass());
        assertEquals(phone, AppUserInfo.getUser(app).getMemberMobile());
    }

    @Test
    public void checkedMistakesShowTheirMessages() throws IOException {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // 依次检查：手机号、格式、密码、长度
        String[][] cases = {{"", "abc123", "输入手机号"}, {"1380013800", "abc", "手机号有误"},
                {"13800138000", "", "输入密码"}, {"13800138000", "abc12", "密码为6-12位"}};
        for (String[] c : cases) {
            login(login, c[0], c[1]);
            assertEquals(c[2], toast());
        }

        String phone = "13700137000", psw = "abc123";
        click(login, R.id.tv_reg);
        RegActivity reg = next(RegActivity.class);
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_get_code);
        StartApp.waitFor(() -> !reg.btnGetCode.isEnabled());
        String wrong = server.smsCode(phone, reg.uuid).equals("000000") ? "111111" : "000000";
        form(reg, wrong, psw, psw + "4", R.id.btn_reg);
        assertEquals("两次密码不一致", toast());
        String msg = call(AppApi.REG, "memberMobile", phone, "memberPWDS", psw, "code", wrong, "uuid", reg.uuid).get("msg").getAsString();
        form(reg, wrong, psw, psw, R.id.btn_reg);
        StartApp.waitFor(() -> msg.equals(toast()));
        assertNull(server.member(phone));

        // 提示框不留住已关闭的界面
        WeakReference<LoginActivity> closed = new WeakReference<>(login);
        login = null;
        screen.pause().stop().destroy();
        screen = null;
        StartApp.waitFor(() -> {
            System.gc();
            return closed.get() == null;
        });
    }

    // 倒计时：发送后按钮不可用并显示剩余秒数，60 秒后恢复
    private static void countsDown(Button button) {
        StartApp.waitFor(() -> !button.isEnabled());
        int first = seconds(button);
        assertTrue(first == 59 || first == 60);
        assertEquals(1, button.getLineCount()); // not wrapped and cut off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seconds(button) < first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
    }

    private static int seconds(Button button) {
        return Integer.parseInt(button.getText().toString().replaceFirst("s.*", ""));
    }

    private static void login(Activity login, String phone, String psw) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_psw, psw);
        click(login, R.id.btn_login);
    }

    private static void form(Activity activity, String code, String pswOne, String pswTwo, int button) {
        type(activity, R.id.et_code, code);
        type(activity, R.id.et_psw_one, pswOne);
        type(activity, R.id.et_psw_two, pswTwo);
        click(activity, button);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // ButterKnife 的点击去抖在下一次主线程循环时才放开
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String nextClass() {
        return nextIntent().getComponent().getClassName();
    }

    private static <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return cls.cast(StartApp.open(intent));
    }

    // 直接向服务器发表单请求
    static JsonObject call(String path, String... kv) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(AppApi.BASE_URL + path).post(body.build()).build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    // 在服务器上注册一个用户，返回登录得到的用户信息
    static UserInfoBean register(BackendServer server, String phone, String psw) throws IOException {
        call(AppApi.GET_VERCODE, "memberMobile", phone, "uuid", "t");
        call(AppApi.REG, "memberMobile", phone, "memberPWDS", psw, "uuid", "t", "code", server.smsCode(phone, "t"));
        return new Gson().fromJson(call(AppApi.LOGIN, "memberMobile", phone, "memberPWDS", psw).get("data"), UserInfoBean.class);
    }
}
