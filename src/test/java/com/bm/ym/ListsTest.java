/*
 * Robolectric tests for the ranking, message and my-runs lists, run against a local backend that
 * each test starts fresh. Members and runs are created over HTTP with the same multipart form the
 * app sends. Screens are then opened through MainActivity's tabs and driven with synthetic drags
 * on the pull-to-refresh view. The assertions cover page size, load-more, refresh replacing the
 * list, a failed request keeping the page counter, and the empty view. ProfileShareTest reuses the
 * static helpers.
 */
package com.bm.ym;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.bm.ym.app.*;
import com.bm.ym.bean.*;
import com.bm.ym.ui.main.activity.*;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;

import backend.BackendServer;
import okhttp3.*;

import static com.bm.ym.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Issue 7: ranking, messages, my runs and their paging rules.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall, so every row is laid out
public class ListsTest {
    /**
     * One client for every direct API call.
     */
    static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * A morning time on the current day, so these runs count toward today's ranking.
     */
    private static final String TODAY = LocalDate.now() + " 08:00:00";
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = serve();
    }

    static BackendServer serve() throws IOException {
        // Clears any logged-in user left by an earlier test before the backend starts.
        AppUserInfo.setUser(RuntimeEnvironment.getApplication(), null);
        return startServer();
    }

    @After
    public void tearDown() {
        idle(0); // resets ButterKnife's static tap debounce
        server.stop();
    }

    @Test
    public void rankingBySummedMileage() throws IOException {
        String old = LocalDate.now().minusDays(3) + " 08:00:00";
        List<double[]> rows = new ArrayList<>(); // {member, today km, all km}
        UserInfoBean me = null;
        // Thirteen members is three more than the first page of ten, so load-more brings exactly
        // three.
        for (int i = 0; i < 13; i++) {
            me = member(server, "139" + (10000000 + i), "跑者" + i, "1");
            // As i goes from 0 to 12, i * 5 % 13 takes every value 0..12 once. So t is a distinct
            // value from 1 to 13, and a is a distinct multiple of 20 from 0 to 240. Since t < 20,
            // the totals are distinct too, and neither sort has ties. For i = 2: t = 1 + 10 = 11,
            // a = 20 × 1 = 20, total 31.
            double t = 1 + i * 5 % 13, a = 20 * (i * 7 % 13);
            run(me.getMemberId(), TODAY, t);
            // Three days old, so this run counts only in the all-time column.
            run(me.getMemberId(), old, a);
            rows.add(new double[]{i, t, t + a});
        }
        // me ends as the last member created; any member can view the ranking.
        Activity main = open(me, R.id.tv_phb);
        RecyclerView rv = main.findViewById(R.id.rv);
        int[] medals = {R.mipmap.ranking_jin_icon, R.mipmap.ranking_yin_icon, R.mipmap.ranking_tong_icon};
        // Pass 1 checks today's ranking (column 1) and pass 2 the all-time one (column 2); the
        // click at the end of pass 1 switches between them.
        for (int c = 1; c <= 2; c++) {
            int col = c;
            // col copies c because the lambda needs an effectively final variable.
            rows.sort(Comparator.comparingDouble(r -> -r[col]));
            waitRows(rv, 10);
            pull(main, -1);
            waitRows(rv, 13);
            for (int i = 0; i < 13; i++) {
                View row = rv.getChildAt(i);
                assertEquals("跑者" + (int) rows.get(i)[0], text(row, R.id.tv_name));
                assertEquals(String.format("%.2f", rows.get(i)[c]), text(row, R.id.tv_mileage));
                // The top three show a medal instead of a number, so their rank text is empty;
                // from the fourth row on, the 1-based rank shows.
                assertEquals(i < 3 ? "" : "" + (i + 1), text(row, R.id.tv_paiming));
                if (i < 3) {
                    assertIcon(medals[i], row.findViewById(R.id.iv_paiming));
                }
            }
            assertEquals("到底了", pullForToast(main, -1));
            failedRefreshKeepsPage(main, rv, 13);
            main.findViewById(R.id.tv_all_ranking).performClick();
        }
    }

    @Test
    public void ownRankingRow() throws IOException {
        UserInfoBean me = member(server, "13800000000", "我", "0");
        Activity main = open(me, R.id.tv_phb);
        // With no runs at all, both the ranking's empty view and the own-rank placeholder show.
        waitFor(() -> main.findViewById(R.id.no_data_ly).isShown() && main.findViewById(R.id.tv_no).isShown());
        run(me.getMemberId(), TODAY, 0.5);
        int ahead = 0;
        // The members ahead accumulate: 0, then 998, then 999.
        for (int more : new int[]{0, 998, 1}) { // members ahead, added before each refresh
            for (int i = 0; i < more; i++, ahead++) {
                // A null name skips the profile update; each of these members runs 1 km, ahead of
                // my 0.5 km.
                run(member(server, "" + (13700000000L + ahead), null, null).getMemberId(), TODAY, 1);
            }
            // Nobody ahead gives an empty text, with the medal shown instead; 998 ahead gives
            // "999"; 999 ahead passes the cap and gives "999+".
            String rank = ahead == 0 ? "" : ahead < 999 ? "" + (ahead + 1) : "999+";
            pull(main, 1);
            waitFor(() -> main.findViewById(R.id.tv_no).getVisibility() == View.GONE && rank.equals(text(main, R.id.tv_paiming)));
            if (ahead == 0) {
                assertIcon(R.mipmap.ranking_jin_icon, main.findViewById(R.id.iv_paiming));
            }
        }
    }

    @Test
    public void messagesAndPagingRules() throws IOException {
        // The member is created after the swap, so it exists on the server the app now talks to.
        serveMessages(13);
        UserInfoBean me = member(server, "13800000002", "我", "1");
        Activity msg = open(me, R.id.btn_tab_main_msg);
        RecyclerView rv = msg.findViewById(R.id.rv);
        // The first page holds 10 of the 13 messages.
        waitRows(rv, 10);
        // a failed load-more steps back: the next pull asks for page 2 again
        String url = AppApi.BASE_URL;
        // Points the app at a base URL where the request fails, which yields the network-error
        // toast.
        AppApi.BASE_URL = "http://127.0.0.1:1/yangma";
        assertEquals("网络异常，请稍后重试", pullForToast(msg, -1));
        AppApi.BASE_URL = url;
        pull(msg, -1);
        waitRows(rv, 13);
        for (int i = 0; i < 13; i++) {
            assertEquals("消息" + i, text(rv.getChildAt(i), R.id.tv_title));
        }
        failedRefreshKeepsPage(msg, rv, 13);
        // Row 11 must open the details of message 11.
        rv.getChildAt(11).findViewById(R.id.ll).performClick();
        Activity detail = follow(msg, 300);
        assertEquals("消息11", text(detail, R.id.tv_centre_title));
        assertEquals("内容11", text(detail, R.id.tv_nr));
        // page 1 replaces the list
        pull(msg, 1);
        waitRows(rv, 10);
        // none at all: the empty view
        serveMessages(0);
        // A new MainActivity, so the message list loads from the now empty server.
        Activity empty = open(me, R.id.btn_tab_main_msg);
        waitFor(() -> empty.findViewById(R.id.no_data_ly).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myRunsByMonth() throws IOException {
        UserInfoBean me = member(server, "13800000004", "我", "1");
        int[] counts = {4, 8, 1}; // 2024-05, -04, -03; page 1 ends in April
        // Runs are posted oldest month first and earliest day first, the reverse of the list's
        // newest-first order.
        for (int m = 2; m >= 0; m--) {
            for (int j = 0; j < counts[m]; j++) {
                run(me.getMemberId(), start(m, j), 1 + j);
            }
        }
        Activity my = open(me, R.id.btn_tab_main_my);
        my.findViewById(R.id.rl_my_sports).performClick();
        Activity sports = follow(my, 300);
        RecyclerView rv = sports.findViewById(R.id.rv);
        // The first page stops inside the second month, so two month groups show; load-more fills
        // that month and adds the third.
        waitRows(rv, 2);
        pull(sports, -1);
        waitRows(rv, 3);
        for (int m = 0; m < 3; m++) {
            // Month groups are labeled newest first.
            assertEquals("·  2024-0" + (5 - m), text(rv.getChildAt(m), R.id.tv_time));
            RecyclerView runs = rv.getChildAt(m).findViewById(R.id.rv_sports);
            assertEquals(counts[m], runs.getAdapter().getItemCount());
            for (int j = 0; j < counts[m]; j++) {
                // Within a group, runs are newest first: row j holds day index counts[m] - 1 - j,
                // so the second group's row 0 is j = 7.
                assertEquals(start(m, counts[m] - 1 - j), text(runs.getChildAt(j), R.id.tv_time));
            }
        }
        failedRefreshKeepsPage(sports, rv, 3);
        // The second group still holds all 8 runs after the failed refresh, so the load-more runs
        // were merged into it rather than lost or doubled.
        assertEquals(counts[1], ((RecyclerView) rv.getChildAt(1).findViewById(R.id.rv_sports)).getAdapter().getItemCount());
        ((ViewGroup) rv.getChildAt(1).findViewById(R.id.rv_sports)).getChildAt(7).findViewById(R.id.ll_v).performClick();
        Intent next = shadowOf(sports).getNextStartedActivity();
        assertEquals(SportsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen receives the run as a SportsBean extra named "sports".
        assertEquals(start(1, 0), ((SportsBean) next.getExtras().get("sports")).startTime);
    }

    // two pages shown, a refresh fails: the next pull asks for page 3, which is empty
    private static void failedRefreshKeepsPage(Activity a, RecyclerView rv, int rows) {
        String url = AppApi.BASE_URL;
        AppApi.BASE_URL = "http://127.0.0.1:1/yangma";
        assertEquals("网络异常，请稍后重试", pullForToast(a, 1));
        AppApi.BASE_URL = url;
        // After the failed refresh a pull-up still reports the end, and the row count is
        // unchanged.
        assertEquals("到底了", pullForToast(a, -1));
        assertEquals(rows, rv.getAdapter().getItemCount());
    }

    private static String start(int m, int j) {
        // Builds a time in month 5 - m, on day 10 + j, at 07:00; m = 1, j = 7 gives month 4, day
        // 17.
        return "2024-0" + (5 - m) + "-" + (10 + j) + " 07:00:00";
    }

    private void serveMessages(int n) throws IOException {
        // A fresh data directory, with the two files copied from the stub data next to
        // messages.json.
        Path dir = Files.createTempDirectory("msgs");
        for (String f : new String[]{"version.properties", "app.apk"}) {
            Files.copy(Paths.get("stubs/server/data", f), dir.resolve(f));
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(Map.of("msgTitle", "消息" + i, "msgContent", "内容" + i));
        }
        Files.writeString(dir.resolve("messages.json"), new Gson().toJson(list));
        // The old server stops before its replacement starts; both the app's base URL and its
        // image URL then point at the new one.
        server.stop();
        server = new BackendServer(dir.toFile());
        AppApi.BASE_URL = AppApi.BASE_IMG_URL = server.start();
    }

    /** Logs in, starts MainActivity, taps the tab; returns the screen shown. */
    static Activity open(UserInfoBean user, int tab) {
        // The user is set before MainActivity is built, so it opens logged in.
        AppUserInfo.setUser(RuntimeEnvironment.getApplication(), user);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        return follow(main, 300);
    }

    /** Registers a member through the server's API (name null: unset). */
    static UserInfoBean member(BackendServer s, String phone, String name, String gender) throws IOException {
        // The code request and the registration use the same uuid "t", and the code is read back
        // from the server for that phone and uuid.
        post(AppApi.GET_VERCODE, "memberMobile", phone, "uuid", "t");
        // "123456" meets the 6–12 character password rule.
        JsonObject o = post(AppApi.REG, "memberMobile", phone, "uuid", "t", "code", s.smsCode(phone, "t"), "memberPWDS", "123456");
        if (name != null) {
            o = post(AppApi.UPDATA_USERINFO, "memberId", o.getAsJsonObject("data").get("memberId").getAsString(), "memberName", name, "memberGender", gender);
        }
        // data comes from the last response: the profile update's when a name was given, otherwise
        // the registration's.
        return new Gson().fromJson(o.get("data"), UserInfoBean.class);
    }

    static void run(String memberId, String start, double km) throws IOException {
        // Every run lasts 30 minutes; only start time and distance vary.
        post(AppApi.UPDATA_RUNING, "memberId", memberId, "startTime", start, "runTime", "00:30:00", "mileage", "" + km);
    }

    /** Posts multipart as the app does: name, value pairs; a byte[] value as a file. */
    static JsonObject post(String path, Object... kv) throws IOException {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // kv must hold name, value pairs; with an odd length, kv[i + 1] runs past the end and
        // throws.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof byte[]) {
                b.addFormDataPart((String) kv[i], kv[i] + ".png", RequestBody.create(null, (byte[]) kv[i + 1]));
            } else {
                b.addFormDataPart((String) kv[i], (String) kv[i + 1]);
            }
        }
        // try-with-resources closes the response once the body has been read and parsed.
        try (Response r = HTTP.newCall(new Request.Builder().url(AppApi.BASE_URL + path).post(b.build()).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    static void waitRows(RecyclerView rv, int n) {
        // Needs an adapter with exactly n items, then idles so the rows are laid out before their
        // children are read.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        idle(300);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    static void assertIcon(int res, View image) {
        // The same drawable resource yields the same constant state, so this matches images by
        // resource without comparing pixels.
        assertEquals(image.getContext().getDrawable(res).getConstantState(), ((ImageView) image).getDrawable().getConstantState());
    }

    static String pullForToast(Activity a, int dir) {
        // Counting first makes the wait end only on a new toast, not on one left from an earlier
        // step.
        int shown = ShadowToast.shownToastCount();
        pull(a, dir);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Drags the SmartRefreshLayout: 1 pulls down (refresh), -1 pulls up (load more). */
    static void pull(Activity a, int dir) {
        View v = a.findViewById(R.id.pull_refresh_view);
        // Starts at mid-height and moves a third of the height: down for 1, up for -1.
        drag(v, v.getHeight() / 2f, dir * v.getHeight() / 3f);
    }

    static void drag(View v, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Four events 20 ms apart at x = 10, with y moving in equal steps from y to y + dy.
            // For a 900-pixel view pulled down, that is 450, 550, 650 and 750.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 10, y + dy * i / 3, 0));
        }
    }
}
