/*
 * Tests ending a run, syncing it and showing its record, against a local backend. setUp registers
 * a member, logs them in and loads the first course. The first two tests drive MainActivity
 * through startRun and fix, finish the run, and read what BackendServer received through runs().
 * The third builds runs directly through HomeFragmentHelper and request_sync. assertShows then
 * checks SportsDetailsActivity against the uploaded record field by field, and against the track
 * with its start and end markers.
 */
package com.bm.ym;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.util.FileUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.bean.SportsBean;
import com.bm.ym.bean.UserInfoBean;
import com.bm.ym.db.TrackBean;
import com.bm.ym.ui.main.activity.MainActivity;
import com.bm.ym.ui.main.activity.SportsDetailsActivity;
import com.bm.ym.ui.main.fragment.HomeFragmentHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 (end run and sync) and 15 (run details from a record). The app's classes are instrumented so
 * their System.currentTimeMillis follows the looper clock: fixes five seconds apart keep a running pace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.bm.ym")
public class SyncTest {
    private final Gson gson = new Gson();
    private BackendServer server;
    private Application app;
    /**
     * The member returned by registration, stored as the logged-in user and compared with the
     * uploaded memberId.
     */
    private UserInfoBean user;
    private List<LatLng> course;
    /**
     * Set only by startRun, so it stays null in a test that never opens MainActivity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StartApp.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a registered member, logged in as LoginActivity leaves it
        String phone = "13800000001";
        call("/mobi/member/smsCode", "memberMobile", phone, "uuid", "u");
        // The SMS code is read back from the backend for the same phone and uuid.
        JsonObject reg = call("/mobi/member/register", "memberMobile", phone, "uuid", "u",
                "code", server.smsCode(phone, "u"), "memberPWDS", "123456");
        user = gson.fromJson(reg.get("data"), UserInfoBean.class);
        AppUserInfo.setUser(app, user);
        // The first course asset, used as the source of every fix.
        course = Arrays.asList(gson.fromJson(FileUtil.getFromAssets(app, "guiji0.txt"), LatLng[].class));
    }

    @After
    public void tearDown() {
        // Only tests that ran startRun have an activity to tear down.
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void endRunSavesOnlyLongRunsAndShowsThem() throws Exception {
        Activity act = startRun();
        // With a single fix the run covers no distance.
        fix(course.get(0));
        act.findViewById(R.id.btn_finish).performClick();
        // Confirming the dialog's right button ends the run without saving it.
        dialogButton("距离太短将不会保存跑步记录，确定结束？", R.id.btn_choose_right);
        StartApp.idle(1000);
        // The screen returns to its idle state, no details screen opens and nothing is uploaded.
        assertEquals(View.GONE, act.findViewById(R.id.ll_time).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_runing).getVisibility());
        assertEquals("0.00", text(act, R.id.tv_distance));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.runs().isEmpty());

        act.findViewById(R.id.tv_runing).performClick();
        // A 5.5 s idle covers the countdown before fixes are fed.
        StartApp.idle(5500);
        List<LatLng> fed = course.subList(0, 5);
        double km = 0;
        for (int i = 0; i < fed.size(); i++) {
            fix(fed.get(i));
            // Expected mileage is the sum of the straight steps between the five fixes, in km.
            km += i == 0 ? 0 : DistanceUtil.getDistance(fed.get(i - 1), fed.get(i)) / 1000;
        }
        act.findViewById(R.id.btn_finish).performClick();
        // Finishing a long enough run opens the details screen at once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SportsDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity details = StartApp.open(next);
        // The upload finishes asynchronously, so the test waits until the backend holds exactly
        // one run.
        StartApp.waitFor(() -> server.runs().size() == 1);
        Map<String, String> run = server.runs().get(0);
        assertEquals(user.getMemberId(), run.get("memberId"));
        // Mileage is rounded to two decimals; the other fields need only be non-empty.
        assertEquals(MathUtil.getRounded2To(km), run.get("mileage"));
        for (String f : new String[]{"startTime", "endTime", "runTime", "fastSpeed", "slowSpeed", "avgSpeed", "calorie"}) {
            assertFalse(f, run.get(f).isEmpty());
        }
        assertEquals(json(fed), run.get("runTracks"));
        // A captured track image of non-zero size must be uploaded.
        assertTrue(Integer.parseInt(run.get("runTracksImgSize")) > 0);
        assertShows(details, run, fed);
    }

    @Test
    public void failedSyncOffersRetry() throws Exception {
        Activity act = startRun();
        for (LatLng p : course.subList(0, 5)) {
            fix(p);
        }
        // With the backend down when the run ends, the sync fails and the retry dialog appears.
        server.stop();
        act.findViewById(R.id.btn_finish).performClick();
        StartApp.idle(1000);
        // The backend is restarted and BASE_URL is set to the address start() returns, before the
        // retry is confirmed.
        AppApi.BASE_URL = server.start();
        dialogButton("跑步数据同步失败，是否重新同步？", R.id.btn_choose_right);
        StartApp.waitFor(() -> server.runs().size() == 1);
        assertEquals(json(course.subList(0, 5)), server.runs().get(0).get("runTracks"));
    }

    @Test
    public void recordShowsServerRunAndTogglesGrid() {
        // a run synced the way the app does it
        HomeFragmentHelper h = HomeFragmentHelper.getInstance();
        // A fresh run, fed through the helper without the map or GPS.
        h.startRuning();
        List<LatLng> pts = course.subList(10, 16);
        for (int i = 0; i < pts.size(); i++) {
            double d = i == 0 ? 0 : DistanceUtil.getDistance(pts.get(i - 1), pts.get(i)) / 1000;
            // Point times are 10 s apart from a fixed millisecond epoch, and d is the step from
            // the previous point in km.
            h.addPoint(new TrackBean(pts.get(i).latitude, pts.get(i).longitude, 1600000000000L + i * 10000, d, d * 360));
        }
        // The run time and a null track image are set directly before the sync.
        h.runTime = 50000;
        h.setRunTracksImg(null);
        h.request_sync();
        StartApp.waitFor(() -> server.runs().size() == 1);
        Map<String, String> run = server.runs().get(0);
        // The uploaded map goes through JSON into a SportsBean, the form the details screen reads
        // from the "sports" extra.
        SportsBean s = gson.fromJson(gson.toJson(run), SportsBean.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sports", s);
        Activity details = StartApp.open(new Intent(app, SportsDetailsActivity.class).putExtras(bundle));
        MapView map = details.findViewById(R.id.mapView);
        // The test waits until the line and both markers are on the map.
        StartApp.waitFor(() -> map.getMap().getOverlays().size() == 3);
        assertShows(details, run, pts);

        GridView grid = details.findViewById(R.id.gv_analyze);
        View show = details.findViewById(R.id.iv_show);
        // Each click toggles the grid; the 700 ms idles let the change finish.
        show.performClick();
        StartApp.idle(700);
        assertEquals(View.GONE, grid.getVisibility());
        show.performClick();
        StartApp.idle(700);
        assertEquals(View.VISIBLE, grid.getVisibility());
        View analyze = details.findViewById(R.id.ll_analyze);
        // Swipes on the analysis area: 10 px down leaves the grid shown, 100 px down hides it and
        // 100 px up shows it again.
        swipe(analyze, 5, 15);
        assertEquals(View.VISIBLE, grid.getVisibility());
        swipe(analyze, 5, 105);
        assertEquals(View.GONE, grid.getVisibility());
        swipe(analyze, 5, -95);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // a run whose track file holds no point: its details show, with no line
        h.startRuning();
        h.runTime = 50000;
        h.request_sync();
        StartApp.waitFor(() -> server.runs().size() == 2);
        Map<String, String> empty = server.runs().get(1);
        assertEquals("[]", empty.get("runTracks"));
        // The same bundle is reused; the "sports" key is overwritten with the empty run.
        bundle.putSerializable("sports", gson.fromJson(gson.toJson(empty), SportsBean.class));
        Activity noTrack = StartApp.open(new Intent(app, SportsDetailsActivity.class).putExtras(bundle));
        StartApp.idle(1000);
        assertEquals(empty.get("mileage"), text(noTrack, R.id.tv_mileage));
        // With no points, no line or markers are drawn.
        assertTrue(((MapView) noTrack.findViewById(R.id.mapView)).getMap().getOverlays().isEmpty());
    }

    // the details screen: mileage, start time, the five grid values and the track with start/end markers
    private void assertShows(Activity details, Map<String, String> run, List<LatLng> track) {
        assertEquals(run.get("mileage"), text(details, R.id.tv_mileage));
        assertEquals(run.get("startTime"), text(details, R.id.tv_runing_time));
        GridView grid = details.findViewById(R.id.gv_analyze);
        // The grid's adapter items at positions 0 to 4 must hold these record fields in this
        // order.
        String[] keys = {"avgSpeed", "calorie", "runTime", "slowSpeed", "fastSpeed"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], run.get(keys[i]), grid.getAdapter().getItem(i));
        }
        // The overlay order is the line first, then the start marker, then the end marker.
        List<OverlayOptions> o = ((MapView) details.findViewById(R.id.mapView)).getMap().getOverlays();
        // Comparing as JSON text checks the coordinates exactly as they serialize.
        assertEquals(json(track), json(((PolylineOptions) o.get(0)).getPoints()));
        MarkerOptions start = (MarkerOptions) o.get(1), end = (MarkerOptions) o.get(2);
        assertEquals(R.mipmap.sports_q_icon, start.getIcon().getResourceId());
        assertEquals(json(track.subList(0, 1)), json(Arrays.asList(start.getPosition())));
        assertEquals(R.mipmap.sports_z_icon, end.getIcon().getResourceId());
        assertEquals(json(track.subList(track.size() - 1, track.size())), json(Arrays.asList(end.getPosition())));
    }

    private Activity startRun() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        StartApp.idle(500);
        main.get().findViewById(R.id.tv_runing).performClick();
        // 5.5 s covers the countdown before the run starts taking fixes.
        StartApp.idle(5500);
        return main.get();
    }

    // one GPS fix, then five seconds (the running scan span)
    private void fix(LatLng p) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Under Robolectric, SystemClock follows the looper clock, so successive fixes get growing
        // stamps.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // This 5 s idle is what spaces the fixes for the pace checks.
        StartApp.idle(5000);
    }

    private void dialogButton(String content, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing with exactly this text before the given button is
        // clicked.
        assertTrue(d.isShowing());
        assertEquals(content, ((TextView) d.findViewById(R.id.common_dialog_content)).getText().toString());
        d.findViewById(button).performClick();
    }

    private void swipe(View v, float y0, float y1) {
        // Down, move and up at x = 10 share event time 0, then a 700 ms idle lets any animation
        // finish.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y1, 0));
        StartApp.idle(700);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // points as the track file writes them: [{"latitude":..,"longitude":..},..]
    private String json(List<LatLng> points) {
        // The points are serialized in the form the track file uses, so recorded and expected
        // tracks compare as equal strings.
        return gson.toJson(new ArrayList<>(points));
    }

    /**
     * Posts the form pairs kv, which alternate names and values, to the backend, and parses the
     * reply as a JSON object.
     */
    private JsonObject call(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request req = new Request.Builder().url(AppApi.BASE_URL + path).post(form.build()).build();
        return gson.fromJson(new OkHttpClient().newCall(req).execute().body().string(), JsonObject.class);
    }
}
