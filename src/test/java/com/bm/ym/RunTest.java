/*
 * Drives MainActivity's home screen under Robolectric against a local backend. setUp registers a
 * member with a weight of 60, passes through WelcomeActivity into MainActivity, and loads the
 * first course asset. The tests feed GPS fixes through the shadow LocationManager with fix, which
 * first moves the main looper clock by a chosen gap. They then read the map overlays, the run's
 * text views and the phrases the synthesizer records in spoken. Pace and distance checks depend on
 * looper-clock gaps between fixes, while the run clock and the off-course reminders are waited on
 * in real time with waitReal.
 */
package com.bm.ym;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.ui.guide.WelcomeActivity;
import com.bm.ym.ui.main.activity.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The run's step check reads System.currentTimeMillis(): instrumenting the fragment puts it on the looper clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bm.ym.ui.main.fragment")
public class RunTest {
    /**
     * PHONE is the member registered in setUp; SUMMARY is the prefix that marks a spoken run
     * summary among the recorded phrases.
     */
    private static final String PHONE = "13800000005", SUMMARY = "当前所用时间";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The synthesizer's record of spoken phrases, cleared at the end of setUp so that only speech
     * from the test body is counted.
     */
    private final List<String> spoken = SpeechSynthesizer.getInstance().getSpoken();
    private BackendServer server;
    private ActivityController<MainActivity> main;
    private BaiduMap map;
    private List<LatLng> course;
    /**
     * Number of fixes sent so far; it gives each location a strictly larger elapsed-realtime
     * stamp.
     */
    private int fixes;

    @Before
    public void setUp() throws Exception {
        // Location and storage permissions are granted up front so no permission request
        // interrupts the activities.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        server = StartApp.startServer();
        post(AppApi.GET_VERCODE, "memberMobile", PHONE, "uuid", "u");
        // The verification code is read back from the backend for the same phone and uuid sent by
        // the previous request.
        post(AppApi.REG, "memberMobile", PHONE, "uuid", "u", "code", server.smsCode(PHONE, "u"), "memberPWDS", "123456");
        // The weight of 60 is the factor the calorie expectation in the run test multiplies by.
        String user = post(AppApi.UPDATA_USERINFO, "memberId", server.member(PHONE).get("memberId"), "memberWeight", "60");
        AppUserInfo.setUser(app, new Gson().fromJson(new JsonParser().parse(user).getAsJsonObject().get("data"), UserInfoBean.class));
        // With the first launch marked done, WelcomeActivity starts its next activity within the
        // 3.5 s idle, and that intent is the one MainActivity is built from.
        FileSharedUtil.put(app, WelcomeActivity.KEY_FIRST_LAUNCH, false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StartApp.idle(3500);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        map = ((MapView) view(R.id.mapView)).getMap();
        course = read("guiji0.txt");
        spoken.clear();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the backend stops.
        main.pause().stop().destroy(); // also stops the run's timers
        server.stop();
    }

    @Test
    public void homeMapDrawsTheCourseAndFollowsFixes() throws Exception {
        // Overlays come back in the order they were added: the nine course lines guiji0 to guiji8
        // must match their assets point by point.
        List<PolylineOptions> lines = of(PolylineOptions.class);
        assertEquals(9, lines.size());
        for (int i = 0; i < 9; i++) {
            same(read("guiji" + i + ".txt"), lines.get(i).getPoints());
        }
        List<MarkerOptions> marks = of(MarkerOptions.class);
        // Marker positions must match dian10, and marker i must use the mipmap icon statr_i.
        same(read("dian10.txt"), marks.stream().map(MarkerOptions::getPosition).collect(Collectors.toList()));
        for (int i = 0; i < marks.size(); i++) {
            assertEquals(app.getResources().getIdentifier("statr_" + i, "mipmap", app.getPackageName()), marks.get(i).getIcon().getResourceId());
        }

        // After a 5 s gap, both the location layer and the map centre must sit on the fix, at zoom
        // 18.
        fix(course.get(10), 5000);
        same(course.get(10), map.getLocationData().latitude, map.getLocationData().longitude);
        same(course.get(10), map.getMapStatus().target.latitude, map.getMapStatus().target.longitude);
        assertEquals(18, map.getMapStatus().zoom, 0);
        // the user looks elsewhere; iv_dw brings the map back to the last fix and keeps locating
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(course.get(40)).build()));
        view(R.id.iv_dw).performClick();
        same(course.get(10), map.getMapStatus().target.latitude, map.getMapStatus().target.longitude);
        fix(course.get(20), 5000);
        same(course.get(20), map.getLocationData().latitude, map.getLocationData().longitude);
    }

    @Test
    public void runCountsDownTicksAndSpeaksSummariesAtTwoAndFourKm() {
        // The countdown dialog's texts, collapsed to distinct values, must be 3, 2, 1 and GO.
        assertEquals(Arrays.asList("3", "2", "1", "GO"), startRun());
        assertTrue(spoken.contains("跑步开始"));
        assertEquals(View.GONE, view(R.id.tv_runing).getVisibility());
        // Real time is measured here: the run clock may show 3 seconds only after more than 1.5 s
        // of real time.
        long t0 = System.nanoTime();
        waitReal(5000, () -> secs() >= 3);
        assertEquals(3, secs());
        assertTrue((System.nanoTime() - t0) / 1e6 > 1500);

        double km = 0, prev;
        LatLng last = null;
        for (int i = 0; km < 4.2; i += 5) {
            // The index steps by 5 and wraps modulo size-1, so the walk can circle the course
            // until the total passes 4.2 km.
            LatLng p = course.get(i % (course.size() - 1));
            int before = secs();
            // Fixes are 30 s apart on the looper clock.
            fix(p, 30000);
            prev = km;
            // The expected distance is the sum of straight-line steps between consecutive fixes;
            // the first fix adds 0.
            km += last == null ? 0 : DistanceUtil.getDistance(last, p) / 1000;
            last = p;
            int after = secs();
            double k = km;
            // Calorie is km × 60 × 1.036, for example 2 km gives 124.32.
            String cal = MathUtil.getRounded2To(k * 60 * 1.036);
            assertEquals(MathUtil.getRounded2To(k), text(R.id.tv_distance));
            assertEquals(cal, text(R.id.tv_calorie));
            // The run clock can tick while a fix is delivered, so every second from before to
            // after is tried. Speed is km over hours: 1 km at t = 360 s is 0.1 h, giving 10.
            assertTrue(IntStream.rangeClosed(before, after).anyMatch(t -> text(R.id.tv_speed).equals(MathUtil.getRounded2To(k / (t * 1000 / 3600000.0)))));
            List<String> said = spoken.stream().filter(s -> s.startsWith(SUMMARY)).collect(Collectors.toList());
            // There is one summary per whole 2 km: (int) k / 2 is 0 below 2 km, 1 from 2 km to
            // under 4 km, and 2 from 4 km.
            assertEquals((int) k / 2, said.size());
            // The new summary's text is checked only on the fix where the count rose.
            if ((int) k / 2 > (int) prev / 2) {
                String s = said.get(said.size() - 1);
                // The summary states whole kilometres and the rounded calorie, but the average
                // speed as the unrounded double.
                assertTrue(s, IntStream.rangeClosed(before, after).anyMatch(t -> s.equals(SUMMARY + phrase(t) + " ，跑步距离" + (int) k
                        + "千米 ，消耗" + cal + "卡路里，平均速度" + k / (t * 1000 / 3600000.0) + "千米每小时")));
            }
        }
    }

    @Test
    public void onlyPlausibleStepsOnTheCourseAddDistanceAndOffCourseIsRemindedEachMinute() {
        startRun();
        LatLng a = course.get(0), b = course.get(10), c = course.get(15);
        // ab is in metres, so a fraction of 0.9 / ab places a point 0.9 m from a along the first
        // course step.
        double ab = DistanceUtil.getDistance(a, course.get(1));
        fix(a, 5000);
        fix(toward(a, course.get(1), 0.9 / ab), 5000);
        // A 0.9 m step adds no run segment, while the 1.5 m step below adds the first one.
        assertEquals(0, runSegments());
        LatLng a2 = toward(a, course.get(1), 1.5 / ab);
        fix(a2, 5000);
        assertEquals(1, runSegments());
        double d = DistanceUtil.getDistance(a2, b);
        // A gap of d × 3600 / 40 ms is the time to cover d metres at 40 km/h (100 m gives 9000
        // ms); this step must not add a segment.
        fix(b, (long) (d * 3600 / 40));
        assertEquals(1, runSegments());
        // This tops the gap up to the time for d at 34 km/h (100 m gives 10588 ms, so 1588 ms
        // more) at the same point b. The step now adds a segment, and the distance still counts
        // from a2.
        fix(b, (long) (d * 3600 / 34) - (long) (d * 3600 / 40));
        assertEquals(2, runSegments());
        double km = (DistanceUtil.getDistance(a, a2) + d) / 1000;
        assertEquals(MathUtil.getRounded2To(km), text(R.id.tv_distance));

        // 0.01 degree of latitude south of b.
        LatLng off = new LatLng(b.latitude - 0.01, b.longitude);
        fix(off, 5000);
        // The first reminder must be spoken within 5 s of real time.
        waitReal(5000, () -> count("您已偏离赛道") == 1);
        long t0 = System.nanoTime();
        fix(new LatLng(off.latitude, off.longitude + 0.001), 5000);
        waitReal(70000, () -> count("您已偏离赛道") == 2);
        // The second reminder comes about 60 s of real time after the second off-course fix,
        // within 1.5 s; off-course fixes add no segment.
        assertEquals(60, (System.nanoTime() - t0) / 1e9, 1.5);
        assertEquals(2, runSegments());
        assertFalse(spoken.contains("您已进入赛道"));
        // Returning at c after a 60 s looper gap speaks the re-entry phrase, adds a third segment
        // and adds the straight step from b to c.
        fix(c, 60000);
        assertTrue(spoken.contains("您已进入赛道"));
        assertEquals(3, runSegments());
        assertEquals(MathUtil.getRounded2To(km + DistanceUtil.getDistance(b, c) / 1000), text(R.id.tv_distance));
    }

    /**
     * Starts a run from the home screen and returns the distinct texts the countdown dialog
     * showed.
     */
    private List<String> startRun() {
        view(R.id.tv_runing).performClick();
        TextView num = ShadowDialog.getLatestDialog().findViewById(R.id.tv_num);
        List<String> shown = new ArrayList<>();
        // a device takes a few ms to reach the first tick
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        // 55 × 100 ms gives 5.5 s of looper time. A text is recorded only when it differs from the
        // last one, and the dialog must be closed by the end.
        for (int i = 0; i < 55; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String s = num.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(s)) {
                shown.add(s);
            }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shown;
    }

    // a GPS fix gapMs after the previous one on the looper clock
    private void fix(LatLng p, long gapMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp grows by 10 s per fix, whatever the clocks show.
        l.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
        // Idling delivers the simulated location to the listeners before the caller inspects the
        // map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls done in real time, idling the main looper every 20 ms, and fails if it is still false
     * at the deadline of ms milliseconds.
     */
    private void waitReal(long ms, BooleanSupplier done) {
        long end = System.nanoTime() + ms * 1000000;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static String phrase(int t) {
        // Minutes, then seconds, each part dropped when zero: 125 gives 2 minutes then 5 seconds,
        // and 60 gives only the minute part.
        return (t / 60 > 0 ? t / 60 + "分钟" : "") + (t % 60 > 0 ? t % 60 + "秒" : "");
    }

    private int secs() {
        // Drops " :" from the hour, minute and second views and folds them base 60: 1, 2 and 3
        // give 3723.
        return IntStream.of(R.id.tv_time_h, R.id.tv_time_m, R.id.tv_time_s).map(id -> Integer.parseInt(text(id).replace(" :", ""))).reduce(0, (x, y) -> x * 60 + y);
    }

    private long count(String s) {
        return Collections.frequency(spoken, s);
    }

    private long runSegments() {
        // Polylines in colour 0xAA0060FF are what the tests count as segments of the run's own
        // track.
        return of(PolylineOptions.class).stream().filter(l -> l.getColor() == 0xAA0060FF).count();
    }

    private <T> List<T> of(Class<T> type) {
        // Overlays of the given type, in the order the map holds them.
        return map.getOverlays().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static LatLng toward(LatLng a, LatLng b, double f) {
        // Linear interpolation in degrees: f = 0 gives a and f = 1 gives b.
        return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
    }

    private static void same(LatLng want, double lat, double lng) {
        // A tolerance of 1e-9 degree.
        assertEquals(want.latitude, lat, 1e-9);
        assertEquals(want.longitude, lng, 1e-9);
    }

    private static void same(List<LatLng> want, List<LatLng> got) {
        assertEquals(want.size(), got.size());
        for (int i = 0; i < want.size(); i++) {
            same(want.get(i), got.get(i).latitude, got.get(i).longitude);
        }
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private List<LatLng> read(String asset) throws Exception {
        // The asset holds a JSON array of latitude/longitude objects.
        return Arrays.asList(new Gson().fromJson(new InputStreamReader(app.getAssets().open(asset)), LatLng[].class));
    }

    /**
     * kv alternates names and values, so its length must be even; the response body is returned as
     * text.
     */
    private static String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url(AppApi.BASE_URL + path).post(form.build()).build()).execute().body().string();
    }
}
