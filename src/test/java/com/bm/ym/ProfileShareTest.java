/*
 * Robolectric tests for the profile, settings, about, banner and share screens, each run against a
 * freshly started backend with no user logged in. Native graphics mode lets the tests draw and
 * read real pixels. Avatars and banner pages are checked by their center color, and the shared
 * capture against a drawing of the details screen. Members, runs and images are created over HTTP
 * with ListsTest's helpers, and each screen is followed as the app starts it.
 */
package com.bm.ym;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.bm.ym.app.*;
import com.bm.ym.base.view.BannerView;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.ui.guide.WelcomeActivity;
import com.bm.ym.ui.main.activity.*;
import com.bm.ym.voice.VoiceUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.wx.wheelview.widget.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import backend.BackendServer;

import static android.Manifest.permission.*;
import static com.bm.ym.ListsTest.*;
import static com.bm.ym.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

// Issues 8 (profile, settings, about), 9 (banner) and 12 (share a run from its details screen).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileShareTest {
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = serve();
    }

    @After
    public void tearDown() {
        idle(0);
        server.stop();
    }

    @Test
    public void profileAndAvatar() throws IOException {
        UserInfoBean me = member(server, "13600000001", "小红", "0");
        // The avatar is uploaded over the API as a blue image, and the member is rebuilt from the
        // reply.
        me = new Gson().fromJson(post(AppApi.UPDATA_AV, "memberId", me.getMemberId(), "portrait", png(Color.BLUE)).get("data"), UserInfoBean.class);
        // Two images in the public Pictures folder make up the picker's list.
        Path pictures = Files.createDirectories(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath());
        Files.write(pictures.resolve("a.png"), png(Color.RED));
        Files.write(pictures.resolve("b.png"), png(Color.GREEN));
        // Permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Activity my = open(me, R.id.btn_tab_main_my);
        ImageView avatar = my.findViewById(R.id.iv_tx);
        // The avatar loads asynchronously; its center pixel turns blue once the uploaded image
        // arrives.
        waitFor(() -> center(avatar) == Color.BLUE);
        assertEquals("小红", text(my, R.id.tv_name));
        // Gender "0" shows the woman icon.
        assertIcon(R.mipmap.woman_icon, my.findViewById(R.id.iv_sex));

        avatar.performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[a.png, b.png]", Arrays.toString(shadowOf(pick).getItems()));
        // Picks b.png, the green one.
        shadowOf(pick).clickOnItem(1);
        String old = me.getMemberPortrait();
        // Waits until the server's stored portrait path changes, then fetches that image and
        // compares its bytes with a new green PNG.
        waitFor(() -> !old.equals(server.member("13600000001").get("memberPortrait")));
        String url = AppApi.BASE_IMG_URL + server.member("13600000001").get("memberPortrait");
        assertArrayEquals(png(Color.GREEN), HTTP.newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes());
    }

    @Test
    public void editProfile() throws IOException {
        Activity my = open(member(server, "13600000002", null, null), R.id.btn_tab_main_my);
        click(my.findViewById(R.id.rl_my_info));
        Activity info = follow(my, 300);
        // Each failed save reports the first missing field, in this order, and each pass fills the
        // field just reported.
        String[] toasts = {"输入昵称", "选择性别", "选择年龄", "输入体重"};
        for (int i = 0; i < 4; i++) {
            click(info.findViewById(R.id.btn_save));
            assertEquals(toasts[i], toast());
            if (i == 0) {
                ((EditText) info.findViewById(R.id.et_name)).setText("阿强");
            } else if (i == 1) {
                click(info.findViewById(R.id.ll_sex));
                click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_man));
            } else if (i == 2) {
                click(info.findViewById(R.id.ll_age));
                Dialog wheel = ShadowDialog.getLatestDialog();
                WheelView wv = wheel.findViewById(R.id.wv);
                // A huge drag one way stops at 13 and the other way at 100; 100 is the value left
                // chosen.
                drag(wv, 100, 1e5f);
                assertEquals("13", wv.getSelectionItem());
                drag(wv, 100, -1e5f);
                assertEquals("100", wv.getSelectionItem());
                click(wheel.findViewById(R.id.tv_qd));
            } else {
                ((EditText) info.findViewById(R.id.et_weight)).setText("62");
            }
        }
        // No failed save reached the server: the stored name is still empty.
        assertEquals("", server.member("13600000002").get("memberName")); // not sent
        click(info.findViewById(R.id.btn_save));
        waitFor(info::isFinishing);
        Map<String, String> m = server.member("13600000002");
        // Gender "1" comes from the man button and age 100 from the wheel.
        assertEquals("阿强 1 100 62", String.join(" ", m.get("memberName"), m.get("memberGender"), m.get("memberAge"), m.get("memberWeight")));
        // Runs MyActivity's onStart as when returning to it; its name and icon must then show the
        // new profile.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(my); // back on MyActivity
        assertEquals("阿强", text(my, R.id.tv_name));
        assertIcon(R.mipmap.man_icon, my.findViewById(R.id.iv_sex));
    }

    @Test
    public void settingsAboutLogOut() throws IOException {
        Activity my = open(member(server, "13600000003", "小李", "1"), R.id.btn_tab_main_my);
        click(my.findViewById(R.id.rl_my_set));
        Activity set = follow(my, 300);
        click(set.findViewById(R.id.rl_set_voice));
        // Choosing man stores the voice value "1".
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_man));
        VoiceUtil.getInstance().speak("下一句");
        // The next sentence spoken uses speaker 1, as logged under the SpeechSynthesizer tag.
        assertEquals("speak [speaker 1] 下一句", ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg);

        click(set.findViewById(R.id.rl_set_about));
        Activity about = follow(set, 300);
        assertEquals("关于我们", text(about, R.id.tv_centre_title));
        click(about.findViewById(R.id.ib_left_back));
        assertTrue(about.isFinishing());

        click(set.findViewById(R.id.rl_set_logout));
        // Logging out clears the stored user.
        assertNull(AppUserInfo.getUser(set));
        assertEquals(LoginActivity.class, follow(set, 300).getClass());
        // A fresh launch with no user must end at the login screen.
        Activity next = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
        if (next instanceof WelcomeActivity) { // first launch: the guide first
            next = follow(enterGuide(next), 1000);
        }
        assertEquals(LoginActivity.class, next.getClass());
    }

    @Test
    @Config(shadows = {ShadowScreenCapture.Manager.class, ShadowScreenCapture.Projection.class})
    public void shareRunFromDetails() throws Exception {
        UserInfoBean me = member(server, "13600000004", "小张", "1");
        run(me.getMemberId(), "2024-05-10 07:00:00", 3);
        Activity my = open(me, R.id.btn_tab_main_my);
        click(my.findViewById(R.id.rl_my_sports));
        Activity sports = follow(my, 300);
        RecyclerView rv = sports.findViewById(R.id.rv);
        waitRows(rv, 1);
        click(((ViewGroup) rv.getChildAt(0).findViewById(R.id.rv_sports)).getChildAt(0).findViewById(R.id.ll_v));
        Activity details = follow(sports, 300);
        View root = details.getWindow().getDecorView();
        // Draws the details screen as the reference for the capture.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The system's consent intent, to match against the one the share button starts.
        Intent consentScreen = ((MediaProjectionManager) details.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Scene 0 uses the first target and scene 1 the second; the scene in the sent request must
        // equal the index.
        int[] targets = {R.id.ll_haoyou, R.id.ll_friend_quan};
        for (int scene = 0; scene < 2; scene++) {
            TextView share = details.findViewById(R.id.tv_right_title);
            assertTrue(share.isShown());
            assertEquals("分享", share.getText().toString());
            click(share);
            ShadowActivity.IntentForResult consent = shadowOf(details).getNextStartedActivityForResult();
            assertEquals(consentScreen.getComponent(), consent.intent.getComponent());
            shadowOf(details).receiveResult(consent.intent, Activity.RESULT_OK, new Intent()); // as the system answers "立即开始"
            idle(0);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // the dialog holds the capture of the details screen
            View.OnClickListener button = shadowOf((View) d.findViewById(targets[scene])).getOnClickListener();
            // The image path the target button's listener holds.
            String path = getField(button, "val$imgPath");
            Bitmap shot = BitmapFactory.decodeFile(path);
            // The capture can be larger than the drawing, so only its top-left region of the same
            // size is compared.
            assertTrue(Bitmap.createBitmap(shot, 0, 0, screen.getWidth(), screen.getHeight()).sameAs(screen));
            // the real SDK answers; a proxy keeps the request
            Object weChat = getField(getField(button, "this$0"), "weChatShare");
            IWXAPI api = getField(weChat, "api");
            List<SendMessageToWX.Req> sent = new ArrayList<>();
            // The proxy records each sendReq argument and forwards every call to the real API.
            setField(weChat, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> {
                if (m.getName().equals("sendReq")) {
                    sent.add((SendMessageToWX.Req) a[0]);
                }
                return m.invoke(api, a);
            }));
            d.findViewById(targets[scene]).performClick();
            // Choosing a target closes the dialog.
            assertFalse(d.isShowing());
            assertEquals(scene, sent.get(0).scene);
            assertEquals(path, ((WXImageObject) sent.get(0).message.mediaObject).imagePath);
            // With WeChat absent from the test device, the app reports it in a toast.
            assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void banner() throws Exception {
        // three images on the server
        String id = member(server, "13500000001", "我", "1").getMemberId();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        List<String> urls = new ArrayList<>();
        for (int c : colors) {
            // Each upload returns its stored path; the image base URL makes it fetchable.
            urls.add(AppApi.BASE_IMG_URL + post(AppApi.UPDATA_AV, "memberId", id, "portrait", png(c)).getAsJsonObject("data").get("memberPortrait").getAsString());
        }
        Activity act = Robolectric.buildActivity(AboutActivity.class).setup().get();
        BannerView banner = new BannerView(act);
        act.setContentView(banner);
        banner.setImageUrl(urls);
        // The banner's first child holds the pager at index 0 and the cursor row at index 1.
        ViewGroup frame = (ViewGroup) banner.getChildAt(0), cursors = (ViewGroup) frame.getChildAt(1);
        ViewPager pager = (ViewPager) frame.getChildAt(0);
        assertEquals(3, cursors.getChildCount());
        // Each step of 2900 ms (100 + 2800) covers one switch, so after three switches the item
        // wraps back to 0.
        for (int step = 0; step < 4; step++) { // 0 → 1 → 2 → 0
            idle(100);
            assertEquals(step % 3, pager.getCurrentItem());
            for (int k = 0; k < 3; k++) {
                // The current page's cursor shows yuan1, all others yuan0.
                assertIcon(k == step % 3 ? R.mipmap.yuan1 : R.mipmap.yuan0, cursors.getChildAt(k));
            }
            idle(2800);
        }
        // each page shows the image at its url
        assertEquals(3, pager.getChildCount());
        for (int k = 0; k < 3; k++) {
            View page = pager.getChildAt(k);
            // Pages lie side by side, so left divided by width gives a page's index and thus its
            // expected color.
            int color = colors[page.getLeft() / pager.getWidth()];
            waitFor(() -> center((ImageView) page) == color);
        }
        // new urls replace the pages and cursors, which switch 0 → 1 → 0
        banner.setImageUrl(urls.subList(1, 3));
        assertEquals(2, cursors.getChildCount());
        for (int step = 0; step < 3; step++) {
            idle(100);
            assertEquals(step % 2, pager.getCurrentItem());
            // The pager's page count stays 2 throughout the switching.
            assertEquals(2, pager.getChildCount());
            idle(2900);
        }
        // cleared with a switch pending, then loaded again
        banner.clearView();
        idle(3100);
        // The pending switch fires on an emptied banner and leaves no cursors or pages.
        assertEquals(0, cursors.getChildCount());
        assertEquals(0, pager.getChildCount());
        banner.setImageUrl(urls);
        assertEquals(3, cursors.getChildCount());
        // off the window it stops; back on, it switches again
        act.setContentView(new View(act));
        idle(3100);
        // Detached, the banner does not switch: still 0 after 3100 ms.
        assertEquals(0, pager.getCurrentItem());
        act.setContentView(banner);
        idle(3100);
        // Reattached, it switches once in the same time.
        assertEquals(1, pager.getCurrentItem());
    }

    /** Taps and lets the looper run (ButterKnife debounces taps). */
    private static void click(View v) {
        v.performClick();
        idle(0);
    }

    private static int center(ImageView v) {
        Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
        // Returns 0 while no bitmap is set, so a wait on a color keeps waiting.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static byte[] png(int color) {
        // A 40 × 40 PNG filled with the one color.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
