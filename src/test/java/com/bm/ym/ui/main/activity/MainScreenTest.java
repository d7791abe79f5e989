package com.bm.ym.ui.main.activity;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.*;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.bm.ym.R;
import com.bm.ym.StartApp;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.util.AppUtil;
import com.bm.ym.ui.main.fragment.HomeFragment;
import com.bm.ym.ui.main.fragment.RankingFragment;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 任务 5-6：首页的切换与按钮、版本检查与更新
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<BackendServer> servers = new ArrayList<>();
    private Application app;
    private File data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data = new File("stubs/server/data");
    }

    @After
    public void tearDown() {
        servers.forEach(BackendServer::stop);
    }

    @Test
    public void tabsButtonsAndBack() throws IOException {
        MainActivity main = open().get();
        assertTab(main, 0);
        click(main, R.id.tv_phb);
        assertTab(main, 1);
        click(main, R.id.tv_ym);
        assertTab(main, 0);
        click(main, R.id.btn_tab_main_msg);
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
        click(main, R.id.btn_tab_main_my);
        assertEquals(MyActivity.class.getName(), next().getComponent().getClassName());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = next();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        prepare("apk", "big.apk");
        // 一次读不完的安装包，服务器分块传输、不报长度
        byte[] apk = new byte[10000];
        new Random(1).nextBytes(apk);
        Files.write(new File(data, "big.apk").toPath(), apk);
        open();
        Dialog dialog = shown();
        JsonObject version = AccountTest.call(AppApi.GET_VERSION).getAsJsonObject("data");
        assertEquals("检测到新版本" + version.get("version").getAsString(), text(dialog, R.id.common_dialog_title));
        assertEquals(version.get("remark").getAsString(), text(dialog, R.id.common_dialog_context));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_two_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_anzhuang).getVisibility());
        dialog.findViewById(R.id.btn_choose_right).performClick();
        StartApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        File saved = new File(Environment.getExternalStorageDirectory(), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void forcedHasOneButtonNotNewerNoDialog() throws IOException {
        prepare("isUpdate", "Y");
        ActivityController<MainActivity> forced = open();
        Dialog dialog = shown();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_two_btn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bt_anzhuang).getVisibility());
        dialog.dismiss();
        forced.pause().stop().destroy();

        prepare("version", AppUtil.getVersionName(app));
        open();
        // 让版本请求有时间回来
        StartApp.idle(20000);
        assertNull(updateDialog());
    }

    @Test
    public void versionsComparePartByPart() throws IOException {
        // 本机 1.9：1.10 和 1.9.1 都是新版本
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        for (String newer : new String[]{"1.10", "1.9.1"}) {
            prepare("version", newer);
            ActivityController<MainActivity> main = open();
            assertEquals("检测到新版本" + newer, text(shown(), R.id.common_dialog_title));
            shown().dismiss();
            main.pause().stop().destroy();
        }
    }

    // 复制数据目录，追加一项版本设置（后写的生效）
    private void prepare(String key, String value) throws IOException {
        data = tmp.newFolder();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        try (Writer w = new FileWriter(new File(data, "version.properties"), StandardCharsets.UTF_8, true)) {
            w.write("\n" + key + "=" + value);
        }
    }

    // 用数据目录启动服务器，注册并登录用户，打开首页
    private ActivityController<MainActivity> open() throws IOException {
        BackendServer server = new BackendServer(data);
        servers.add(server);
        AppApi.BASE_URL = AppApi.BASE_IMG_URL = server.start();
        AppUserInfo.setUser(app, AccountTest.register(server, "1360013600" + servers.size(), "abc123"));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void assertTab(MainActivity main, int shown) {
        int[] tabs = {R.id.tv_ym, R.id.tv_phb}, lines = {R.id.v_line_ym, R.id.v_line_phb};
        Class<?>[] pages = {HomeFragment.class, RankingFragment.class};
        for (int i = 0; i < 2; i++) {
            boolean on = i == shown;
            assertEquals(on ? View.VISIBLE : View.INVISIBLE, main.findViewById(lines[i]).getVisibility());
            assertEquals(main.getResources().getColor(on ? R.color.black : R.color.graytwo),
                    ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
            boolean visible = false;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                visible |= pages[i].isInstance(f) && f.isVisible();
            }
            assertEquals(on, visible);
        }
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog shown() {
        StartApp.waitFor(() -> updateDialog() != null);
        return updateDialog();
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.common_dialog_title) != null) {
                return d;
            }
        }
        return null;
    }
}
