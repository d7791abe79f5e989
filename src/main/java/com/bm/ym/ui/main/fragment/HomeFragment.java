/*
 * Shows a fixed running course on a Baidu map and records a run along it. The course polylines and
 * numbered markers are read from JSON asset files, and the same point lists are sent to the trace
 * service as polyline fences. Location fixes arrive over EventBus in locationMap, which moves the
 * location dot and, while isRuning is set, asks the fence service whether the fix is on the
 * course. The fence callback then either extends the drawn track through runing or starts a
 * repeating spoken off-course warning. startRuning and endRuning or endHint switch isRuning, the
 * one-second timer and the location scan span; endRuning also snapshots the map, hands the image
 * to the shared helper for syncing and opens the details screen.
 */
package com.bm.ym.ui.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredStatusByLocationRequest;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusInfo;
import com.baidu.trace.api.fence.MonitoredStatusResponse;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.bm.ym.R;
import com.bm.ym.app.EventBusCode;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.util.BitmapUtil;
import com.bm.ym.base.util.FileUtil;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.util.LogUtil;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.base.util.PermissionsUtil;
import com.bm.ym.bdloc.LocationUtil;
import com.bm.ym.bean.LocEventBean;
import com.bm.ym.bean.PermissionsBean;
import com.bm.ym.db.TrackBean;
import com.bm.ym.dialog.CommonDialog;
import com.bm.ym.dialog.RuningPrepareDialog;
import com.bm.ym.ui.base.BaseFragment;
import com.bm.ym.ui.main.activity.SportsDetailsActivity;
import com.bm.ym.voice.VoiceUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives orientation sensor events to keep the heading of the location arrow current, and fence
 * service callbacks for fence creation and on-course status.
 */
public class HomeFragment extends BaseFragment implements SensorEventListener, OnFenceListener {
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.tv_runing)
    TextView tvRuning;
    @BindView(R.id.iv_dw)
    ImageView ivDw;
    @BindView(R.id.ll_map)
    LinearLayout llMap;
    @BindView(R.id.map_di_v)
    View mapDiV;
    /**
     * Taken from mapView in initMap; every overlay, the location dot and all recentring go through
     * this map.
     */
    private BaiduMap mBaiduMap;

    @Override
    public int initLayout() {
        return R.layout.fg_home;
    }

    /**
     * Points of the main course from guiji0.txt, kept so the course can be drawn again after
     * mBaiduMap.clear() at the end of a run.
     */
    private ArrayList<LatLng> mapStatusArrayList = new ArrayList<>();

    /**
     * EventBus registration comes before the permission check, so a PermissionsBean posted in
     * response can reach eventBusMsg, which starts location.
     */
    @Override
    public void initView() {
        initMap();
        EventBus.getDefault().register(this);
        PermissionsUtil.getInstance().check(getActivity());
        init();
    }

    /**
     * Latest location fix, null until the first event arrives; the heading update and both
     * recentre buttons do nothing while it is null.
     */
    private LocEventBean locEventBean;
    private SensorManager mSensorManager;
    /**
     * Elapsed run time in milliseconds, advanced by the timer thread and shown through handler
     * message 0; reset to 0 when a run ends.
     */
    private long time = 0;
    /**
     * Azimuth from the previous sensor event, used to skip heading changes of one degree or less.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    public LBSTraceClient mClient = null;
    public Trace mTrace = null;
    /**
     * tag, serviceId and monitoredPerson go into every fence request and status query, and
     * monitoredPerson also names the Trace, so fences and queries refer to the same monitored
     * entity.
     */
    int tag = 10;
    long serviceId = 162628;
    String monitoredPerson = "runner";
    /**
     * Filled by onCreateFenceCallback as fences are created; queryMonitored sends whatever ids
     * have arrived so far.
     */
    List<Long> fenceIds = new ArrayList<>();
    CoordType coordType = CoordType.bd09ll;
    /**
     * Set only between startRuning and the end of a run; it decides whether locationMap queries
     * the fences or just recentres at zoom 18.
     */
    private boolean isRuning = false;
    /**
     * True while the off-course warning timer runs, so consecutive "out" results start only one
     * timer and re-entry is announced only after a warning.
     */
    private boolean isDeviate = false;

    private HomeFragmentHelper homeFragmentHelper = HomeFragmentHelper.getInstance();
    /**
     * Next whole kilometre count at which a spoken summary is given; starts at 2, grows by 2 after
     * each summary and is reset to 2 at the end of a run.
     */
    private int run_i = 2;
    /**
     * Timer threads post here so view and map work runs on the main thread: what 0 is a clock
     * tick, 1 creates the fences, 2 speaks the off-course warning.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                homeFragmentHelper.updataTime(time, tv_time_h, tv_time_m, tv_time_s);
            } else if (msg.what == 1) {
                addFance();
            } else if (msg.what == 2) {
                VoiceUtil.getInstance().speak("您已偏离赛道");
            }
        }
    };

    /**
     * Fence creation is posted as message 1 instead of called directly, so it runs on a later pass
     * of the main loop after initView has returned.
     */
    private void init() {
        initRuningTimeView();
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // For TYPE_ORIENTATION the first value (DATA_X) is the azimuth, which onSensorChanged
        // reads.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
        mTrace = new Trace(serviceId, monitoredPerson);
        mClient = new LBSTraceClient(MyApp.getInstance());
        handler.sendEmptyMessage(1);
    }

    /**
     * Turns off the overlook gesture, enables the location layer with a custom arrow icon, then
     * draws the main course and the markers and segment lines on top.
     */
    private void initMap() {
        mBaiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        UiSettings mUisettings = mBaiduMap.getUiSettings();
        mUisettings.setOverlookingGesturesEnabled(false);//不允许修改俯视角
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory
                .fromResource(R.mipmap.home_zhixiang_icon),0,0));
        String json = FileUtil.getFromAssets(getContext(), "guiji0.txt");  //通过GSON转换成对象
        // The asset holds a JSON array of objects with LatLng's fields; Gson builds the array and
        // asList wraps it for addAll.
        mapStatusArrayList.addAll(Arrays.asList(new Gson().fromJson(json, LatLng[].class)));
        polyLine(mapStatusArrayList);
        addMark();
    }

    /**
     * Gives the i-th point of dian10.txt the i-th of ten star icons, so the file must hold at most
     * ten points or bitmapDescriptors.get(i) throws. It then draws course files guiji1 to guiji8
     * as wider lines in a second colour; guiji0 is drawn separately by polyLine.
     */
    private void addMark() {
        String json = FileUtil.getFromAssets(getContext(), "dian10.txt");  //通过GSON转换成对象
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.addAll(Arrays.asList(new Gson().fromJson(json, LatLng[].class)));
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_0));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_1));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_2));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_3));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_4));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_5));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_6));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_7));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_8));
        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.mipmap.statr_9));

        for (int i = 0; i < latLngs.size(); i++) {
            LatLng latLng = latLngs.get(i);
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .zIndex(7)
                    .icon(bitmapDescriptors.get(i));
            options.add(option);
        }
        // 在地图上批量添加
        mBaiduMap.addOverlays(options);

        // Files 1 to 8 only, while addFance registers fences for files 0 to 8.
        for (int i = 1; i <= 8; i++) {
            json = FileUtil.getFromAssets(getContext(), "guiji" + i + ".txt");  //通过GSON转换成对象
            ArrayList<LatLng> latLngs1 = new ArrayList<>();
            latLngs1.addAll(Arrays.asList(new Gson().fromJson(json, LatLng[].class)));
            OverlayOptions ooPolyline1 = new PolylineOptions().width(18).color(0xAAE95538).points(latLngs1);
            mBaiduMap.addOverlay(ooPolyline1);
        }


    }

    /**
     * The arrow is redrawn only when the azimuth moves by more than one degree from the previous
     * event: with lastX 90.4, an x of 91.0 differs by 0.6 and is skipped. lastX is still set on
     * each event, so drift of under a degree per event never triggers a redraw.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        double x = sensorEvent.values[SensorManager.DATA_X];
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            // MyLocationData needs coordinates and accuracy, so the heading can only be applied
            // once a fix exists.
            if (locEventBean != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(locEventBean.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mCurrentDirection).latitude(locEventBean.getLat())
                        .longitude(locEventBean.getLng()).build();
                mBaiduMap.setMyLocationData(locData);
            }
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private View timeView;
    /**
     * Views inside the inflated time panel; they stay null until initRuningTimeView has inflated
     * it.
     */
    private TextView tv_time_h, tv_time_m, tv_time_s, tv_distance, tv_calorie, tv_speed;
    @BindView(R.id.ll_time)
    LinearLayout llTime;
    private Button btnFinish;
    private ImageView iv_run_dw;

    /**
     * The time panel is inflated and added once per view. The click listeners are set again on
     * every call.
     */
    private void initRuningTimeView() {
        // The panel stays hidden until startRuning makes it visible.
        llTime.setVisibility(View.GONE);
        if (timeView == null) {
            timeView = LayoutInflater.from(getContext()).inflate(R.layout.ly_home_time, null);
                btnFinish = timeView.findViewById(R.id.btn_finish);
                tv_time_h = timeView.findViewById(R.id.tv_time_h);
                tv_time_m = timeView.findViewById(R.id.tv_time_m);
                tv_time_s = timeView.findViewById(R.id.tv_time_s);
                tv_distance = timeView.findViewById(R.id.tv_distance);
                tv_calorie = timeView.findViewById(R.id.tv_calorie);
                tv_speed = timeView.findViewById(R.id.tv_speed);
                iv_run_dw = timeView.findViewById(R.id.iv_run_dw);
                llTime.addView(timeView);
        }
        // Recentres on the last fix without changing the zoom.
        iv_run_dw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locEventBean != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    MapStatus mapStatus = builder.target(new LatLng(locEventBean.getLat(),
                            locEventBean.getLng())).build();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                }
            }
        });
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A run whose helper mileage is below 0.1 goes to the discard prompt in endHint;
                // any other run is saved through endRuning.
                if (homeFragmentHelper.getMileage()<0.1){
                    endHint();
                }else {
                    endRuning();
                }
            }
        });
    }

    /**
     * iv_dw restarts location and recentres on the previous fix at once; the new fix arrives later
     * through eventBusMsg. tv_runing starts the helper's run before the prepare dialog shows,
     * while the fragment's own startRuning only runs when the dialog calls go().
     */
    @OnClick({R.id.tv_runing, R.id.iv_dw})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_dw:
                LocationUtil.getInstance().stopLoc();
                LocationUtil.getInstance().startLoc();
                if (locEventBean != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    MapStatus mapStatus = builder.target(new LatLng(locEventBean.getLat(),
                            locEventBean.getLng())).build();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                }
                break;
            case R.id.tv_runing:
                HomeFragmentHelper.getInstance().startRuning();
                RuningPrepareDialog runingPrepareDialog = new RuningPrepareDialog(getActivity());
                runingPrepareDialog.showDialog(new RuningPrepareDialog.RuningPrepareClick() {
                    @Override
                    public void go() {
                        startRuning();
                    }
                });
                break;
        }
    }

    /**
     * Starts the trace service with a listener whose callbacks are all empty, then submits one
     * server polyline fence per course file guiji0 to guiji8, each named with its file index. The
     * requests are sent without waiting for the trace start, and each result comes back in
     * onCreateFenceCallback.
     */
    private void addFance() {
        mClient.startTrace(mTrace, new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            @Override
            public void onStartTraceCallback(int i, String s) {

            }

            @Override
            public void onStopTraceCallback(int i, String s) {

            }

            @Override
            public void onStartGatherCallback(int i, String s) {

            }

            @Override
            public void onStopGatherCallback(int i, String s) {

            }

            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {

            }

            @Override
            public void onInitBOSCallback(int i, String s) {

            }
        });

        for (int i = 0; i <= 8; i++) {
            String json = FileUtil.getFromAssets(getContext(), "guiji" + i + ".txt");  //通过GSON转换成对象
            ArrayList<com.baidu.trace.model.LatLng> latLngs1 = new ArrayList<>();
            // The same JSON is parsed into the trace library's LatLng type, which the fence
            // request needs instead of the map's LatLng.
            latLngs1.addAll(Arrays.asList(new Gson().fromJson(json, com.baidu.trace.model.LatLng[].class)));
            CreateFenceRequest request = CreateFenceRequest.buildServerPolylineRequest(tag, serviceId, "YANGMA_FANCE" + i, monitoredPerson,
                    latLngs1, 20,
                    100, coordType);
            mClient.createFence(request, this);
        }
    }

    /**
     * Location fixes are delivered on the main thread, where map and view updates are made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusMsg(LocEventBean locEventBean) {
        locationMap(locEventBean);
    }


    /**
     * When permission is granted, location is restarted so fixes begin arriving; otherwise a toast
     * is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusMsg(PermissionsBean messageEvent) {
        if (!messageEvent.isIs_permissions()) {
            showToast("获取权限失败");
        } else {
            LocationUtil.getInstance().stopLoc();
            LocationUtil.getInstance().startLoc();
        }
    }

    CommonDialog dialog;
    /**
     * Sync results posted as Integer codes: failure closes the loading view and offers a retry,
     * which calls request_sync again and shows loading; success only closes loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusMsg(Integer type) {
        if (type == EventBusCode.RUNNING_SYNC_FAILED) {
            closeLoad();
            dialog = new CommonDialog("跑步数据同步失败，是否重新同步？", "取消", "同步", new CommonDialog.DialogTwoClick() {
                @Override
                public void leftBtn() {
                    dialog.closeDialog();
                }

                @Override
                public void rightBtn() {
                    dialog.closeDialog();
                    homeFragmentHelper.request_sync();
                    showLoad();
                }
            });
            dialog.twoBtnDialog(getActivity());
            dialog.showDialog();

        } else if (type == EventBusCode.RUNNING_SYNC_SUCCESS) {
            closeLoad();
        }
    }

    /**
     * Always stores the fix and moves the dot with the current heading. While running it recentres
     * at the user's zoom and queries the fences, and the track is only extended later in the fence
     * callback; when idle it recentres at zoom 18.
     */
    private void locationMap(LocEventBean locEvent) {
        this.locEventBean = locEvent;
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(locEvent.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentDirection).latitude(locEvent.getLat())
                .longitude(locEvent.getLng()).build();
        mBaiduMap.setMyLocationData(locData);
        if (isRuning) {
            MapStatus.Builder builder = new MapStatus.Builder();
            MapStatus mapStatus = builder.target(new LatLng(locEvent.getLat(),
                    locEvent.getLng())).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                queryMonitored(locEvent);
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            MapStatus mapStatus = builder.target(new LatLng(locEvent.getLat(),
                    locEvent.getLng())).zoom(18).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
    }

    // 跑步时改变状态
    private void runing(LocEventBean locEvent) {
        if (homeFragmentHelper.trackBeanList != null && homeFragmentHelper.trackBeanList.size() > 0) {
            TrackBean startLoc = homeFragmentHelper.trackBeanList.get(homeFragmentHelper.trackBeanList.size() - 1);
            long currentTime = System.currentTimeMillis();
            double distance = DistanceUtil.getDistance(new LatLng(startLoc.getLat(),
                    startLoc.getLng()), new LatLng(locEvent.getLat(), locEvent.getLng())) / 1000;
            double cha_time = (currentTime - startLoc.getTime()) / homeFragmentHelper.hToms;
            double speed = (distance / cha_time);
            if (distance>0.001&&speed<37) {
                polyLineRuning(new LatLng(startLoc.getLat(),
                        startLoc.getLng()), new LatLng(locEvent.getLat(), locEvent.getLng()));

                homeFragmentHelper.addPoint(new TrackBean(locEvent.getLat(), locEvent.getLng(), currentTime, distance, speed));
                tv_distance.setText(MathUtil.getRounded2To(homeFragmentHelper.getMileage()));
                tv_speed.setText(MathUtil.getRounded2To(homeFragmentHelper.getAvgSpeed()));
                tv_calorie.setText(homeFragmentHelper.getCalorie());
                // The cast truncates, so with run_i 2 a mileage of 2.0 to 2.99 matches; after the
                // summary run_i becomes 4 and the same kilometre is not announced twice.
                if (run_i == (int) homeFragmentHelper.getMileage()) {
                    VoiceUtil.getInstance().speak("当前所用时间" + homeFragmentHelper.baoShi + " ，跑步距离"
                            + run_i + "千米 ，消耗" + homeFragmentHelper.getCalorie() + "卡路里，" +
                            "平均速度" + homeFragmentHelper.getAvgSpeed() + "千米每小时");
                    run_i += 2;
                }
            }
        }else {
            // First point of a run: stored with zero distance and speed, and no segment is drawn
            // because there is no earlier point.
            homeFragmentHelper.addPoint(new TrackBean(locEvent.getLat(), locEvent.getLng(), System.currentTimeMillis(), 0, 0));
            tv_distance.setText(MathUtil.getRounded2To(homeFragmentHelper.getMileage()));
            if (homeFragmentHelper.getRunTime() ==0){
                tv_speed.setText("0.00");
            }
            tv_calorie.setText(homeFragmentHelper.getCalorie());
        }
    }

    /**
     * Draws a whole point list as one course line of width 15, used for guiji0 at start-up and
     * after each clear.
     */
    private void polyLine(List<LatLng> latLngs) {
        OverlayOptions ooPolyline = new PolylineOptions().width(15).color(0xAA088C39).points(latLngs);
        mBaiduMap.addOverlay(ooPolyline);
    }

    /**
     * Each accepted fix adds its own two-point segment, so the run track is a chain of overlays
     * that mBaiduMap.clear() removes at the end.
     */
    private void polyLineRuning(LatLng latLng1, LatLng latLng2) {
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(latLng1);
        latLngs.add(latLng2);
        OverlayOptions ooPolyline = new PolylineOptions().width(15).color(0xAA0060FF).points(latLngs);
        mBaiduMap.addOverlay(ooPolyline);
    }

    private Timer timer;

    /**
     * Location is stopped and started again around setScanSpan(5000) so the new span applies. The
     * panel slides up from one own height below over 500 ms. The timer's first tick has no delay,
     * so the clock shows one second immediately and then gains 1000 ms each second.
     */
    private void startRuning() {
        llTime.setVisibility(View.VISIBLE);
        mapDiV.setVisibility(View.VISIBLE);
        isRuning = true;
        LocationUtil.getInstance().stopLoc();
        LocationUtil.getInstance().setScanSpan(5000);
        LocationUtil.getInstance().startLoc();
        tvRuning.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        TranslateAnimation mInnerShowAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mInnerShowAnim.setDuration(500);
        timeView.startAnimation(mInnerShowAnim);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time = time + 1000;
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    Timer timer_pl;

    /**
     * Speaks the warning at once and then every 60000 ms until an "in" result or the end of a run
     * cancels timer_pl; each call replaces timer_pl with a new Timer, which is why isDeviate
     * guards the call.
     */
    private void plTimer() {
        timer_pl = new Timer();
        timer_pl.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 0, 60000);// 1分钟一次通知
    }

    CommonDialog dialogEndHint;

    /**
     * Discard path: resets the same run state as endRuning and redraws the course, but takes no
     * snapshot, starts no sync, opens no details screen and resets the labels without the
     * slide-down animation.
     */
    private void endHint() {
        dialogEndHint = new CommonDialog("距离太短将不会保存跑步记录，确定结束？", "取消", "确定", new CommonDialog.DialogTwoClick() {
            @Override
            public void leftBtn() {
                dialogEndHint.closeDialog();
            }

            @Override
            public void rightBtn() {
                dialogEndHint.closeDialog();
                isRuning = false;
                // timer is set in startRuning, which also makes the finish button visible, so a
                // run has always been started by this point.
                timer.cancel();
                if (timer_pl != null) {
                    timer_pl.cancel();
                }
                isDeviate = false;
                time = 0;
                run_i = 2;
                LocationUtil.getInstance().setScanSpan(0);
                LocationUtil.getInstance().stopLoc();
                VoiceUtil.getInstance().speak("跑步结束");
                llTime.setVisibility(View.GONE);
                tvRuning.setVisibility(View.VISIBLE);
                tv_distance.setText("0.00");
                tv_speed.setText("0.00");
                tv_calorie.setText("0.00");
                mapDiV.setVisibility(View.GONE);
                // Removes every overlay, including the run segments and markers, so the course and
                // markers are drawn again right after.
                mBaiduMap.clear();
                polyLine(mapStatusArrayList);
                addMark();
            }
        });
        dialogEndHint.twoBtnDialog(getActivity());
        dialogEndHint.showDialog();

    }

    // 结束跑步
    private void endRuning() {
        isDeviate = false;
        isRuning = false;
        timer.cancel();
        if (timer_pl != null) {
            timer_pl.cancel();
        }
        time = 0;
        run_i = 2;
        LocationUtil.getInstance().setScanSpan(0);
        LocationUtil.getInstance().stopLoc();
        VoiceUtil.getInstance().speak("跑步结束");
        mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                File runTracksImg = BitmapUtil.Bitmap2File(MyApp.getInstance(), bitmap);
                homeFragmentHelper.setRunTracksImg(runTracksImg);
                // The sync result returns as an Integer EventBus event handled in eventBusMsg.
                homeFragmentHelper.request_sync();
                TranslateAnimation mInnerDismissAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f);
                mInnerDismissAnim.setDuration(500);
                timeView.startAnimation(mInnerDismissAnim);
                mInnerDismissAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Labels are reset only after the slide-down ends, so the panel keeps its
                        // values while it moves out.
                        llTime.setVisibility(View.GONE);
                        tvRuning.setVisibility(View.VISIBLE);
                        tv_distance.setText("0.00");
                        tv_speed.setText("0.00");
                        tv_calorie.setText("0.00");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mapDiV.setVisibility(View.GONE);
                mBaiduMap.clear();
                polyLine(mapStatusArrayList);
                addMark();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        // The cast requires the helper's list to be a Serializable implementation, otherwise it
        // throws ClassCastException.
        bundle.putSerializable("LIST", (Serializable) homeFragmentHelper.trackBeanList);
        IntentUtil.startActivity(getActivity(), SportsDetailsActivity.class, bundle);
    }

    /**
     * Asks the service whether monitoredPerson at this fix is inside each fence whose id has been
     * received so far; the answer comes back in onMonitoredStatusByLocationCallback.
     */
    private void queryMonitored(LocEventBean locEvent) {
        com.baidu.trace.model.LatLng location = new com.baidu.trace.model.LatLng(locEvent.getLat(), locEvent.getLng());
        MonitoredStatusByLocationRequest request = MonitoredStatusByLocationRequest.buildServerRequest(tag,
                serviceId, monitoredPerson, fenceIds, location, coordType);
        mClient.queryMonitoredStatusByLocation(request, this);
    }

    @Override
    public void onCreateFenceCallback(CreateFenceResponse createFenceResponse) {
        LogUtil.d("FenceId:", createFenceResponse.getFenceName() + "   " + createFenceResponse.getFenceId());
        // Ids are added in the order callbacks arrive, which need not match the file order of the
        // requests.
        fenceIds.add(createFenceResponse.getFenceId());
    }

    @Override
    public void onUpdateFenceCallback(UpdateFenceResponse updateFenceResponse) {

    }

    @Override
    public void onDeleteFenceCallback(DeleteFenceResponse deleteFenceResponse) {

    }

    @Override
    public void onFenceListCallback(FenceListResponse fenceListResponse) {
    }

    @Override
    public void onMonitoredStatusCallback(MonitoredStatusResponse monitoredStatusResponse) {
    }

    /**
     * The first "in" entry cancels the warning, extends the track and returns, so an "out" only
     * counts when it is the last entry and no earlier entry was "in". Other statuses, a null list
     * and an empty list change nothing, and while off course the track is neither drawn nor
     * stored.
     */
    @Override
    public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse monitoredStatusByLocationResponse) {
        List<MonitoredStatusInfo> monitoredStatusInfoList = monitoredStatusByLocationResponse.getMonitoredStatusInfos();
        if (monitoredStatusInfoList != null) {
            for (int i = 0; i < monitoredStatusInfoList.size(); i++) {
                // toString of the status enum gives its constant name, which is compared with
                // "out" and "in".
                String status = monitoredStatusInfoList.get(i).getMonitoredStatus().toString();
                if (status.equals("out")) {
                    // out
                    if (i == (monitoredStatusInfoList.size() - 1)) {
                        if (!isDeviate) {
                            plTimer();
                        }
                        isDeviate = true;
                    }
                } else if (status.equals("in")) {
                    // in
                    if (timer_pl != null) {
                        timer_pl.cancel();
                    }
                    // Passes the stored locEventBean, the latest fix, which can be newer than the
                    // fix this status was queried for.
                    runing(locEventBean);
                    if (isDeviate) {
                        VoiceUtil.getInstance().speak("您已进入赛道");
                    }
                    isDeviate = false;
                    return;
                }
            }
        }
    }

    @Override
    public void onHistoryAlarmCallback(HistoryAlarmResponse historyAlarmResponse) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what initView and init registered and started; a new view gets a new time panel.
        LocationUtil.getInstance().stopLoc();
        EventBus.getDefault().unregister(this);
        // The sensor listener registered in init must be removed here, or orientation events keep
        // arriving after the view is gone.
        mSensorManager.unregisterListener(this);
        if (timer != null) {
            timer.cancel();
        }
        if (timer_pl != null) {
            timer_pl.cancel();
        }
        timeView = null;
    }
}
